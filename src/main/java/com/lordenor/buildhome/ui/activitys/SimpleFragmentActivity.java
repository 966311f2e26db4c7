/*
 * Hosts any single Fragment under an optional title. Each start method puts the fragment and title
 * into static fields before launching. InitView then adds the fragment to R.id.content and clears
 * the static fragment, so start has to run before every launch.
 */
package com.lordenor.buildhome.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;

import java.io.Serializable;

/**
 * 简单的使用Fragment的activity
 */

public class SimpleFragmentActivity extends BaseActivity {
    private static final String TAG = "SimpleFragmentActivity";
    @ViewInject(R.id.content)
    FrameLayout content;
    /**
     * Handed from start to InitView and set to null once consumed.
     */
    public static Fragment fragment;
    /**
     * Never cleared after use, which is why the two-argument start resets it to null.
     */
    public static String title;
    @Override
    public int getLayoutId() {
        return R.layout.activity_simple_fragment;
    }

    @Override
    public void InitView() {
        // Adding is skipped when no fragment is pending, or when the container already holds one,
        // as after recreation once the FragmentManager has restored it.
        if (getSupportFragmentManager().findFragmentById(R.id.content)==null&&fragment!=null){
            getSupportFragmentManager().beginTransaction().add(R.id.content,fragment).commit();
        }
        fragment=null;
        setTitle(title);
        // These three titles also hide the header.
        if (title!=null&&(title.equals("找设计师")||title.equals("文章")||title.equals("精选案例"))){
            setHeadVisibility(View.GONE);
        }
    }

    @Override
    public void InitData() {

    }

    public static void start(Context context,  @NonNull Fragment fragments,String titles) {
        Intent intent = new Intent(context, SimpleFragmentActivity.class);
        fragment=fragments;
        title=titles;
        context.startActivity(intent);
    }

    public static <T extends Serializable> void start(Context context,  @NonNull Fragment fragments, String titles, T model) {
        Intent intent = new Intent(context, SimpleFragmentActivity.class);
        fragment=fragments;
        title=titles;
        if (model==null) {
            // EDITTYPE is 10 without a model and 11 with one; the model itself goes under
            // EDIT_MODEL_KEY either way.
            intent.putExtra("EDITTYPE", 10);
        } else {
            intent.putExtra("EDITTYPE", 11);
        }
        intent.putExtra("EDIT_MODEL_KEY", model);
        context.startActivity(intent);
    }

    public static void start(Context context,  @NonNull Fragment fragments) {
        Intent intent = new Intent(context, SimpleFragmentActivity.class);
        fragment=fragments;
        title=null;
        context.startActivity(intent);
    }


}
