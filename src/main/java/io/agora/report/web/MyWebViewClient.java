/*
 * A WebViewClient that calls the given listener each time a page finishes loading, after the
 * default handling.
 */
package io.agora.report.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells its listener when a page has finished loading.
 */
public class MyWebViewClient extends WebViewClient {
    private OnWebviewPageFinished onWebviewPageFinished;

    public interface OnWebviewPageFinished {
        void onFinished();
    }

    /**
     * Private, so getInstance is the only way to build one. The listener must be non-null, since
     * onPageFinished calls it without a check.
     */
    private MyWebViewClient(OnWebviewPageFinished onWebviewPageFinished) {
        this.onWebviewPageFinished = onWebviewPageFinished;
    }

    public static MyWebViewClient getInstance(OnWebviewPageFinished onWebviewPageFinished) {
        return new MyWebViewClient(onWebviewPageFinished);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        onWebviewPageFinished.onFinished();
    }
}
