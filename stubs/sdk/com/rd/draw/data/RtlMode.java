// Stand-in for PageIndicatorView's RtlMode (com.rd, not served by any registry here).
package com.rd.draw.data;

/** Whether the indicator runs right to left: always, never, or as the layout direction says. */
public enum RtlMode { On, Off, Auto }
