package interfaces

/** The steps of the facility-code flow its host screen shows. */
interface FacilityCodeNavigationManager {
    fun showAppDownload()
    fun showScanner(addToBackStack: Boolean = true)
    fun showInputText()
    fun finishWithResult()
}
