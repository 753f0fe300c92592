/*
 * Shows one file, named by an id in the launch intent, either as an image or as a download hint
 * with download and share buttons, depending on which callback FilePreviewPresenter makes. The
 * activity is a passive view: it forwards start-up and user actions to the presenter, which
 * answers through the FilePreviewContract.View methods to toggle loading, download progress and
 * menu state. Download and share both need READ_EXTERNAL_STORAGE first, and EasyPermissions feeds
 * the system's permission result back into whichever action asked. The toolbar menu items are
 * hidden whenever the download hint is shown.
 */
package ua.nordemex.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import java.io.File

import kotlinx.android.synthetic.main.activity_image_preview.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import ua.nordemex.R
import ua.nordemex.base.BaseActivity
import ua.nordemex.mvp.contract.FilePreviewContract
import ua.nordemex.mvp.presenter.FilePreviewPresenter
import ua.nordemex.utils.visible
import ua.nordemex.utils.FileUtils
import ua.nordemex.utils.ImageLoader
import ua.nordemex.utils.MessageUtils

class FilePreviewActivity : BaseActivity(),
    FilePreviewContract.View,
    EasyPermissions.PermissionCallbacks {

    companion object {
        /**
         * Intent extra key written only by start() and read back by fileId(), which yields null if
         * the activity was launched without it.
         */
        private const val BUNDLE_IMAGE_ID = "bundle_image_id"

        private const val RC_DOWNLOAD = 233
        private const val RC_SHARE = 234

        fun start(context: Context, id: String) {
            val intent = Intent(context, FilePreviewActivity::class.java)
                .apply {
                    this.putExtra(BUNDLE_IMAGE_ID, id)
                }
            context.startActivity(intent)
        }
    }

    private val presenter = FilePreviewPresenter()
    private var contextMenu: Menu? = null

    /**
     * Attaches the view during construction, before loadData triggers presenter.onCreate();
     * presenter must be declared above this block so it is initialised when the block runs.
     */
    init {
        presenter.attachView(this)
    }

    override val context = this
    override fun layoutId() = R.layout.activity_image_preview

    /**
     * Nothing to do because the annotated action method is rerun after a grant.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Do nothing
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // An ordinary denial just ends the action; only a "don't ask again" denial sends the user
        // to the app settings.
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
        // Without this forwarding, EasyPermissions never calls back and the annotated methods are
        // never resumed.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun fileId(): String? = intent?.getStringExtra(BUNDLE_IMAGE_ID)

    override fun loadData(savedInstanceState: Bundle?) {
        // Hidden before loading so that, unless showDownloadHint() runs, onCreateOptionsMenu shows
        // the menu items.
        layout_file_download.visible(false)

        presenter.onCreate()
    }

    override fun initView() {
        initToolbar()
        initDownloadFilePreview()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.image_preview_gallery, menu)
        // Kept so showVisibleMenu can toggle the items later. A file answered before the menu
        // existed already shows its download hint, so the items follow that here.
        contextMenu = menu
        showVisibleMenu(layout_file_download.visibility != View.VISIBLE)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()

            R.id.action_download -> download()
            R.id.action_share -> share()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * After the permission is granted, EasyPermissions re-invokes the methods annotated with this
     * request code, so the action resumes without a second tap. share() has its own code, so only
     * the action that asked is resumed.
     */
    @AfterPermissionGranted(RC_DOWNLOAD)
    private fun download() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            presenter.startDownload()
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.file_rationale_permission),
                RC_DOWNLOAD,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    @AfterPermissionGranted(RC_SHARE)
    private fun share() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            presenter.share()
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.file_rationale_permission),
                RC_SHARE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * The empty title leaves only the close icon, whose home id is handled as back in
     * onOptionsItemSelected.
     */
    private fun initToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        supportActionBar?.title = ""
    }

    private fun initDownloadFilePreview() {
        btn_download.setOnClickListener { download() }
        btn_share.setOnClickListener { share() }
    }

    //region FilePreviewContract.View
    override fun showLoading() {
        progress.visible(true)
    }

    override fun hideLoading() {
        progress.visible(false)
    }

    override fun errorInternetConnection() {
        MessageUtils.snack(this, R.string.error_no_internet_connection)
    }

    override fun errorServerConnection(
        code: Int,
        message: String?
    ) {
        // A null or blank server message falls back to the generic error text; the code is not
        // shown to the user.
        if (message.isNullOrBlank()) {
            MessageUtils.snack(this, R.string.error_internal_server_error)
        } else {
            MessageUtils.snack(this, message)
        }
    }

    /**
     * The hint layout carries its own download and share buttons, so the duplicate menu items are
     * hidden.
     */
    override fun showDownloadHint() {
        showVisibleMenu(false)
        layout_file_download.visible(true)
    }

    /**
     * Swaps the progress group back to the buttons once the download has finished.
     */
    override fun openDownloadedFile(file: File) {
        FileUtils.openFile(this, file)

        group_buttons.visible(true)
        group_progress.visible(false)
    }

    override fun shareDownloadedFile(file: File) {
        group_buttons.visible(true)
        group_progress.visible(false)

        FileUtils.shareFile(this, file)
    }

    /**
     * The spinner stays visible until ImageLoader runs its completion lambda.
     */
    override fun showImage(url: String) {
        showVisibleMenu(true)
        progress.visible(true)

        ImageLoader.load(imagePreview, url) {
            progress.visible(false)
        }
    }

    /**
     * percent arrives separately and is not derived from current and total; for current 512, total
     * 2048, percent 25 the bar is filled to a quarter and the label reads "25%".
     */
    override fun showDownloadProgress(current: Int, total: Int, percent: Int) {
        group_buttons.visible(false)
        group_progress.visible(true)
        progressBar.max = total
        progressBar.progress = current
        progress_hint.text = "$percent%"
    }
    //endregion

    //region Private
    private fun showVisibleMenu(isVisible: Boolean) {
        // contextMenu is null until onCreateOptionsMenu runs, so calls made earlier change nothing
        // and the menu is brought in line when it is created.
        contextMenu?.let { menu ->
            (0 until menu.size()).forEach {
                menu.getItem(it).isVisible = isVisible
            }
        }
    }
    //endregion
}
