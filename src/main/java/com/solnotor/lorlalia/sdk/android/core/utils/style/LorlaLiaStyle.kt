package com.solnotor.lorlalia.sdk.android.core.utils.style

/** The UI kit's text styles. */
object LorlaLiaStyle {
    /** A text style: its size in sp and whether it is bold. */
    enum class StyleValue(val sizeSp: Float, val bold: Boolean) {
        Tiny(10f, false), TinyBold(10f, true),
        Small(12f, false), SmallBold(12f, true),
        Standard(14f, false), StandardBold(14f, true),
        Large(18f, false), LargeBold(18f, true),
        Extra(28f, true)
    }
}
