/*
 * Runs one decode at a time. InitData calls decodeSingle, which stops the scanner after a single
 * result. The callback then passes the zxing Result and its captured Bitmap to handleDecode, which
 * posts the rescan Runnable. That Runnable calls decodeSingle again with the same callback, so the
 * cycle repeats. The camera view follows onResume and onPause, and onDestroy drops any pending
 * rescan.
 */
package com.lordenor.buildhome.ui.activitys;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;

import java.util.List;

/**
 * A QR scanner screen. Each decoded code goes to handleDecode; scanning starts again two seconds
 * later.
 */
public class CaptureActivity extends BaseActivity {
    /**
     * Delay in milliseconds before handleDecode re-arms the scanner.
     */
    private static final long RESCAN_DELAY = 2000;

    @ViewInject(R.id.capture_scanner)
    private DecoratedBarcodeView capture_scanner;

    private final Handler handler = new Handler();
    private final BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            handleDecode(result.getResult(), result.getBitmap());
        }

        // Candidate points are ignored; only finished results are acted on.
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };
    private final Runnable rescan = new Runnable() {
        @Override
        public void run() {
            capture_scanner.decodeSingle(callback);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public void InitView() {
        setTitle(getString(R.string.capture_title));
    }

    @Override
    public void InitData() {
        capture_scanner.decodeSingle(callback);
    }

    /** Receives each decoded code; subclasses act on it. */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // This post is the only thing that restarts scanning, so an override that skips super
        // leaves the scanner stopped after the first code.
        handler.postDelayed(rescan, RESCAN_DELAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture_scanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture_scanner.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending rescan keeps decodeSingle from running on the view after the screen
        // is gone.
        handler.removeCallbacks(rescan);
    }
}
