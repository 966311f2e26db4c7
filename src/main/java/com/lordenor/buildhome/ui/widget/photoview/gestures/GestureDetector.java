/*
 * Contract for a detector that takes MotionEvents, reports whether it is scaling and forwards
 * gestures to a listener.
 */
package com.lordenor.buildhome.ui.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
