// Stand-in for SimpleCropView (com.isseiaoki.simplecropview): answer of CropImageView's load.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {

    void onSuccess();

    void onError(Throwable e);
}
