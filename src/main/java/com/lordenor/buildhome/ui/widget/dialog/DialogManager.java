/*
 * Builds three dialogs from layouts, each with a transparent window background, a submit button
 * and a submit_left button that only dismisses. Callers receive the dialog unshown and must show
 * it themselves. The first dialog adds three selectable text choices: the tapped choice's text is
 * stored as the submit button's tag before item_select runs, so the submit listener can read the
 * chosen text from v.getTag(). That dialog also starts with the name choice selected.
 */
package com.lordenor.buildhome.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordenor.buildhome.R;

public class DialogManager {
    /**
     * item_select must be non-null, because the item listener calls it without a check and
     * performClick below triggers it before this method returns. If submit is null, the submit
     * button does nothing, not even dismiss.
     */
    public static Dialog 延迟验收(Activity act, View.OnClickListener item_select, View.OnClickListener submit) {

        final Dialog dialog = new Dialog(act);
        View contentView = LayoutInflater.from(act).inflate(R.layout.dialog_yanchi, null);
        dialog.setContentView(contentView);
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes city, phone and name are TextViews. Their text becomes the submit
                // button's tag, overwriting any previous choice.
                TextView view = (TextView) v;
                View viewById = dialog.findViewById(R.id.submit);
                viewById.setTag(view.getText().toString());
                item_select.onClick(v);
            }
        };
        dialog.findViewById(R.id.city).setOnClickListener(itemClickListener);
        dialog.findViewById(R.id.phone).setOnClickListener(itemClickListener);
        dialog.findViewById(R.id.name).setOnClickListener(itemClickListener);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submit != null) {
                    // The dialog is dismissed before the callback runs, so the callback sees it
                    // already closing.
                    dialog.dismiss();
                    submit.onClick(v);
                }
            }
        });
        dialog.findViewById(R.id.submit_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A simulated tap selects name by default, storing its text as the submit tag and
        // notifying item_select, so submitting without a tap still carries a tag.
        View viewById = dialog.findViewById(R.id.name);
        viewById.performClick();
        return dialog;
    }

    /**
     * submit is called without a null check, so it must be non-null once the button can be tapped.
     */
    public static Dialog 确认验收(Activity act, View.OnClickListener submit) {

        final Dialog dialog = new Dialog(act);
        View contentView = LayoutInflater.from(act).inflate(R.layout.dialog_queren, null);
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submit.onClick(v);
            }
        });
        dialog.findViewById(R.id.submit_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Has the same shape as 确认验收 but inflates dialog_yaoqing1; submit must likewise be non-null.
     */
    public static Dialog 邀请评价(Activity act, View.OnClickListener submit) {

        final Dialog dialog = new Dialog(act);
        View contentView = LayoutInflater.from(act).inflate(R.layout.dialog_yaoqing1, null);
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submit.onClick(v);
            }
        });
        dialog.findViewById(R.id.submit_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

}
