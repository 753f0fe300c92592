/*
 * Covers comments with attachments on a request's detail screen under Robolectric: a text comment,
 * files picked, shot and removed then uploaded with a progress notification, an upload the server
 * refuses, and an attachment's preview, download, opening and sharing. openRequest seeds a request
 * on the backend server, signs in, and walks from MainActivity through My requests to
 * OrderDetailActivity; newComment and attach then drive NewCommentActivity through its file
 * dialog, granting permissions and answering picker requests. Robolectric only records started
 * activities, so each one is built from its captured intent and results are handed back with
 * receiveResult. FileProvider's static roots are cleared before and after each test because every
 * test gets its own data directory.
 */
package ua.nordemex

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.google.firebase.analytics.FirebaseAnalytics
import droidninja.filepicker.FilePickerActivity
import kotlinx.android.synthetic.main.activity_create_comment.*
import kotlinx.android.synthetic.main.activity_image_preview.*
import kotlinx.android.synthetic.main.activity_my_orders.recycler_view as requestList
import kotlinx.android.synthetic.main.activity_order_detail.btn_new_comment
import kotlinx.android.synthetic.main.activity_order_detail.recycler_view as commentList
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ua.nordemex.ui.activity.FilePreviewActivity
import ua.nordemex.ui.activity.MainActivity
import ua.nordemex.ui.activity.MyOrdersActivity
import ua.nordemex.ui.activity.NewCommentActivity
import ua.nordemex.ui.activity.OrderDetailActivity
import ua.nordemex.ui.adapter.CommentsAdapter
import ua.nordemex.ui.adapter.FileAttachmentAdapter
import ua.nordemex.ui.adapter.RequestAdapter
import java.io.File
import java.time.Duration

