/*
 * Shows the case list as a web page in an HQWebView instead of a native list, loading the path
 * from WebConstants.getUrl. It reuses the fragment_main_hthd layout and passes activity results on
 * to the web view.
 */
package com.lordenor.buildhome.ui.fragment;

import android.content.Intent;

import com.lordenor.buildhome.R;
import com.lordenor.buildhome.declares.ViewInject;
import com.lordenor.buildhome.declares.WebConstants;
import com.lordenor.buildhome.webLib.view.HQWebView;

public class MainJXALNewFragment extends BaseFragment {
    @ViewInject(R.id.HQWebView)
    private HQWebView HQWebView;

    @Override
    public void InitView() {


    }

    @Override
    public void InitData() {
        // Gives the web view its host activity before any page loads.
        HQWebView.setActivity(getActivity());
        HQWebView.loadUrl(WebConstants.getUrl("/pages/case/caseList"));

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_hthd;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on, for example from pickers the page launched, so the web view can
        // finish those flows.
        HQWebView.onActivityResult(requestCode, resultCode, data);
    }
}
