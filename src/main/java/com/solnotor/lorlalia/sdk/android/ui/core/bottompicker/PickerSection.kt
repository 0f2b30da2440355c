package com.solnotor.lorlalia.sdk.android.ui.core.bottompicker

/**
 * One wheel of a picker: the whole numbers [min]..[max] with [selectedValue], or a fixed [separator] text.
 */
class PickerSection private constructor(
    min: Int,
    max: Int,
    selectedValue: Int,
    val isCyclic: Boolean,
    val separator: String?
) {
    constructor(min: Int, max: Int, selectedValue: Int = min, isCyclic: Boolean = false) :
        this(min, max, selectedValue.coerceIn(min, max), isCyclic, null)

    constructor(separator: String) : this(0, 0, 0, false, separator)

    var min: Int = min
        private set
    var max: Int = max
        private set
    var selectedValue: Int = selectedValue
        internal set

    val isSeparator: Boolean get() = separator != null

    /** The text this wheel shows for its selection. */
    val value: String get() = separator ?: selectedValue.toString()

    /** Told when the range or selection is changed from code, so a shown wheel follows. */
    internal var onUpdate: ((PickerSection) -> Unit)? = null

    /** Sets the range and the selection; the selection is kept inside the range. */
    fun updateSection(min: Int, max: Int, selectedValue: Int = this.selectedValue) {
        this.min = min
        this.max = max
        this.selectedValue = selectedValue.coerceIn(min, max)
        onUpdate?.invoke(this)
    }
}
