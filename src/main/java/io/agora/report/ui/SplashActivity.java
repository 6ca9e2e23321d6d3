/*
 * Decides at launch where the user goes. If SpFile holds an account, password, userkey, key and
 * uid from an earlier login, it repeats the login request behind a progress dialog. State "0"
 * opens TabMainActivity, and any other result opens LoginActivity with a toast. Without those
 * values it goes straight to LoginActivity. A network error closes the splash without opening
 * another screen.
 */
package io.agora.report.ui;

import android.os.Bundle;
import android.os.Handler;

import io.agora.openvcall.R;
import io.agora.openvcall.ui.BaseActivity;
import io.agora.report.common.Common;
import io.agora.report.common.Log;
import io.agora.report.common.ShowDialog;
import io.agora.report.common.SpFile;
import io.agora.report.common.Utils;
import io.agora.report.http.RequestData;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class SplashActivity extends BaseActivity {
    private Handler handler = new Handler();

    private String account = "";
    private String pwd = "";
    private String userkey = "";
    private String key = "";
    private int uid = 0;
    private boolean isLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initUIandEvent() {
        // These keys are written by LoginActivity after a successful login. All five must be
        // present before an automatic login is tried.
        account = SpFile.getString("account");
        pwd = SpFile.getString("pwd");
        userkey = SpFile.getString("userkey");
        key = SpFile.getString("key");
        uid = SpFile.getInt("uid");

        if (Common.isNotNull(account) && Common.isNotNull(pwd) && Common.isNotNull(userkey) && Common.isNotNull(key) && Common.isNotNull(uid)) {
            ShowDialog.showDialog(this, "登录中~");
            RequestData.login(account, pwd, new Callback.CacheCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    ShowDialog.hideDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Success here opens the main tabs without rewriting the stored userkey,
                        // key or uid, so the values saved at the last manual login stay in use.
                        if (jsonObject.getString("state").equals("0")) {
                            isLogin = false;
                            Utils.goToOtherClass(SplashActivity.this, TabMainActivity.class);
                            finish();
                        } else if (jsonObject.getString("state").equals("1")) {
                            // Rejected saved credentials lead to the login form, where the stored
                            // account prefills the account field.
                            isLogin = true;
                            Common.showToast("账号或密码错误！");
                            Utils.goToOtherClass(SplashActivity.this, LoginActivity.class);
                            finish();
                        } else {
                            isLogin = true;
                            Common.showToast("系统异常！");
                            Utils.goToOtherClass(SplashActivity.this, LoginActivity.class);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A response that is not valid JSON or lacks "state" is handled like a
                        // rejection: a toast, then the login form.
                        isLogin = true;
                        Common.showToast("登录失败");
                        Utils.goToOtherClass(SplashActivity.this, LoginActivity.class);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // No other screen is opened here, so finishing closes the splash with neither
                    // the login nor the main screen following it.
                    Log.e(ex.toString());
                    Common.showToast("网络连接错误");
                    ShowDialog.hideDialog();
                    finish();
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
        } else {
            // A missing value means there is no usable saved login, so the login form is shown
            // directly without a request.
            isLogin = true;
            Utils.goToOtherClass(this, LoginActivity.class);
            finish();
        }
    }

    @Override
    protected void deInitUIandEvent() {
    }
}
