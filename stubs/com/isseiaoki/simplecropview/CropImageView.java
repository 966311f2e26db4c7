// Stand-in for SimpleCropView 1.1 (com.isseiaoki.simplecropview): shows an image with a crop frame
// over it. The frame covers the whole image (free mode) or the largest centred rectangle of the
// mode's ratio; it is moved by dragging inside it and resized by dragging a corner (keeping the
// ratio). load, crop and save run at once on the calling thread and answer their callbacks:
// crop cuts the frame out of the full-size source (rotated as shown), save writes a bitmap to a Uri.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.isseiaoki.simplecropview.util.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {

    /**
     * SimpleCropView also has a NOT_SHOW mode, which this stub lacks.
     */
    public enum ShowMode { SHOW_ALWAYS, SHOW_ON_TOUCH }

    public enum CropMode {
        /**
         * This stub has only FREE and the fixed ratios, while SimpleCropView also offers modes
         * such as FIT_IMAGE, CUSTOM, CIRCLE and CIRCLE_SQUARE.
         */
        FREE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3), RATIO_9_16(9, 16), RATIO_16_9(16, 9);

        final int width;
        final int height;

        CropMode(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum RotateDegrees {
        /**
         * Only a quarter turn counter-clockwise exists in this stub, while SimpleCropView's
         * RotateDegrees also has clockwise quarter turns, half turns and three-quarter turns.
         */
        ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private boolean mDebug;
    private ShowMode mGuideShowMode = ShowMode.SHOW_ALWAYS;
    private CropMode mCropMode = CropMode.FREE;
    /** The image shown: the source turned by mRotation degrees. */
    private Bitmap mBitmap;
    private int mRotation;
    /** The crop frame, in mBitmap's pixels. */
    private final RectF mFrame = new RectF();
    private boolean mTouching;
    private boolean mMoving;
    private boolean mResizing;
    private boolean mLeftCorner;
    private boolean mTopCorner;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setGuideShowMode(ShowMode mode) {
        mGuideShowMode = mode;
        invalidate();
    }

    public void setCropMode(CropMode mode) {
        mCropMode = mode;
        resetFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (mBitmap == null) {
            return;
        }
        mRotation = (mRotation + degrees.degrees + 360) % 360;
        show(rotate(mBitmap, degrees.degrees));
    }

    public LoadRequest load(Uri source) {
        return new LoadRequest(source);
    }

    public CropRequest crop(Uri source) {
        return new CropRequest(source);
    }

    public SaveRequest save(Bitmap image) {
        return new SaveRequest(image);
    }

    public class LoadRequest {
        private final Uri mSource;

        LoadRequest(Uri source) {
            mSource = source;
        }

        /** The full image is always shown, so this choice changes nothing here. */
        public LoadRequest useThumbnail(boolean useThumbnail) {
            return this;
        }

        /**
         * The image is decoded and shown on the calling thread, and the callback runs before
         * execute returns. SimpleCropView instead loads on a background thread and answers on the
         * main thread, so callers here must not rely on execute returning before the callback.
         */
        public void execute(LoadCallback callback) {
            try {
                Bitmap bitmap = decode(mSource);
                mRotation = 0;
                show(bitmap);
                debug("loaded " + mSource + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess();
        }
    }

    public class CropRequest {
        private final Uri mSource;

        CropRequest(Uri source) {
            mSource = source;
        }

        /**
         * Like load, this crop decodes the source and cuts the frame on the calling thread, and
         * answers before returning, unlike SimpleCropView's background crop.
         */
        public void execute(CropCallback callback) {
            Bitmap cropped;
            try {
                if (mBitmap == null) {
                    throw new IllegalStateException("No image loaded");
                }
                Bitmap full = rotate(decode(mSource), mRotation);
                float scale = full.getWidth() / (float) mBitmap.getWidth();
                int left = clamp(Math.round(mFrame.left * scale), 0, full.getWidth() - 1);
                int top = clamp(Math.round(mFrame.top * scale), 0, full.getHeight() - 1);
                int right = clamp(Math.round(mFrame.right * scale), left + 1, full.getWidth());
                int bottom = clamp(Math.round(mFrame.bottom * scale), top + 1, full.getHeight());
                cropped = Bitmap.createBitmap(full, left, top, right - left, bottom - top);
                debug("cropped " + left + "," + top + "," + right + "," + bottom);
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(cropped);
        }
    }

    public class SaveRequest {
        private final Bitmap mImage;
        private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;

        SaveRequest(Bitmap image) {
            mImage = image;
        }

        public SaveRequest compressFormat(Bitmap.CompressFormat format) {
            mFormat = format;
            return this;
        }

        /**
         * The bitmap is compressed and written on the calling thread, and the callback runs before
         * execute returns, unlike SimpleCropView's background save.
         */
        public void execute(Uri output, SaveCallback callback) {
            try {
                OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                        : getContext().getContentResolver().openOutputStream(output);
                try {
                    if (!mImage.compress(mFormat, 100, out)) {
                        throw new IOException("Could not write " + output);
                    }
                } finally {
                    out.close();
                }
                debug("saved " + output);
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(output);
        }
    }

    private Bitmap decode(Uri uri) throws IOException {
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not an image: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void show(Bitmap bitmap) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        resetFrame();
    }

    private void resetFrame() {
        if (mBitmap == null) {
            return;
        }
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        if (mCropMode != CropMode.FREE) {
            float ratio = mCropMode.width / (float) mCropMode.height;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float left = (mBitmap.getWidth() - w) / 2;
        float top = (mBitmap.getHeight() - h) / 2;
        mFrame.set(left, top, left + w, top + h);
        invalidate();
    }

    /** Image pixels to view pixels. */
    private Matrix imageToView() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = imageToView();
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        RectF frame = new RectF();
        matrix.mapRect(image);
        matrix.mapRect(frame, mFrame);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xAA000000);
        canvas.drawRect(image.left, image.top, image.right, frame.top, mPaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, mPaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, mPaint);
        mPaint.setColor(Color.WHITE);
        float handle = 7 * mDensity;
        canvas.drawCircle(frame.left, frame.top, handle, mPaint);
        canvas.drawCircle(frame.right, frame.top, handle, mPaint);
        canvas.drawCircle(frame.left, frame.bottom, handle, mPaint);
        canvas.drawCircle(frame.right, frame.bottom, handle, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDensity);
        canvas.drawRect(frame, mPaint);
        if (mGuideShowMode == ShowMode.SHOW_ALWAYS || (mGuideShowMode == ShowMode.SHOW_ON_TOUCH && mTouching)) {
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, mPaint);
                canvas.drawLine(frame.left, y, frame.right, y, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null || !isEnabled()) {
            return false;
        }
        Matrix matrix = imageToView();
        float[] values = new float[9];
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = 24 * mDensity / scale;
                mLeftCorner = Math.abs(point[0] - mFrame.left) < Math.abs(point[0] - mFrame.right);
                mTopCorner = Math.abs(point[1] - mFrame.top) < Math.abs(point[1] - mFrame.bottom);
                mResizing = Math.abs(point[0] - (mLeftCorner ? mFrame.left : mFrame.right)) < reach
                        && Math.abs(point[1] - (mTopCorner ? mFrame.top : mFrame.bottom)) < reach;
                mMoving = !mResizing && mFrame.contains(point[0], point[1]);
                mTouching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mResizing) {
                    resize(point[0], point[1], 32 * mDensity / scale);
                } else if (mMoving) {
                    float dx = clamp(point[0] - mLastX, -mFrame.left, mBitmap.getWidth() - mFrame.right);
                    float dy = clamp(point[1] - mLastY, -mFrame.top, mBitmap.getHeight() - mFrame.bottom);
                    mFrame.offset(dx, dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = mMoving = mResizing = false;
                break;
        }
        mLastX = point[0];
        mLastY = point[1];
        invalidate();
        return true;
    }

    /** Moves the held corner to x, y (image pixels) with the opposite corner fixed. */
    private void resize(float x, float y, float minSize) {
        float fixedX = mLeftCorner ? mFrame.right : mFrame.left;
        float fixedY = mTopCorner ? mFrame.bottom : mFrame.top;
        float maxW = mLeftCorner ? fixedX : mBitmap.getWidth() - fixedX;
        float maxH = mTopCorner ? fixedY : mBitmap.getHeight() - fixedY;
        float w = clamp(mLeftCorner ? fixedX - x : x - fixedX, Math.min(minSize, maxW), maxW);
        float h = clamp(mTopCorner ? fixedY - y : y - fixedY, Math.min(minSize, maxH), maxH);
        if (mCropMode != CropMode.FREE) {
            h = w * mCropMode.height / mCropMode.width;
            if (h > maxH) {
                h = maxH;
                w = h * mCropMode.width / mCropMode.height;
            }
        }
        mFrame.set(mLeftCorner ? fixedX - w : fixedX, mTopCorner ? fixedY - h : fixedY,
                mLeftCorner ? fixedX : fixedX + w, mTopCorner ? fixedY : fixedY + h);
    }

    private void debug(String msg) {
        if (mDebug) {
            Logger.i(msg);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
