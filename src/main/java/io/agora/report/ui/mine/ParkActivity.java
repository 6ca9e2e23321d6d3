/*
 * Shows the current parking-space count and lets the user report a new one. Each resume fetches
 * the count with the stored "key" and writes it into the label. save checks that the entry is a
 * positive int and sends it; on an accepted reply it pushes the raw text again by "scenicode" and
 * reloads the label. myIntent holds an "isNeedChange" flag that starts false and is set by save
 * replies. The back icon, the back key and the missing-key exit all return it with RESULT_OK, so
 * the caller can tell whether to refresh.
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

@ContentView(R.layout.activity_park)
public class ParkActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener{
    @ViewInject(R.id.tv_mine_park)
    private TextView tvMinePark;
    @ViewInject(R.id.et_mine_park)
    private EditText etMinePark;
    @ViewInject(R.id.btn_mine_park)
    private Button btnMinePark;

    /**
     * 1 picks the edit title and toasts, and any other value picks the report ones. Unlike the
     * contact screen, it does not decide whether a load happens.
     */
    private int type = 1;
    private String title = "停车位修改";//1：修改停车位;2：添加停车位
    private String key = "";

    private Intent myIntent = new Intent();  //返回时携带是否需要刷新的标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag starts false, so leaving before any save reply tells the caller no refresh is
        // needed.
        myIntent.putExtra("isNeedChange", false);
        type = getIntent().getIntExtra("type", 1);
        title = type == 1 ? "停车位修改" : "停车位填报";
        setTitle(title, true, false);
        key = SpFile.getString("key");


        // The back icon sets the result before finishing, the same as the hardware back key in
        // dispatchKeyEvent.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, myIntent);
                finish();
            }
        });
    }

    /**
     * Second push of the count, keyed by "scenicode" with an empty second argument. Its outcome is
     * only logged and never touches the result flag.
     */
    private void saveOtherData(String parkNum) {
        try {
            RequestData.saveMaxnum(SpFile.getString("scenicode"),"",parkNum,new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtil.e("-----停车位推送成功-->" + result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.e("-----停车位推送失败-->");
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
    protected void deInitUIandEvent() {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is caught on its down event, before normal handling, so the result is set
        // first. Returning true consumes the event so the default back action does not also run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(RESULT_OK, myIntent);
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void getData(){
        ShowDialog.showDialog(this, "数据加载中~");
        // Same loader as the contact screen, pointed at the parking URL.
        RequestData.getMaxData(Constant.PARK_MAX_URL, key, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                ShowDialog.hideDialog();
                Log.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A reply other than code 0 with "success" leaves the label unchanged and
                    // shows no toast, and onError only logs, so a failed load is silent.
                    if (jsonObject.getInt("code") == 0 && jsonObject.getString("message").equals("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // A parkingNum of "12" shows "当前停车位数量:  12个". An empty value or "-1" shows
                        // "未填报" instead of a number.
                        tvMinePark.setText("当前停车位数量:  "
                                + ((Common.isNotNull(data.getString("parkingNum")) && !data.getString("parkingNum").equals("-1")) ? data.getString("parkingNum") + "个" : "未填报"));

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
        btnMinePark.setOnClickListener(this);
        // ENTER only closes the keyboard; saving still needs the button.
        etMinePark.setOnKeyListener(this);

        // With no key, the screen returns the flag as it stands and closes.
        if (!Common.isNotNull(key)) {
            Common.showToast("数据获取失败，请稍后重试");
            setResult(RESULT_OK, myIntent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        WindowUtils.hideInputWindow(ParkActivity.this);
        save();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume in both modes, so the label is refreshed each time the screen comes
        // back into view.
        getData();
    }


    public void save(){
        // Declared final so the success callback can hand the unparsed text to saveOtherData.
        final String newNum = etMinePark.getText().toString().trim();
        if (!Common.isNotNull(newNum)) {
            Common.showToast("请输入大于0的正整数！");
            return;
        }
        // Text that is not a decimal int, such as "1.5" or "3000000000", gets the same toast.
        int park;
        try {
            park = Integer.parseInt(newNum);
        } catch (NumberFormatException e) {
            Common.showToast("请输入大于0的正整数！");
            return;
        }
        // parseInt accepts a sign, so "-3" and "0" get past parsing and are rejected here.
        if (park <= 0) {
            Common.showToast("请输入大于0的正整数！");
            return;
        }

        ShowDialog.showDialog(this, "数据保存中~");
        // The parsed value is sent, not the text: "007" or "+7" goes out as "7", while
        // saveOtherData below still gets the raw "007" or "+7".
        RequestData.saveParkMax("" + park, key, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // The dialog is hidden here and again in onFinished.
                ShowDialog.hideDialog();
                Log.e(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("code") == 0 && obj.getString("message").equals("success")) {
                        // Pushed only once the server has accepted the count.
                        saveOtherData(newNum);
                        if (type == 1) {
                            // Either mode marks the caller for a refresh once the server accepts
                            // the count.
                            myIntent.putExtra("isNeedChange", true);
                            Common.showToast("停车位数量修改成功！");
                        } else {
                            myIntent.putExtra("isNeedChange", true);
                            Common.showToast("停车位数量填报成功！");
                        }
                        // Unlike the contact screen, a successful save keeps the screen open. The
                        // field is cleared and getData reloads the label to show the stored count.
                        etMinePark.setText("");
                        getData();
                    } else {
                        if (type == 1) {
                            // The rejected branch also sets isNeedChange to true, so any reply
                            // that parses marks the caller for a refresh.
                            myIntent.putExtra("isNeedChange", true);
                            Common.showToast("停车位数量修改失败！");
                        } else {
                            myIntent.putExtra("isNeedChange", true);
                            Common.showToast("停车位数量填报失败！");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure leaves the flag as it was.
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

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            WindowUtils.hideInputWindow(ParkActivity.this);
        }
        // Unconsumed, so the field still handles the key normally.
        return false;
    }
}
