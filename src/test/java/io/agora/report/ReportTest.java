/*
 * Robolectric tests of the visitor and parking report screens and the date picker they share. Each
 * report screen loads the previous report and the capacity, draws a chart in a WebView after the
 * page finishes, saves a new report on the server, pushes it to a DataCenter endpoint, and then
 * reloads the previous report. loadChart triggers onPageFinished itself and then waits for either
 * a javascript: URL carrying the chart data or the no-data view. The today and hour fields are
 * captured once per test instance and are compared with the time fields the app sends.
 */
package io.agora.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import io.agora.openvcall.R;
import io.agora.report.ui.index.CaldroidActivity;
import io.agora.report.ui.index.ParkReportActivity;
import io.agora.report.ui.index.ScenicReportActivity;
import io.agora.report.ui.mine.ParkActivity;
import io.agora.report.ui.mine.ScenicActivity;
import io.agora.report.view.caldroid.CaldroidFragment;

import com.roomorama.caldroid.DateGridFragment;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ReportTest extends AppTestBase {
    /**
     * Push times are expected as "yyyy-MM-dd HH", built from these two fields.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private final String hour = new SimpleDateFormat("HH").format(new Date());

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Finishes loading the chart page and waits for the chart's data or the no-data view. */
    private String loadChart(Activity report, int webViewId) {
        WebView webView = report.findViewById(webViewId);
        // The shadow only records the loaded URL, so the client's page-finished callback is called
        // directly. In response the app loads its chart data as a javascript: URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        ViewAnimator animator = report.findViewById(R.id.animator_report);
        waitFor("chart", () -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:") || animator.getDisplayedChild() == 1);
        // Returns null when the animator shows child 1, the no-data view. Otherwise it returns the
        // javascript: URL, whose text contains the chart's JSON.
        return animator.getDisplayedChild() == 1 ? null : shadowOf(webView).getLastLoadedUrl();
    }

    private void report(Activity report, int numId, String num) {
        ((EditText) report.findViewById(numId)).setText(num);
        click(report, R.id.btn_report);
    }

    @Test
    public void visitorReportIsStoredPushedAndCharted() throws Exception {
        signIn("zhangsan");
        ScenicReportActivity report = start(ScenicReportActivity.class);
        // The previous report is loaded asynchronously, so the test waits for its count label.
        waitFor("previous report", () -> text(report, R.id.tv_pre_scenic_num).equals("上次上报数量: 1960人"));
        assertEquals("上次上报时间: 2026-12-16", text(report, R.id.tv_pre_scenic_time));
        assertEquals("5000人", text(report, R.id.tv_scenic_capacity));
        assertEquals(today, text(report, R.id.tv_report_scenic_time));
        // The chart data must include the previous report as a JSON object with time and num.
        assertTrue(loadChart(report, R.id.webView_report_scenic).contains("{\"time\":\"2026-12-16\",\"num\":\"1960\"}"));

        // An empty count is rejected on the device with a toast and no save request.
        report(report, R.id.et_scenic_num, "");
        waitForToast("景区游客数量不能为空！");
        assertTrue(server.sent("/saveNewspapers").isEmpty());
        // A ten-digit count is not stopped by the empty check but ends in the failure toast.
        report(report, R.id.et_scenic_num, "1234567890");
        waitForToast("数据上报失败,请稍后重试!");

        report(report, R.id.et_scenic_num, "2300");
        waitForToast("数据上报成功！");
        // scenic() reads the record the server stores for the account key. Its last visitor report
        // carries today's date, a time part, and the typed count.
        JSONArray reports = scenic("ak-donghu").getJSONArray("scenicReports");
        assertTrue(reports.getJSONObject(reports.length() - 1).getString("time").startsWith(today + " "));
        assertEquals("2300", reports.getJSONObject(reports.length() - 1).getString("num"));
        // The DataCenter push is awaited on its own because it follows the save. It carries the
        // count, the capacity of 5000, the time to the hour, and the area's resource code.
        waitForRequests("/DataCenter/api/saveRealTimePeopleData", 1);
        Map<String, String> push = server.sent("/DataCenter/api/saveRealTimePeopleData").get(0);
        assertEquals("2300", push.get("realpeople"));
        assertEquals("5000", push.get("capacity"));
        assertEquals(today + " " + hour, push.get("time"));
        assertEquals("330100001", push.get("resourcecode"));
        // After a successful save the screen reloads, and the previous count becomes the new one.
        waitFor("reload", () -> text(report, R.id.tv_pre_scenic_num).equals("上次上报数量: 2300人"));
    }

    @Test
    public void visitorReportWithoutCapacityAsksForItAndShowsNoChart() throws Exception {
        signIn("lisi");
        ScenicReportActivity report = start(ScenicReportActivity.class);
        // This account has no capacity on file. The screen opens ScenicActivity for result with
        // type 2 and request code 1002, and the chart falls to the no-data view.
        waitFor("capacity screen", () -> shadowOf(report).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult capacity = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(ScenicActivity.class.getName(), capacity.intent.getComponent().getClassName());
        assertEquals(2, capacity.intent.getIntExtra("type", 0));
        assertEquals(1002, capacity.requestCode);
        assertEquals(null, loadChart(report, R.id.webView_report_scenic));
        // Coming back with isNeedChange false closes the report screen.
        shadowOf(report).receiveResult(capacity.intent, Activity.RESULT_OK, new Intent().putExtra("isNeedChange", false));
        assertTrue(report.isFinishing());
    }

    @Test
    public void parkReportChecksTheSpacesAndPushesTheUsedOnes() throws Exception {
        signIn("zhangsan");
        ParkReportActivity report = start(ParkReportActivity.class);
        waitFor("previous report", () -> text(report, R.id.tv_pre_park_num).equals("上次上报数量: 87个"));
        assertEquals("200个", text(report, R.id.tv_report_park_total));
        // The chart includes the previous parking report of 87.
        assertTrue(loadChart(report, R.id.webView_report_park).contains("\"num\":\"87\""));

        // A remaining count of 250 is above the total of 200 and is refused on the device. The
        // server still holds its two parking reports.
        report(report, R.id.et_park_num, "250");
        waitForToast("剩余停车位不能大于总数");
        assertEquals(2, scenic("ak-donghu").getJSONArray("parkReports").length());

        // With 150 of 200 spaces left, the push reports used = 200 - 150 = 50, plus total 200 and
        // the current hour.
        report(report, R.id.et_park_num, "150");
        waitForToast("数据上报成功！");
        waitFor("reload", () -> text(report, R.id.tv_pre_park_num).equals("上次上报数量: 150个"));
        waitForRequests("/DataCenter/api/saveParkingLotData", 1);
        List<Map<String, String>> pushes = server.sent("/DataCenter/api/saveParkingLotData");
        // Exactly one push is sent for the one successful report.
        assertEquals(1, pushes.size());
        assertEquals("50", pushes.get(0).get("used"));
        assertEquals("200", pushes.get(0).get("total"));
        assertEquals(today + " " + hour, pushes.get(0).get("time"));
    }

    @Test
    public void parkReportWithoutSpacesAsksForThem() throws Exception {
        signIn("lisi");
        ParkReportActivity report = start(ParkReportActivity.class);
        // With no spaces on file, the screen opens ParkActivity with type 2 and request code 1002.
        waitFor("spaces screen", () -> shadowOf(report).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult spaces = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(ParkActivity.class.getName(), spaces.intent.getComponent().getClassName());
        assertEquals(2, spaces.intent.getIntExtra("type", 0));
        assertEquals(1002, spaces.requestCode);
    }

    /** Taps the calendar's cell of that day. */
    private void tapDay(CaldroidFragment calendar, Calendar day) {
        // Calendar months start at 0 and DateTime months at 1, hence the +1. The target is
        // midnight so it equals the calendar's cell items.
        DateTime target = new DateTime(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
        // Searches every month page; a page whose grid is still null is skipped by the loop
        // condition.
        for (DateGridFragment page : calendar.getFragments()) {
            GridView grid = page.getGridView();
            for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
                if (target.equals(grid.getAdapter().getItem(i))) {
                    // performItemClick reaches the fragment's item listener. Running the main
                    // looper afterwards lets that handler and any toast finish before the method
                    // returns.
                    grid.performItemClick(null, i, i);
                    runMainLooper();
                    return;
                }
            }
        }
        // Reached only if no page shows the day.
        throw new AssertionError("no cell for " + target);
    }

    @Test
    public void datePickerTakesOnlyDaysUpToTodayAndTheReportUsesIt() throws Exception {
        signIn("zhangsan");
        ScenicReportActivity report = start(ScenicReportActivity.class);
        // Tapping the date field opens CaldroidActivity for result with request code 1 and state
        // EMERGENCY.
        click(report, R.id.tv_report_scenic_time);
        ShadowActivity.IntentForResult pick = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(CaldroidActivity.EMERGENCY, pick.intent.getIntExtra("state", 0));
        // Robolectric only records the start, so the picker is created here from the same intent.
        CaldroidActivity picker = start(CaldroidActivity.class, pick.intent);
        CaldroidFragment calendar = (CaldroidFragment) picker.getSupportFragmentManager().findFragmentById(R.id.calendar1);

        // Tomorrow (+1) is refused with a toast. The later -3 lands on today - 2, which is
        // accepted.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        tapDay(calendar, day);
        waitForToast("所选日期不能大于今天！");

        day.add(Calendar.DATE, -3);
        tapDay(calendar, day);
        ((ViewGroup) calendar.getView()).getChildAt(1).performClick();
        waitFor("picked", picker::isFinishing);
        String picked = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        assertEquals(552140, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(picked, result.getStringExtra("startDate"));

        // Passing that result to the report screen sets its date field. The saved report then uses
        // the picked date, and the push time is that date plus the current hour.
        shadowOf(report).receiveResult(pick.intent, 552140, result);
        assertEquals(picked, text(report, R.id.tv_report_scenic_time));
        // The test waits for the capacity to load before reporting.
        waitFor("previous report", () -> text(report, R.id.tv_scenic_capacity).equals("5000人"));
        report(report, R.id.et_scenic_num, "800");
        waitForToast("数据上报成功！");
        assertEquals(picked, server.sent("/saveNewspapers").get(0).get("newSpapersTime"));
        waitForRequests("/DataCenter/api/saveRealTimePeopleData", 1);
        assertEquals(picked + " " + hour, server.sent("/DataCenter/api/saveRealTimePeopleData").get(0).get("time"));

        // The park screen asks for the same picker with request code 2 and accepts the same
        // result.
        ParkReportActivity park = start(ParkReportActivity.class);
        click(park, R.id.tv_park_time);
        pick = shadowOf(park).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        shadowOf(park).receiveResult(pick.intent, 552140, result);
        assertEquals(picked, text(park, R.id.tv_park_time));
    }
}
