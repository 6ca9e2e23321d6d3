/*
 * Shows the home dashboard for the logged-in account: its name, emergency contact, scenic-area
 * head count, parking-lot car count and camera totals. Each card switches between a data view and
 * a no-data view. Views are injected by xUtils when the view is built, styled and wired to onClick
 * once the activity exists, and filled by initData on every resume, so returning from another
 * screen reloads the figures. initData reads the stored key, shows a loading dialog and sends an
 * indexNum request, and the callback parses the JSON reply into the cards. A rejected reply wipes
 * the saved login and opens the login screen.
 */
package io.agora.report.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.agora.openvcall.R;
import io.agora.report.common.ActivityCollector;
import io.agora.report.common.Common;
import io.agora.report.common.Log;
import io.agora.report.common.ShowDialog;
import io.agora.report.common.SpFile;
import io.agora.report.common.Utils;
import io.agora.report.http.RequestData;
import io.agora.report.ui.LoginActivity;
import io.agora.report.ui.index.MonitorDetailsActivity;
import io.agora.report.ui.index.MonitorGuideActivity;
import io.agora.report.ui.index.ParkReportActivity;
import io.agora.report.ui.index.ScenicReportActivity;
import io.agora.report.ui.mine.ContactActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_index)
public class IndexFragment extends Fragment implements View.OnClickListener {
    @ViewInject(R.id.tv_index_name)
    private TextView indexName;//名字
    @ViewInject(R.id.tv_index_add_contact)
    private TextView indexAddContact;//添加联系人
    @ViewInject(R.id.tv_index_contact)
    private TextView indexContact;//应急联系人
    @ViewInject(R.id.rl_scenic)
    private RelativeLayout rlScenic;//景区
    @ViewInject(R.id.tv_index_people_num)
    private TextView indexPeopleNum;//景区当前人数
    @ViewInject(R.id.tv_index_people_time)
    private TextView indexPeopleTime;//景区当前人数上报时间
    @ViewInject(R.id.rl_park)
    private RelativeLayout rlPark;//停车场
    @ViewInject(R.id.tv_index_park_num)
    private TextView indexParkNum;//停车场汽车数量
    @ViewInject(R.id.tv_index_park_time)
    private TextView indexParkTime;//停车场上报时间
    @ViewInject(R.id.tv_index_monitor_total)
    private TextView indexMonitorTotal;//总监控数
    @ViewInject(R.id.tv_index_monitor_abnormal)
    private TextView indexMonitorAbnormal;//异常监控数
    @ViewInject(R.id.tv_index_monitor_normal)
    private TextView indexMonitorNormal;//正常监控数
    @ViewInject(R.id.tv_index_monitor)
    private TextView indexMonitor;//监控状态（异常、正常）
    @ViewInject(R.id.tv_index_monitor_guide)
    private TextView indexMonitorGuide;//监控引导设备
    @ViewInject(R.id.ll_not_scenic)
    private LinearLayout llNotScenic;//景区无数据
    @ViewInject(R.id.ll_not_park)
    private LinearLayout llNotPark;//停车场无数据
    @ViewInject(R.id.ll_index_monitor)
    private LinearLayout llMonitor;//监控弹出列表
    @ViewInject(R.id.ll_index_monitor_guide)
    private LinearLayout llMonitorGuide;//监控引导
    /**
     * Login key read from preferences at the start of each initData call and passed to the
     * request; a null or empty value skips the request entirely.
     */
    private String key = "";
    /**
     * Set once onCreateView has injected, so onViewCreated does not inject a second time; it stays
     * false only if the view was not built by this onCreateView.
     */
    private boolean injected = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        injected = true;
        // Inflates the @ContentView layout into the container and fills every @ViewInject field in
        // the same step.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!injected) {
            // Fallback injection into the view that already exists, used only when onCreateView
            // did not do it.
            x.view().inject(this, getView());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Alpha 100 out of 255 makes these backgrounds about 39% opaque. getBackground() returns
        // null for a view with no background, so each of these six views needs one in the layout.
        rlScenic.getBackground().setAlpha(100);
        rlPark.getBackground().setAlpha(100);
        llNotPark.getBackground().setAlpha(100);
        llNotScenic.getBackground().setAlpha(100);
        indexMonitor.getBackground().setAlpha(100);
        indexMonitorGuide.getBackground().setAlpha(100);

        // Every clickable area routes to onClick below, which chooses the screen by view id.
        indexAddContact.setOnClickListener(this);
        rlPark.setOnClickListener(this);
        rlScenic.setOnClickListener(this);
        llNotPark.setOnClickListener(this);
        llNotScenic.setOnClickListener(this);
        llMonitorGuide.setOnClickListener(this);
        llMonitor.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_index_add_contact:
                // Only this path passes type 2 to ContactActivity; the mine screen opens it with
                // no extras.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                Utils.goToOtherClass(getActivity(), ContactActivity.class, bundle);
                break;
            // The scenic card and its no-data placeholder open the same report screen, so the user
            // can report whether or not a count exists; the parking pair works the same way.
            case R.id.rl_scenic:
                Utils.goToOtherClass(getActivity(), ScenicReportActivity.class);
                break;
            case R.id.rl_park:
                Utils.goToOtherClass(getActivity(), ParkReportActivity.class);
                break;
            case R.id.ll_not_scenic:
                Utils.goToOtherClass(getActivity(), ScenicReportActivity.class);
                break;
            case R.id.ll_not_park:
                Utils.goToOtherClass(getActivity(), ParkReportActivity.class);
                break;
            case R.id.ll_index_monitor:
                Utils.goToOtherClass(getActivity(), MonitorDetailsActivity.class);
                break;
            case R.id.ll_index_monitor_guide:
                Utils.goToOtherClass(getActivity(), MonitorGuideActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onActivityCreated refreshes the dashboard after the user
        // comes back from a report or contact screen.
        initData();
    }

