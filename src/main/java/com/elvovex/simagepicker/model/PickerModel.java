/*
 * Holds the picked pictures as plain strings, which keeps the model Serializable while callers
 * work with Uri lists through the setter and getter.
 */
package com.elvovex.simagepicker.model;

import android.net.Uri;

import com.elvovex.simagepicker.FileChooseInterceptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PickerModel implements Serializable {
    public List<String> pictures ;

    public FileChooseInterceptor fileChooseInterceptor;

    public void setImageUri(ArrayList<Uri> list){
        pictures = new ArrayList<>();
        for (Uri pic:list) {
            pictures.add(pic.toString());
        }
    }

    public ArrayList<Uri> getImageUri(){
        ArrayList<Uri> list = new ArrayList<>();
        // If setImageUri has not run and pictures is still null, this loop throws a
        // NullPointerException.
        for (String pic : pictures) {
            list.add(Uri.parse(pic));
        }
        return list;
    }
}
