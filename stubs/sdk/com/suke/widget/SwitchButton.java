// Stand-in for com.suke.widget.SwitchButton (the "SwitchButton" library, not served here): a switch with its
// checked state and a change listener, drawn by a platform switch inside.
package com.suke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Switch;

public class SwitchButton extends FrameLayout {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Switch toggle;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        toggle = new Switch(context);
        addView(toggle);
    }

    public boolean isChecked() {
        return toggle.isChecked();
    }

    public void setChecked(boolean checked) {
        toggle.setChecked(checked);
    }

    public void toggle() {
        toggle.toggle();
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        toggle.setOnCheckedChangeListener(listener == null ? null : (button, checked) -> listener.onCheckedChanged(this, checked));
    }
}
