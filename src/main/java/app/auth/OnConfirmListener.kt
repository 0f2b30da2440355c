package app.auth

/**
 * Simple listener which will be called when the positive button is clicked.
 * Currently used only inside showErrorDialog()
 *
 */
interface OnConfirmListener {
    /**
     * Invoked from the OK button of the error dialog.
     */
    fun onConfirm()
}
