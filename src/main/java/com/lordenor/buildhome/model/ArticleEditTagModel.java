package com.lordenor.buildhome.model;

import android.text.TextWatcher;

import com.chinalwb.are.styles.toolbar.ARE_ToolbarDefault;

/**
 * Tag of an article editor row: its index, its watcher and its toolbar.
 */
public class ArticleEditTagModel {

    public int index;
    public TextWatcher textWatcher;
    public ARE_ToolbarDefault aDefault;
}
