/*
 * Keeps one listener per outstanding request, keyed by a request code it hands out, so several
 * checks can wait at once. checkPermisson asks only for the permissions not yet granted.
 * onRequestPermissionsResult finds and removes the listener by its code and answers it once.
 */
package com.lordenor.buildhome.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for an Activity or a support Fragment. The listener hears at once when all
 * are already granted; otherwise the system is asked and the host forwards its
 * onRequestPermissionsResult here, which answers the listener of that request.
 */
public class PermissionHelper {
    private final Activity activity;
    private final Fragment fragment;
    /**
     * Listeners still waiting for an answer, keyed by request code.
     */
    private final SparseArray<OnPermissionListener> listeners = new SparseArray<>();
    private int nextCode = 1;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PermissionHelper(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public void checkPermisson(OnPermissionListener listener, String... permissions) {
        // Fragment hosts use the fragment's context for the check.
        Context context = fragment != null ? fragment.getContext() : activity;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // If nothing is missing, the listener is answered at once and nothing is stored.
        if (missing.isEmpty()) {
            listener.onAgreePermission();
            return;
        }
        int code = nextCode;
        // Codes cycle from 1 to 255: 1 gives 2, and 255 gives 255 % 255 + 1 = 1. After 255
        // requests a code is reused, replacing any listener still stored under it.
        nextCode = nextCode % 0xff + 1;
        listeners.put(code, listener);
        String[] asked = missing.toArray(new String[0]);
        if (fragment != null) {
            // A fragment's request delivers its result to that fragment's own
            // onRequestPermissionsResult, which has to forward it here.
            fragment.requestPermissions(asked, code);
        } else {
            ActivityCompat.requestPermissions(activity, asked, code);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionListener listener = listeners.get(requestCode);
        // Codes this helper did not issue, or has already answered, are ignored.
        if (listener == null) {
            return;
        }
        listeners.remove(requestCode);
        // An empty result array, as when the request is interrupted, counts as denied; otherwise
        // every permission must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onAgreePermission();
        } else {
            listener.onDeniedPermission();
        }
    }

    public interface OnPermissionListener {
        void onAgreePermission();

        void onDeniedPermission();
    }
}
