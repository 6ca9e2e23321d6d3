/*
 * Changes the signed-in user's password and then sends the user back to login. The stored account
 * and userkey are read first, and if either is missing the screen closes. Three fields take the
 * old password, the new one and a repeat; focus changes only restyle their underlines. The button
 * runs every local check before a single editPwd request. An accepted change blanks the stored
 * credentials and moves to LoginActivity, while a rejected one shows the server's message and the
 * error label and empties all three fields.
 */
package io.agora.report.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.agora.openvcall.R;
import io.agora.openvcall.ui.BaseActivity;
import io.agora.report.common.ActivityCollector;
import io.agora.report.common.Common;
import io.agora.report.common.Log;
import io.agora.report.common.ShowDialog;
import io.agora.report.common.SpFile;
import io.agora.report.common.Utils;
import io.agora.report.http.RequestData;
import io.agora.report.ui.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pwd)
public class PwdActivity  extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener{
    @ViewInject(R.id.et_mine_old_pwd)
    private EditText etOldPwd;
    @ViewInject(R.id.et_mine_new_pwd)
    private EditText etNewPwd;
    @ViewInject(R.id.et_mine_renew_pwd)
    private EditText etReNewPwd;
    @ViewInject(R.id.btn_mine_pwd)
    private Button btnPwd;
    @ViewInject(R.id.tv_mine_pwd_error)
    private TextView tvPwdError;
    /**修改密码之前**/
    @ViewInject(R.id.ll_edit_pwd)
    private LinearLayout llEditPwd;
    @ViewInject(R.id.iv_old_line)
    private ImageView ivOldLine;
    @ViewInject(R.id.iv_new_line)
    private ImageView ivNewLine;
    @ViewInject(R.id.iv_renew_line)
    private ImageView ivReNewLine;
    /**修改密码之后**/
    @ViewInject(R.id.ll_edit_pwd_success)
    private LinearLayout llEditPwdSuccess;

    /**
     * Read once in onCreate and sent with the change request; never refreshed afterwards.
     */
    private String username = "";
    /**
     * Read with username and sent as the userkey argument of editPwd.
     */
    private String userKey = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        username = SpFile.getString("account");
        userKey = SpFile.getString("userkey");
        // Either value being empty is enough to leave, because the request needs both.
        if (!Common.isNotNull(username) || !Common.isNotNull(userKey)) {
            Common.showToast("数据获取失败，请稍后重试！");
            finish();
        }
    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    protected void initUIandEvent() {
        setTitle("修改密码",true,false);
        etOldPwd.setOnFocusChangeListener(this);
        etNewPwd.setOnFocusChangeListener(this);
        etReNewPwd.setOnFocusChangeListener(this);
        btnPwd.setOnClickListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Each field's underline switches to the main colour while the field has focus and back to
        // gray once it loses it.
        switch (view.getId()){
            case R.id.et_mine_old_pwd:
                // Any focus change on the old-password field, gaining or losing, hides the error
                // label that a rejected change shows.
                tvPwdError.setVisibility(View.GONE);
                if (hasFocus) {//获得焦点
                    ivOldLine.setImageResource(R.drawable.shape_line_main);
                } else {
                    ivOldLine.setImageResource(R.drawable.shape_line_gray);
                }
                break;
            case R.id.et_mine_new_pwd:
                if (hasFocus) {//获得焦点
                    ivNewLine.setImageResource(R.drawable.shape_line_main);
                } else {
                    ivNewLine.setImageResource(R.drawable.shape_line_gray);
                }
                break;
            case R.id.et_mine_renew_pwd:
                if (hasFocus) {//获得焦点
                    ivReNewLine.setImageResource(R.drawable.shape_line_main);
                } else {
                    ivReNewLine.setImageResource(R.drawable.shape_line_gray);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        final String oldPwd = etOldPwd.getText().toString().trim();
        final String newPwd = etNewPwd.getText().toString().trim();
        String reNewPwd = etReNewPwd.getText().toString().trim();
        // The checks run in a fixed order: all three fields non-empty, then each length from old
        // to repeat, then the two new entries equal. The first failure shows a toast and stops.
        if (!Common.isNotNull(oldPwd)) {
            Common.showToast("请输入当前密码!");
            return;
        }
        if (!Common.isNotNull(newPwd)) {
            Common.showToast("请输入新密码！");
            return;
        }

        if (!Common.isNotNull(reNewPwd)) {
            Common.showToast("请确认新密码！");
            return;
        }

        // Lengths are counted after trimming, so "  abc12  " has five characters and fails, while
        // "abc123" has six and passes. Only the offending field is cleared.
        if (oldPwd.length() < 6 || oldPwd.length() > 18) {
            Common.showToast("请输入6-18位字符！");
            etOldPwd.setText("");
            return;
        }

        if (newPwd.length() < 6 || newPwd.length() > 18) {
            Common.showToast("请输入6-18位字符！");
            etNewPwd.setText("");
            return;
        }

        if (reNewPwd.length() < 6 || reNewPwd.length() > 18) {
            Common.showToast("请输入6-18位字符！");
            etReNewPwd.setText("");
            return;
        }

        // A mismatch clears both new fields and keeps the old password.
        if (!newPwd.equals(reNewPwd)) {
            Common.showToast("两次密码不一致！");
            etReNewPwd.setText("");
            etNewPwd.setText("");
            return;
        }

        // The dialog is hidden only in onFinished, which follows onSuccess or onError.
        ShowDialog.showDialog(PwdActivity.this, "密码修改中~");
        RequestData.editPwd(username, oldPwd, userKey, newPwd, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // Both code 0 and message "success" must match for the change to count.
                    if (obj.getInt("code") == 0 && obj.getString("message").equals("success")) {
                        Common.showToast("密码修改成功！");
                        // The stored pwd, userkey and key are overwritten with empty strings and
                        // uid with 0 before the screen switches.
                        SpFile.putString("pwd","");
                        SpFile.putString("userkey","");
                        SpFile.putString("key","");
                        SpFile.putInt("uid",0);
                        // LoginActivity is started before this screen finishes and before
                        // ActivityCollector.finishAllActivities is called.
                        Utils.goToOtherClass(PwdActivity.this, LoginActivity.class);
                        finish();
                        ActivityCollector.finishAllActivities();
                    } else {
                        // The server's own message is shown, and all three fields are emptied so
                        // the user enters everything again.
                        Common.showToast(obj.getString("message"));
                        tvPwdError.setVisibility(View.VISIBLE);
                        etOldPwd.setText("");
                        etNewPwd.setText("");
                        etReNewPwd.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure is only logged. The user sees no toast, and the fields keep
                // their text.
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
}
