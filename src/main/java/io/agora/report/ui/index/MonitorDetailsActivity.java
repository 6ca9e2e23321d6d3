/*
 * Shows monitoring counts and a list of monitored items, fetched for the key stored in SpFile.
 * initUIandEvent binds three filter panels and an adapter over the shared monitors list. onResume
 * and every filter tap call getData, which sends the current type along with the key. A successful
 * reply fills the counters and the name, refills the list and notifies the adapter. A missing key,
 * a non-success reply, malformed JSON or a network error shows a toast and closes the screen.
 */
package io.agora.report.ui.index;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.agora.openvcall.R;
import io.agora.openvcall.ui.BaseActivity;
import io.agora.report.adapter.MonitorListAdapter;
import io.agora.report.common.Common;
import io.agora.report.common.Log;
import io.agora.report.common.ShowDialog;
import io.agora.report.common.SpFile;
import io.agora.report.entity.Monitor;
import io.agora.report.http.RequestData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_monitor_details)
public class MonitorDetailsActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.ll_monitor_all)
    private LinearLayout allMonitor;
    @ViewInject(R.id.ll_monitor_abnormal)
    private LinearLayout abnormalMonitor;
    @ViewInject(R.id.ll_monitor_normal)
    private LinearLayout normalMonitor;
    @ViewInject(R.id.tv_monitor_total)
    private TextView tvTotal;
    @ViewInject(R.id.tv_monitor_abnormal)
    private TextView tvAbnormal;
    @ViewInject(R.id.tv_monitor_normal)
    private TextView tvNormal;
    @ViewInject(R.id.tv_monitor_name)
    private TextView tvName;
    @ViewInject(R.id.list_monitor)
    private ListView listMonitor;

    /**
     * Filter sent with each request, "ALL", "NO" or "YES", as set by onClick.
     */
    private String type = "ALL";
    /**
     * Shared with the adapter, so getData changes this object in place; assigning a new list would
     * leave the adapter showing the old one.
     */
    private List<Monitor> monitors = new ArrayList<>();
    private MonitorListAdapter adapter;

    @Override
    protected void initUIandEvent() {
        allMonitor.setOnClickListener(this);
        abnormalMonitor.setOnClickListener(this);
        normalMonitor.setOnClickListener(this);
        // The adapter holds this same list object, which getData later clears and refills.
        adapter = new MonitorListAdapter(this, monitors);
        listMonitor.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("监控详情", true, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again on every resume, so returning to the screen shows fresh data with the last
        // chosen filter.
        getData();
    }

    @Override
    protected void deInitUIandEvent() {

    }

    public void getData() {
        // Without a stored key there is nothing to request, so the screen closes before any dialog
        // is shown.
        if (!Common.isNotNull(SpFile.getString("key"))) {
            Common.showToast("数据获取失败！");
            finish();
            return;
        }
        ShowDialog.showDialog(this, "数据加载中~");
        RequestData.getMonitor(SpFile.getString("key"), type, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false means no cached reply is trusted, so the request goes on to the
                // network.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e(result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Requires both the message "success" and code 0; a missing field throws
                    // JSONException and ends in the catch below.
                    if (json.getString("message").equals("success") && json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        // Counts are joined to "" before setText, since a bare int would be taken
                        // as a string resource id.
                        tvTotal.setText("" + data.getInt("monitoringNum"));
                        tvAbnormal.setText("" + data.getInt("monitoringErrorNum"));
                        tvNormal.setText("" + data.getInt("monitoringNormal"));
                        tvName.setText(data.getString("name"));
                        JSONArray arr = data.getJSONArray("list");
                        // Cleared as the reply is read, so a new result never appends to the old
                        // list and the list is never left changed without a notification.
                        monitors.clear();
                        // An empty array leaves monitors empty, and the adapter is still notified
                        // so old rows disappear.
                        if (arr.length() > 0) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject o = arr.getJSONObject(i);
                                Monitor m = new Monitor();
                                m.setName(o.getString("name"));
                                // Only an isError value of 1 marks an item as in error; any other
                                // number counts as normal.
                                m.setError(o.getInt("isError") == 1);
                                monitors.add(m);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Common.showToast("获取数据失败，请稍后重试！");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Common.showToast("获取数据异常，请稍后重试！");
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Common.showToast("网络连接错误，请稍后重试！");
                Log.e(ex.toString());
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, including the paths that finish the activity,
                // so the loading dialog shown in getData is hidden each time.
                ShowDialog.hideDialog();
            }
        });
    }

    /**
     * Highlights the tapped panel, resets the other two to the main background, sets the matching
     * filter and reloads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_monitor_all:
                allMonitor.setBackgroundResource(R.drawable.shape_bg_orange);
                abnormalMonitor.setBackgroundResource(R.drawable.shape_bg_main);
                normalMonitor.setBackgroundResource(R.drawable.shape_bg_main);
                type = "ALL";
                break;
            case R.id.ll_monitor_abnormal:
                abnormalMonitor.setBackgroundResource(R.drawable.shape_bg_orange);
                allMonitor.setBackgroundResource(R.drawable.shape_bg_main);
                normalMonitor.setBackgroundResource(R.drawable.shape_bg_main);
                // The abnormal panel sends "NO", and the normal panel below sends "YES".
                type = "NO";
                break;
            case R.id.ll_monitor_normal:
                normalMonitor.setBackgroundResource(R.drawable.shape_bg_orange);
                abnormalMonitor.setBackgroundResource(R.drawable.shape_bg_main);
                allMonitor.setBackgroundResource(R.drawable.shape_bg_main);
                type = "YES";
                break;
        }
        getData();
    }
}
