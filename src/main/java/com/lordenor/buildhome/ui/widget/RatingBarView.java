/*
 * The constructor builds one ImageView per star from the XML count and gives each a 1-based
 * target. A tap calls setStar with that target, but only while the bar itself is clickable.
 * setStar clamps the value, swaps the empty and filled drawables and can animate the filled stars;
 * getStarCount returns the value last set.
 */
package com.lordenor.buildhome.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordenor.buildhome.R;

/**
 * A row of stars. Tapping a star sets the rating up to it, unless setClickable(false) made the bar
 * read-only.
 */
public class RatingBarView extends LinearLayout {
    /**
     * Missing XML drawables fall back to bundled ones. Each drawable instance is shared by every
     * star.
     */
    private Drawable starEmpty;
    private Drawable starFill;
    /**
     * Starts at 0 with all stars empty, until setStar is first called.
     */
    private int starCount;

    public RatingBarView(Context context) {
        this(context, null);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBarView);
        // Defaults are 5 stars of 20 dp each.
        int max = a.getInt(R.styleable.RatingBarView_starCount, 5);
        int size = a.getDimensionPixelSize(R.styleable.RatingBarView_starImageSize,
                (int) (20 * getResources().getDisplayMetrics().density));
        starEmpty = a.getDrawable(R.styleable.RatingBarView_starEmpty);
        starFill = a.getDrawable(R.styleable.RatingBarView_starFill);
        a.recycle();
        if (starEmpty == null) {
            starEmpty = AppCompatResources.getDrawable(context, R.drawable.widget_star_empty);
        }
        if (starFill == null) {
            starFill = AppCompatResources.getDrawable(context, R.drawable.widget_star_fill);
        }
        // Taps work by default; the star listeners read this flag, so setClickable(false) turns
        // them off.
        setClickable(true);
        for (int i = 0; i < max; i++) {
            ImageView star = new ImageView(context);
            star.setLayoutParams(new LayoutParams(size, size));
            star.setImageDrawable(starEmpty);
            // For example, the third star (i = 2) sets a rating of 3.
            final int count = i + 1;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check reads the bar's clickable state, not the star's.
                    if (isClickable()) {
                        setStar(count, true);
                    }
                }
            });
            addView(star);
        }
    }

    /**
     * Fills the first count stars (clamped to the bar's size).
     */
    public void setStar(int count, boolean animate) {
        // For example, with 5 stars a count of 7 becomes 5 and -1 becomes 0.
        starCount = Math.max(0, Math.min(count, getChildCount()));
        for (int i = 0; i < getChildCount(); i++) {
            ImageView star = (ImageView) getChildAt(i);
            star.setImageDrawable(i < starCount ? starFill : starEmpty);
            // Only filled stars pop, scaling from 50% to full size about their centre in 200 ms.
            if (animate && i < starCount) {
                ScaleAnimation pop = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                pop.setDuration(200);
                star.startAnimation(pop);
            }
        }
    }

    public int getStarCount() {
        return starCount;
    }
}
