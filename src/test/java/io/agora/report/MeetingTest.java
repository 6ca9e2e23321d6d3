/*
 * Robolectric tests of the meeting features: the meeting tab's list, its empty state, the enter
 * dialog, and a ChatActivity session run against the server object from AppTestBase. Most tests
 * sign an account in, open a screen, and then poll with waitFor or waitForRequests, because
 * replies arrive asynchronously. Server-side effects are read back through server.sent and
 * server.inMeeting. The chat tests build ChatActivity directly from meetingIntent rather than
 * going through the list, and one of them brings a second RtcEngine into the same channel so the
 * remote view can be seen to appear and vanish.
 */
package io.agora.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.branezo.asnic.Config;

import io.agora.AgoraAPIOnlySignal;
import io.agora.openvcall.R;
import io.agora.openvcall.ui.ChatActivity;
import io.agora.report.common.ShowDialog;
import io.agora.report.common.SpFile;
import io.agora.report.ui.TabMainActivity;
import io.agora.report.view.PullDownView;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.RtcEngineEx;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MeetingTest extends AppTestBase {

    /**
     * Opens the tabs as the given user, switches to the meeting tab and waits for its first list
     * request. Callers must still wait for the rows, because the reply can land after this
     * returns.
     */
    private ListView openMeetings(String username) throws Exception {
        TabMainActivity tabs = openTabs(username);
        click(tabs, R.id.tv_tab_meet);
        waitForRequests("/meeting/meeting", 1);
        return ((PullDownView) tabs.findViewById(R.id.pull_meet_list)).getListView();
    }

    /**
     * Inflates a fresh row from the adapter instead of reading a laid-out child, so it works
     * before any layout pass. It returns the text of one TextView in that row.
     */
    private String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEveryGroupsMeetingsWithTheirStates() throws Exception {
        ListView list = openMeetings("zhangsan");
        // The wait is on the adapter's count, not the ListView's, so it does not depend on layout.
        waitFor("meetings", () -> list.getAdapter().getCount() == 3);
        assertEquals("节假日客流调度会", row(list, 0, R.id.tv_item_live_title));
        assertEquals("会议发起者：市文旅局", row(list, 0, R.id.tv_item_live_host));
        // Each pair holds the state label and the entry button text expected for rows 0 to 2 in
        // server order: running, upcoming, ended.
        String[][] states = {{"正在进行", "进入"}, {"即将开始", "等待"}, {"已经结束", "结束"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(states[i][0], row(list, i, R.id.tv_item_live_state));
            assertEquals(states[i][1], row(list, i, R.id.tv_item_live_entry));
        }
        assertEquals("监控平台使用培训", row(list, 2, R.id.tv_item_live_title));

        // Pausing and resuming the tabs must fetch the list a second time. The ListView's count
        // must also equal its adapter's, which shows the adapter notified the list after its data
        // changed.
        tabsController.pause().resume();
        assertEquals(list.getAdapter().getCount(), list.getCount());
        waitForRequests("/meeting/meeting", 2);
    }

    @Test
    public void aUserWithNoMeetingsSeesTheNoDataViewAndCanAskAgain() throws Exception {
        // This account has no meetings, so the animator switches to child 1, the no-data view.
        // Tapping that view must send a second list request.
        TabMainActivity tabs = openTabs("lisi");
        click(tabs, R.id.tv_tab_meet);
        ViewAnimator animator = tabs.findViewById(R.id.animator_meet);
        waitFor("no-data view", () -> animator.getDisplayedChild() == 1);
        click(tabs, R.id.ll_include_no_data);
        waitForRequests("/meeting/meeting", 2);
    }

    @Test
    public void enterOpensTheDialogOfARunningMeetingOnly() throws Exception {
        ListView list = openMeetings("zhangsan");
        waitFor("meetings", () -> list.getAdapter().getCount() == 3);
        // Row 1 is the upcoming meeting. Tapping its entry must show no enter dialog: either no
        // dialog window exists yet, or the current one has no enter button.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_item_live_entry).performClick();
        assertTrue(ShowDialog.window == null || ShowDialog.window.findViewById(R.id.btn_dialog_enter_meeting) == null);

        // Row 0 is the running meeting. Its dialog repeats the title and host and shows the start
        // and end times. Its enter button starts ChatActivity with the title and the ecHANEL
        // extra.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_live_entry).performClick();
        assertEquals("节假日客流调度会", ((TextView) ShowDialog.window.findViewById(R.id.tv_dialog_meeting_title)).getText().toString());
        assertEquals("会议发起者：市文旅局", ((TextView) ShowDialog.window.findViewById(R.id.tv_dialog_meeting_host)).getText().toString());
        assertEquals("会议开始时间：2026-12-17 09:00", ((TextView) ShowDialog.window.findViewById(R.id.tv_dialog_meeting_start_time)).getText().toString());
        assertEquals("会议结束时间：2026-12-17 11:00", ((TextView) ShowDialog.window.findViewById(R.id.tv_dialog_meeting_end_time)).getText().toString());
        ShowDialog.window.findViewById(R.id.btn_dialog_enter_meeting).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("节假日客流调度会", chat.getStringExtra("title"));
        // The ecHANEL value here is the same "1" that the chat tests join and look up with
        // server.inMeeting.
        assertEquals("1", chat.getStringExtra("ecHANEL"));
    }

    /**
     * Builds the extras ChatActivity is given for the running meeting, skipping the list and the
     * dialog. The last two extras are passed exactly as written.
     */
    private Intent meetingIntent() {
        return new Intent(app, ChatActivity.class).putExtra("title", "节假日客流调度会").putExtra("ecHANEL", "1")
                .putExtra("xdL_encr_key_", "").putExtra("tOK_edsx_Mode", "AES-128-XTS");
    }

    @Test
    public void meetingJoinsShowsOthersAndLeavesOnHangUp() throws Exception {
        signIn("zhangsan");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, meetingIntent()).setup();
        ChatActivity chat = controller.get();
        assertEquals("节假日客流调度会", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        // Entry is confirmed on the server: meeting 1 lists the signed-in user's key.
        waitFor("entered", () -> server.inMeeting("1").contains("uk-zhangsan"));

        // The engine callback adds to this list while waitFor reads it, so a copy-on-write list is
        // used.
        List<Integer> joined = new CopyOnWriteArrayList<>();
        // A second engine joins channel "1" as uid 2002. The app should gain one remote child
        // view, and this engine should see uid 1001, the uid the app stores at login for this
        // account.
        RtcEngine other = RtcEngineEx.create(app, Config.APPID, new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                joined.add(uid);
            }
        });
        LinearLayout remote = chat.findViewById(R.id.ll_chat_remote);
        other.joinChannel(null, "1", "", 2002);
        waitFor("remote view", () -> remote.getChildCount() == 1);
        waitFor("the user in the channel", () -> joined.contains(1001));
        // After the second engine leaves, the app must remove its remote view again.
        other.leaveChannel();
        waitFor("remote view gone", () -> remote.getChildCount() == 0);

        // Hang-up opens an exit dialog, and confirming it finishes the activity. The leave is
        // checked only after destroy: the user is gone from meeting 1 and exactly one leave
        // request was sent.
        click(chat, R.id.btn_chat_hangup);
        ShowDialog.window.findViewById(R.id.btn_dialog_exit_exit).performClick();
        assertTrue(chat.isFinishing());
        controller.pause().stop().destroy();
        waitFor("left", () -> server.inMeeting("1").isEmpty() && server.sent("/meeting/leaveMeeting").size() == 1);
    }

    @Test
    public void aMeetingOpensAfterTheSignalingOnlyClientWasMade() throws Exception {
        // Clears the static instance field by reflection so getInstance builds the signaling-only
        // client anew in this test, before ChatActivity is created. The meeting must still be
        // entered and then left.
        Field instance = AgoraAPIOnlySignal.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AgoraAPIOnlySignal.getInstance(app, Config.APPID);
        signIn("zhangsan");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, meetingIntent()).setup();
        waitFor("entered", () -> server.inMeeting("1").contains("uk-zhangsan"));
        controller.pause().stop().destroy();
        waitForRequests("/meeting/leaveMeeting", 1);
    }

    @Test
    public void aFailedSignalingLoginClosesTheMeeting() throws Exception {
        signIn("zhangsan");
        // Overwriting the stored account makes the signaling login fail. The activity toasts and
        // finishes without ever calling the enter-meeting endpoint.
        SpFile.putString("account", "");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, meetingIntent()).setup().get();
        waitForToast("会议登录失败，请稍后重试！");
        assertTrue(chat.isFinishing());
        assertTrue(server.sent("/meeting/enterMeeting").isEmpty());
    }
}
