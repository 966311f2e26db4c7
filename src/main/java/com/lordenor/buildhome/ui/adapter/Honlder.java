/*
 * Groups one cell's content, icon, name and dot views so they can be held together.
 */
package com.lordenor.buildhome.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class Honlder {
    View content;
    ImageView icon;
    TextView name;
    ImageView dot;
}
