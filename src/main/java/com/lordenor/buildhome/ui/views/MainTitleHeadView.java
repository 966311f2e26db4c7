/*
 * Builds a section header row with a title text and a "more" text, both found in an inflated
 * layout. The layout must be inflated before the attributes are read, because hiding "more" needs
 * that view; "more" is hidden only when the first styleable attribute is false, and it is shown by
 * default. Taps on "more" go through onClick to whichever callback was last registered, and do
 * nothing while none is set.
 */
package com.lordenor.buildhome.ui.views;

import android.content.Context;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenor.buildhome.R;

public class MainTitleHeadView extends LinearLayout implements View.OnClickListener {
    private TextView tv_title_head;
    private TextView tv_more;
    private boolean MoreIsVisible;
    public MoreclickListenser moreclicklistenser;
    public interface MoreclickListenser{
        void setmoreclicklistenser();
    }

    public MainTitleHeadView(Context context) {
        this(context, null);
    }

    public MainTitleHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so inflation and attribute reading happen for every way
     * the view is created.
     */
    public MainTitleHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initviews(context);
        initAttrs(attrs);
    }


    private void initviews(Context context) {
        inflate(context, R.layout.view_main_title_head, this);
        tv_title_head = ((TextView) findViewById(R.id.tv_title_head));
        tv_more = ((TextView) findViewById(R.id.tv_more));
    }

    private void initAttrs(AttributeSet attrs) {
        TintTypedArray MoreVisibility = TintTypedArray.obtainStyledAttributes(getContext(), attrs, R.styleable.MainTitleHeadView);
        // first attribute of the MainTitleHeadView styleable: whether "more" is shown
        MoreIsVisible = MoreVisibility.getBoolean(0, true);
        MoreVisibility.recycle();
        if (!MoreIsVisible){
            tv_more.setVisibility(GONE);
        }
        // The listener is attached even when the text is GONE; a gone view receives no taps, so it
        // only takes effect if the text is made visible again.
        tv_more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (moreclicklistenser!=null){
            moreclicklistenser.setmoreclicklistenser();
        }
    }

    public void setMoreclicklistenser(MoreclickListenser moreclicklistenser) {
        this.moreclicklistenser = moreclicklistenser;
    }

    public void setTitle(int title) {
        // The int is a string resource id resolved through the context, so an id with no string
        // resource makes getString throw.
        tv_title_head.setText(getContext().getString(title));
    }
    public void setTitle(String title) {
        tv_title_head.setText(title);
    }
}
