/*
 * Creates one LayoutInflater from the context given to the constructor and hands it out through
 * getInflater, so subclasses can inflate their item views without a context of their own.
 */
package com.lordenor.buildhome.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

/**
 * RecyclerView adapter base that keeps a LayoutInflater for its subclasses.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final LayoutInflater mInflater;

    public BaseAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }
}
