/*
 * Lets the user enter and submit a daily visitor count for a scenic site and shows recent
 * statistics in an embedded web page. On every resume initData reads the stored key, fetches the
 * previous report through getPreData and loads a local page. That page's finished-loading callback
 * runs getData, which hands the statistics to the page's JavaScript or switches the animator to
 * its empty view. Submitting posts the date and count; once the server accepts it, a second report
 * carrying the count, the capacity (maxNum) and mTime follows, and the screen reloads. If no
 * capacity is on record, ScenicActivity is opened for result 1002, and this screen closes unless
 * that result asks to stay.
 */
package io.agora.report.ui.index;

import android.app.Activity;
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
import io.agora.report.ui.mine.ScenicActivity;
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

@ContentView(R.layout.activity_scenic_report)
public class ScenicReportActivity extends BaseActivity implements View.OnClickListener,View.OnKeyListener{


    @ViewInject(R.id.et_scenic_num)
    private EditText etNum;
    @ViewInject(R.id.btn_report)
    private Button btnReport;
    @ViewInject(R.id.tv_report_scenic_time)
    private TextView tvTime;
    @ViewInject(R.id.webView_report_scenic)
    private ProgressWebView webView;
    @ViewInject(R.id.tv_scenic_capacity)
    private TextView tvCapacity;
    @ViewInject(R.id.ll_report_capacity)
    private LinearLayout llCapacity;
    @ViewInject(R.id.ll_pre_report_scenic)
    private LinearLayout llPreReport;
    @ViewInject(R.id.tv_pre_scenic_time)
    private TextView tvPreTime;
    @ViewInject(R.id.tv_pre_scenic_num)
    private TextView tvPreNum;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.animator_report)
    private ViewAnimator animator;

    /**
     * Date plus hour, separated by one space; the hour always comes from onCreate, and only the
     * date part is replaced when the calendar returns.
     */
    private String mTime;
    /**
     * Empty until initData copies it from SpFile; getPreData and saveReportData use this field,
     * while getData reads SpFile again itself.
     */
    private String key = "";
    private String nowHour;
    /**
     * Capacity ("peakload") from the last successful getPreData response; stays null until then
     * and is passed to saveOtherData as is.
     */
    private String maxNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("景区人数填报",true,false);
        btnReport.setOnClickListener(this);
        // The date label shows only the day, while mTime keeps the hour as well; saveReportData
        // sends this label's text, not mTime.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = format.format(new Date());
        tvTime.setText(nowDate);
        // Keeps the text before the first colon, then takes the part after the space as the hour;
        // for example "D 14:05:30" gives dateHour "D 14" and nowHour "14". A value without a space
        // would throw here.
        String dateHour = DateUtil.getNowDateTime().split(":")[0];
        nowHour = dateHour.split(" ")[1];
        mTime = dateHour;
    }

    @Override
    protected void initUIandEvent() {
        llCapacity.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        etNum.setOnKeyListener(this);
        // Ties data loading to the web page: getData runs from the client's page-finished
        // callback, so statistics are pushed only once the page and its setData function exist.
        webView.setWebViewClient(MyWebViewClient.getInstance(new MyWebViewClient.OnWebviewPageFinished() {
            @Override
            public void onFinished() {
                getData();
            }
        }));
    }

    /**
     * Request 1 is the calendar opened from the date label, accepted only with result code 552140.
     * Request 1002 is ScenicActivity opened from getPreData when no capacity is on record.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 552140){
            String time = data.getStringExtra("startDate");
            Log.e(time);
            if (Common.isNotNull(time)){
                Log.e("time-->"+time);
                StringBuffer buffer = new StringBuffer("");
                // Rebuilds mTime as the picked date, a space and the hour captured in onCreate, so
                // the hour does not change when the date does.
                buffer.append(time)
                        .append(" ")
                        .append(nowHour);
                mTime = buffer.toString();
                tvTime.setText(time);
            }
        }else if (requestCode == 1002 && resultCode == Activity.RESULT_OK){
            // The extra defaults to false, so a result without it also closes this screen.
            boolean isNeedChange = data.getBooleanExtra("isNeedChange",false);
            if (!isNeedChange){
                finish();
            }
        }
    }

    /**
     * Called from onResume, so every return from a child screen reloads the previous report and
     * resets the form. Without a stored key it shows a toast and finishes, and the return skips
     * all requests.
     */
    public void initData(){
        key = SpFile.getString("key");
        if (!Common.isNotNull(key)) {
            Common.showToast("数据获取失败！");
            this.finish();
            return;
        }
        getPreData();
        // Resets the capacity to the not-reported placeholder until getPreData's response replaces
        // it; onClick later compares this text to choose the ScenicActivity type.
        tvCapacity.setText("未填报");
        etNum.setText("");
        WebUtils.setWebInfo(webView, Constant.WEB_URL+"recently_load.html");
    }

    public void getData(){
        WebRequstData.scenicStatistics(SpFile.getString("key"), new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                Log.e(s);
                try {
                    JSONObject object = new JSONObject(s);
                    // Shows the chart view only when the code is "0", the message is "success" and
                    // the datas array is not "[]"; any other response switches to child 1. A
                    // JSONException leaves the displayed child unchanged.
                    if (object.getString("code").equals("0") && object.getString("message").equals("success") && !object.getJSONArray("datas").toString().equals("[]")){
                        animator.setDisplayedChild(0);
                        // The JSON array is written directly into the script text as the argument
                        // of the page's setData.
                        webView.loadUrl("javascript:setData(" + object.getJSONArray("datas") + ")");
                    }else {
                        animator.setDisplayedChild(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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
        // Posted to run after the current layout pass, so the scroll to the top happens right away
        // and does not wait for the response.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    public void getPreData(){
        RequestData.getScenicData(key, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                Log.e(s);
                try {
                    JSONObject object = new JSONObject(s);
                    // Codes "0" and "4" both show the previous-report block; any other code, a
                    // parse error or a request error hides it.
                    if (object.getString("code").equals("0") || object.getString("code").equals("4")){
                        llPreReport.setVisibility(View.VISIBLE);
                        JSONObject data = object.getJSONObject("data");
                        if (Common.isNotNull(data)){
                            // the server may spell the field either way
                            String time = "";
                            try{
                                time = data.getString("newspapersTime");
                            }catch (Exception e){
                                try{
                                    time = data.getString("newSpapersTime");
                                }catch (Exception exception){

                                }
                            }
                            String num = "";
                            try{
                                num = data.getString("newspapersNum");
                            }catch (Exception e){
                                try{
                                    num = data.getString("newSpapersNum");
                                }catch (Exception exception){

                                }
                            }
                            if (Common.isNotNull(time)){
                                String[] split = time.split(" ");
                                if ( split.length > 0){
                                    // Shows only the text before the first space, e.g. "D 09:00"
                                    // shows "D".
                                    tvPreTime.setText("上次上报时间: "+split[0]);
                                }else {
                                    tvPreTime.setText("上次上报时间: "+time);
                                }
                            }
                            // getString throws JSONException when "peakload" is missing; the catch
                            // below then hides the block, but only after any earlier labels were
                            // already set.
                            maxNum = data.getString("peakload");
                            tvCapacity.setText(Common.isNotNull(data.getString("peakload"))? data.getString("peakload")+"人":"未填报");
                            tvPreNum.setText("上次上报数量: "+(Common.isNotNull(num)? num+"人":"未填报"));
                            // With no capacity on record, ScenicActivity opens with type 2 under
                            // request 1002, whose result is handled in onActivityResult.
                            if (!Common.isNotNull(data.getString("peakload"))){
                                Bundle bundle = new Bundle();
                                bundle.putInt("type",2);
                                Utils.goToOtherClass(ScenicReportActivity.this, ScenicActivity.class,bundle,1002);
                            }
                        }
                    }else {
                        llPreReport.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    llPreReport.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.e(throwable.toString());
                llPreReport.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()){
            case R.id.btn_report:
                WindowUtils.hideInputWindow(this);
                saveReportData();
                break;
            case R.id.tv_report_scenic_time:
                bundle = new Bundle();
                // Request code 1 matches the calendar branch in onActivityResult.
                bundle.putInt("state", CaldroidActivity.EMERGENCY);
                Utils.goToOtherClass(this, CaldroidActivity.class,bundle,1);
                break;
            case R.id.ll_report_capacity:
                // The choice rests on the displayed text: the placeholder opens ScenicActivity
                // with type 2, any capacity opens it with type 1. No request code is given, so no
                // result comes back, but onResume reloads the data afterwards.
                if (tvCapacity.getText().toString().equals("未填报")){
                    bundle = new Bundle();
                    bundle.putInt("type",2);
                    Utils.goToOtherClass(this, ScenicActivity.class,bundle);
                }else {
                    bundle = new Bundle();
                    bundle.putInt("type",1);
                    Utils.goToOtherClass(this, ScenicActivity.class,bundle);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the date first and then the count, showing one toast for the first empty value; only
     * when both are present does it show the progress dialog and send the report.
     */
    public void saveReportData(){
        String time = tvTime.getText().toString().trim();
        String scenicNum = etNum.getText().toString().trim();
        if (Common.isNotNull(time)){
            if (Common.isNotNull(scenicNum)){
                ShowDialog.showDialog(ScenicReportActivity.this,"数据上报中~");
                RequestData.saveScenicReport(key, time, scenicNum, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String s) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String s) {
                        // Hidden on both success and error so the dialog does not remain after a
                        // response.
                        ShowDialog.hideDialog();
                        Log.e(s);
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getString("code").equals("0")){
                                // Sent only for a report the server accepted; its outcome is only
                                // logged and never affects the dialog or the toasts.
                                saveOtherData(scenicNum);
                                Common.showToast("数据上报成功！");
                                // initData refreshes the previous report, clears the input and
                                // reloads the page; getData then requests the statistics again.
                                initData();
                                getData();
                            }else {
                                Common.showToast("数据上报失败,请稍后重试!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Common.showToast("数据上报失败,请稍后重试!");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        Log.e(throwable.toString());
                        ShowDialog.hideDialog();
                        Common.showToast("数据上报失败,请稍后重试!");
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }else {
                Common.showToast("景区游客数量不能为空！");
            }
        }else {
            Common.showToast("填写日期不能为空！");
        }
    }

    /**
     * Sends the same count in two arguments, together with the stored scenic name and code, maxNum
     * (null if getPreData has not succeeded) and mTime with its hour. The try block catches
     * exceptions thrown while the request is built and sent.
     */
    private void saveOtherData(String scenicNum){
        try{
            String code = SpFile.getString("scenicode");
            String name = SpFile.getString("sceniName");
            Log.e("--------------------------请求");
            RequestData.saveScenicReportOther(name, code,scenicNum,
                    scenicNum, maxNum, "dataSources_push", "0", mTime, new Callback.CacheCallback<String>() {
                        @Override
                        public boolean onCache(String s) {
                            return false;
                        }

                        @Override
                        public void onSuccess(String s) {
                            Log.e("--------------------------Success");
                            LogUtil.e("-----上报其他数据-->"+s);
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            Log.e("--------------------------Error");
                        }

                        @Override
                        public void onCancelled(CancelledException e) {
                            Log.e("--------------------------Cancelled");
                        }

                        @Override
                        public void onFinished() {
                            Log.e("--------------------------Finished");
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter hides the keyboard; returning false still lets the EditText
        // handle the key.
        if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
            WindowUtils.hideInputWindow(this);
        }
        return false;
    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes the screen reflect changes made in ScenicActivity or the calendar.
        initData();
    }
}
