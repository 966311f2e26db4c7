/*
 * Shows a web page tab and lays a button over the activity window's root view that opens
 * ZGZActivity. The button is created in InitView, hidden and shown with the tab in
 * onHiddenChanged, and removed from the window in onDestroyView.
 */
package com.lordenor.buildhome.ui.fragment;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.ui.activitys.ZGZActivity;
import com.lordenor.buildhome.utils.RefreshUtils;
import com.lordenor.buildhome.webLib.view.HQWebView;

public class MainZGZFragment extends BaseFragment implements View.OnClickListener, RefreshUtils.RefreshListenser {

    /**
     * Left package-private so that ImageFitWebViewClient can run its script on this view.
     */
    @ViewInject(R.id.HQWebView)
    HQWebView hqWebView;
    private Button button;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_zgz_native;
    }

    @Override
    public void InitView() {
        // 在窗口底部悬浮一个按钮
        FrameLayout decorView = (FrameLayout) getActivity().getWindow().getDecorView();
        button = new Button(getActivity());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the button spans the window width less the
        // 48 px side margins, at the height of its text.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1,-2);
        button.setLayoutParams(layoutParams);
        button.setText("帮我匹配工长");
        // These fields are set on the object already handed to the button; they take effect
        // because the button is added to the decor view only afterwards.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = 48;
        layoutParams.rightMargin = 48;
        layoutParams.bottomMargin = 48;
        button.setBackgroundColor(getResources().getColor(R.color.yellow01));
        decorView.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZGZActivity.start(getActivity());
            }
        });
    }

    @Override
    public void InitData() {

    }

    /** The button sits on the window, not in this fragment's view: it goes with the tab. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        button.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((FrameLayout) getActivity().getWindow().getDecorView()).removeView(button);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void refreshdata() {

    }

    @Override
    public void loadrefreshdata() {

    }
}
