// Stand-in for EasyPermissions (pub.devrel.easypermissions), on the platform's permission calls.
// A request whose permissions are all held answers PermissionCallbacks.onPermissionsGranted at once;
// otherwise the system asks (after a rationale dialog when the system says one is due), and
// onRequestPermissionsResult hands the answer to the receivers.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        requestPermissions(new PermissionRequest.Builder(activity, requestCode, perms)
                .setRationale(rationale).build());
    }

    public static void requestPermissions(final PermissionRequest request) {
        final Activity activity = request.mActivity;
        if (hasPermissions(activity, request.mPerms)) {
            int[] results = new int[request.mPerms.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(request.mRequestCode, request.mPerms, results, activity);
            return;
        }
        boolean rationaleDue = false;
        for (String perm : request.mPerms) {
            rationaleDue |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!rationaleDue) {
            ActivityCompat.requestPermissions(activity, request.mPerms, request.mRequestCode);
            return;
        }
        // This stub shows a plain AlertDialog for the rationale, where the library uses its own
        // rationale dialog fragment. On the negative button the library also tells a
        // RationaleCallbacks host that the rationale was refused; here only onPermissionsDenied is
        // called.
        new AlertDialog.Builder(activity)
                .setMessage(request.mRationale)
                .setCancelable(false)
                .setPositiveButton(request.mPositiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, request.mPerms, request.mRequestCode);
                    }
                })
                .setNegativeButton(request.mNegativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity instanceof PermissionCallbacks) {
                            ((PermissionCallbacks) activity).onPermissionsDenied(request.mRequestCode,
                                    new ArrayList<>(Arrays.asList(request.mPerms)));
                        }
                    }
                })
                .show();
    }

    /**
     * Sorts the answer into granted and denied permissions and tells each receiver that is a
     * PermissionCallbacks (both lists when the answer is mixed); when all are granted, also runs the
     * receivers' no-arg methods marked @AfterPermissionGranted with this request code.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            if (denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // Only the receiver's own class is searched here, while the library also walks up its
        // superclasses. An annotated method that takes parameters is skipped silently in this
        // stub, where the library throws for it.
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
            if (ann != null && ann.value() == requestCode && method.getParameterTypes().length == 0) {
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (Exception e) {
                    // The library logs a failed invocation and carries on; this stub throws
                    // instead.
                    throw new RuntimeException("@AfterPermissionGranted method failed: " + method, e);
                }
            }
        }
    }

    /** True when one of these (denied) permissions is denied for good: the system offers no rationale. */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }
}
