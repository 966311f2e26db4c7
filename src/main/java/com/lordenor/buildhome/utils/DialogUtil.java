/*
 * Builds the app's modal dialogs. Each show method creates a Dialog with the NormalDialog style
 * and hands it to showDialog, which inflates the layout, centres a wrap-content window, shows it
 * and blocks dismissal by outside touches. The show method then looks up its buttons and text
 * views in the returned view and wires them. Every button handler dismisses the dialog first and
 * then calls the listener, skipping the call when the listener is null. Text-input variants pass
 * the trimmed input to sure, confirm-only ones pass an empty string, and the agreement dialog
 * passes the Dialog itself to a separate listener type.
 */
package com.lordenor.buildhome.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.ui.activitys.LoginActivity;

/**
 * Holds only static helpers and no fields; each call builds a fresh Dialog, so nothing is shared
 * between open dialogs.
 */
public class DialogUtil {

    /**
     * Inflates layoutId with no parent, so the root's own layout params are not applied and the
     * window size comes from setLayout instead. It returns null for a null context, but callers
     * use the result straight away, so they must pass a non-null context. The dialog is already
     * showing on return, so callers wire their views after it is visible.
     */
    public static View showDialog(Context context, int layoutId, Dialog dialog) {
        if (context == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getAttributes();

        dialogWindow.setGravity(Gravity.CENTER);
        // WRAP_CONTENT on both axes makes the window fit the inflated content.
        dialog.getWindow().setLayout( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // This only stops outside touches from dismissing the dialog; whether the back key closes
        // it is left to each caller's setCancelable.
        dialog.setCanceledOnTouchOutside(false);
        return view;
    }

    /**
     * Text-input dialog: frist goes into frist_desc and ok reports the trimmed text of
     * content_edit. setCancelable is not called, so the Dialog default still lets the back key
     * close it without calling either listener method.
     */
    public static void showNormalDialog(final Context context, String frist, final DialogOnClickListenter listenter) {
        final Dialog dialog = new Dialog(context, R.style.NormalDialog);
        View view = showDialog(context, R.layout.normol_dialog, dialog);
        ImageView cancel = view.findViewById(R.id.cancel);
        Button ok = view.findViewById(R.id.ok);
        TextView content = view.findViewById(R.id.frist_desc);
        final EditText content_edit = view.findViewById(R.id.content_edit);
        content.setText(frist);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.cancle();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input of only spaces, such as "   ", becomes "" and is rejected
                // the same way as an empty field.
                String mContent = content_edit.getText().toString().trim();
                if (TextUtils.isEmpty(mContent)) {
                    // On empty input the dialog stays open and shows a fixed toast; sure is not
                    // called.
                    NToast.shortToast(context, "请输入服务流程");
                    return;
                }
                // Dismissal comes before the null check so that a null listener still closes the
                // dialog.
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.sure(mContent);
            }
        });
    }

    /**
     * Same flow as the three-argument showNormalDialog, with hint set as the placeholder of
     * content_edit; the empty-input toast keeps the same fixed text whatever the hint is.
     */
    public static void showNormalDialog(final Context context, String frist, String hint, final DialogOnClickListenter listenter) {
        final Dialog dialog = new Dialog(context, R.style.NormalDialog);
        View view = showDialog(context, R.layout.normol_dialog, dialog);
        ImageView cancel = view.findViewById(R.id.cancel);
        Button ok = view.findViewById(R.id.ok);
        TextView content = view.findViewById(R.id.frist_desc);
        final EditText content_edit = view.findViewById(R.id.content_edit);
        content_edit.setHint(hint);
        content.setText(frist);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.cancle();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mContent = content_edit.getText().toString().trim();
                if (TextUtils.isEmpty(mContent)) {
                    NToast.shortToast(context, "请输入服务流程");
                    return;
                }
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.sure(mContent);
            }
        });
    }


    /**
     * Confirm-only dialog on normol_dialog2 with no input field. Ok reports sure with an empty
     * string, the same value an input dialog would never pass. The back key can still close it
     * silently because setCancelable is not called.
     */
    public static void showNormalDialog2(Context context, String frist, final DialogOnClickListenter listenter) {
        final Dialog dialog = new Dialog(context, R.style.NormalDialog);
        View view = showDialog(context, R.layout.normol_dialog2, dialog);
        ImageView cancel = view.findViewById(R.id.cancel);
        Button ok = view.findViewById(R.id.ok);
        TextView content = view.findViewById(R.id.frist_desc);
        content.setText(frist);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.cancle();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.sure("");
            }
        });
    }

    /**
     * Like showNormalDialog2, but it relabels ok with okStr and calls setCancelable(false) before
     * showing. As a result only the two buttons can close it, and with a listener present one of
     * its methods runs on close.
     */
    public static void showNormalDialogVersion(Context context, String frist, String okStr,final DialogOnClickListenter listenter) {
        final Dialog dialog = new Dialog(context, R.style.NormalDialog);
        dialog.setCancelable(false);
        View view = showDialog(context, R.layout.normol_dialog2, dialog);
        ImageView cancel = view.findViewById(R.id.cancel);
        Button ok = view.findViewById(R.id.ok);
        TextView content = view.findViewById(R.id.frist_desc);
        content.setText(frist);
        ok.setText(okStr);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.cancle();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.sure("");
            }
        });
    }

    /**
     * Delegates with fixed ARGB colours for the ok and cancel labels; callers that want other
     * colours use the eight-argument overload.
     */
    public static void showNormalDialogExit(Context context, String frist, String second, String okStr, String cancelStr, final DialogOnClickListenter listenter) {
        showNormalDialogExit(context, frist, second, okStr, cancelStr, 0xFFFC9501, 0xFF666666, listenter);
    }


    /**
     * Two-line dialog on normol_dialog_exit, where the cancel button is the view with id clear.
     * The colours are applied as raw ARGB ints: 0xFF666666 is opaque, while a value without the
     * 0xFF alpha byte, for example 0x666666, would be fully transparent.
     */
    public static void showNormalDialogExit(Context context, String frist, String second, String okStr, String cancelStr, int okCol, int cancelCol, final DialogOnClickListenter listenter) {
        final Dialog dialog = new Dialog(context, R.style.NormalDialog);
        dialog.setCancelable(false);
        View view = showDialog(context, R.layout.normol_dialog_exit, dialog);
        TextView ok = view.findViewById(R.id.ok);
        TextView cancel = view.findViewById(R.id.clear);
        TextView fristDesc = view.findViewById(R.id.frist_desc);
        TextView secondDesc = view.findViewById(R.id.second_desc);
        ok.setTextColor(okCol);
        cancel.setTextColor(cancelCol);
        fristDesc.setText(frist);
        secondDesc.setText(second);
        ok.setText(okStr);
        // A null or empty cancelStr keeps the label the layout defines. OkStr is applied
        // unconditionally, so passing null for it blanks the ok label.
        if (!TextUtils.isEmpty(cancelStr))
            cancel.setText(cancelStr);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.cancle();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.sure("");
            }
        });
    }


    /**
     * This overload shows the dialog through the colour-taking showNormalDialogAddress with the
     * same default colours, so it uses the address layout.
     */
    public static void showNormalDialogAddress(Context context, String frist, String second, String okStr, String cancelStr, final DialogOnClickListenter listenter) {
        showNormalDialogAddress(context, frist, second, okStr, cancelStr, 0xFFFC9501, 0xFF666666, listenter);
    }

    /**
     * Same wiring as the eight-argument showNormalDialogExit but inflating normol_dialog_address,
     * so the two differ only in layout.
     */
    public static void showNormalDialogAddress(Context context, String frist, String second, String okStr, String cancelStr, int okCol, int cancelCol, final DialogOnClickListenter listenter) {
        final Dialog dialog = new Dialog(context, R.style.NormalDialog);
        dialog.setCancelable(false);
        View view = showDialog(context, R.layout.normol_dialog_address, dialog);
        TextView ok = view.findViewById(R.id.ok);
        TextView cancel = view.findViewById(R.id.clear);
        TextView fristDesc = view.findViewById(R.id.frist_desc);
        TextView secondDesc = view.findViewById(R.id.second_desc);
        ok.setTextColor(okCol);
        cancel.setTextColor(cancelCol);
        fristDesc.setText(frist);
        secondDesc.setText(second);
        ok.setText(okStr);
        if (!TextUtils.isEmpty(cancelStr))
            cancel.setText(cancelStr);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.cancle();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.sure("");
            }
        });
    }

    /**
     * Privacy-agreement dialog. The span receives the dialog before it is shown so its click
     * handler can refer to it, and the listener receives the dialog in both callbacks instead of a
     * string.
     */
    public static void showAgreeDialog(Context context, final MainDialogOnClickListenter listenter, LoginActivity.MyClickableSpan myClickableSpan) {
        final Dialog dialog = new Dialog(context, R.style.NormalDialog);
        myClickableSpan.setDialog(dialog);
        dialog.setCancelable(false);
        View view = showDialog(context, R.layout.dialog_agree, dialog);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView ok = view.findViewById(R.id.ok);
        TextView textView = view.findViewById(R.id.second_desc);

        // The span bounds are found by searching copies of this literal. This literal and the ones
        // below must stay identical and keep the bracketed title, or indexOf returns -1 and
        // setSpan throws.
        SpannableString spannableString = new SpannableString("感谢您信任并使用筑家装修APP！我们依据最新的法律要求更新了用户协议和隐私政策，特向您推送本提示。\n" +
                "1. 您在使用我们的产品或服务时，将会提供与具体功能相关的个人信息（可能涉及账号、位置、通讯等信息)。\n" +
                "2. 您可以对上述信息进行访问、更正、删除以及撤销同意等。\n" +
                "3. 未经您的再次同意，我们不会将上述信息用于您未授权的其他用途或目的。\n" +
                "4. 您点击“同意”，视为您已阅读并同意我们的《用户协议&隐私政策》的完整内容；如您不同意上述内容，可选择停止使用。 我们将尽全力保护您的个人信息及合法权益，再次感谢您的信任！");

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xffffdc5f);
        // The end is the start plus 11, the length of 《用户协议&隐私政策》 including both brackets, so only
        // that title gets the span.
        spannableString.setSpan(myClickableSpan,
                ("感谢您信任并使用筑家装修APP！我们依据最新的法律要求更新了用户协议和隐私政策，特向您推送本提示。\n" +
                "1. 您在使用我们的产品或服务时，将会提供与具体功能相关的个人信息（可能涉及账号、位置、通讯等信息)。\n" +
                "2. 您可以对上述信息进行访问、更正、删除以及撤销同意等。\n" +
                "3. 未经您的再次同意，我们不会将上述信息用于您未授权的其他用途或目的。\n" +
                "4. 您点击“同意”，视为您已阅读并同意我们的《用户协议&隐私政策》的完整内容；如您不同意上述内容，可选择停止使用。 我们将尽全力保护您的个人信息及合法权益，再次感谢您的信任！").indexOf("《用户协议&隐私政策》"),
                ("感谢您信任并使用筑家装修APP！我们依据最新的法律要求更新了用户协议和隐私政策，特向您推送本提示。\n" +
                "1. 您在使用我们的产品或服务时，将会提供与具体功能相关的个人信息（可能涉及账号、位置、通讯等信息)。\n" +
                "2. 您可以对上述信息进行访问、更正、删除以及撤销同意等。\n" +
                "3. 未经您的再次同意，我们不会将上述信息用于您未授权的其他用途或目的。\n" +
                "4. 您点击“同意”，视为您已阅读并同意我们的《用户协议&隐私政策》的完整内容；如您不同意上述内容，可选择停止使用。 我们将尽全力保护您的个人信息及合法权益，再次感谢您的信任！").indexOf("《用户协议&隐私政策》")+11,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The colour span covers the same 11 characters, so the span set above and the colour
        // apply to exactly the same text.
        spannableString.setSpan(foregroundColorSpan,
                ("感谢您信任并使用筑家装修APP！我们依据最新的法律要求更新了用户协议和隐私政策，特向您推送本提示。\n" +
                "1. 您在使用我们的产品或服务时，将会提供与具体功能相关的个人信息（可能涉及账号、位置、通讯等信息)。\n" +
                "2. 您可以对上述信息进行访问、更正、删除以及撤销同意等。\n" +
                "3. 未经您的再次同意，我们不会将上述信息用于您未授权的其他用途或目的。\n" +
                "4. 您点击“同意”，视为您已阅读并同意我们的《用户协议&隐私政策》的完整内容；如您不同意上述内容，可选择停止使用。 我们将尽全力保护您的个人信息及合法权益，再次感谢您的信任！").indexOf("《用户协议&隐私政策》"),
                ("感谢您信任并使用筑家装修APP！我们依据最新的法律要求更新了用户协议和隐私政策，特向您推送本提示。\n" +
                "1. 您在使用我们的产品或服务时，将会提供与具体功能相关的个人信息（可能涉及账号、位置、通讯等信息)。\n" +
                "2. 您可以对上述信息进行访问、更正、删除以及撤销同意等。\n" +
                "3. 未经您的再次同意，我们不会将上述信息用于您未授权的其他用途或目的。\n" +
                "4. 您点击“同意”，视为您已阅读并同意我们的《用户协议&隐私政策》的完整内容；如您不同意上述内容，可选择停止使用。 我们将尽全力保护您的个人信息及合法权益，再次感谢您的信任！").indexOf("《用户协议&隐私政策》")+11,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        // LinkMovementMethod is what delivers taps inside the text to clickable spans; without it
        // taps on the title reach no span.
        textView.setMovementMethod(LinkMovementMethod.getInstance());


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                // Both cancle and sure receive the dialog after it has already been dismissed.
                listenter.cancle(dialog);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.sure(dialog);
            }
        });
    }

        /**
         * Same steps as showDialog, plus the window type TYPE_SYSTEM_ALERT. This lets the window
         * appear over other apps but requires the system-alert-window permission. setType has to
         * come before show, because the type is read when the window is added.
         */
        public static View showDialogSys(Context context, int layoutId, Dialog dialog) {
        if (context == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getAttributes();

        dialogWindow.setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        return view;
    }

    /**
     * Single-text prompt on normol_dialog_phone with button labels taken from the layout. It is
     * non-cancelable, so only ok or clear closes it, and ok reports an empty string.
     */
    public static void showPhoneDialog(Context context, String firstDesc, final DialogOnClickListenter listenter) {
        final Dialog dialog = new Dialog(context, R.style.NormalDialog);
        dialog.setCancelable(false);
        View view = showDialog(context, R.layout.normol_dialog_phone, dialog);
        TextView ok = view.findViewById(R.id.ok);
        TextView cancel = view.findViewById(R.id.clear);
        TextView fristDesc = view.findViewById(R.id.frist_desc);
        fristDesc.setText(firstDesc);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.cancle();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listenter == null) {
                    return;
                }
                listenter.sure("");
            }
        });
    }
}
