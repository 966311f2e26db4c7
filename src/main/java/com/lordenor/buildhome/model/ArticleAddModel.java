package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * One block of the article editor: a text row (viewType 0) or an image row.
 */
public class ArticleAddModel implements Serializable {

    public int viewType;
    public boolean isTitle;
    public boolean isBold;
    public String span;
    public String image;
    public int width;
    public int height;
}
