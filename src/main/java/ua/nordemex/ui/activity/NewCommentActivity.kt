/*
 * Screen where the user writes a comment for a request, attaches files if they want, and sends it.
 * The activity is the View for NewCommentPresenter: the send button calls presenter.sendMessage,
 * and the activity exposes requestId, comment and attachFiles for the presenter to read. When the
 * presenter calls startUploadFiles, the activity runs a multipart upload and reports the outcome
 * back through the same view callbacks. Files picked through FilePickManager go into adapterFiles,
 * whose list drives the picker's visibility, the send button's state and the upload. The presenter
 * is attached when the activity is constructed and detached in onDestroy.
 */
package ua.nordemex.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_create_comment.*

import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import ua.nordemex.Config
import ua.nordemex.R
import ua.nordemex.base.BaseActivity
import ua.nordemex.mvp.model.api.Api
import ua.nordemex.mvp.contract.NewCommentContract
import ua.nordemex.mvp.presenter.NewCommentPresenter
import ua.nordemex.ui.adapter.FileAttachmentAdapter
import ua.nordemex.utils.AnalyticsEventManager
import ua.nordemex.utils.FilePickManager
import ua.nordemex.utils.MessageUtils
import ua.nordemex.utils.UploadFileHelper
import ua.nordemex.utils.ViewTooltip

class NewCommentActivity : BaseActivity(), EasyPermissions.PermissionCallbacks, NewCommentContract.View {

    /**
     * Assigned only at the end of initView, so forwarding permission or activity results before
     * initView has run would throw UninitializedPropertyAccessException.
     */
    private lateinit var filePickManager: FilePickManager

    /**
     * Its data holds the picked file paths as strings and is the one list that attachFiles, the
     * upload and the validation all read.
     */
    private val adapterFiles by lazy { FileAttachmentAdapter(ArrayList()) }

    private val presenter by lazy { NewCommentPresenter() }

    companion object {
        const val RC_CREATED_COMMENT = 231
        /**
         * The request id goes under the "bundle_id" extra and may be null; the caller receives the
         * result under request code 231.
         */
        fun start(activity: Activity, requestId: String?) {
            Intent(activity, NewCommentActivity::class.java).also {
                it.putExtra("bundle_id", requestId)
            }.run { activity.startActivityForResult(this, RC_CREATED_COMMENT) }
        }
    }

    override fun layoutId(): Int = R.layout.activity_create_comment

