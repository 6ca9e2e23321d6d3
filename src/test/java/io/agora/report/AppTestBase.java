package io.agora.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import io.agora.openvcall.R;

import io.agora.report.common.ActivityCollector;
import io.agora.report.common.Constant;
import io.agora.report.common.ShowDialog;
import io.agora.report.common.SpFile;
import io.agora.report.ui.TabMainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;

/**
 * Starts a fresh server stand-in for each test and points the app at it. SpFile, ActivityCollector
 * and ShowDialog keep statics across the tests of one JVM, so they are set back here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ServerStandIn server;
    protected Application app;
    /** The tabs screen that openTabs opened. */
    protected ActivityController<TabMainActivity> tabsController;
    /** The text of each toast as it was shown (Common.showToast reuses one Toast). */
    private final List<String> toasts = new ArrayList<>();
    private int shownToasts = 0;

    @Before
    public void startServer() throws Exception {
        server = ServerStandIn.start();
        server.pointJvmHere();
        app = RuntimeEnvironment.getApplication();
        Field sp = SpFile.class.getDeclaredField("sp");
        sp.setAccessible(true);
        sp.set(null, null);
        SpFile.initSpFile(app, Constant.SpFileName);
        ActivityCollector.activities.clear();
        ShowDialog.dialog = null;
        ShowDialog.window = null;
    }

    /** Lets the requests still under way finish, so that no reply reaches the next test. */
    @After
    public void stopServer() throws Exception {
        int count = -1;
        while (count != server.requestCount()) {
            count = server.requestCount();
            for (int i = 0; i < 10; i++) {
                runMainLooper();
                Thread.sleep(30);
            }
        }
        server.stop();
    }

    /** Stores what a login of this seed user stores. */
    protected void signIn(String username) throws Exception {
        JSONObject user = find(server.data().getJSONArray("users"), "username", username);
        JSONObject scenic = find(server.data().getJSONArray("scenics"), "key", user.getString("adminKey"));
        SpFile.putString("account", username);
        SpFile.putString("pwd", user.getString("pwd"));
        SpFile.putString("userkey", user.getString("userkey"));
        SpFile.putString("key", user.getString("adminKey"));
        SpFile.putInt("uid", user.getInt("uid"));
        SpFile.putString("scenicode", scenic.getString("code"));
        SpFile.putString("sceniName", scenic.getString("name"));
    }

    /** Signs in and opens the tabs, waiting for the version check and the dashboard's data. */
    protected TabMainActivity openTabs(String username) throws Exception {
        signIn(username);
        tabsController = Robolectric.buildActivity(TabMainActivity.class).setup();
        TabMainActivity tabs = tabsController.get();
        waitForToast("已是最新版本！");
        TextView name = tabs.findViewById(R.id.tv_index_name);
        waitFor("dashboard", () -> name.length() > 0);
        runMainLooper();
        return tabs;
    }

    protected JSONObject scenic(String key) throws Exception {
        return find(server.data().getJSONArray("scenics"), "key", key);
    }

    private static JSONObject find(JSONArray array, String field, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(field).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        throw new AssertionError(value + " not in the seed");
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen the app has just started, which must be of this class. */
    protected <T extends Activity> T next(Class<T> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    protected Intent nextStarted() {
        waitFor("a started screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the main looper's due tasks one at a time, noting each toast shown. */
    protected void runMainLooper() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            if (ShadowToast.shownToastCount() > shownToasts) {
                shownToasts = ShadowToast.shownToastCount();
                toasts.add(ShadowToast.getTextOfLatestToast());
            }
            if (looper.isIdle()) {
                return;
            }
            looper.runOneTask();
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        boolean holds;
        while (!(holds = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            runMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("waited for " + what + "; toasts " + toasts, holds);
    }

    /** Waits for a toast of this text, and takes it off the list. */
    protected void waitForToast(String text) {
        waitFor("toast " + text, () -> toasts.remove(text));
    }

    /** Waits until the stand-in has been sent count requests on path. */
    protected void waitForRequests(String path, int count) {
        waitFor(count + " requests on " + path, () -> server.sent(path).size() >= count);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view shown", view != null && view.isShown());
        view.performClick();
        runMainLooper();
    }
}
