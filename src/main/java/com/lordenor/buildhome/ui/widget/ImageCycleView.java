/*
 * Builds a ViewPager and a dot row in code. setImageResources swaps in the URL list, rebuilds the
 * dots and installs a new adapter whose pages are ImageViews filled and clicked through the
 * listener. Auto-advance is a loop: schedule posts next, next moves the pager, and onPageSelected
 * updates the dots and calls schedule again. Attaching starts the loop and detaching stops it.
 */
package com.lordenor.buildhome.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordenor.buildhome.R;

import java.util.ArrayList;

/**
 * Banner: pages through images, moving on by itself every few seconds, with a dot per image.
 */
public class ImageCycleView extends FrameLayout {
    /**
     * Milliseconds between automatic page moves.
     */
    private static final long INTERVAL = 3000;

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(int position, View imageView);
    }

    private final ViewPager pager;
    private final LinearLayout dots;
    /**
     * Bound to the main looper, so next always changes the pager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Never null; setImageResources replaces a null list with an empty one.
     */
    private ArrayList<String> urls = new ArrayList<>();
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (urls.size() > 1) {
                // For example, with 3 images and current page 2, (2 + 1) % 3 = 0 wraps back to the
                // first page. next does not repost itself; onPageSelected does.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size(), true);
            }
        }
    };

    public ImageCycleView(Context context) {
        super(context);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        int pad = dp(8);
        dots.setPadding(pad, pad, pad, pad);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Swipes and automatic moves both restart the timer, so after a swipe a full interval
        // passes before the next automatic move.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
                schedule();
            }
        });
    }

    public void setImageResources(ArrayList<String> imageUrls, final ImageCycleViewListener listener) {
        urls = imageUrls == null ? new ArrayList<String>() : imageUrls;
        dots.removeAllViews();
        // Dots are built only for more than one image; a single image gets none, and showDot then
        // has nothing to colour.
        for (int i = 0; i < urls.size() && urls.size() > 1; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            dots.addView(dot, lp);
        }
        // A new adapter each call; getCount reads the field, so it always reflects the latest
        // list.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is used without a null check, so callers must pass one.
                        listener.onImageClick(position, v);
                    }
                });
                container.addView(image);
                listener.displayImage(urls.get(position), image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // A fresh adapter starts at page 0, so the first dot is lit to match.
        showDot(0);
        schedule();
    }

    private void showDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setBackgroundResource(i == position ? R.drawable.widget_dot_on : R.drawable.widget_dot_off);
        }
    }

    private void schedule() {
        // Removing first keeps at most one next pending, and each call restarts the countdown.
        handler.removeCallbacks(next);
        // Nothing is posted while detached; onAttachedToWindow calls this again.
        if (urls.size() > 1 && ViewCompat.isAttachedToWindow(this)) {
            handler.postDelayed(next, INTERVAL);
        }
    }

    private int dp(int value) {
        // For example, at density 3, dp(8) is 24 px; the cast truncates fractions.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so the handler does not keep paging a view that is off screen.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
