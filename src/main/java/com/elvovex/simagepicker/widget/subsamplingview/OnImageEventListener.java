package com.elvovex.simagepicker.widget.subsamplingview;

/**
 * Set a listener to receive a callback when the image is loaded and ready to display or there is an error loading the
 * image. Especially useful when a preview image is being used.
 */
public class OnImageEventListener {
    /**
     * Every callback is empty here, so a subclass overrides only the events it needs.
     */
    public void onReady() {

    }

    public void onImageLoaded(int width, int height) {

    }

    public void onPreviewLoadError(Exception e) {

    }

    public void onImageLoadError(Exception e) {

    }

    public void onTileLoadError(Exception e) {

    }

}
