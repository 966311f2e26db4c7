/*
 * Builds file paths for avatar and picture files under the app cache, and for the "nim" folder
 * under external files. CoreHandler.init must run first, because every method reads
 * CoreHandler.app, which starts null.
 */
package com.lordenor.buildhome.webLib.core;

import java.io.File;

public class Constants {

    public final static String IMAGE_PATH = "/PictureBook/";



    /**
     * Each call makes a new name from the current milliseconds, so calls within the same
     * millisecond return the same path. The avatar folder is not created here.
     */
    public static String getFacePhotoPath(){
        return CoreHandler.app.
                getApplicationContext()
                .getCacheDir()
                .getAbsoluteFile() +File.separator+ "avatar"
                +File.separator+ System.currentTimeMillis() + ".png" ;
    }

    public static String getImagePath(){
        return CoreHandler.app.
                getApplicationContext()
                .getCacheDir()
                .getAbsoluteFile() + File.separator + "picture"
                +File.separator + System.currentTimeMillis() + ".png";

    }
    /**
     * Resolves to the "/PictureBook/nim" folder that getExternalFilesDir provides for the app.
     */
    public static String getNimAvatarPath(){
        return CoreHandler.app.
                getApplicationContext()
                .getExternalFilesDir(Constants.IMAGE_PATH + "nim")
                .getAbsolutePath();
    }
}
