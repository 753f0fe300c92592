/*
 * Lets the user request one or more services at an office by entering a name, a masked phone
 * number and service choices, then sending that request through the presenter. The presenter reads
 * the form back through the contract getters (officeId, name, phone, services) and answers through
 * the show and error callbacks. It is attached at construction and detached in onDestroy, and
 * loadData asks it for the office's services, which arrive in showServices. When the presenter
 * calls confirmPhone, a dialog collects a one-time code; an SMS caught by the retriever and the
 * receiver, which is registered only between onStart and onStop, can send that code automatically.
 */
package ua.nordemex.ui.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.redmadrobot.inputmask.MaskedTextChangedListener

import kotlinx.android.synthetic.main.activity_service_request.*
import kotlinx.android.synthetic.main.dialog_confirm_service_by_otp.view.*

import ua.nordemex.R
import ua.nordemex.base.BaseActivity
import ua.nordemex.mvp.contract.ServiceRequestContract
import ua.nordemex.mvp.model.entity.dto.office.Service
import ua.nordemex.mvp.presenter.ServiceRequestPresenter
import ua.nordemex.ui.adapter.OfficeServiceSelectAdapter
import ua.nordemex.utils.AuthUtils
import ua.nordemex.utils.DividerItemDecorator
import ua.nordemex.utils.hideKeyboard
import ua.nordemex.utils.MessageUtils
import ua.nordemex.utils.otp.SMSBroadcastReceiver

class ServiceRequestActivity : BaseActivity(), ServiceRequestContract.View {

	/**
	 * Built lazily over an empty list; its selectedArray maps list positions to selected flags,
	 * and both services() and checkValidateInfo read it.
	 */
	private val adapter: OfficeServiceSelectAdapter by lazy { OfficeServiceSelectAdapter(arrayListOf()) }
	internal val presenter: ServiceRequestPresenter by lazy { ServiceRequestPresenter() }
	internal val smsReceiver = SMSBroadcastReceiver()

	/**
	 * Runs at construction, before onCreate, so the presenter is attached before initView or
	 * loadData can call into it.
	 */
	init {
		presenter.attachView(this)
	}


	override fun layoutId(): Int {
		return R.layout.activity_service_request
	}

	override fun initView() {
		initToolbar()
		initInputFields()
		initRecyclerView()

		btn_send.setOnClickListener { presenter.sendServiceRequest() }

		initSmsRetriever()
	}

	override fun loadData(instanceState: Bundle?) {
		presenter.getOfficeServices()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				onBackPressed()
				return super.onOptionsItemSelected(item)
			}

