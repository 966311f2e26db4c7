package com.elvovex.simagepicker;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.StringRes;

import java.util.ArrayList;

/**
 * Builder that opens the image picker screen for a result. The result intent carries the chosen
 * absolute file paths under EXTRA_RESULT_SELECTION.
 */
public class SImagePicker {
    public static final String EXTRA_RESULT_SELECTION = "EXTRA_RESULT_SELECTION";
    /** Pick up to maxCount images. */
    static final int MODE_IMAGE = 1;
    /** Pick one image and crop it into cropFilePath. */
    static final int MODE_AVATAR = 2;

    static final String EXTRA_PICK_TEXT = "pick_text";
    static final String EXTRA_PICK_MODE = "pick_mode";
    static final String EXTRA_SCALE_TYPE = "scale_type";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_CROP_FILE_PATH = "crop_file_path";
    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_SELECTED = "selected";

    private final Activity activity;
    private int pickText;
    private int pickMode = MODE_IMAGE;
    private int scaleType;
    private boolean showCamera;
    private String cropFilePath;
    private int maxCount = 1;
    private ArrayList<String> selected;

    private SImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static SImagePicker from(Activity activity) {
        return new SImagePicker(activity);
    }

    /** Text of the confirm button. */
    public SImagePicker pickText(@StringRes int pickText) {
        this.pickText = pickText;
        return this;
    }

    public SImagePicker pickMode(int pickMode) {
        this.pickMode = pickMode;
        return this;
    }

    /** Crop frame in MODE_AVATAR: 1 = cover (375:195), anything else = square. */
    public SImagePicker scaleType(int scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    /** Shows a camera tile first in the grid. */
    public SImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public SImagePicker cropFilePath(String cropFilePath) {
        this.cropFilePath = cropFilePath;
        return this;
    }

    public SImagePicker maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Paths that start out selected (they count towards maxCount). */
    public SImagePicker setSelected(ArrayList<String> selected) {
        this.selected = selected;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, PickerActivity.class)
                .putExtra(EXTRA_PICK_TEXT, pickText)
                .putExtra(EXTRA_PICK_MODE, pickMode)
                .putExtra(EXTRA_SCALE_TYPE, scaleType)
                .putExtra(EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(EXTRA_CROP_FILE_PATH, cropFilePath)
                .putExtra(EXTRA_MAX_COUNT, maxCount)
                .putStringArrayListExtra(EXTRA_SELECTED, selected);
        activity.startActivityForResult(intent, requestCode);
    }
}
