package com.lordenor.buildhome.model;

/**
 * A dictionary item; isSel is the client's selection state.
 */
public class IdsModel extends TabModel {

    public String sid;
    public String title;
    public boolean isSel;

    @Override
    public String getTitle() {
        return title;
    }
}
