package com.lordenor.buildhome.webLib.http;

import com.lordenor.buildhome.webLib.exception.KyException;

/**
 * Called on the UI thread. code is KyException.STATUS_OK with the body in result, otherwise the
 * error code with a non-null error.
 */
public interface MStringCallback {
    void onResult(int code, String result, KyException error);
}
