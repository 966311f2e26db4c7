// Stand-in for RWidgetHelper (com.ruffian.library.widget): its LinearLayout. The callers use it as a
// plain LinearLayout (visibility, clicks); the library's shape attributes are not offered.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RLinearLayout extends LinearLayout {

    public RLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
