// Stand-in for PageIndicatorView's AnimationType (com.rd, not served by any registry here).
package com.rd.animation.type;

/** How the indicator animates a change of the selected dot. */
public enum AnimationType { NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN }
