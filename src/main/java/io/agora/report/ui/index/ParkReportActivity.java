/*
 * Lets a user report the number of remaining parking spaces for a date and shows recent parking
 * statistics in a web chart. Each resume re-reads the stored key, requests the last report through
 * getPreData and reloads the chart page; once that page finishes loading, getData fetches
 * statistics and passes them to the page's setData script. saveReportData posts the entered count,
 * and on success saveOtherData pushes a derived figure using the total that getPreData stored in
 * maxCheWei. If no total has been filled in, getPreData opens ParkActivity with request code 1002,
 * and onActivityResult closes this screen unless the result asks to stay.
 */
package io.agora.report.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import io.agora.openvcall.R;
import io.agora.openvcall.ui.BaseActivity;
import io.agora.report.common.Common;
import io.agora.report.common.Constant;
import io.agora.report.common.DateUtil;
import io.agora.report.common.Log;
import io.agora.report.common.ShowDialog;
import io.agora.report.common.SpFile;
import io.agora.report.common.Utils;
import io.agora.report.common.WindowUtils;
import io.agora.report.http.RequestData;
import io.agora.report.ui.mine.ParkActivity;
import io.agora.report.web.MyWebViewClient;
import io.agora.report.web.ProgressWebView;
import io.agora.report.web.WebRequstData;
import io.agora.report.web.WebUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_park_report)
public class ParkReportActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener{

    @ViewInject(R.id.tv_park_time) private TextView tvTime;
    @ViewInject(R.id.btn_report) private Button btnReport;
    @ViewInject(R.id.et_park_num) private EditText etNum;

    @ViewInject(R.id.webView_report_park) private ProgressWebView webView;
    @ViewInject(R.id.animator_report) private ViewAnimator animator;
    @ViewInject(R.id.tv_report_park_total) private TextView tvTotal;
    @ViewInject(R.id.ll_park_total) private LinearLayout llTotal;
    @ViewInject(R.id.scrollView) private ScrollView scrollView;

    //上次上报剩余车位递送
    @ViewInject(R.id.ll_pre_report_park) private LinearLayout llPreReport;
    @ViewInject(R.id.tv_pre_park_time) private TextView tvPreTime;
    @ViewInject(R.id.tv_pre_park_num) private TextView tvPreNum;

    /**
     * Date plus hour, sent only by saveOtherData; onCreate fills it from the current time and a
     * calendar pick replaces the date part while keeping nowHour.
     */
    private String mTime;
    private String nowHour;
    /**
     * Stays null until getPreData reads a non-empty peakLoad, so saveOtherData cannot compute a
     * value before that response.
     */
    private String maxCheWei; //停车位总数
    /**
     * Cached by initData and used by getPreData and saveReportData; getData reads the stored value
     * again itself.
     */
    private String key = "";


    @Override
    protected void initUIandEvent() {
        tvTime.setOnClickListener(this);
        llTotal.setOnClickListener(this);
        etNum.setOnKeyListener(this);

        // getData runs from the page-finished callback, so setData is only injected after
        // recently_load_park.html has loaded.
        webView.setWebViewClient(MyWebViewClient.getInstance(new MyWebViewClient.OnWebviewPageFinished() {
            @Override
            public void onFinished() {
                getData();
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the calendar launched from the tv_park_time click; the new date
        // is joined with the saved hour so mTime keeps the same date-space-hour shape as in
        // onCreate.
        if (requestCode == 2 && resultCode == 552140) {
            String date = data.getStringExtra("startDate");
            if (Common.isNotNull(date)) {
                StringBuffer sb = new StringBuffer("");
                sb.append(date).append(" ").append(nowHour);
                mTime = sb.toString();
                tvTime.setText(date);
            }
        }else if (requestCode == 1002){
            if (resultCode == RESULT_OK){
                // The screen stays open only when the returned extra isNeedChange is true; a
                // missing extra counts as false and closes it.
                if (!data.getBooleanExtra("isNeedChange",false)){
                    finish();
                }
            }
        }
    }

    @Override
    protected void deInitUIandEvent() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("剩余车位填报", true, false);
        btnReport.setOnClickListener(this);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        tvTime.setText(sdf.format(new Date()));
        // Only the text before the first colon of the current date-time is kept, and the piece
        // after its first space becomes nowHour; with no space in that text the [1] index throws.
        String str = DateUtil.getNowDateTime().split(":")[0];
        nowHour = str.split(" ")[1];
        mTime = str;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running initData here rather than once in onCreate refreshes the data whenever the user
        // comes back, including after ParkActivity changes the total.
        initData();
    }

    public void initData(){
        key = SpFile.getString("key");
        Log.e(key);

        // Without a stored key none of the requests can be made, so the screen closes instead of
        // showing empty data.
        if (!Common.isNotNull(key)) {
            Common.showToast("数据获取失败！");
            finish();
            return;
        }
        getPreData();
        // The total label is reset to the not-filled text until getPreData answers; the
        // ll_park_total click and getPreData both test for this exact text.
        tvTotal.setText("未填报");
        etNum.setText("");
        // Loading the page is what eventually triggers getData through the web client callback.
        WebUtils.setWebInfo(webView, Constant.WEB_URL + "recently_load_park.html");
    }

    public void getData(){
        WebRequstData.parkStatistics(SpFile.getString("key"), new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")){
                        if (jsonObject.getString("message").equals("success")){
                            // An empty array is detected by its string form; only non-empty data
                            // is sent to the page, written straight into the JavaScript call as a
                            // JSON literal.
                            if (!jsonObject.getJSONArray("datas").toString().equals("[]")){
                                animator.setDisplayedChild(0);
                                webView.loadUrl("javascript:setData(" + jsonObject.getJSONArray("datas") + ")");
                            }else {
                                // Child 1 is shown for every failure and empty case, while child 0
                                // holds the chart; a JSONException leaves the current child as it
                                // is.
                                animator.setDisplayedChild(1);
                            }
                        }else {
                            animator.setDisplayedChild(1);
                        }
                    }else {
                        animator.setDisplayedChild(1);//服务异常

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                animator.setDisplayedChild(1);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        // Posting the scroll waits until the queued layout has run, so the view returns to the top
        // after the content changes.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_report:
                WindowUtils.hideInputWindow(this);
                saveReportData();
                break;
            case R.id.tv_park_time:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("state", CaldroidActivity.EMERGENCY);
                // Started with request code 2 so that the chosen date returns through
                // onActivityResult.
                Utils.goToOtherClass(this, CaldroidActivity.class, bundle1,2);
                break;
            case R.id.ll_park_total://点击填报停车位总数的layout
                // The label text picks the ParkActivity mode: type 2 when no total is shown, type
                // 1 when one exists; this launch expects no result.
                if (tvTotal.getText().toString().equals("未填报")){
                    Bundle bundleAdd = new Bundle();
                    bundleAdd.putInt("type",2);
                    Utils.goToOtherClass(this,ParkActivity.class,bundleAdd);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",1);
                    Utils.goToOtherClass(this,ParkActivity.class,bundle);
                }
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            WindowUtils.hideInputWindow(this);
        }
        // Returning false lets the EditText still handle the Enter key after the keyboard is
        // hidden.
        return false;
    }

    /**
     * 上报数据
     */
    public void saveReportData() {
        // The report sends the date shown in tvTime, not mTime with its hour.
        String time = tvTime.getText().toString().trim();
        final String parkNum = etNum.getText().toString().trim();
        if (!Common.isNotNull(time)) {
            Common.showToast("填写日期不能为空！");
            return;
        }
        if (!Common.isNotNull(parkNum)) {
            Common.showToast("景区游客数量不能为空！");
            return;
        }

        ShowDialog.showDialog(this, "数据上报中~");
        RequestData.saveParkReport(key, time, parkNum, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed before parsing, so a malformed response does not leave
                // it on screen.
                ShowDialog.hideDialog();

                Log.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0")) {
                        // The secondary push goes out only for a report the server accepted.
                        saveOtherData(parkNum);//保存其他数据
                        Common.showToast("数据上报成功！");
                        // initData reloads the last-report panel and the chart page, which calls
                        // getData again when it finishes; getData is also called directly here.
                        initData();
                        getData();
                    }else if (jsonObject.getString("code").equals("13")){
                        // Code 13 is the server's rejection of a remaining count larger than the
                        // total.
                        Common.showToast("剩余停车位不能大于总数");
                    } else {
                        Common.showToast("数据上报失败,请稍后重试!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure gets the same message as an unrecognised code, after the
                // dialog is hidden.
                Log.e(ex.toString());
                ShowDialog.hideDialog();
                Common.showToast("数据上报失败,请稍后重试!");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 保存停车位数据信息
     * from dataSources_push
     */
    private void saveOtherData(String parkNum) {

        try {
            // Productivity is the total minus the remaining count, for example total 50 and
            // remaining 12 give "38"; a null maxCheWei or non-numeric input throws here and the
            // push is skipped silently by the outer catch.
            String productivity = String.valueOf(Integer.parseInt(maxCheWei) - Integer.parseInt(parkNum));
            // The scenic name and code come from stored preferences; the result is only logged,
            // and failures are ignored.
            RequestData.saveCheReportOther(SpFile.getString("sceniName"), mTime, SpFile.getString("scenicode"), productivity, maxCheWei, "dataSources_push", new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String s) {
                    LogUtil.e("-----停车位推成功-->" + s );
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                }

                @Override
                public void onCancelled(CancelledException e) {

                }
                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 请求最新上报时间
     */
    public void getPreData(){
        RequestData.getParkData(key, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e(result);
                try {
                    JSONObject jb = new JSONObject(result);
                    // The code is read as an int here, whereas the other handlers compare it as
                    // the string "0".
                    if (jb.getInt("code") == 0 && jb.getString("message").equals("success")) {
                        llPreReport.setVisibility(View.VISIBLE);
                        JSONObject data = jb.getJSONObject("data");

                        if (Common.isNotNull(data)) {
                            String time = "";
                            // Both spellings of the time field are tried in turn, and an empty
                            // string is used if neither exists; the count field below is read the
                            // same way.
                            try {
                                time = data.getString("newspapersTime");
                            }catch (Exception e1) {
                                try {
                                    time = data.getString("newSpapersTime");
                                }catch (Exception e2) {
                                    time = "";
                                }
                            }
                            String num = "";
                            try {
                                num = data.getString("newspapersNum");
                            }catch (Exception e1) {
                                try {
                                    num = data.getString("newSpapersNum");
                                }catch (Exception e2) {
                                    num = "";
                                }
                            }

                            if (Common.isNotNull(time)) {
                                // Only the part before the first space is shown, so a date-time
                                // value appears as just its date; the else branch runs only when
                                // the split yields no pieces.
                                String[] tp = time.split(" ");
                                if (tp.length > 0) {
                                    tvPreTime.setText("上次上报时间: " + tp[0]);
                                } else {
                                    tvPreTime.setText("上次上报时间: " + time);
                                }
                            }

                            // getString throws when peakLoad is absent, which lands in the outer
                            // catch and hides the whole last-report panel.
                            if (Common.isNotNull(data.getString("peakLoad"))) {
                                tvTotal.setText(data.getString("peakLoad") + "个");
                                maxCheWei = data.getString("peakLoad");
                            }else {
                                tvTotal.setText("未填报");
                            }

                            tvPreNum.setText("上次上报数量: " + (Common.isNotNull(num) ? num+"个" : "未填报"));

                            // A missing total sends the user to ParkActivity in add mode with
                            // request code 1002 before reporting, since saveOtherData needs the
                            // total.
                            if (tvTotal.getText().equals("未填报")){
                                Bundle bundle = new Bundle();
                                bundle.putInt("type",2);
                                Utils.goToOtherClass(ParkReportActivity.this,ParkActivity.class,bundle,1002);
                            }
                        }
                    }else {
                        // A non-zero code or other message hides the panel, and the total label
                        // keeps the not-filled text set by initData.
                        llPreReport.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    llPreReport.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(ex.toString());
                llPreReport.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
