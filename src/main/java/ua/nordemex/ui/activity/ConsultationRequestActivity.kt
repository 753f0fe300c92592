/*
 * Shows a form for requesting a cost consultation. It lists the tags passed in the intent and
 * collects a name, a phone, an optional web link and file attachments, which
 * ConsultationRequestPresenter reads through the ConsultationContract.View getters. The send
 * button stays disabled until checkValidateInfo accepts the name and phone. The presenter then
 * either calls successRequest, which stores the contact data and opens OrderDetailActivity, or
 * calls confirmPhone, which opens an OTP dialog. A code typed into that dialog or picked up by
 * SMSBroadcastReceiver (registered between onStart and onStop) is passed back through
 * sendConsultationRequest(code), and link previews are debounced so RichPreview runs only after
 * typing pauses.
 */
package ua.nordemex.ui.activity

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.Task
import com.redmadrobot.inputmask.MaskedTextChangedListener
import io.github.ponnamkarthik.richlinkpreview.MetaData
import io.github.ponnamkarthik.richlinkpreview.ResponseListener
import io.github.ponnamkarthik.richlinkpreview.RichPreview
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_consultation_request.*
import kotlinx.android.synthetic.main.dialog_confirm_service_by_otp.view.*
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import ua.nordemex.R
import ua.nordemex.base.BaseActivity
import ua.nordemex.mvp.contract.ConsultationContract
import ua.nordemex.mvp.model.entity.dto.calculator.Calculator
import ua.nordemex.mvp.model.entity.vo.CalculationTag
import ua.nordemex.mvp.presenter.ConsultationRequestPresenter
import ua.nordemex.ui.adapter.CalculationTagAdapter
import ua.nordemex.ui.adapter.FileAttachmentAdapter
import ua.nordemex.utils.AuthUtils
import ua.nordemex.utils.FilePickManager
import ua.nordemex.utils.ImageLoader
import ua.nordemex.utils.MessageUtils
import ua.nordemex.utils.ViewTooltip
import ua.nordemex.utils.hideKeyboard
import ua.nordemex.utils.otp.SMSBroadcastReceiver
import ua.nordemex.utils.validator.UrlValidator

