package ua.nordemex

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.downloader.PRDownloader
import ua.nordemex.mvp.model.db.AppRoomDatabase
import ua.nordemex.push.NotificationHelper
import ua.nordemex.utils.Preference

class WAHApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        // Preferences come first: the database, helpers and every screen read them.
        Preference.init(this)
        dataBase = AppRoomDatabase.getDatabase(this)
        // NotificationHelper registers its own push channel.
        notifyHelper = NotificationHelper(this)
        PRDownloader.initialize(this)
        createUploadChannel()
    }

    /**
     * UploadFileHelper posts its progress notifications on this channel. Channels exist only from
     * Android O.
     */
    private fun createUploadChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(Config.NOTIFICATION_UPLOAD_CHANNEL_ID,
                    getString(R.string.uploading), NotificationManager.IMPORTANCE_LOW)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    /**
     * Callers read both the properties and the getX() functions, so each property getter gets
     * another JVM name and the function returns the same value.
     */
    companion object {
        @get:JvmName("context")
        lateinit var context: Context
            private set

        @get:JvmName("dataBase")
        lateinit var dataBase: AppRoomDatabase
            private set

        lateinit var notifyHelper: NotificationHelper
            private set

        fun getContext() = context

        fun getDataBase() = dataBase
    }
}
