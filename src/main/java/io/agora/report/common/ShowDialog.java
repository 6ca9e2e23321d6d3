/*
 * Builds and shows the app's custom pop-ups: a meeting details card that can open ChatActivity, a
 * confirm-exit box that can also wipe stored login values, and a loading box. Each show method
 * replaces the static dialog and window fields with the one it creates. hideDialog then dismisses
 * and clears whatever those fields last held.
 */
package io.agora.report.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.agora.openvcall.R;
import io.agora.openvcall.ui.ChatActivity;
import io.agora.report.entity.Meeting;
import io.agora.report.ui.LoginActivity;
import io.agora.report.view.AlwaysMarqueeTextView;

public class ShowDialog {
    public static Window window = null;
    /**
     * Shared by every method here, so hideDialog can only reach the most recently created dialog.
     */
    public static AlertDialog dialog = null;

    public static void EnterMeetingDialog(final Activity activity, final Meeting meeting) {
        dialog = new AlertDialog.Builder(activity).create();
        // The layout is set after show() because AlertDialog installs its own content when first
        // shown; the setContentView call below then replaces it.
        dialog.show();
        dialog.setCancelable(true);
        window = dialog.getWindow();
        window.setContentView(R.layout.dialog_meeting);
        AlwaysMarqueeTextView title = window.findViewById(R.id.tv_dialog_meeting_title);
        TextView host = window.findViewById(R.id.tv_dialog_meeting_host);
        TextView starttime = window.findViewById(R.id.tv_dialog_meeting_start_time);
        TextView endtime = window.findViewById(R.id.tv_dialog_meeting_end_time);
        Button enter = window.findViewById(R.id.btn_dialog_enter_meeting);
        ImageView cancel = window.findViewById(R.id.iv_dialog_meeting_cancel);
        title.setText(meeting.getName());
        // Each value is joined to its label as given, so a null host or time prints as "null"
        // after the label.
        host.setText("会议发起者：" + meeting.getHostName());
        starttime.setText("会议开始时间：" + meeting.getBeginTime());
        endtime.setText("会议结束时间：" + meeting.getLastTime());
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The meeting name goes to ChatActivity as its title, and the int id is turned
                // into a decimal string under ecHANEL, e.g. id 42 becomes "42".
                Intent chatIntent = new Intent(activity, ChatActivity.class);
                chatIntent.putExtra("title", meeting.getName());
                chatIntent.putExtra("ecHANEL", meeting.getId() + "");
                chatIntent.putExtra("xdL_encr_key_", "");
                chatIntent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
                activity.startActivity(chatIntent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public static void ExitMeetingDialog(final Activity activity,String content,final int type) {
        dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        dialog.setCancelable(true);
        window = dialog.getWindow();
        window.setContentView(R.layout.dialog_meeting_exit);
        TextView dialog_content = window.findViewById(R.id.tv_dialog_content);
        TextView dialog_cancel = window.findViewById(R.id.btn_dialog_exit_cancel);
        TextView dialog_exit = window.findViewById(R.id.btn_dialog_exit_exit);
        dialog_content.setText(content);
        dialog_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 2 first sets the stored pwd, userkey and key strings to empty, sets uid to
                // 0 and opens LoginActivity. Any other type only closes the dialog and the current
                // screen.
                if(type==2){
                    SpFile.putString("pwd","");
                    SpFile.putString("userkey","");
                    SpFile.putString("key","");
                    SpFile.putInt("uid",0);
                    Utils.goToOtherClass(activity, LoginActivity.class);
                }
                dialog.dismiss();
                // Runs in both branches, after LoginActivity has been started when type is 2.
                activity.finish();
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Does nothing when no dialog is held; otherwise it dismisses the dialog and nulls both
     * fields, so a second call is a no-op.
     */
    public static void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            window = null;
        }
    }

    public static void showDialog(Context context, String value) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCancelable(true);
        window = dialog.getWindow();
        window.setContentView(R.layout.dialog_loading);
        // With a null value the text defined in the loading layout stays as it is.
        if (value != null) {
            TextView v = window.findViewById(R.id.dialog_content);
            v.setText(value);
        }
    }
}
