/*
 * Provides the bold toggle for the rich-text editor toolbar. It lazily builds a 40dp image button,
 * a default updater that shows the checked state, and an ARE_Style_Bold that applies bold in the
 * editor. getStyle casts mToolItemView, which stays null until getView has run with a non-null
 * context, so the view should be built first. On each selection change it inspects the StyleSpans
 * at the cursor or selection and reports through the updater whether the text counts as bold.
 */
package com.lordenor.buildhome.ui.widget.areBold;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.Util;
import com.chinalwb.are.styles.IARE_Style;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Abstract;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_UpdaterDefault;
import com.chinalwb.are.styles.toolitems.IARE_ToolItem_Updater;
import com.chinalwb.are.styles.toolitems.styles.ARE_Style_Bold;
import com.lordenor.buildhome.R;

public class ARE_ToolItem_Bold extends ARE_ToolItem_Abstract {
	@Override
	public IARE_ToolItem_Updater getToolItemUpdater() {
		// Created once and registered with the base class, so getStyle and onSelectionChanged
		// share the same updater instance.
		if (mToolItemUpdater == null) {
			mToolItemUpdater = new ARE_ToolItem_UpdaterDefault(this, -49023, 0);
			setToolItemUpdater(mToolItemUpdater);
		}
		return mToolItemUpdater;
	}
	@Override
	public IARE_Style getStyle() {
		if ( mStyle == null ) {
			AREditText editText = getEditText();
			IARE_ToolItem_Updater updater = this.getToolItemUpdater();
			mStyle = new ARE_Style_Bold( editText, (ImageView) mToolItemView, updater);
		}
		return mStyle;
	}
	@Override
	public View getView(Context context) {
		if ( context == null ) {
			return mToolItemView;
		}
		if ( mToolItemView == null ) {
			ImageView imageView = new ImageView(context);
			int dp = Util.getPixelByDp(context, 40);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp, dp);
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(R.drawable.bold);
			imageView.bringToFront();
			mToolItemView = imageView;
		}
		return mToolItemView;
	}
	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		Editable ssb = getEditText().getEditableText();
		// 粗体和斜体 之间是可以有交互作用的
		boolean isBold = false;
		// A collapsed cursor past position 0 is judged by the character just before it; e.g. a
		// cursor at 5 checks spans over 4..5, so typing continues the style of the preceding text.
		// This branch matches Typeface.BOLD alone.
		if (selStart > 0 && selStart == selEnd) {
			CharacterStyle[] c = ssb.getSpans(selStart - 1, selStart, CharacterStyle.class);
			for (int i = 0; i < c.length; i++) {
				if (c[i] instanceof StyleSpan) {
					if (((StyleSpan) c[i]).getStyle() == Typeface.BOLD) {
						isBold = true;
					}
				}
			}
		} else {
			// For a real selection, or a cursor at 0, a BOLD or BOLD_ITALIC span counts only if it
			// covers the whole range; e.g. selection 2..8 with bold over 0..5 is reported as not
			// bold.
			CharacterStyle[] c = ssb.getSpans(selStart, selEnd, CharacterStyle.class);
			for (int i = 0; i < c.length; i++) {
				if (c[i] instanceof StyleSpan) {
					if (((StyleSpan) c[i]).getStyle() == Typeface.BOLD) {
						if (ssb.getSpanStart(c[i]) <= selStart && ssb.getSpanEnd(c[i]) >= selEnd) {
							isBold = true;
						}
					} else if (((StyleSpan) c[i]).getStyle() == Typeface.BOLD_ITALIC) {
						if (ssb.getSpanStart(c[i]) <= selStart && ssb.getSpanEnd(c[i]) >= selEnd) {
							isBold = true;
						}
					}
				}
			}
		}
		// The field is read directly, so getToolItemUpdater must have created it before the first
		// selection change.
		this.mToolItemUpdater.onCheckStatusUpdate(isBold);
	}
}
