/*
 * Runs the one-time-code step of phone sign-in: the user enters or receives the SMS code, and
 * AuthConfirmPresenter checks it or sends a new one. The presenter is attached in the constructor
 * and detached in onDestroy. It reads phone() and otpCode() and reports back through successAuth,
 * showErrorOtpCode, successResendedOtp and the error and loading methods. The SMS receiver is
 * registered between onStart and onStop, while initView starts the SMS Retriever and, once that
 * succeeds, gives the receiver a listener that fills in the code and submits it.
 */
package ua.nordemex.ui.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.redmadrobot.inputmask.MaskedTextChangedListener
import kotlinx.android.synthetic.main.activity_auth_confirm_by_otp.*
import ua.nordemex.R
import ua.nordemex.base.BaseActivity
import ua.nordemex.mvp.contract.AuthConfirmContract
import ua.nordemex.mvp.presenter.AuthConfirmPresenter
import ua.nordemex.utils.MessageUtils
import ua.nordemex.utils.otp.SMSBroadcastReceiver

class AuthConfirmOtpActivity : BaseActivity(), AuthConfirmContract.View {
    private val presenter: AuthConfirmPresenter by lazy { AuthConfirmPresenter() }
    /**
     * One instance for the activity's lifetime, so the same object is registered in each onStart,
     * unregistered in each onStop, and keeps the listener set in initSmsRetriever.
     */
    private val smsReceiver: SMSBroadcastReceiver = SMSBroadcastReceiver()

    init {
        presenter.attachView(this)
    }

    override fun layoutId() = R.layout.activity_auth_confirm_by_otp
    override fun initView() {
        initToolbar()
        img_edit_phone.setOnClickListener {
            val intent = Intent(this, AuthPhoneEditActivity::class.java)
            startActivity(intent)
        }

        btn_confirm.setOnClickListener { presenter.confirmAuthByOtp() }
        // Resending goes through the same authByPhone call as the first request.
        tv_resend_otp.setOnClickListener { presenter.authByPhone() }

        edt_otp_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkOtp(edt_otp_code.text.toString())
            }
        })
        // Applies the rule once for the starting text, since the watcher only fires on later
        // changes; an empty field leaves the button disabled.
        checkOtp(edt_otp_code.text.toString())

        initSmsRetriever()
    }

    override fun loadData(savedInstanceState: Bundle?) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // The permission argument accepts broadcasts only from senders holding
        // SmsRetriever.SEND_PERMISSION; the matching unregister is in onStop, so the receiver is
        // live only while the screen is visible.
        registerReceiver(
            smsReceiver,
            IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
            SmsRetriever.SEND_PERMISSION,
            null
        )
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(smsReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so the number shown reflects getUserPhone() after returning
        // from AuthPhoneEditActivity.
        tv_phone.text = phone()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun phone(): String {
        return getUserPhone()
    }

    override fun otpCode(): String {
        return edt_otp_code.text.toString()
    }

    override fun successAuth() {
        setAuth(true)

        // Після успішної авторизації відкриваєм сторінку моїх замовлень
        val intent = Intent(this, MyOrdersActivity::class.java)
        startActivity(intent)
        // Removes this screen, so Back from MyOrdersActivity does not return to code entry.
        finish()
    }

    override fun successResendedOtp() {
        // Показуємо повідомлення про те що код відправлено
        MessageUtils.snack(this, R.string.auth_sms_otp_resended)
    }

    /**
     * Clearing the field also fires the text watcher, so checkOtp disables the confirm button
     * until a new code is typed.
     */
    override fun showErrorOtpCode() {
        // Очищуєм невірно введений код в інпуті
        edt_otp_code.setText("")

        // Показуємо повідомлення про невірно введений код
        MessageUtils.snack(this, R.string.auth_sms_otp_error_code)
    }

    override fun showLoading() {
        progressDialog.show()
    }

    override fun hideLoading() {
        progressDialog.dismiss()
    }

    override fun errorInternetConnection() {
        MessageUtils.snack(this, R.string.error_no_internet_connection)
    }

    override fun errorServerConnection(code: Int, message: String?) {
        // Unlike the phone screen, no HTTP code maps to its own message here; only whether the
        // server message is non-blank decides.
        if(!message.isNullOrBlank()) {
            // Якщо сервер повернув помилку
            MessageUtils.snack(this, message)
        } else {
            // Якщо сервер не відповідає
            MessageUtils.snack(this, R.string.error_internal_server_error)
        }
    }

    private fun initOtpInput() {
        val listener = MaskedTextChangedListener(
            format = "[00]{-}[00]",
            field = edt_otp_code,
            valueListener = object : MaskedTextChangedListener.ValueListener {
                override fun onTextChanged(maskFilled: Boolean, extractedValue: String) {}
            })

        edt_otp_code.addTextChangedListener(listener)
        edt_otp_code.onFocusChangeListener = listener
    }

    private fun initSmsRetriever() {
        val client = SmsRetriever.getClient(this)
        val task = client.startSmsRetriever()

        // The listener is set only in this success callback, so if starting the retriever fails
        // the receiver gets none and this activity never fills in the code itself.
        task.addOnSuccessListener {
            // Успішно запустили клієнт для очікування смс з отп
            smsReceiver.setListener(object : SMSBroadcastReceiver.Listener {
                override fun onTimeOut() {}

                // Setting the text fires the watcher and checkOtp first; the presenter is then
                // called while otpCode() already returns the received code, without waiting for
                // the confirm button.
                override fun onSMSReceived(otp: String) {
                    // Пустили код в інпут
                    edt_otp_code.setText(otp)
                    // Після введення коду відразу пробуємо підтвердити його
                    presenter.confirmAuthByOtp()
                }
            })
        }

        task.addOnFailureListener {
            // Помилку запуску ігноруєм
        }
    }

    private fun checkOtp(code: String) {
        // Enables confirm only for non-blank text of at least 4 characters: "123" or four spaces
        // stay disabled, "1234" enables it; longer text is not rejected here.
        if(code.isBlank() || code.length < 4) {
            btn_confirm.isEnabled = false
            btn_confirm.setBackgroundResource(R.drawable.button_primary_inactive)
        } else {
            btn_confirm.isEnabled = true
            btn_confirm.setBackgroundResource(R.drawable.button_primary_active)
        }
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        supportActionBar?.title = getString(R.string.auth_sms_title)
    }

    companion object {
        @JvmStatic
        fun start(context: Context, phone: String){
            val intent = Intent(context, AuthConfirmOtpActivity::class.java)
            intent.putExtra("bundle_phone", phone)
            context.startActivity(intent)
        }
    }

}
