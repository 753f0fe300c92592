// Stand-in for droidninja FilePicker 2.x's PickerManager: holds the FileProvider authority through which
// ImageCaptureManager hands the camera app its output file.
package droidninja.filepicker

object PickerManager {

    private var authorities: String? = null

    fun setProviderAuthorities(authorities: String) {
        this.authorities = authorities
    }

    fun getProviderAuthorities(): String? = authorities
}
