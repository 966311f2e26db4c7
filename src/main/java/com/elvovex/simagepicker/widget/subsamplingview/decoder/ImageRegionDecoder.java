package com.elvovex.simagepicker.widget.subsamplingview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * used for decode big image.This class can load a set of bigger
 * image and can load image by some different parts.
 */

public interface ImageRegionDecoder {

    /**
     * Prepares the decoder for this image; decodeRegion is meant for use once this succeeds and
     * isReady is true.
     */
    Point init(Context context, Uri uri) throws Exception;

    Bitmap decodeRegion(Rect sRect, int sampleSize);

    boolean isReady();

    void recycle();
}
