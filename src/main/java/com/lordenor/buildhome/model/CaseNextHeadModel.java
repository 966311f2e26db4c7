package com.lordenor.buildhome.model;

import java.io.Serializable;

/**
 * Cover and title of a case or article.
 */
public class CaseNextHeadModel implements Serializable {

    public String title;
    public String coverPic;
}
