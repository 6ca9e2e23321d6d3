/*
 * Turns on JavaScript and UTF-8 as the default text encoding before loading the url, so this load
 * uses those settings.
 */
package io.agora.report.web;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebUtils {

    /**
     * 设置 WebView（页面通过 javascript:setData(...) 接收数据）并加载 url
     */
    public static void setWebInfo(WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.loadUrl(url);
    }
}
