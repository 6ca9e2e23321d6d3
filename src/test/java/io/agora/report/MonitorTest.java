/*
 * Robolectric tests of the monitor screens: the details list with its all, abnormal and normal
 * tabs, its behaviour when the server rejects the stored key, and the guide page. rows() turns the
 * list into "name state" strings and checks each state badge's background as it goes. tab() taps a
 * filter, waits for the extra status request and the new row count, and checks that the tapped tab
 * is highlighted. The requests the server recorded are read back to check the type parameter each
 * tab sends.
 */
package io.agora.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import io.agora.openvcall.R;
import io.agora.report.common.SpFile;
import io.agora.report.ui.index.MonitorDetailsActivity;
import io.agora.report.ui.index.MonitorGuideActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MonitorTest extends AppTestBase {

    /** Each row of the list as "name state", and checks the state's colour. */
    private List<String> rows(MonitorDetailsActivity details) {
        // Rows are inflated from the adapter one position at a time, independent of what the
        // ListView has laid out.
        ListView list = details.findViewById(R.id.list_monitor);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String state = ((TextView) row.findViewById(R.id.item_tv_monitor_state)).getText().toString();
            // "正常" (normal) must use the main background; every other state must use the red
            // abnormal one.
            int colour = state.equals("正常") ? R.drawable.shape_bg_main : R.drawable.shape_bg_abnormal_red;
            // getCreatedFromResId gives the drawable resource the background was inflated from.
            assertEquals(colour, shadowOf(row.findViewById(R.id.item_tv_monitor_state).getBackground()).getCreatedFromResId());
            rows.add(((TextView) row.findViewById(R.id.item_tv_monitor_name)).getText() + " " + state);
        }
        return rows;
    }

    private void tab(MonitorDetailsActivity details, int id, int rows) {
        // Counts the status requests sent so far, so the wait below targets the one request this
        // tap causes.
        int before = server.sent("/monitoring/get/status").size();
        click(details, id);
        ListView list = details.findViewById(R.id.list_monitor);
        // This is checked before the reply arrives: the ListView and its adapter must already
        // agree on the count.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        waitForRequests("/monitoring/get/status", before + 1);
        waitFor(rows + " rows", () -> list.getAdapter().getCount() == rows);
        // The tapped tab is the one given the orange background.
        assertEquals(R.drawable.shape_bg_orange, shadowOf(details.findViewById(id).getBackground()).getCreatedFromResId());
    }

    @Test
    public void detailsListTheMonitorsOfTheChosenState() throws Exception {
        signIn("zhangsan");
        MonitorDetailsActivity details = start(MonitorDetailsActivity.class);
        // The signed-in account's area has four monitors, one of them abnormal, and the header
        // counts show 4, 1 and 3.
        waitFor("monitors", () -> ((ListView) details.findViewById(R.id.list_monitor)).getAdapter().getCount() == 4);
        assertEquals("东湖景区", ((TextView) details.findViewById(R.id.tv_monitor_name)).getText().toString());
        assertEquals("4", ((TextView) details.findViewById(R.id.tv_monitor_total)).getText().toString());
        assertEquals("1", ((TextView) details.findViewById(R.id.tv_monitor_abnormal)).getText().toString());
        assertEquals("3", ((TextView) details.findViewById(R.id.tv_monitor_normal)).getText().toString());
        assertEquals("[东门入口 正常, 游客中心 正常, 湖心栈道 异常, 一号停车场 正常]", rows(details).toString());

        tab(details, R.id.ll_monitor_abnormal, 1);
        assertEquals("[湖心栈道 异常]", rows(details).toString());
        // Moving off the all tab puts its main background back.
        assertEquals(R.drawable.shape_bg_main, shadowOf(details.findViewById(R.id.ll_monitor_all).getBackground()).getCreatedFromResId());
        // Request 0 is the initial load. The abnormal tab sends type NO and the normal tab sends
        // type YES.
        assertEquals("NO", server.sent("/monitoring/get/status").get(1).get("type"));
        tab(details, R.id.ll_monitor_normal, 3);
        assertEquals("YES", server.sent("/monitoring/get/status").get(2).get("type"));
        tab(details, R.id.ll_monitor_all, 4);
    }

    @Test
    public void detailsCloseWhenTheServerFails() throws Exception {
        signIn("zhangsan");
        // An invalid stored key makes the status request fail, so the screen toasts and finishes.
        SpFile.putString("key", "expired");
        MonitorDetailsActivity details = start(MonitorDetailsActivity.class);
        waitForToast("获取数据失败，请稍后重试！");
        assertTrue(details.isFinishing());
    }

    @Test
    public void guideShowsTheHandbookThatShipsWithTheApp() throws Exception {
        signIn("zhangsan");
        MonitorGuideActivity guide = start(MonitorGuideActivity.class);
        assertEquals("景区监控对接指南", ((TextView) guide.findViewById(R.id.tv_title)).getText().toString());
        WebView webView = guide.findViewById(R.id.webView_monitor_guide);
        // The guide loads a page bundled in the app's assets, not a remote one.
        assertEquals("file:///android_asset/web/handbook.html", shadowOf(webView).getLastLoadedUrl());
    }
}
