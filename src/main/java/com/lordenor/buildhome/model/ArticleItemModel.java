package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * One entry of an article's contents array: type "u" title, "p" paragraph or "img".
 */
public class ArticleItemModel implements Serializable {

    public String type;
    public String text;
}
