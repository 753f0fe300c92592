// Stand-in for droidninja FilePicker 2.x's FilePickerProvider: the FileProvider the picker declares for its camera
// files (authority ${applicationId}.droidninja.filepicker.provider), a class of its own so that the app's FileProvider
// can be declared beside it.
package droidninja.filepicker.utils

import androidx.core.content.FileProvider

class FilePickerProvider : FileProvider()