/** Issue 12: a comment with files (upload), and an attachment's preview, download and share. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class CommentFileJobsTest {
    /**
     * Reading Backend.server here starts the server before any activity is built; its crm object
     * seeds requests and comments and is read back in the tests.
     */
    private val crm = Backend.server.crm()
    /**
     * A getter, so each test gets the application Robolectric created for that test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** FileProvider keeps its roots statically per authority, while each test has its own data directory. */
    @Before
    @After
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Checking the intent's target before building makes wrong navigation fail here, not later in
     * setup.
     */
    private fun <T : Activity> build(type: Class<T>, intent: Intent): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Signed in with one request: the launcher's profile, My requests, the request's detail. */
    private fun openRequest(phone: String, comments: Int = 0, prepare: (String) -> Unit = {}): OrderDetailActivity {
        // The seeded request's id goes to prepare, which can add comments or files before any
        // screen loads them.
        val id = crm.seedRequest(phone, "Roman Savchuk", "Kyiv", listOf("Customs clearance"))
        signIn(phone)
        prepare(id)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_profile).performClick()
        val orders = build(MyOrdersActivity::class.java, nextStarted(main))
        // Exactly one request must load; its row sits at adapter position 1.
        waitFor { (orders.requestList.adapter as RequestAdapter).data.size == 1 }
        orders.requestList.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = build(OrderDetailActivity::class.java, nextStarted(orders))
        // comments counts what prepare added; the visible new-comment button marks the detail as
        // loaded.
        waitFor { comments(detail).size == comments && detail.btn_new_comment.visibility == View.VISIBLE }
        return detail
    }

    /**
     * The adapter's list is read directly, without waiting for views.
     */
    private fun comments(detail: OrderDetailActivity) = (detail.commentList.adapter as CommentsAdapter).data

    /** The new-comment button: NewCommentActivity, started for its result. */
    private fun newComment(detail: OrderDetailActivity): Pair<Intent, NewCommentActivity> {
        detail.btn_new_comment.performClick()
        // The button must start the screen for its result with RC_CREATED_COMMENT; the intent is
        // returned so the result can be sent back to the detail later.
        val started = shadowOf(detail).nextStartedActivityForResult
        assertEquals(NewCommentActivity.RC_CREATED_COMMENT, started.requestCode)
        return started.intent to build(NewCommentActivity::class.java, started.intent)
    }

    /** The system's answer to the last permission request: granted. */
    private fun grant(activity: Activity) {
        // The permission request shows up as a started activity with ACTION_REQUEST_PERMISSIONS;
        // permissions are granted on the application so later checkSelfPermission calls pass, then
        // the callback gets every permission granted.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    /** A file a picker app offers: a content Uri of the app's FileProvider over the cache. */
    private fun offered(name: String, bytes: ByteArray): Uri {
        // Parent directories are created first; a file of the same name is overwritten.
        val file = File(app.cacheDir, "offered/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        return FileProvider.getUriForFile(app, "ua.nordemex.provider", file)
    }

    /** Adds a file as a user would: the add button, the item [which] of the picker dialog, then [pick] answers the app it opened. */
    private fun attach(screen: NewCommentActivity, which: Int, pick: (Intent) -> Intent) {
        (if (screen.tv_add_one_file.visibility == View.VISIBLE) screen.tv_add_one_file else screen.btn_add_file).performClick()
        // Only the first add asks for storage permission; once granted on the application, later
        // adds skip grant().
        if (app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) grant(screen)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, which, which.toLong())
        val started = shadowOf(screen).nextStartedActivityForResult
        // Items that open the library's FilePickerActivity go through it: it is built, its own
        // system request is answered with pick's intent, and once it finishes its result code and
        // intent are forwarded to the comment screen. Other items, such as the camera, are
        // answered directly.
        if (started.intent.component?.className == FilePickerActivity::class.java.name) {
            val picker = Robolectric.buildActivity(FilePickerActivity::class.java, started.intent).setup().get()
            val system = shadowOf(picker).nextStartedActivityForResult.intent
            shadowOf(picker).receiveResult(system, Activity.RESULT_OK, pick(system))
            waitFor { picker.isFinishing }
            shadowOf(screen).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        } else {
            shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, pick(started.intent))
        }
    }

    /**
     * Paths of the attached files, in the order they were added.
     */
    private fun files(screen: NewCommentActivity) = (screen.recycler_view_files.adapter as FileAttachmentAdapter).data

    /**
     * Real PNG bytes served by the test server's /images path.
     */
    private fun png(name: String): ByteArray =
        OkHttpClient().newCall(Request.Builder().url("${Backend.server.baseUrl()}/images/$name.png").build()).execute().use { it.body!!.bytes() }

    /** The client's comment with [files], posted to the stand-in as the app's upload does. */
    private fun postFiles(id: String, vararg files: Pair<String, ByteArray>) {
        // Built as the app's upload is: a content field plus one files[] part per file.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", "See the files").apply {
            files.forEach { (name, bytes) -> addFormDataPart("files[]", name, bytes.toRequestBody()) }
        }.build()
        // The response is closed unread, so a failed post is not detected here.
        OkHttpClient().newCall(Request.Builder().url("${Backend.server.baseUrl()}/api/v3/crm-requests/$id/add-comment")
            .header("Authorization", "Bearer " + prefs().getString("pref_wah_app_token", "")).post(body).build()).execute().close()
    }

    @Test
    fun textCommentIsPostedAndDetailShowsIt() {
        // One manager comment is seeded, so the detail starts with one comment.
        val detail = openRequest("+380501120001", 1) { crm.addManagerComment(it, "Hello, how can I help?") }
        val (intent, screen) = newComment(detail)
        // Counts logged events by name; comparing before and after ignores events logged earlier.
        val sent = { FirebaseAnalytics.getInstance(app).loggedEvents.count { it.name == "send_user_request_comment" } }
        val before = sent()
        // Send stays disabled while the message is empty.
        assertFalse(screen.btn_send.isEnabled)
        screen.edt_message.setText("When will the car be ready?")
        screen.btn_send.performClick()
        waitFor { screen.isFinishing }
        assertEquals(NewCommentActivity.RC_CREATED_COMMENT, shadowOf(screen).resultCode)
        assertEquals(before + 1, sent())
        // The detail gets the screen's result by hand, since Robolectric does not deliver it.
        shadowOf(detail).receiveResult(intent, shadowOf(screen).resultCode, null)
        waitFor { comments(detail).size == 2 }
        // The new comment must appear at index 0, above the seeded one.
        assertEquals("When will the car be ready?", comments(detail)[0].content)
        // Idling a second lets pending main-looper work finish before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shot(detail, "comment-text")
    }

    @Test
    fun commentWithFilesIsUploadedWithProgress() {
        val detail = openRequest("+380501120002")
        val (intent, screen) = newComment(detail)
        val photo = png("photo-2")
        val pdf = "%PDF-1.4\n% contract\n".toByteArray()
        // Dialog item 1 is answered with a PNG, item 2 with a PDF.
        attach(screen, 1) { Intent().setData(offered("photo.png", photo)) }
        attach(screen, 2) { Intent().setData(offered("contract.pdf", pdf)) }
        // A resolvable camera app must exist for the app to start ACTION_IMAGE_CAPTURE; the answer
        // writes the photo into the EXTRA_OUTPUT Uri and returns an empty intent.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" } })
        attach(screen, 0) { camera ->
            app.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(photo) }
            Intent()
        }
        // Picked files keep their names; the camera file ends in .jpg.
        assertEquals(listOf("photo.png", "contract.pdf"), files(screen).take(2).map { File(it).name })
        assertTrue(files(screen)[2].endsWith(".jpg"))
        // Idling lays out the rows, so the holder at position 1 exists.
        shadowOf(Looper.getMainLooper()).idle()
        // Deleting position 1 removes contract.pdf and leaves the photo and the camera file.
        screen.recycler_view_files.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.img_delete).performClick()
        assertEquals(2, files(screen).size)
        assertTrue(screen.btn_send.isEnabled)
        screen.edt_message.setText("Photos of the car")
        shot(screen, "comment-files")
        screen.btn_send.performClick()
        val notifications = app.getSystemService(NotificationManager::class.java)
        // Sending posts exactly one notification, on a registered channel, whose content intent
        // opens MainActivity.
        val progress = shadowOf(notifications).allNotifications.single()
        assertTrue(notifications.getNotificationChannel(progress.channelId) != null)
        assertEquals(MainActivity::class.java.name, shadowOf(progress.contentIntent).savedIntent.component!!.className)
        assertTrue(screen.progressDialog.isShowing)
        waitFor { screen.isFinishing }
        shadowOf(detail).receiveResult(intent, shadowOf(screen).resultCode, null)
        waitFor { comments(detail).size == 1 }
        assertEquals("Photos of the car", comments(detail)[0].content)
        // After the removal files(screen)[1] is the camera file, so the comment must carry the
        // photo and that file.
        assertEquals(listOf("photo.png", File(files(screen)[1]).name), comments(detail)[0].files!!.map { it.name })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        shot(detail, "comment-files-sent")
    }

    @Test
    fun uploadErrorAnswerShowsTheServerMessage() {
        val detail = openRequest("+380501120003")
        val (_, screen) = newComment(detail)
        attach(screen, 1) { Intent().setData(offered("photo.png", png("photo-3"))) }
        screen.edt_message.setText("The car's photo")
        // A token the server does not accept makes the upload fail; its message must appear while
        // the screen stays open with the progress dialog dismissed.
        prefs().edit().putString("pref_wah_app_token", "ended").commit()
        screen.btn_send.performClick()
        waitFor { screenTexts(screen.window.decorView).contains("Unauthenticated") }
        assertFalse(screen.isFinishing)
        assertFalse(screen.progressDialog.isShowing)
    }

    @Test
    fun imageAttachmentIsShownThenDownloadedAndOpened() {
        val photo = png("photo-4")
        // postFiles adds a client comment with car.jpg; its first attachment is tapped.
        val detail = openRequest("+380501120004", 1) { postFiles(it, "car.jpg" to photo) }
        detail.commentList.findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<LinearLayout>(R.id.attachment_container).getChildAt(0).performClick()
        val preview = build(FilePreviewActivity::class.java, nextStarted(detail))
        // The image must be loaded and the spinner hidden before the menu is used.
        waitFor { preview.imagePreview.drawable != null && preview.progress.visibility == View.GONE }
        shot(preview, "preview-image")
        val menu = preview.findViewById<Toolbar>(R.id.toolbar).menu
        assertTrue(menu.findItem(R.id.action_download).isVisible && menu.findItem(R.id.action_share).isVisible)
        // Download asks for storage permission, then saves to docs/ under filesDir and opens the
        // file with ACTION_VIEW through the provider Uri.
        menu.performIdentifierAction(R.id.action_download, 0)
        grant(preview)
        val opened = nextStarted(preview)
        assertEquals(Intent.ACTION_VIEW, opened.action)
        val saved = File(preview.filesDir, "docs/car.jpg")
        assertEquals(FileProvider.getUriForFile(app, "ua.nordemex.provider", saved), opened.data)
        assertArrayEquals(photo, saved.readBytes())
        // After a second of idling nothing else may have started, so the file is opened only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(shadowOf(preview).nextStartedActivity == null)
    }

    @Test
    fun failedDownloadEndsTheLoadingAndSaysSo() {
        val detail = openRequest("+380501120006", 1) { postFiles(it, "car.jpg" to png("photo-6")) }
        detail.commentList.findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<LinearLayout>(R.id.attachment_container).getChildAt(0).performClick()
        val preview = build(FilePreviewActivity::class.java, nextStarted(detail))
        waitFor { preview.imagePreview.drawable != null && preview.progress.visibility == View.GONE }
        // The link has expired: the server no longer has the file.
        (crm.javaClass.getDeclaredField("media").apply { isAccessible = true }.get(crm) as MutableMap<*, *>).clear()
        // With the server's media cleared the download request fails; the internal server error
        // text must show and the progress hide.
        preview.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_download, 0)
        grant(preview)
        waitFor { screenTexts(preview.window.decorView).contains(preview.getString(R.string.error_internal_server_error)) }
        assertEquals(View.GONE, preview.progress.visibility)
    }

    @Test
    fun otherFileShowsDownloadHintAndSharesAfterDownload() {
        // 19 bytes repeated 2000 times, 38000 bytes; the hint must read 100% when the download
        // ends.
        val pdf = "%PDF-1.4\n% invoice ".repeat(2000).toByteArray()
        val detail = openRequest("+380501120005", 1) { postFiles(it, "invoice.pdf" to pdf) }
        detail.commentList.findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<LinearLayout>(R.id.attachment_container).getChildAt(0).performClick()
        val preview = build(FilePreviewActivity::class.java, nextStarted(detail))
        // A file that is not an image shows the download layout, and the toolbar's download and
        // share items stay hidden.
        waitFor { preview.layout_file_download.visibility == View.VISIBLE }
        val menu = preview.findViewById<Toolbar>(R.id.toolbar).menu
        waitFor { menu.findItem(R.id.action_download)?.isVisible == false }
        assertFalse(menu.findItem(R.id.action_share).isVisible)
        shot(preview, "preview-file")
        preview.btn_download.performClick()
        grant(preview)
        val opened = nextStarted(preview)
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("100%", preview.progress_hint.text.toString())
        assertArrayEquals(pdf, File(preview.filesDir, "docs/invoice.pdf").readBytes())
        // Sharing after the download wraps ACTION_SEND in a chooser carrying the same Uri the view
        // intent opened, typed application/pdf.
        preview.btn_share.performClick()
        val chooser = nextStarted(preview)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(opened.data, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals("application/pdf", send.type)
    }
}