class ConsultationRequestActivity : BaseActivity(), EasyPermissions.PermissionCallbacks,
    ConsultationContract.View {


    /**
     * Fixed service label exposed through the contract, returned unchanged on every call.
     */
    override fun service(): String = "Прорахунок вартості авто"

    /**
     * The phone argument is ignored; the dialog only collects a code and hands it back to the
     * presenter.
     */
    override fun confirmPhone(phone: String) {
        showDialogConfirmPhone()
    }


    /**
     * Saving phone and name lets the next open of this screen prefill them, since initInputFields
     * and initPhoneInput read getUserName and getUserPhone.
     */
    override fun successRequest(number: String?) {
        setUserPhone(phone())
        setUserName(name())

        MessageUtils.toast(this, R.string.service_request_success_title)

        OrderDetailActivity.start(this, number)
        // Finishing here takes the form off the back stack, so leaving the order details does not
        // return to the filled form.
        finish()
    }

    /**
     * Created with the activity but registered only from onStart to onStop; its listener is
     * attached later, and only if the SMS retriever starts successfully.
     */
    val smsReceiver = SMSBroadcastReceiver()

    val presenter: ConsultationRequestPresenter by lazy {
        ConsultationRequestPresenter()
    }

    /**
     * Reading the lazy presenter here creates it during construction, so the view stays attached
     * from then until onDestroy detaches it.
     */
    init {
        presenter.attachView(this)
    }

    private val adapterTag: CalculationTagAdapter by lazy {
        CalculationTagAdapter(ArrayList())
    }

    private val adapterFiles: FileAttachmentAdapter by lazy {
        FileAttachmentAdapter(ArrayList())
    }

    /**
     * Assigned at the end of initView. The click listeners set earlier in initFilePicker only read
     * it when tapped, which is after the assignment.
     */
    private lateinit var filePickManager: FilePickManager

    override fun layoutId(): Int = R.layout.activity_consultation_request

    override fun loadData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        initToolbar()
        initRecyclerViewTags()
        initLinkPreview()
        initInputFields()
        // initFilePicker runs before filePickManager exists; this works only because its listeners
        // defer the access to click time.
        initFilePicker()
        initPhoneInput()
        initSmsRetriever()

        img_tooltips.setOnClickListener {
            ViewTooltip.on(img_tooltips)
                .text(R.string.consultation_request_hint)
                .position(ViewTooltip.Position.BOTTOM)
                .arrowSourceMargin(0)
                .arrowTargetMargin(0)
                .distanceWithView(10)
                .clickToHide(true)
                .autoHide(false, 0)
                .color(Color.WHITE)
                .show()
        }

        btn_send.setOnClickListener {
            presenter.sendConsultationRequest()
        }

        // The list given to this callback drives the empty/non-empty UI and validation, not the
        // adapter's full contents.
        filePickManager = FilePickManager(this) {
            adapterFiles.addData(it)
            changeUiFilePicker(it)
            checkValidateInfo()
        }
    }

    override fun onStart() {
        super.onStart()
        // Must stay paired with the unregisterReceiver in onStop; registering twice or
        // unregistering an unregistered receiver throws.
        registerReceiver(
            smsReceiver,
            IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        )
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(smsReceiver)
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

    override fun errorServerConnection(code: Int, error: String?) {
        // A null or blank server message falls back to the generic internal-error text, so the
        // snackbar never shows an empty string.
        if (error.isNullOrBlank())
            MessageUtils.snack(this, R.string.error_internal_server_error)
        else
            MessageUtils.snack(this, error)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button, shown with a close icon, acts as back, and the event is still
            // passed on to super.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only a permanent denial leads to the settings dialog; a one-time denial is silently
        // ignored.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so FilePickManager can continue picking after the user answers the permission
        // prompt.
        filePickManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        filePickManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An empty list hides the list and the small add button and shows the single "add file" text
     * instead; any file reverses this.
     */
    private fun changeUiFilePicker(files: MutableList<String>) {
        if (files.isEmpty()) {
            recycler_view_files.visibility = View.GONE
            btn_add_file.visibility = View.GONE
            tv_add_one_file.visibility = View.VISIBLE
        } else {
            recycler_view_files.visibility = View.VISIBLE
            btn_add_file.visibility = View.VISIBLE
            tv_add_one_file.visibility = View.GONE
        }
    }


    private fun initRecyclerViewTags() {
        // Flexbox lays the tags in a row from the start edge, wrapping onto new lines as they fill
        // the width.
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START

        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = adapterTag
        // The extra is cast without a check; a missing extra passes null to setNewData.
        adapterTag.setNewData(intent?.getSerializableExtra("bundle_params_tag") as MutableList<CalculationTag>?)

    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        // SHOW BACK BUTTON
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        // TITLE
        supportActionBar?.title = getString(R.string.consultation_request_title)
    }

    private fun initLinkPreview() {
        val responseListener = object : ResponseListener {
            override fun onData(metaData: MetaData) {
                // The spinner is hidden on both success and error, so a failed preview never
                // leaves it spinning.
                progress.visibility = View.GONE

                if (!metaData.imageurl.isNullOrBlank()) {
                    ImageLoader.load(img_link_preview, metaData.imageurl)
                }

                // A null title leaves the previous title text in place rather than clearing it.
                if (metaData.title != null) tv_link_title.text = metaData.title

                showOrHideLinkPreview(true)
            }

            override fun onError(e: Exception?) {
                progress.visibility = View.GONE
                showOrHideLinkPreview(false)
            }
        }

        // One RichPreview instance serves every text change in the link field.
        val ref = RichPreview(responseListener)

        edt_link.addTextChangedListener(object : TextWatcher {

            // Each edit cancels the pending Timer and creates a new one, because a cancelled
            // java.util.Timer cannot schedule further tasks.
            private var timer: Timer = Timer()
            private val DELAY: Long = 500

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shadows the callback parameter with the field's current text, which the
                // scheduled task then captures.
                val s = edt_link.text.toString()
                timer.cancel()
                timer = Timer()

                // Debounce: load the preview only after typing pauses
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            // Text that fails URL validation starts no request, and the preview
                            // keeps its current visibility.
                            if (UrlValidator.getInstance().isValid(s)) {
                                progress.visibility = View.VISIBLE
                                ref.getPreview(s)
                            }
                        }
                    }
                }, DELAY)

                // The icon tint reacts immediately rather than after the debounce. Clearing the
                // field also hides the preview at once.
                if (s.trim().isEmpty()) {
                    showOrHideLinkPreview(false)
                    img_hint_url.setColorFilter(this@ConsultationRequestActivity.resources.getColor(R.color.edit_hint))
                } else {
                    img_hint_url.setColorFilter(this@ConsultationRequestActivity.resources.getColor(R.color.primary))
                }
            }
        })

        // The preview starts hidden until a valid link yields metadata.
        showOrHideLinkPreview(false)
    }


    private fun initInputFields() {
        edt_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val s = edt_name.text.toString()
                if (s.trim().isEmpty()) {
                    img_hint_name.setColorFilter(this@ConsultationRequestActivity.resources.getColor(R.color.edit_hint))
                } else {
                    img_hint_name.setColorFilter(this@ConsultationRequestActivity.resources.getColor(R.color.primary))
                }
                // Each name change re-runs validation, so the send button tracks the current
                // input.
                checkValidateInfo()
            }
        })
        // setText fires the watcher above, so the icon tint and send button state are set for the
        // prefilled name right away.
        edt_name.setText(getUserName())

        edt_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val s = edt_phone.text.toString()
                if (s.trim().isEmpty()) {
                    img_hint_phone.setColorFilter(this@ConsultationRequestActivity.resources.getColor(R.color.edit_hint))
                } else {
                    img_hint_phone.setColorFilter(this@ConsultationRequestActivity.resources.getColor(R.color.primary))
                }

                // Phone edits also re-run validation. Because this watcher is added before the
                // mask listener in initPhoneInput, it sees the text before and after masking.
                checkValidateInfo()
            }
        })
    }

    override fun comment(): String {
        // A missing tag extra throws instead of returning a partial comment.
        val list = intent?.getSerializableExtra("bundle_params_tag")
            ?: throw TypeCastException("null cannot be cast to non-null type kotlin.collections.MutableList<ua.nordemex.mvp.model.entity.vo.CalculationTag>")

        list as MutableList<CalculationTag>

        val stringBuilder = StringBuilder()
        // Title and value are joined with no separator, and every entry ends with ", ". For
        // example, tags ("Year: ", "2015") and (null, "diesel") with link "abc" give "Year: 2015,
        // diesel, web link: abc".
        list.forEach {
            if (it.title != null) {
                stringBuilder.append(it.title).append(it.valueParam).append(", ")
            } else {
                stringBuilder.append(it.valueParam).append(", ")
            }
        }
        stringBuilder.append("web link: ").append(edt_link.text.toString())

        return stringBuilder.toString()
    }

    /**
     * The extra key is used exactly as spelled here; an absent extra yields null.
     */
    override fun params(): Calculator?  = intent.getParcelableExtra("bundle_calcylation_result")

    override fun name(): String = edt_name.text.toString()

    override fun phone(): String = edt_phone.text.toString()

    override fun webLink(): String = edt_link.text.toString()


    fun showOrHideLinkPreview(isShow: Boolean) {
        if (isShow) {
            card_image.visibility = View.VISIBLE
            view_divider.visibility = View.VISIBLE
            tv_link_title.visibility = View.VISIBLE
        } else {
            card_image.visibility = View.GONE
            view_divider.visibility = View.GONE
            tv_link_title.visibility = View.GONE
        }
    }


    private fun initFilePicker() {
        // The brief card is always hidden on this screen.
        card_brief.visibility = View.GONE

        btn_add_file.setOnClickListener {
            filePickManager.start()
        }

        tv_add_one_file.setOnClickListener {
            filePickManager.start()
        }

        recycler_view_files.layoutManager = LinearLayoutManager(this)
        recycler_view_files.adapter = adapterFiles

        // Removes the tapped row, then recomputes the empty/non-empty UI from the adapter's
        // remaining data, so removing the last file returns to the single "add file" text.
        adapterFiles.setOnItemChildClickListener { adapter, view, position ->
            adapterFiles.remove(position)

            //check after remove
            changeUiFilePicker(adapterFiles.data)
        }

        // Starts in the empty state before any file is picked.
        changeUiFilePicker(ArrayList())
    }

    private fun initPhoneInput() {
        // The mask formats the field as the user types. The extracted digits are only logged, and
        // phone() and validatePhone read the masked text as displayed.
        val listener = MaskedTextChangedListener(
            "+38 ([000]) [000] [00] [00]",
            edt_phone,
            object : MaskedTextChangedListener.ValueListener {
                override fun onTextChanged(maskFilled: Boolean, extractedValue: String) {

                    Log.d(CalculationResultActivity::class.java.simpleName, extractedValue)
                    Log.d(
                        CalculationResultActivity::class.java.simpleName,
                        maskFilled.toString()
                    )
                }
            })

        edt_phone.addTextChangedListener(listener)
        edt_phone.onFocusChangeListener = listener
        // Setting the stored phone after attaching the mask lets it be formatted, and the earlier
        // watcher runs validation on it.
        edt_phone.setText(getUserPhone())
    }


    //Validation
    private fun checkValidateInfo(): Boolean {
        // The name must have more than two characters after trimming, so "Ann" passes and " Al "
        // fails. The returned value is not used by the callers shown here.
        val phoneValid: Boolean = AuthUtils.validatePhone(edt_phone.text.toString())
        val nameValid: Boolean = edt_name.text.trim().length > 2

        if (nameValid && phoneValid) {
            btn_send.isEnabled = true
            btn_send.setBackgroundResource(R.drawable.button_primary_active)

        } else {
            btn_send.isEnabled = false
            btn_send.setBackgroundResource(R.drawable.button_primary_inactive)

        }
        return (nameValid && phoneValid)
    }

    private fun showDialogConfirmPhone() {
        val builder = AlertDialog.Builder(this)
        // Inflated with a null parent because AlertDialog supplies the container once setView is
        // applied.
        val view = layoutInflater.inflate(R.layout.dialog_confirm_service_by_otp, null, false)

        builder.setView(view)
        builder.setCancelable(true)
        val dialog: AlertDialog = builder.create()

        val btnConfirm: Button? = view.btn_confirm
        // Confirm starts disabled until the code field holds enough characters.
        btnConfirm!!.isEnabled = false
        btnConfirm.setBackgroundResource(R.drawable.button_primary_inactive)

        val edtCode: EditText? = view.edt_otp
        edtCode!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val otp = p0.toString()
                // The code needs at least four characters and must not be blank. "123" keeps
                // confirm disabled, "1234" enables it, and four spaces stay disabled.
                if (otp.isBlank() || otp.length < 4) {
                    btnConfirm.isEnabled = false
                    btnConfirm.setBackgroundResource(R.drawable.button_primary_inactive)
                } else {
                    btnConfirm.isEnabled = true
                    btnConfirm.setBackgroundResource(R.drawable.button_primary_active)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        btnConfirm.setOnClickListener {
            hideKeyboard(this)
            // The dialog is dismissed before sending, so a later confirmPhone call opens a fresh
            // dialog.
            dialog.dismiss()
            presenter.sendConsultationRequest(edtCode.text.toString())
        }

        val resendSms = view.findViewById<TextView?>(R.id.tv_resend_code)
        resendSms?.setOnClickListener {
            hideKeyboard(this)
            dialog.dismiss()
            // Resending repeats the request without a code, leaving it to the presenter to ask for
            // confirmation again.
            presenter.sendConsultationRequest()
        }

        dialog.show()
    }

    private fun initSmsRetriever() {
        // Started once from initView. The listener is attached only on success, so a failure
        // leaves the receiver with no listener and no automatic code entry.
        val task: Task<Void> = SmsRetriever.getClient(this).startSmsRetriever()
        task.addOnSuccessListener {
            smsReceiver.setListener(object : SMSBroadcastReceiver.Listener {
                override fun onSMSReceived(otp: String) {
                    // A received code is sent straight away, without waiting for the dialog's
                    // confirm button. The timeout callback does nothing.
                    presenter.sendConsultationRequest(otp)
                }

                override fun onTimeOut() {
                }
            })
        }

        task.addOnFailureListener {
        }
    }

}
