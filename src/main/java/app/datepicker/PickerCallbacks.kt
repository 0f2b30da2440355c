package app.datepicker

/** Told by a [PickerDialog] about wheel changes and the confirmation. */
interface PickerCallbacks {
    /** The wheel at [position] now shows [value]. */
    fun onValueChanged(position: Int, value: String)

    /** The user confirmed; [values] holds every wheel's text in order. */
    fun onConfirm(values: ArrayList<String>)
}
