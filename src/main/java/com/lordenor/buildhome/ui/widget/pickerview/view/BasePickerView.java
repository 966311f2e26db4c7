/*
 * Adds an overlay over the activity's content frame and shows the subclass layout inside it,
 * sliding in from the bottom. initViews inflates the overlay and finds the container, init builds
 * the entrance animation, and initEvents installs the close handlers. Each step needs the ones
 * before it, and show and dismiss need all three. Whether the overlay is attached to a parent is
 * the only record of whether it is showing.
 */
package com.lordenor.buildhome.ui.widget.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lordenor.buildhome.R;

/**
 * Bottom sheet laid over the activity's content. Subclasses call initViews, init and initEvents,
 * then inflate their layout into contentContainer. A tap outside the sheet or the back key closes
 * it.
 */
public class BasePickerView {
    /**
     * Subclasses inflate their content here, and findViewById searches only this view.
     */
    protected ViewGroup contentContainer;
    private final Context context;
    private ViewGroup decorView;
    private ViewGroup rootView;
    private Animation inAnim;

    public BasePickerView(Context context) {
        this.context = context;
    }

    /**
     * @param backgroundId colour of the dimmed overlay; 0 keeps the default
     */
    protected void initViews(int backgroundId) {
        // The context must be an Activity, or this cast fails.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated with the content frame as parent, for layout params, but left unattached until
        // show adds it.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.picker_base, decorView, false);
        if (backgroundId != 0) {
            // The value goes to setBackgroundColor, so it is a colour, not a resource id.
            rootView.setBackgroundColor(backgroundId);
        }
        contentContainer = (ViewGroup) rootView.findViewById(R.id.picker_content);
    }

    protected void init() {
        // Starts one full own height below its place and ends in place, sliding the container up.
        inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        inAnim.setDuration(250);
    }

    protected void initEvents() {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Focus lets the overlay receive key events, so the back key reaches the listener below.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                    return true;
                }
                // Back key-down is consumed as well, so the activity does not also handle back
                // while the sheet shows.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    public void show() {
        // If the overlay is already attached, a second show does nothing, so it is never added
        // twice.
        if (rootView.getParent() != null) {
            return;
        }
        decorView.addView(rootView);
        // Takes focus so the back key goes to the overlay.
        rootView.requestFocus();
        contentContainer.startAnimation(inAnim);
    }

    public void dismiss() {
        // Calling this while the overlay is not attached has no effect.
        decorView.removeView(rootView);
    }
}
