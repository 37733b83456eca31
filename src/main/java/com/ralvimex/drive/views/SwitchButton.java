package com.ralvimex.drive.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off duty switch: a two-state switch (isChecked, setChecked, toggled by a tap) that reports
 * each change to its OnCheckedChangeListener.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
