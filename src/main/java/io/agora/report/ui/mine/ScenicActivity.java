/*
 * Lets the user view and set a scenic area's maximum visitor capacity, either as an edit or as a
 * first report depending on the launching intent's "type" extra. Every return to the foreground
 * reloads the current value through getData, and save validates the typed number, submits it, then
 * pushes it to a second endpoint and reloads. All exit paths hand myIntent back with RESULT_OK,
 * and its "isNeedChange" extra tells the caller whether a save response arrived.
 */
package io.agora.report.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.agora.openvcall.R;
import io.agora.openvcall.ui.BaseActivity;
import io.agora.report.common.Common;
import io.agora.report.common.Constant;
import io.agora.report.common.Log;
import io.agora.report.common.ShowDialog;
import io.agora.report.common.SpFile;
import io.agora.report.common.WindowUtils;
import io.agora.report.http.RequestData;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_scenic)
public class ScenicActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {

    @ViewInject(R.id.tv_mine_scenic)
    private TextView tvMineScenic;
    @ViewInject(R.id.et_mine_scenic)
    private EditText etMineScenic;
    @ViewInject(R.id.btn_mine_scenic)
    private Button btnMineScenic;

    /**
     * Result intent shared by every exit path; onCreate seeds "isNeedChange" as false and save
     * sets it to true once the server answers with JSON.
     */
    private Intent myIntent = new Intent();
    private int type = 1;//1-修改，其他-填报
    private String title = "最大承载量修改";

    private String key = "";

    /**
     * Sends the already-saved number to a second endpoint, keyed by the stored "scenicode" rather
     * than the session key. The outcome is only logged, so a failure here does not affect what the
     * user sees.
     */
    private void saveOtherData(String num) {
        try {
            RequestData.saveMaxnum(SpFile.getString("scenicode"), num, "", new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtil.e("-----最大承载量推送成功-->" + result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.e("-----最大承载量推送失败-->");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN half of a back press is handled, so the result is set and the
        // activity finishes once; returning true keeps super from also processing it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                setResult(RESULT_OK,myIntent);
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void getData() {
        ShowDialog.showDialog(ScenicActivity.this,"数据加载中~");
        // The dialog opened above is closed in onFinished, which runs after either success or
        // error.
        RequestData.getMaxData(Constant.SCENIC_MAX_URL, key, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The label is updated only when the response has both code 0 and message
                    // "success"; otherwise the previous text stays.
                    if (jsonObject.getInt("code") == 0 && jsonObject.getString("message").equals("success")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // An empty peopleNum or the value "-1" shows the not-reported text. For
                        // example, "500" displays as "500人".
                        tvMineScenic.setText("当前景区最大承载量:  " + ((Common.isNotNull(object.getString("peopleNum")) && !object.getString("peopleNum").equals("-1")) ? object.getString("peopleNum") + "人" : "未填报"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                ShowDialog.hideDialog();
            }
        });
    }

    @Override
    protected void initUIandEvent() {
        btnMineScenic.setOnClickListener(this);
        // Without the session key read in onCreate, no request can be made, so the screen reports
        // failure and closes with the unchanged result intent.
        if(!Common.isNotNull(key)){
            Common.showToast("数据获取失败，请稍后重试");
            setResult(RESULT_OK,myIntent);
            finish();
        }
    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    public void onClick(View v) {
        WindowUtils.hideInputWindow(ScenicActivity.this);
        save();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myIntent.putExtra("isNeedChange",false);
        // A missing extra defaults to 1, which selects the edit wording; any other value selects
        // the first-report wording.
        type = getIntent().getIntExtra("type",1);
        title = type == 1 ? "最大承载量修改" : "最大承载量填报";
        setTitle(title,true,false);
        key = SpFile.getString("key");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK,myIntent);
                finish();
            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            WindowUtils.hideInputWindow(ScenicActivity.this);
        }
        // Returning false leaves the key event to normal handling after the keyboard is hidden.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the shown capacity refreshes after
        // returning from another screen.
        getData();
    }

    public void save() {
        String peopleNum = etMineScenic.getText().toString().trim();
        // Empty input, non-numeric text and values at or below zero all get the same prompt. For
        // example, "12" passes, while "0", "abc" and "99999999999" are rejected; the last
        // overflows int and makes parseInt throw.
        if (!Common.isNotNull(peopleNum)) {
            Common.showToast("请输入大于0的正整数！");
            return;
        }
        int num;
        try {
            num = Integer.parseInt(peopleNum);
        } catch (NumberFormatException e) {
            Common.showToast("请输入大于0的正整数！");
            return;
        }
        if (num <= 0) {
            Common.showToast("请输入大于0的正整数！");
            return;
        }
        ShowDialog.showDialog(ScenicActivity.this,"数据保存中~");
        // The parsed int is sent back as text, so input such as "007" is submitted as "7".
        // saveOtherData below still receives the raw trimmed string.
        RequestData.saveScenicMax(num + "", key, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e(result);
                ShowDialog.hideDialog();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0 && jsonObject.getString("message").equals("success")) {
                        // 推送最大承载量
                        saveOtherData(peopleNum);
                        if (type == 1) {
                            myIntent.putExtra("isNeedChange",true);
                            Common.showToast("景区最大承载量修改成功！");
                        } else {
                            myIntent.putExtra("isNeedChange",true);
                            Common.showToast("景区最大承载量填报成功！");
                        }
                        // Clearing the field and calling getData makes the label show the value
                        // the server now holds.
                        etMineScenic.setText("");
                        getData();
                    } else {
                        if (type == 1) {
                            myIntent.putExtra("isNeedChange",true);
                            Common.showToast("景区最大承载量修改失败！");
                        } else {
                            myIntent.putExtra("isNeedChange",true);
                            Common.showToast("景区最大承载量填报失败！");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Common.showToast("网络连接错误！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                ShowDialog.hideDialog();
            }
        });
    }

}