			else -> return super.onOptionsItemSelected(item)
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		presenter.detachView()
	}

	override fun onStart() {
		super.onStart()
		// Registered only while the activity is started, so an SMS that arrives while it is
		// stopped never reaches the listener set in initSmsRetriever.
		registerReceiver(smsReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION))
	}

	override fun onStop() {
		super.onStop()
		unregisterReceiver(smsReceiver)
	}

	/**
	 * Reads the extra that the companion start functions put into the intent.
	 */
	override fun officeId(): String? {
		return intent.getStringExtra("bundle_office_id")
	}

	override fun officeTitle(): String? {
		return intent.getStringExtra("bundle_office_title")
	}

	override fun name(): String {
		return edt_name.text.toString()
	}

	override fun phone(): String {
		return edt_phone.text.toString()
	}

	/**
	 * Collects the shortName of each position whose flag is true, skipping null or empty names.
	 * For example, flags {0: true, 2: false, 3: true} yield the names of items 0 and 3, so the
	 * list can be shorter than the number of selected items.
	 */
	override fun services(): MutableList<String> {
		val list = arrayListOf<String>()

		adapter.selectedArray.forEach { it ->
			if (it.value) {
				val shortName = adapter.data[it.key].shortName
				if (!shortName.isNullOrEmpty()) {
					list.add(shortName)
				}
			}
		}

		return list
	}


	override fun showServices(services: List<Service>) {
		btn_send.visibility = View.VISIBLE

		adapter.setNewData(services)

		// If the launching intent named a service, the first item with that id becomes active and
		// the form is revalidated so the button reflects it. The return leaves showServices at
		// that match; if no id matches, nothing is preselected.
		val serviceId = intent?.getStringExtra("bundle_service_id")
		serviceId?.let {
			services.forEachIndexed { index, it ->
				if (it.id == serviceId) {
					adapter.setActiveItem(index)
					checkValidateInfo()
					return
				}
			}
		}
	}


	override fun showEmptyServices() {
		MessageUtils.snack(this, R.string.service_request_empty)
		btn_send.visibility = View.GONE
	}


	override fun successRequest(orderId: String?) {
		// Stores the entered values so the next form opens prefilled through getUserPhone and
		// getUserName in initInputFields.
		setUserPhone(phone())
		setUserName(name())

		MessageUtils.toast(this, R.string.service_request_success_title)
		OrderDetailActivity.start(this, orderId)
		finish()
	}

	/**
	 * The phone argument is not used; the dialog itself drives the confirmation.
	 */
	override fun confirmPhone(phone: String) {
		showDialogConfirmPhone()
	}

	override fun showErrorOtpCode() {
		MessageUtils.toast(this, R.string.auth_sms_otp_error_code)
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

	override fun errorServerConnection(errorCode: Int, message: String?) {
		// A blank or null message falls back to generic text plus the code, for example the
		// internal-error string followed by ": 500".
		if (!message.isNullOrBlank() && message != null) {
			MessageUtils.snack(this, message)
		} else {
			MessageUtils.snack(this, getString(R.string.error_internal_server_error) + ": " + errorCode)
		}
	}


	private fun initToolbar() {
		setSupportActionBar(toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
		supportActionBar?.title = resources.getString(R.string.service_request_title)
	}

	private fun initInputFields() {
		edt_name.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {}
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				if (s.isNullOrBlank()) {
					img_hint_name.setColorFilter(resources.getColor(R.color.edit_hint))
				} else {
					img_hint_name.setColorFilter(resources.getColor(R.color.primary))
				}

				checkValidateInfo()
			}
		})
		// Set after the watcher is attached, so a stored name immediately tints the icon and runs
		// validation.
		edt_name.setText(getUserName())

		initPhoneInput()
	}

	private fun initPhoneInput() {
		edt_phone.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {
				if (edt_phone.text.toString().trim().isEmpty()) {
					img_hint_phone.setColorFilter(resources.getColor(R.color.edit_hint))
				} else {
					img_hint_phone.setColorFilter(resources.getColor(R.color.primary))
				}
				checkValidateInfo()
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
		})
		// Keeps the field formatted to this mask. phone() returns the formatted text rather than
		// the extracted digits, because the value listener ignores extractedValue.
		val listener = MaskedTextChangedListener(
			"+38 ([000]) [000] [00] [00]",
			edt_phone,
			object : MaskedTextChangedListener.ValueListener {
				override fun onTextChanged(maskFilled: Boolean, extractedValue: String) {}
			}
		)
		edt_phone.addTextChangedListener(listener)
		// The same listener also handles focus changes on the field.
		edt_phone.onFocusChangeListener = listener

		edt_phone.setText(getUserPhone())

		// Runs once after both fields are prefilled, because the watchers may not fire when the
		// stored values are empty.
		checkValidateInfo()
	}

	private fun initRecyclerView() {
		val dividerItemDecoration = DividerItemDecorator(ContextCompat.getDrawable(this, R.drawable.divider))
		recycler_view.layoutManager = LinearLayoutManager(this)
		recycler_view.addItemDecoration(dividerItemDecoration)
		recycler_view.adapter = adapter
		(recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
		adapter.setOnItemClickListener { _, _, position ->
			adapter.setActiveItem(position)
			checkValidateInfo()
		}
	}

	/**
	 * Enables send only when the trimmed name has more than 2 characters ("Al " fails, "Ann"
	 * passes), AuthUtils.validatePhone accepts the text, and at least one service flag is true.
	 * The returned value leaves out the service check, and no caller here uses it.
	 */
	private fun checkValidateInfo(): Boolean {
		val phone = edt_phone.text.toString()
		val name = edt_name.text.toString()
		val phoneValidate = AuthUtils.validatePhone(phone)
		val nameValid = name.trim().length > 2
		val selectedService = adapter.selectedArray.containsValue(true)

		if (nameValid && phoneValidate && selectedService) {
			btn_send.isEnabled = true
			btn_send.setBackgroundResource(R.drawable.button_primary_active)
		} else {
			btn_send.isEnabled = false
			btn_send.setBackgroundResource(R.drawable.button_primary_inactive)
		}
		return nameValid && phoneValidate
	}

	private fun showDialogConfirmPhone() {
		val alertDialog = AlertDialog.Builder(this)
		val dialogView = layoutInflater.inflate(R.layout.dialog_confirm_service_by_otp, null, false)
		alertDialog.setView(dialogView)
		alertDialog.setCancelable(true)
		val dialog = alertDialog.create()

		val btnConfirm = dialogView.btn_confirm
		// Starts disabled. The watcher below enables it once the code has at least 4 characters:
		// "123" keeps it off and "1234" turns it on.
		btnConfirm.isEnabled = false
		btnConfirm.setBackgroundResource(R.drawable.button_primary_inactive)

		val edtCode = dialogView.edt_otp
		edtCode.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {
				if (s.toString().isNotBlank() && s.toString().length >= 4) {
					btnConfirm.isEnabled = true
					btnConfirm.setBackgroundResource(R.drawable.button_primary_active)
				} else {
					btnConfirm.isEnabled = false
					btnConfirm.setBackgroundResource(R.drawable.button_primary_inactive)
				}
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
		})

		btnConfirm.setOnClickListener {
			hideKeyboard()
			// Dismissed before sending, because each later confirmPhone call builds a new dialog.
			dialog.dismiss()
			presenter.sendServiceRequest(edtCode.text.toString())
		}

		// The resend link sends the request again with no code.
		val resendCode = dialogView.tv_resend_code
		// The safe call leaves the link without a handler if the layout gives no such view.
		resendCode?.setOnClickListener {
			hideKeyboard()
			dialog.dismiss()
			presenter.sendServiceRequest()
		}

		dialog.show()
	}

	/**
	 * Starts the SMS retriever once, from initView. The receiver's listener is installed only if
	 * that start succeeds, and a received code goes through the same sendServiceRequest(code) path
	 * as the dialog, without closing any open dialog. A timeout or a failed start does nothing,
	 * which leaves manual entry in the dialog.
	 */
	private fun initSmsRetriever() {
		val client = SmsRetriever.getClient(this)
		val task = client.startSmsRetriever()

		task.addOnSuccessListener {
			smsReceiver.setListener(object : SMSBroadcastReceiver.Listener {
				override fun onSMSReceived(otpCode: String) {
					presenter.sendServiceRequest(otpCode)
				}

				override fun onTimeOut() {
					// auth by otp code failed
				}
			})
		}
		task.addOnFailureListener {

		}
	}


	companion object {
		/**
		 * With no service id, showServices preselects nothing.
		 */
		fun start(context: Context, officeId: String?, officeTitle: String?) {
			val intent = Intent(context, ServiceRequestActivity::class.java)
			intent.putExtra("bundle_office_id", officeId)
			intent.putExtra("bundle_office_title", officeTitle)
			context.startActivity(intent)
		}

		fun start(context: Context, officeId: String?, officeTitle: String?, serviceId: String?) {
			val intent = Intent(context, ServiceRequestActivity::class.java)
			// The service id is read back in showServices to preselect the matching item.
			intent.putExtra("bundle_service_id", serviceId)
			intent.putExtra("bundle_office_id", officeId)
			intent.putExtra("bundle_office_title", officeTitle)
			context.startActivity(intent)
		}
	}

}
