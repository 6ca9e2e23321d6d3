/*
 * Shows the scenic-area monitoring guide page, handbook.html under Constant.WEB_URL, in a progress
 * web view titled during initUIandEvent.
 */
package io.agora.report.ui.index;

import android.os.Bundle;

import io.agora.openvcall.R;
import io.agora.openvcall.ui.BaseActivity;
import io.agora.report.common.Constant;
import io.agora.report.web.ProgressWebView;
import io.agora.report.web.WebUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_monitor_guide)
public class MonitorGuideActivity extends BaseActivity {
    @ViewInject(R.id.webView_monitor_guide)
    private ProgressWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUIandEvent() {
        setTitle("景区监控对接指南", true, false);
        // The page loads each time the UI is initialised.
        WebUtils.setWebInfo(webView, Constant.WEB_URL + "handbook.html");
    }

    @Override
    protected void deInitUIandEvent() {

    }
}
