// Stand-in for SimpleCropView (com.isseiaoki.simplecropview): answer of CropImageView's save.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {

    void onSuccess(Uri outputUri);

    void onError(Throwable e);
}
