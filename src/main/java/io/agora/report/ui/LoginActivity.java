/*
 * Shows the login form, checks that the account and password are non-empty, and sends them through
 * RequestData.login. On state "0" it stores the account, the password, and the first returned
 * row's userkey, adminKey and uid under SpFile keys. It then asks for the scenic code, opens
 * TabMainActivity and finishes. Those stored keys are the ones SplashActivity reads to log in
 * again at launch. Two text watchers and onClick keep each clear icon in step with whether its
 * field holds text. An account saved earlier prefills the account field when the UI is set up.
 */
package io.agora.report.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import io.agora.openvcall.R;
import io.agora.openvcall.ui.BaseActivity;
import io.agora.report.common.Common;
import io.agora.report.common.Log;
import io.agora.report.common.ShowDialog;
import io.agora.report.common.SpFile;
import io.agora.report.common.Utils;
import io.agora.report.http.RequestData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class  LoginActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_login_account_del)
    private ImageView ivAccountDel;
    @ViewInject(R.id.iv_login_pwd_del)
    private ImageView ivPwdDel;
    @ViewInject(R.id.btn_login)
    private Button btnLogin;
    @ViewInject(R.id.et_login_account)
    private EditText etAccount;
    @ViewInject(R.id.et_login_pwd)
    private EditText etPwd;

    /**
     * These hold the trimmed values read on each login tap. The login callback reads them later,
     * so they keep what was submitted even if the fields are edited while the request runs.
     */
    private String account = "";
    private String pwd = "";

    //获取景区编码
    private void getCode(String userkey){
        // Asks for the code tied to userkey. Only when message equals "success" does it store
        // data.newCode and data.fullName under "scenicode" and "sceniName". Errors, cancellation
        // and parse failures leave those keys holding whatever they held before.
        RequestData.getCode(userkey, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if (jsonObject.getString("message").equals("success")){
                        JSONObject data=jsonObject.getJSONObject("data");
                        SpFile.putString("scenicode",data.getString("newCode"));
                        SpFile.putString("sceniName",data.getString("fullName"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String result) {
                // Returning false means a cached response is not used in place of the network
                // result.
                return false;
            }
        });

    }

    @Override
    protected void initUIandEvent() {
        //初始化
        if (Common.isNotNull(SpFile.getString("account"))) {
            etAccount.setText(SpFile.getString("account"));
            ivAccountDel.setVisibility(View.VISIBLE);
        }

        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText("") done in onClick. A length of 0
                // hides the icon and 1 or more shows it.
                if (etAccount.getText().toString().length() > 0) {
                    ivAccountDel.setVisibility(View.VISIBLE);
                } else {
                    ivAccountDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        etPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etPwd.getText().toString().length() > 0) {
                    ivPwdDel.setVisibility(View.VISIBLE);
                } else {
                    ivPwdDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        ivAccountDel.setOnClickListener(this);
        ivPwdDel.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    @Override
    protected void deInitUIandEvent() {
    }

    //屏蔽按键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key is caught, and it closes this screen. Every other key
        // event, including the back key's press, goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_account_del:
                etAccount.setText("");
                ivAccountDel.setVisibility(View.INVISIBLE);
                break;
            case R.id.iv_login_pwd_del:
                etPwd.setText("");
                ivPwdDel.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_login:
                // Trimming means an entry of only spaces reaches the emptiness check as an empty
                // string. For example, "  " becomes "".
                account = etAccount.getText().toString().trim();
                pwd = etPwd.getText().toString().trim();
                if (!Common.isNotNull(account)) {
                    Common.showToast("账号不能为空！");
                } else if (!Common.isNotNull(pwd)) {
                    Common.showToast("密码不能为空！");
                } else {
                    // The progress dialog is hidden in onFinished, which runs after either success
                    // or error, so no branch below has to hide it.
                    ShowDialog.showDialog(this, "登录中~");
                    RequestData.login(account, pwd, new Callback.CacheCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // State "0" means success, "1" means wrong credentials, and any
                                // other value shows a system-error toast. On success with an empty
                                // rows array nothing is stored and the screen stays open.
                                if (jsonObject.getString("state").equals("0")) {
                                    JSONObject datas = jsonObject.getJSONObject("datas");
                                    JSONArray jsonArray = datas.getJSONArray("rows");
                                    if (Common.isNotNull(jsonArray)) {
                                        if (jsonArray.length() > 0) {
                                            // Only the first row is used. The credentials are
                                            // stored before the screen switch so SplashActivity
                                            // can repeat this login on the next launch. getCode's
                                            // answer arrives asynchronously and may land after
                                            // this activity has finished.
                                            JSONObject row = jsonArray.getJSONObject(0);
                                            SpFile.putString("account", account);
                                            SpFile.putString("pwd", pwd);
                                            SpFile.putString("userkey", row.getString("userkey"));
                                            SpFile.putString("key", row.getString("adminKey"));
                                            SpFile.putInt("uid", row.getInt("uid"));
                                            getCode(row.getString("userkey"));
                                            Utils.goToOtherClass(LoginActivity.this, TabMainActivity.class);
                                            // Finishing removes the login screen, so going back
                                            // from the main tabs does not return to it.
                                            finish();
                                        }
                                    }
                                } else if (jsonObject.getString("state").equals("1")) {
                                    Common.showToast("账号或密码错误！");
                                } else {
                                    Common.showToast("系统异常！");
                                }
                            } catch (Exception e) {
                                // Malformed JSON or a missing field such as "state", "datas",
                                // "userkey", "adminKey" or "uid" ends up here and shows a generic
                                // login-failed toast.
                                e.printStackTrace();
                                Common.showToast("登录失败");
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Log.e(ex.toString());
                            Common.showToast("网络连接错误");
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                            ShowDialog.hideDialog();
                        }

                        @Override
                        public boolean onCache(String result) {
                            return false;
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
