/*
 * Serializable holder for a share's URL, title, text content and image.
 */
package com.lordenor.buildhome.model;

import java.io.Serializable;

public class ShareModel implements Serializable {
    public String url;
    public String title;
    public String content;
    public String image;
}
