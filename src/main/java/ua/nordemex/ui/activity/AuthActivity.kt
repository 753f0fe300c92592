/*
 * Runs the phone sign-in screen: the user types a number into a masked field, and the send button
 * asks AuthPresenter to start sign-in by phone. The presenter is attached in the constructor and
 * detached in onDestroy, and it calls back through the AuthContract.View methods here for the
 * phone, the loading dialog, errors and opening the OTP screen. Each change to the field passes
 * the number to setUserPhone. Each onResume either leaves the screen when isAuth() is true or
 * writes getUserPhone() back into the field.
 */
package ua.nordemex.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import com.redmadrobot.inputmask.MaskedTextChangedListener
import kotlinx.android.synthetic.main.activity_auth.*
import ua.nordemex.R
import ua.nordemex.base.BaseActivity
import ua.nordemex.mvp.contract.AuthContract
import ua.nordemex.mvp.model.api.HttpCode
import ua.nordemex.mvp.presenter.AuthPresenter
import ua.nordemex.utils.AuthUtils
import ua.nordemex.utils.MessageUtils

class AuthActivity : BaseActivity(), AuthContract.View {
    /**
     * Created on first access, which is the init block below, so the presenter exists as soon as
     * the activity object does.
     */
    private val presenter: AuthPresenter by lazy { AuthPresenter() }

    init {
        presenter.attachView(this)
    }

    override fun layoutId() = R.layout.activity_auth

    override fun initView() {
        initToolbar()
        initPhoneInput()
        btn_send.setOnClickListener { presenter.authByPhone() }
    }

    override fun loadData(savedInstanceState: Bundle?) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Home, shown as the close icon set in initToolbar, acts like Back, and the super
                // result is still returned.
                onBackPressed()
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every return to the foreground, not just the first start; in the else branch
        // setText fires both text watchers on edt_phone, so the icon color, the button state and
        // the phone passed to setUserPhone are all refreshed from the restored text.
        if(isAuth()) {
            // Якщо юзер здійснив авторизацію повертаєм на попередній екран
            this.onBackPressed()
        } else {
            // В іншому разі відновлюєм збережений телефон в інпуті
            edt_phone.setText(phone())
        }
    }

    /**
     * Returns getUserPhone() rather than the formatted text currently in edt_phone.
     */
    override fun phone(): String {
        return getUserPhone()
    }

    override fun openConfirmOtpPage(phone: String) {
        AuthConfirmOtpActivity.start(this, phone)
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
        // Codes 401 and 422 show the same not-found message; any other code shows the server's
        // message when it is non-blank, otherwise a generic server error.
        when(code) {
            HttpCode.UNAUTHORIZE -> MessageUtils.snack(this, R.string.auth_not_found_data_by_phone)
            HttpCode.UNPROCESSABLE_ENTITY -> MessageUtils.snack(this, R.string.auth_not_found_data_by_phone)
            else -> {
                if(!message.isNullOrBlank()) {
                    // Якщо сервер повернув помилку
                    MessageUtils.snack(this, message)
                } else {
                    // Якщо сервер не відповідає
                    MessageUtils.snack(this, R.string.error_internal_server_error)
                }
            }
        }
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        supportActionBar?.title = getString(R.string.profile_title)
    }

    private fun initPhoneInput() {
        // Відловлюєм зміни тексту для зміни іконки телефону
        edt_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Runs on every edit, including setText from onResume; a blank or whitespace-only
            // field greys the icon, and the button is enabled only while AuthUtils.validatePhone
            // accepts the current text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val phone = edt_phone.text.toString()
                if(phone.trim().isEmpty()) {
                    // Фарбуємо іконку в колір підказки
                    img_hint_phone.setColorFilter(resources?.getColor(R.color.edit_hint)!!)
                } else {
                    // Фарбуємо іконку в основний колір
                    img_hint_phone.setColorFilter(resources?.getColor(R.color.primary)!!)
                }

                // Валідуєм телефон та включаєм/виключаєм кнопку підтвердження
                if(AuthUtils.validatePhone(phone)) {
                    btn_send.isEnabled = true
                    btn_send.setBackgroundResource(R.drawable.button_primary_active)
                } else {
                    btn_send.isEnabled = false
                    btn_send.setBackgroundResource(R.drawable.button_primary_inactive)
                }
            }
        })

        // Ініціалізуєм маскований інпут телефону
        val listener = MaskedTextChangedListener(
            format = "+38 ([000]) [000] [00] [00]",
            field = edt_phone,
            valueListener = object : MaskedTextChangedListener.ValueListener {
                // Gets only the digits typed into the [0] slots: typing 0501234567 shows +38 (050)
                // 123 45 67, extractedValue is 0501234567, and the saved phone is +380501234567.
                // It runs even when maskFilled is false, so a partial number is saved too.
                override fun onTextChanged(maskFilled: Boolean, extractedValue: String) {
                    // Зберігаєм телефон для подальшого використання в інших активіті
                    val phone = "+38$extractedValue"
                    setUserPhone(phone)
                }
            })

        // Needs both registrations: as a TextWatcher it reformats input, and as the focus listener
        // it reacts to focus changes on the field.
        edt_phone.addTextChangedListener(listener)
        edt_phone.onFocusChangeListener = listener
    }

    companion object {
        fun start(context: Context){
            val intent = Intent(context, AuthActivity::class.java)
            context.startActivity(intent)
        }
    }

}