    override fun loadData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        initToolbar()
        initFilePicker()
        // Runs before any text or file exists, so the send button starts out disabled unless the
        // field already holds non-blank text.
        checkValidateInfo()
        attach_file_hint.setText(R.string.order_comment_attach_file)
        img_tooltips.setOnClickListener {
            ViewTooltip
                .on(img_tooltips)
                .text(R.string.order_comment_attach_file_hint)
                .position(ViewTooltip.Position.BOTTOM)
                .arrowSourceMargin(0)
                .arrowTargetMargin(0)
                .distanceWithView(10)
                .clickToHide(true)
                .autoHide(false, 0)
                .color(Color.WHITE)
                .show()
        }
        btn_send.setOnClickListener { presenter.sendMessage() }
        edt_message.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Re-checks on every text change so the send button follows the field as the user
            // types.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                checkValidateInfo()
            }

        })
        // The callback gets the newly picked paths, appends them to the adapter, switches the
        // picker layout and then re-evaluates the send button.
        filePickManager = FilePickManager(this) {
            adapterFiles.addData(it)
            changeUiFilePicker(it)
            checkValidateInfo()
        }
    }

    /**
     * Returns null when the activity was started without the extra.
     */
    override fun requestId(): String? = intent?.getStringExtra("bundle_id")

    override fun comment(): String = edt_message.text.toString()

    override fun attachFiles(): List<String> = adapterFiles.data

    override fun startUploadFiles(params: Map<String, String>) {
        sendMessageWithFiles(params)
    }

    override fun showLoading() {
        progressDialog.show()
    }

    override fun showSuccessCreated() {
        AnalyticsEventManager.trackEvent(AnalyticsEventManager.EVENT_SEND_USER_REQUEST_COMMENT)
        // The result code reuses the request code value 231, so the caller has to compare
        // resultCode against RC_CREATED_COMMENT, not RESULT_OK.
        setResult(RC_CREATED_COMMENT)
        finish()
    }

    override fun hideLoading() {
        progressDialog.dismiss()
    }

    override fun errorInternetConnection() {
        MessageUtils.snack(this, R.string.error_no_internet_connection)
    }

    override fun errorServerConnection(responseCode: Int, message: String?) {
        when {
            // A null or blank server message falls back to the generic error text plus the code,
            // so a 500 with no body shows that text followed by ": 500".
            message == null || message.isBlank() -> MessageUtils.snack(
                this,
                this.getString(R.string.error_internal_server_error) + ": $responseCode"
            )
            else -> MessageUtils.snack(this, message)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up button, shown as a close icon, behaves like back; the item is still passed to
            // super.
            android.R.id.home -> onBackPressed()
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
        // Opens the settings dialog only when a permission was permanently denied; other denials
        // are ignored here.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        filePickManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        filePickManager.onActivityResult(requestCode, resultCode, data)
    }

    init {
        // Runs at construction, before onCreate, so this first access creates the lazy presenter
        // and attaches the view before any button can call it.
        presenter.attachView(this)
    }

    private fun initFilePicker() {
        btn_add_file.setOnClickListener { filePickManager.start() }
        tv_add_one_file.setOnClickListener { filePickManager.start() }
        recycler_view_files.layoutManager = LinearLayoutManager(this)
        recycler_view_files.adapter = adapterFiles
        // After removing the tapped row, the full remaining list is passed on, so removing the
        // last file returns to the empty layout and can disable sending.
        adapterFiles.setOnItemChildClickListener { adapter, view, position ->
            adapterFiles.remove(position)
            changeUiFilePicker(adapterFiles.data)
            checkValidateInfo()
        }
        // Starts in the empty layout, where only the "add one file" text is visible.
        changeUiFilePicker(ArrayList())
    }

    private fun sendMessageWithFiles(json: Map<String, String>) {
        // The endpoint is built by replacing "{id}" in Api.ADD_COMMENT with the request id, or
        // with an empty string when the id is null.
        UploadFileHelper.Builder(this, Config.API_W24 + Api.ADD_COMMENT.replace("{id}", requestId() ?: ""), this)
            .setFilePaths(attachFiles() ?: ArrayList())
            .setParams(json)
            .setListener(object : RequestObserverDelegate {
                override fun onProgress(context: Context, uploadInfo: UploadInfo) {
                }

                override fun onSuccess(
                    context: Context,
                    uploadInfo: UploadInfo,
                    serverResponse: ServerResponse
                ) {
                    // On success the dialog is dismissed before showSuccessCreated sets the result
                    // and finishes the screen.
                    hideLoading()
                    showSuccessCreated()
                }

                override fun onError(
                    context: Context,
                    uploadInfo: UploadInfo,
                    exception: Throwable
                ) {
                    // Upload failures go to the presenter's error handling, so they surface
                    // through the same error callbacks as other requests.
                    presenter.handleError(exception)
                    hideLoading()
                }

                override fun onCompleted(context: Context, uploadInfo: UploadInfo) {
                }

                override fun onCompletedWhileNotObserving() {
                    // Hides the dialog when the upload ends while this observer is not attached.
                    hideLoading()
                }
            }).build().start()
    }

    /**
     * Switches between two layouts: with no files only the text link shows; with files the list
     * and the add button show instead.
     */
    private fun changeUiFilePicker(list: List<String>) {
        when {
            list.isEmpty() -> {
                recycler_view_files.visibility = View.GONE
                btn_add_file.visibility = View.GONE
                tv_add_one_file.visibility = View.VISIBLE
            }
            else -> {
                recycler_view_files.visibility = View.VISIBLE
                btn_add_file.visibility = View.VISIBLE
                tv_add_one_file.visibility = View.GONE
            }
        }
    }

    /**
     * Sending is enabled when there is non-blank text or at least one file. The returned value
     * requires both, so "hi" with no files enables the button but returns false. Whitespace-only
     * text with no files disables it.
     */
    private fun checkValidateInfo(): Boolean {
        val textValidate = edt_message.text.trim().isNotEmpty()
        val fileValidate = adapterFiles.data.size > 0

        if (!textValidate && !fileValidate) {
            btn_send.isEnabled = false
            btn_send.setBackgroundResource(R.drawable.button_primary_inactive)
        } else {
            btn_send.isEnabled = true
            btn_send.setBackgroundResource(R.drawable.button_primary_active)
        }

        return textValidate && fileValidate
    }

    private fun initToolbar() {
        // The toolbar must be set as the action bar before the supportActionBar calls below, which
        // would otherwise find no action bar and do nothing.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        supportActionBar?.title = getString(R.string.order_new_comment)
    }
}
