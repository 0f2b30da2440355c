// Stand-in for PageIndicatorView's Orientation (com.rd, not served by any registry here).
package com.rd.draw.data;

/** The direction the indicator's dots are laid out in. */
public enum Orientation { HORIZONTAL, VERTICAL }
