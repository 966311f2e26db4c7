// Stand-in for EasyPermissions (pub.devrel.easypermissions): one permission request with the texts
// of its rationale dialog.
package pub.devrel.easypermissions;

import android.app.Activity;

public final class PermissionRequest {

    final Activity mActivity;
    final int mRequestCode;
    final String[] mPerms;
    final String mRationale;
    final String mPositiveButtonText;
    final String mNegativeButtonText;

    private PermissionRequest(Builder b) {
        mActivity = b.mActivity;
        mRequestCode = b.mRequestCode;
        mPerms = b.mPerms;
        mRationale = b.mRationale;
        mPositiveButtonText = b.mPositiveButtonText;
        mNegativeButtonText = b.mNegativeButtonText;
    }

    public static final class Builder {
        private final Activity mActivity;
        private final int mRequestCode;
        private final String[] mPerms;
        private String mRationale;
        private String mPositiveButtonText;
        private String mNegativeButtonText;

        public Builder(Activity activity, int requestCode, String... perms) {
            mActivity = activity;
            mRequestCode = requestCode;
            mPerms = perms;
            // At build time the library fills an unset rationale with its own default prompt text;
            // this stub keeps whatever this field starts with.
            mRationale = "";
            mPositiveButtonText = activity.getString(android.R.string.ok);
            mNegativeButtonText = activity.getString(android.R.string.cancel);
        }

        public Builder setRationale(String rationale) {
            mRationale = rationale;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            mPositiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            mNegativeButtonText = text;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
