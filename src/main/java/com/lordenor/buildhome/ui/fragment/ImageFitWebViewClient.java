/*
 * Once a page finishes loading, runs a script in the fragment's web view that caps the first image
 * at the page width and lets its height follow its ratio.
 */
package com.lordenor.buildhome.ui.fragment;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面加载完成后让第一张图片适应网页宽度
 */
class ImageFitWebViewClient extends WebViewClient {

    /*定义外部类的一个实例变量，目的是在该辅助程序类中用来指向使用其的那个外部类*/
    final MainZGZFragment fragment;
    ImageFitWebViewClient(MainZGZFragment fragment){
        /*接收MainZGZFragment对象（外部类对象）作为该辅助类对象构造器的参数，并用this关键字保存一下*/
        this.fragment=fragment;
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The script runs on the fragment's hqWebView and touches only the first img element, and
        // the callback ignores its result.
        fragment.hqWebView.evaluateJavascript(
                "var objs = document.getElementsByTagName('img')[0];" +
                        " objs.style.maxWidth = '100%'; objs.style.height = 'auto';  ", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
    }
}
