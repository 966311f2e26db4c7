/*
 * Interface that turns a Uri into a whole Bitmap synchronously; implementations supply the
 * conversion and may throw any exception.
 */
package com.elvovex.simagepicker.widget.subsamplingview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 将Uri转为Bitmap对象，该接口的实现类处理了Uri转换的具体逻辑，我们用的是同步方法
 */

public interface ImageDecoder {
    Bitmap decode(Context context, Uri uri) throws Exception;
}
