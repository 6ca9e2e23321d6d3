/*
 * Asks the server whether a newer app version exists and, if one does, shows a dialog whose
 * confirm button starts UpdateService to download it. checkUpdate reads the installed versionName
 * and sends it through RequestData.checkVersion. It then sorts the reply into a failure toast, an
 * up-to-date toast or the update dialog, and only the update case calls alertUserDown.
 */
package io.agora.report.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import io.agora.openvcall.R;
import io.agora.report.http.RequestData;
import io.agora.report.service.UpdateService;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class VersionCheck {
    private static String localVersion = "";//当前应用版本


    /**
     * 提示下载新版本
     */
    public static void alertUserDown(final Activity context, final Activity activity, String message, final String url) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.z_system_of_dialog_page);
        TextView title = window.findViewById(R.id.z_system_dialog_tv_dialog_title);
        TextView view_line = window.findViewById(R.id.z_genxing_dialog_line2);
        title.setText("系统更新");
        WebView description = window.findViewById(R.id.z_system_dialog_tv_dialog_description);
        description.getSettings().setJavaScriptEnabled(false);
        // The update text is rendered as HTML with JavaScript off and no base URL.
        description.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
        Button cancel = window.findViewById(R.id.z_system_dialog_btn_dialog_cancel);
        Button sure = window.findViewById(R.id.z_system_dialog_btn_dialog_sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The service gets the app name and the download URL as extras, and the dialog
                // closes right after the start request.
                Intent intent = new Intent(context, UpdateService.class);
                intent.putExtra("app_name", context.getString(R.string.app_name));
                intent.putExtra("updatepath", url);
                context.startService(intent);
                dialog.dismiss();
            }
        });
    }

    public static void checkUpdate(final Activity context, final Activity activity) {
        try {
            localVersion = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        RequestData.checkVersion(localVersion, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                // Plain replies are matched before any parsing: null, "3" and "2" count as a
                // failed check and "0" as already current. Any other reply is parsed as a JSON
                // object.
                if (s == null || s.equals("3") || s.equals("2")) {
                    Common.showToast("新版本检测失败！");
                } else if (s.equals("0")) {
                    Common.showToast("已是最新版本！");
                } else {
                    try {
                        JSONObject json = new JSONObject(s);
                        // A missing IsUpdate key, or a missing AppUpdateInfo or DownPath when an
                        // update is flagged, makes get() throw and ends in the failure toast
                        // below.
                        if (json.get("IsUpdate").toString().equals("1")) {//1是有更新
                            // DownPath is trimmed so spaces around the URL are dropped;
                            // AppUpdateInfo is turned into a string by joining it with "".
                            alertUserDown(context, activity, json.get("AppUpdateInfo") + "", json.get("DownPath").toString().trim());
                        } else {
                            Common.showToast("已是最新版本！");
                        }
                    } catch (JSONException e) {
                        Common.showToast("新版本检测失败！");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network or server errors show the same toast as an unreadable reply.
                Common.showToast("新版本检测失败！");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


}
