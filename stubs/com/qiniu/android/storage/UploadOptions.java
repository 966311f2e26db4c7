/*
 * Stand-in for the Qiniu Android SDK's upload options (the callers pass none).
 */
package com.qiniu.android.storage;

public final class UploadOptions {
}
