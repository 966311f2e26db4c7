// Stand-in for RWidgetHelper (com.ruffian.library.widget): its TextView. The callers use it as a
// plain TextView (visibility, clicks); the library's shape attributes are not offered.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RTextView extends TextView {

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
