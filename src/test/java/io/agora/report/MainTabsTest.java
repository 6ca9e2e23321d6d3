/*
 * Robolectric tests of the tabs screen against a seeded test server with users zhangsan and lisi.
 * They cover tab switching and the double back press, dashboard figures and cards for a scenic
 * with data and one with none, logout when the server rejects the stored key while the screen is
 * showing and after it is destroyed, and the mine tab's entries and logout dialog. Each test signs
 * in through AppTestBase, then clicks views and checks the next started intent, SpFile values and
 * toasts.
 */
package io.agora.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Process;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import io.agora.openvcall.R;
import io.agora.report.common.ShowDialog;
import io.agora.report.common.SpFile;
import io.agora.report.ui.LoginActivity;
import io.agora.report.ui.TabMainActivity;
import io.agora.report.ui.index.MonitorDetailsActivity;
import io.agora.report.ui.index.MonitorGuideActivity;
import io.agora.report.ui.index.ParkReportActivity;
import io.agora.report.ui.index.ScenicReportActivity;
import io.agora.report.ui.mine.ContactActivity;
import io.agora.report.ui.mine.ParkActivity;
import io.agora.report.ui.mine.PwdActivity;
import io.agora.report.ui.mine.ScenicActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class MainTabsTest extends AppTestBase {

    private String text(TabMainActivity tabs, int id) {
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
     */
    private boolean shown(TabMainActivity tabs, int id) {
        return tabs.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tabsSwitchAndTwoBackPressesCloseTheApp() throws Exception {
        TabMainActivity tabs = openTabs("zhangsan");
        // Checks that the manifest locks the tabs screen to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getPackageManager().getActivityInfo(tabs.getComponentName(), 0).screenOrientation);
        FragmentManager fragments = tabs.getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag("index").isVisible());

        // A tab click shows that tab's fragment, found by tag, and colors the chosen tab main and
        // the others gray.
        click(tabs, R.id.tv_tab_meet);
        assertTrue(fragments.findFragmentByTag("meet").isVisible());
        assertFalse(fragments.findFragmentByTag("index").isVisible());
        int main = tabs.getResources().getColor(R.color.main);
        assertEquals(main, ((TextView) tabs.findViewById(R.id.tv_tab_meet)).getCurrentTextColor());
        assertEquals(tabs.getResources().getColor(R.color.gray), ((TextView) tabs.findViewById(R.id.tv_tab_index)).getCurrentTextColor());

        // After recreate the index tab is shown again, so the chosen tab does not survive
        // recreation.
        tabs = tabsController.recreate().get();
        fragments = tabs.getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag("index").isVisible());
        assertFalse(fragments.findFragmentByTag("meet").isVisible());
        click(tabs, R.id.tv_tab_mine);
        assertTrue(fragments.findFragmentByTag("mine").isVisible());
        assertEquals(main, ((TextView) tabs.findViewById(R.id.tv_tab_mine)).getCurrentTextColor());

        // The first back press only shows a toast and keeps the screen; the second finishes it and
        // kills the process, which ShadowProcess records.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForToast("再按一次退出");
        assertFalse(tabs.isFinishing());
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(tabs.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void dashboardShowsTheNewestFiguresAndOpensEachCard() throws Exception {
        TabMainActivity tabs = openTabs("zhangsan");
        // Waits for the seeded scenic's name, since the dashboard fills in only after its reply
        // arrives.
        waitFor("dashboard", () -> text(tabs, R.id.tv_index_name).equals("东湖景区"));
        assertEquals("应急联系人  王强/13812345678", text(tabs, R.id.tv_index_contact));
        assertFalse(shown(tabs, R.id.tv_index_add_contact));
        assertEquals("1960", text(tabs, R.id.tv_index_people_num));
        assertEquals("2026-12-16", text(tabs, R.id.tv_index_people_time));
        assertEquals("87", text(tabs, R.id.tv_index_park_num));
        assertEquals("2026-12-16", text(tabs, R.id.tv_index_park_time));
        // Total 4 is abnormal 1 plus normal 3, and with monitors on file the monitor guide stays
        // hidden.
        assertEquals("4", text(tabs, R.id.tv_index_monitor_total));
        assertEquals("1", text(tabs, R.id.tv_index_monitor_abnormal));
        assertEquals("3", text(tabs, R.id.tv_index_monitor_normal));
        assertFalse(shown(tabs, R.id.ll_index_monitor_guide));

        click(tabs, R.id.rl_scenic);
        // nextStarted takes each intent off the queue, so each card's check sees only the screen
        // that card opened.
        assertEquals(ScenicReportActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(tabs, R.id.rl_park);
        assertEquals(ParkReportActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(tabs, R.id.ll_index_monitor);
        assertEquals(MonitorDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void dashboardWithNothingOnFileOffersToAddIt() throws Exception {
        // lisi's scenic has no contact, reports or monitors, so only the add entries and the
        // monitor guide are offered.
        TabMainActivity tabs = openTabs("lisi");
        waitFor("dashboard", () -> text(tabs, R.id.tv_index_name).equals("西山景区"));
        assertFalse(shown(tabs, R.id.tv_index_contact));
        assertFalse(shown(tabs, R.id.rl_scenic));
        assertFalse(shown(tabs, R.id.rl_park));
        assertFalse(shown(tabs, R.id.ll_index_monitor));

        click(tabs, R.id.tv_index_add_contact);
        Intent contact = nextStarted();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        // From the dashboard the contact screen opens with type 2, while the mine tab's park and
        // scenic entries pass 1.
        assertEquals(2, contact.getIntExtra("type", 0));
        click(tabs, R.id.ll_not_scenic);
        assertEquals(ScenicReportActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(tabs, R.id.ll_not_park);
        assertEquals(ParkReportActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(tabs, R.id.ll_index_monitor_guide);
        assertEquals(MonitorGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void dashboardLogsOutWhenTheServerRejectsTheKey() throws Exception {
        signIn("zhangsan");
        SpFile.putString("key", "expired");
        // Started without openTabs, so the first dashboard request already carries the rejected
        // key.
        TabMainActivity tabs = start(TabMainActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(tabs.isFinishing());
        // Rejection clears the session: text fields read back as "" and uid as 0.
        assertEquals("", SpFile.getString("account"));
        assertEquals("", SpFile.getString("userkey"));
        assertEquals("", SpFile.getString("key"));
        assertEquals(0, SpFile.getInt("uid"));
    }

    @Test
    public void aKeyRejectedAfterTheUserLeftLogsOutWithoutTheScreen() throws Exception {
        openTabs("zhangsan");
        SpFile.putString("key", "expired");
        // The resume is expected to send a request with the rejected key. The screen is destroyed
        // before the reply is handled, and the toast and cleared account show the reply is still
        // acted on.
        tabsController.pause().resume();
        tabsController.pause().stop().destroy();
        waitForToast("登录已失效，请重新登录");
        assertEquals("", SpFile.getString("account"));
    }

    @Test
    public void mineEntriesOpenTheirScreensAndLogoutAsksFirst() throws Exception {
        TabMainActivity tabs = openTabs("zhangsan");
        click(tabs, R.id.tv_tab_mine);
        click(tabs, R.id.tv_mine_park);
        Intent park = nextStarted();
        assertEquals(ParkActivity.class.getName(), park.getComponent().getClassName());
        assertEquals(1, park.getIntExtra("type", 0));
        click(tabs, R.id.tv_mine_scenic);
        Intent scenic = nextStarted();
        assertEquals(ScenicActivity.class.getName(), scenic.getComponent().getClassName());
        assertEquals(1, scenic.getIntExtra("type", 0));
        click(tabs, R.id.tv_mine_contact);
        assertEquals(ContactActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(tabs, R.id.tv_mine_pwd);
        assertEquals(PwdActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(tabs, R.id.ll_mine_exit);
        // Cancelling the dialog keeps the screen open and the stored key unchanged.
        ShowDialog.window.findViewById(R.id.btn_dialog_exit_cancel).performClick();
        assertFalse(tabs.isFinishing());
        assertEquals("ak-donghu", SpFile.getString("key"));

        click(tabs, R.id.ll_mine_exit);
        assertEquals("您是否确定退出登录？", ((TextView) ShowDialog.window.findViewById(R.id.tv_dialog_content)).getText().toString());
        // Confirming logout clears pwd, userkey, key and uid but keeps the account name.
        ShowDialog.window.findViewById(R.id.btn_dialog_exit_exit).performClick();
        assertTrue(tabs.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", SpFile.getString("pwd"));
        assertEquals("", SpFile.getString("userkey"));
        assertEquals("", SpFile.getString("key"));
        assertEquals(0, SpFile.getInt("uid"));
        assertEquals("zhangsan", SpFile.getString("account"));
    }
}
