/*
 * Reads facts about the installed app and the device: version code and name, a hex MD5 fingerprint
 * of a package's first signing certificate, memory figures, model, SDK level and a two-letter
 * language code. Every helper is static on the companion, and the private constructor throws, so
 * the class cannot be instantiated. Lookups that fail because a package is not found print the
 * stack trace and return a fallback value instead of throwing.
 */
package ua.nordemex.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import java.security.MessageDigest
import java.util.Locale

@Suppress("unused")
class AppUtils private constructor() {
    init {
        throw Error("Do not need instantiate!")
    }

    companion object {
        private const val TAG = "AppUtils"
        private const val DEBUG = true

        fun getVerCode(context: Context): Int {
            // Stays -1 when the package cannot be found, so callers can tell a failed lookup from
            // a real version code.
            var verCode = -1
            try {
                val packName = context.packageName

                verCode = context.packageManager.getPackageInfo(packName, 0).versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return verCode
        }

        fun getMaxMemory(): Long {
            // Converts bytes to kilobytes. For example, a heap limit of 268435456 bytes returns
            // 262144.
            return Runtime.getRuntime().maxMemory() / 1024
        }

        fun getVerName(context: Context): String {
            var verName = ""
            try {
                val packName = context.packageName

                verName = context.packageManager.getPackageInfo(packName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return verName
        }

        fun getSign(context: Context, pkgName: String): String? {
            try {
                val packageInfo = context.packageManager.getPackageInfo(
                    pkgName,
                    PackageManager.GET_SIGNATURES
                )
                // Only the first signature is hashed, giving its MD5 as 32 lowercase hex
                // characters. If pkgName is not installed, the method returns null instead.
                return hexDigest(packageInfo!!.signatures[0].toByteArray())
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return null
        }

        private fun hexDigest(bytes: ByteArray): String {
            val hexDigits = charArrayOf(
                '0',
                '1',
                '2',
                '3',
                '4',
                '5',
                '6',
                '7',
                '8',
                '9',
                'a',
                'b',
                'c',
                'd',
                'e',
                'f'
            )
            try {
                val messageDigest = MessageDigest.getInstance("MD5")
                messageDigest.update(bytes)
                val digest = messageDigest.digest()
                val hexChars = CharArray(32)
                var i = 0
                var j = 0
                while (i < 16) {
                    // Byte.toInt sign-extends, so each nibble is masked with 0xF. For a byte of
                    // -1, k is -1, both nibbles index 15, and the byte becomes "ff".
                    val k = digest[i].toInt()
                    hexChars[j++] = hexDigits[k ushr 4 and 0xF]
                    hexChars[j++] = hexDigits[k and 0xF]
                    i++
                }
                return String(hexChars)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Reached only when the digest step throws; the caller then receives an empty string
            // instead of a fingerprint.
            return ""
        }

        fun getDeviceUsableMemory(context: Context): Int {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            val memoryInfo = ActivityManager.MemoryInfo()
            am.getMemoryInfo(memoryInfo)

            // 1048576 is 1024 * 1024, so available memory is truncated to whole megabytes. For
            // example, 1610612736 bytes gives 1536.
            val availableMegs = memoryInfo.availMem / 1048576L

            return availableMegs.toInt()
        }

        fun getMobileModel(): String {
            // The trim predicate strips spaces and every control character below them from both
            // ends.
            return if (Build.MODEL == null) "" else Build.MODEL.trim { it <= ' ' }
        }

        fun getSdkVersion(): Int {
            return android.os.Build.VERSION.SDK_INT
        }

        fun getLanguageCode(): String {
            val locale = Locale.getDefault()
            val languageCode = locale.language
            val code: String
            // Any default language containing "uk" maps to "ua". Every other language, for example
            // "en", falls back to "ru".
            if (languageCode.contains("uk"))
                code = "ua"
            else
                code = "ru"

            Log.i(TAG, "Language code: $code")
            return code
        }
    }
}
