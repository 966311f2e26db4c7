package com.lordenor.buildhome.model;

import java.io.Serializable;
import java.util.List;

/**
 * A module of a case: title, text and comma-joined images with their types.
 */
public class CaseNextItemModel implements Serializable {

    public String title;
    public String text;
    public String image;
    public String imagetype;
    public List<CaseNextListModel> images;
}
