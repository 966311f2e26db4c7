/*
 * Contract for services that start uploading a given file.
 */
package com.lordenor.buildhome.webLib.core;

import java.io.File;

public interface IUploadService {
    void startUploadFile(File file);
}
