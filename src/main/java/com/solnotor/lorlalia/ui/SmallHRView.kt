package com.solnotor.lorlalia.ui

import android.content.Context
import android.util.AttributeSet

/** The small heart-rate line of the device screen before a live session: the chosen band's address. */
class SmallHRView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HRView(context, attrs)