    public void initData() {
        // Read afresh each time because a rejected reply below clears this preference.
        key = SpFile.getString("key");
        if (Common.isNotNull(key)) {
            // 数据加载中
            ShowDialog.showDialog(getActivity(), "数据加载中");
            // The dialog shown above is closed from the callback, in onSuccess, onError and
            // onFinished.
            RequestData.indexNum(key, new Callback.CacheCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.e(result);
                    ShowDialog.hideDialog();
                    //解析
                    try {
                        if (Common.isNotNull(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            // Both checks must pass: message must be exactly "success" and code
                            // must be 0. Anything else, such as code 0 with a different message,
                            // is handled as a rejected session.
                            if (jsonObject.getString("message").equals("success") && jsonObject.getInt("code") == 0) {
                                JSONObject finalObj = jsonObject.getJSONObject("data");
                                // Each getString or getInt below throws JSONException when its key
                                // is missing. Cards filled before that key keep the new values,
                                // and later cards keep what they showed before.
                                if (Common.isNotNull(finalObj)) {
                                    indexName.setText(finalObj.getString("name"));

                                    //有应急联系人
                                    if (Common.isNotNull(finalObj.getString("contact")) && Common.isNotNull(finalObj.getString("phone"))) {
                                        indexAddContact.setVisibility(View.GONE);
                                        indexContact.setVisibility(View.VISIBLE);
                                        indexContact.setText("应急联系人  " + finalObj.getString("contact") + "/" + finalObj.getString("phone"));

                                    } else {
                                        indexAddContact.setVisibility(View.VISIBLE);
                                        indexContact.setVisibility(View.GONE);
                                    }

                                    //有景区数据
                                    if (Common.isNotNull(finalObj.getString("peopleNum")) && Common.isNotNull(finalObj.getString("peopleTime"))) {
                                        rlScenic.setVisibility(View.VISIBLE);
                                        llNotScenic.setVisibility(View.GONE);
                                        // Only the text before the first space is shown, so "day
                                        // time" yields "day"; a value with no space leaves the
                                        // previous text in place.
                                        String[] str = finalObj.getString("peopleTime").split(" ");
                                        if (str.length > 1) {
                                            indexPeopleTime.setText(str[0]);
                                        }

                                        indexPeopleNum.setText(finalObj.getString("peopleNum"));
                                    } else {
                                        llNotScenic.setVisibility(View.VISIBLE);
                                        rlScenic.setVisibility(View.GONE);
                                    }

                                    //有停车场数据
                                    if (Common.isNotNull(finalObj.getString("parkingNum")) && Common.isNotNull(finalObj.getString("parKingTime"))) {
                                        rlPark.setVisibility(View.VISIBLE);
                                        llNotPark.setVisibility(View.GONE);
                                        // Same split as the scenic time: the part before the first
                                        // space is shown, and a value without a space leaves the
                                        // field unchanged.
                                        String[] str = finalObj.getString("parKingTime").split(" ");
                                        if (str.length > 1) {
                                            indexParkTime.setText(str[0]);
                                        }
                                        indexParkNum.setText(finalObj.getString("parkingNum"));
                                    } else {
                                        llNotPark.setVisibility(View.VISIBLE);
                                        rlPark.setVisibility(View.GONE);
                                    }

                                    //有监控信息
                                    if (finalObj.getInt("monitoringNum") > 0) {
                                        llMonitor.setVisibility(View.VISIBLE);
                                        llMonitorGuide.setVisibility(View.GONE);
                                        //设置异常正常
                                        indexMonitorTotal.setText("" + finalObj.getInt("monitoringNum"));
                                        indexMonitorAbnormal.setText("" + finalObj.getInt("monitoringErrorNum"));
                                        indexMonitorNormal.setText("" + finalObj.getInt("monitoringNormal"));

                                    } else {
                                        llMonitorGuide.setVisibility(View.VISIBLE);
                                        llMonitor.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // Because key is cleared here, a later initData call, for example
                                // on the next resume, takes the no-key branch instead of sending
                                // the request again.
                                SpFile.putString("account", "");
                                SpFile.putString("pwd", "");
                                SpFile.putString("userkey", "");
                                SpFile.putString("key", "");
                                SpFile.putInt("uid", 0);
                                // finish() only schedules the close, so getActivity() below still
                                // returns this activity for the Intent. Once the user has left and
                                // the fragment is detached, there is no activity to close.
                                if (isAdded()) {
                                    getActivity().finish();
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }
                                // Shows the server's own message text; this runs whether or not
                                // the fragment was still attached.
                                Common.showToast(jsonObject.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged: no toast is shown to the user.
                        e.printStackTrace();
                        Log.e(e.toString());

                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e(ex.toString());
                    ShowDialog.hideDialog();
                    // The dialog is hidden and a network error toast is shown; the cards keep
                    // their last values.
                    Common.showToast("网络连接错误");
                }

                @Override
                public boolean onCache(String result) {
                    // Returning false tells xUtils not to use a cached reply, so the network
                    // result reaches onSuccess.
                    return false;
                }

                @Override
                public void onFinished() {
                    // Closes the dialog when the request ends, including on cancellation, where
                    // onCancelled does nothing.
                    ShowDialog.hideDialog();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }
            });
        } else {
            // Without a stored key no request is sent. The user is asked to retry and
            // ActivityCollector.finishAll is called, instead of opening the login screen as the
            // rejected-reply branch does.
            Common.showToast("数据获取失败，请稍后重试！");
            ActivityCollector.finishAll();
        }
    }
}
