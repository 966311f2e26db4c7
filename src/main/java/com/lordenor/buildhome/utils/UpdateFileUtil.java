/*
 * Each constructor immediately reads the given file, Base64-encodes its bytes and picks a storage
 * name: the user's avatar path when isHead is set, otherwise the name from
 * StringUtil.disFileString. Any exception during that work is caught and reported through Eroor
 * when a callback was given.
 */
package com.lordenor.buildhome.utils;

import android.util.Base64;

import com.lordenor.buildhome.App;

import java.io.File;
import java.io.FileInputStream;

public class UpdateFileUtil {
    public static final String TAG = "UpdateFileUtil";

    private UpBackCall call;
    private File file;
    private String File;
    private String objid = "";

    /**
     * This overload leaves isHead false, so the file-name branch is taken.
     */
    public UpdateFileUtil(UpBackCall call, File file,String objid) {
        this.file = file;
        this.call = call;
        // getPath runs outside the try, so a null file throws from the constructor instead of
        // reaching Eroor.
        this.File = file.getPath();
        this.objid = objid;
        try {
            UpLoadImage(File);
        } catch (Exception e) {
            if (call != null) {
                call.Eroor();
            }
        }
    }

    private boolean isHead;

    public UpdateFileUtil(UpBackCall call, File file,String objid,boolean isHead) {
        this.file = file;
        this.call = call;
        this.File = file.getPath();
        this.objid = objid;
        this.isHead=isHead;
        try {
            UpLoadImage(File);
        } catch (Exception e) {
            if (call != null) {
                call.Eroor();
            }
        }
    }

    private synchronized void UpLoadImage(String fifile) throws Exception {
        File fileImg = new File(fifile);
        FileInputStream inputFile = new FileInputStream(fileImg);
        // The buffer is sized from available() and filled by a single read before the stream is
        // closed.
        byte[] buffer = new byte[inputFile.available()];
        inputFile.read(buffer);
        inputFile.close();
        String js = Base64.encodeToString(buffer, Base64.DEFAULT);
        NLog.e("TAG1", "token=" + App.getInstance().getToken());
        String fName = "";
        if (isHead) {
            fName = StringUtil.getInstance().disHeadString();
        } else {
            fName = StringUtil.getInstance().disFileString(fileImg.getName());
        }
    }

    public interface UpBackCall {
        void Submit(String result);

        void Eroor();
    }
}
