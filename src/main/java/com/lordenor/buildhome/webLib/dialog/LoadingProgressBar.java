/*
 * Dialog showing the loading_progressbar_layout with a frame animation in the
 * loading_dialog_styles_middle theme. The animation starts in the constructor.
 */
package com.lordenor.buildhome.webLib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lordenor.buildhome.R;

public class LoadingProgressBar extends Dialog {
    private LayoutInflater inflater ;
    public LoadingProgressBar(Context context) {
        super(context,R.style.loading_dialog_styles_middle);
        inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.loading_progressbar_layout,null);

        // The loading_progressbar view's background must be an AnimationDrawable, or this cast
        // throws. It starts before the dialog is shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView)dialogView.findViewById(R.id.loading_progressbar)).getBackground();
        animationDrawable.start();
        setContentView(dialogView);
    }


}
