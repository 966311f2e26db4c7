// Stand-in for Anko (org.jetbrains.anko, Kotlin): its toast helpers as Java static methods.
package org.jetbrains.anko;

import android.content.Context;
import android.widget.Toast;

public class ToastsKt {

    public static Toast toast(Context context, CharSequence message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public static Toast longToast(Context context, CharSequence message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }
}
