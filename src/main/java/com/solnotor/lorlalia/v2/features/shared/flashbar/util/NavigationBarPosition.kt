package com.solnotor.lorlalia.v2.features.shared.flashbar.util

/** The screen edge the navigation bar sits on. */
enum class NavigationBarPosition {
    BOTTOM, RIGHT, LEFT, TOP
}
