package com.lordenor.buildhome.model;

import java.io.Serializable;
import java.util.List;

/**
 * One item of a room of a whole-house case: its text and images.
 */
public class CaseHouseItemModel implements Serializable {

    public String title;
    public List<String> images;
}
