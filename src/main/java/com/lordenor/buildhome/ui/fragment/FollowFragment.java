/*
 * Shows the follow page in an HQWebView wrapped in a pull-to-refresh layout. InitData gives the
 * web view its host activity and loads the follow page URL from WebConstants. Pulling down reloads
 * the page, and activity results are passed on to the web view.
 */
package com.lordenor.buildhome.ui.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.webLib.view.HQWebView;

public class FollowFragment extends BaseFragment {
    @ViewInject(R.id.HQWebView)
    private HQWebView HQWebView;
    @ViewInject(R.id.refresh_applet)
    private SmartRefreshLayout refresh_applet;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_follow;
    }
    @Override
    public void InitView() {
        refresh_applet.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                HQWebView.reload();
                // The refresh indicator closes as soon as the reload starts; it does not wait for
                // the page to finish loading.
                refresh_applet.finishRefresh();
            }
        });
    }
    @Override
    public void InitData() {
        HQWebView.setActivity(getActivity());
        // Load-more is turned off, so only pull-down refresh is offered.
        refresh_applet.setEnableLoadMore(false);
        HQWebView.loadUrl(WebConstants.getUrl("/pages/follow/followV2"));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HQWebView.onActivityResult(requestCode, resultCode, data);
    }
}
