/*
 * Lets the user edit or add one emergency contact, made of a name and a mobile number. The
 * launching intent's "type" extra picks the mode: 1 (the default) edits and preloads the stored
 * values from the server on each resume, while any other value adds and starts blank. The button
 * leads to save, which checks the input and sends it with the stored "key". On an accepted reply
 * it pushes the same pair a second time by "scenicode" and closes the screen. strPeople and
 * strPhone are shared between the load, the save and that second push.
 */
package io.agora.report.ui.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import io.agora.openvcall.R;
import io.agora.openvcall.ui.BaseActivity;
import io.agora.report.common.Common;
import io.agora.report.common.Constant;
import io.agora.report.common.Log;
import io.agora.report.common.ShowDialog;
import io.agora.report.common.SpFile;
import io.agora.report.common.Utils;
import io.agora.report.common.WindowUtils;
import io.agora.report.http.RequestData;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_contact)
public class ContactActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener{

    @ViewInject(R.id.et_mine_phone)
    private EditText etMinePhone;
    @ViewInject(R.id.et_mine_contact)
    private EditText etMineContact;
    @ViewInject(R.id.btn_mine_contact)
    private Button btnMineContact;

    /**
     * Mode from the intent: 1 edits and any other value adds. It picks the title, whether onResume
     * preloads, and the wording of the result toasts.
     */
    private int type = 1;
    private String title = "修改联系人";//1：修改联系人;2：添加联系人
    /**
     * Read from SpFile in onCreate and sent with every load and save; an empty value makes
     * initUIandEvent close the screen.
     */
    private String key = "";

    /**
     * Last loaded or last validated contact name and phone. saveOtherData sends these, so save
     * assigns them before its request.
     */
    private String strPeople,strPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 1, so a plain launch opens in edit mode.
        type = getIntent().getIntExtra("type", 1);
        title = type == 1 ? "修改联系人" : "添加联系人";
        setTitle(title, true, false);
        key = SpFile.getString("key");
    }

    /**
     * Second push, keyed by "scenicode", of the contact that save has just sent (strPeople and
     * strPhone). Failures are only logged.
     */
    private void saveOtherData() {
        // The catch only sees exceptions thrown while the request is being issued; a request that
        // fails reaches onError, which just logs.
        try {
            RequestData.savePeople(SpFile.getString("scenicode"),strPeople,strPhone,new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    // Returning false turns down any cached reply, so onSuccess only gets the live
                    // network response.
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtil.e("-----应急人员推送成功-->" + result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.e("-----应急人员推送失败-->");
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

    public void getData(){
        // On a normal reply the dialog is hidden twice, by onSuccess and again by onFinished.
        ShowDialog.showDialog(ContactActivity.this, "数据加载中~");
        RequestData.getMaxData(Constant.CONTACT_DATA_URL, key, new Callback.CacheCallback<String>() {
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
                    // Both message "success" and code 0 are needed, and any other reply shows the
                    // server's message as a toast. A missing key throws JSONException, which is
                    // only printed, so the fields stay as they were.
                    if (jsonObject.getString("message").equals("success") && jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Values that Utils.isnotNull rejects are shown as empty text. The same
                        // values seed strPeople and strPhone.
                        etMineContact.setText(Utils.isnotNull(data.getString("contact")) ? data.getString("contact") : "");
                        etMinePhone.setText(Utils.isnotNull(data.getString("phone")) ? data.getString("phone") : "");
                        strPeople = Utils.isnotNull(data.getString("contact")) ? data.getString("contact") : "";
                        strPhone = Utils.isnotNull(data.getString("phone")) ? data.getString("phone") : "";
                    } else {
                        Common.showToast(jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a toast; the fields keep whatever they held.
                Log.e(ex.toString());
                Common.showToast("网络连接错误！");
                ShowDialog.hideDialog();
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
        btnMineContact.setOnClickListener(this);
        etMineContact.setOnKeyListener(this);
        etMinePhone.setOnKeyListener(this);

        // Without a key no request can carry it, so the screen closes right after the toast.
        if (!Common.isNotNull(key)) {
            Common.showToast("数据获取失败，请稍后重试");
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is closed before save runs, whatever the validation result turns out to be.
        WindowUtils.hideInputWindow(ContactActivity.this);
        save();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only edit mode loads. Because this runs on every resume, coming back to the screen
        // reloads the stored values and replaces anything typed but not saved.
        if (type == 1) {
            getData();
        }
    }

    public void save(){
        // Both values are trimmed, so input of only spaces counts as empty and surrounding spaces
        // never reach the server.
        String contact = etMineContact.getText().toString().trim();
        String phone = etMinePhone.getText().toString().trim();

        // The checks run in order: name present, phone present, phone format. Each failure stops
        // with its own toast and sends nothing.
        if (!Common.isNotNull(contact)) {
            Common.showToast("请输入应急联系人！");
            return;
        }

        if (!Common.isNotNull(phone)) {
            Common.showToast("请输入联系人电话号码！");
            return;
        }
        // Accepts exactly 11 digits: 1, then a digit from 3 to 9, then nine more. "13812345678"
        // passes, "12812345678" fails on its second digit, and "1381234567" is one digit short.
        if (!Pattern.compile("^1[3456789][0-9]{9}$").matcher(phone).matches()) {
            Common.showToast("请输入正确的电话号码！");
            return;
        }
        // Set before the request so that saveOtherData, called from the success callback, pushes
        // the values validated here.
        strPeople = contact;
        strPhone = phone;
        ShowDialog.showDialog(ContactActivity.this, "数据保存中~");
        RequestData.saveContact(contact, phone, key, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e(result);
                ShowDialog.hideDialog();
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("code") == 0 && obj.getString("message").equals("success")) {
                        // The second push follows only a save the server accepted.
                        saveOtherData();
                        if (type == 1) {
                            Common.showToast("应急联系人修改成功！");
                        } else {
                            Common.showToast("应急联系人填报成功！");
                        }

                        // After an accepted save the input is emptied and the screen closes,
                        // returning the user to whatever launched it.
                        etMineContact.setText("");
                        etMineContact.setText("");
                        finish();
                    } else {
                        // A rejected save keeps the typed values for a retry; the reply's own
                        // message is not shown.
                        if (type == 1) {
                            Common.showToast("应急联系人修改失败！");
                        } else {
                            Common.showToast("应急联系人填报失败！");
                        }

                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or that lacks code or message, is only
                    // printed and shows no toast.
                    e.printStackTrace();
                }
            }

            // The dialog is closed in onFinished.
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

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the ENTER press, not its release, closes the keyboard.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            WindowUtils.hideInputWindow(ContactActivity.this);
        }
        // Returning false leaves the event unconsumed, so the field still handles the key
        // normally.
        return false;
    }
}
