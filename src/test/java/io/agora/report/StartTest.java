/*
 * Robolectric tests of app start-up: the network check, the splash screen's re-login with stored
 * credentials, and the login screen's checks, stored values and clear icon. After signIn stores an
 * account, the splash tests expect TabMainActivity. A stored password the server rejects leads to
 * a toast and LoginActivity. With nothing stored, the splash goes straight to LoginActivity
 * without a login request.
 */
package io.agora.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import io.agora.openvcall.R;
import io.agora.report.common.Common;
import io.agora.report.common.SpFile;
import io.agora.report.ui.LoginActivity;
import io.agora.report.ui.SplashActivity;
import io.agora.report.ui.TabMainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void networkCheckWorksWithoutAMobileRadio() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no info for the mobile network type, getHaveNetWork must still return, and it
        // reports no network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(Common.getHaveNetWork(app));
    }

    @Test
    public void splashLogsInAgainWithTheStoredAccount() throws Exception {
        signIn("zhangsan");
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(TabMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The splash re-sends the stored password to the login endpoint.
        assertEquals("123456", server.sent("/meeting/login").get(0).get("pwd"));
    }

    @Test
    public void splashSendsARejectedPasswordToLogin() throws Exception {
        signIn("zhangsan");
        // Changing the stored password makes the server reject the re-login.
        SpFile.putString("pwd", "changed");
        start(SplashActivity.class);
        waitForToast("账号或密码错误！");
        next(LoginActivity.class);
    }

    @Test
    public void splashWithNothingStoredOpensLogin() {
        start(SplashActivity.class);
        next(LoginActivity.class);
        assertTrue(server.sent("/meeting/login").isEmpty());
    }

    @Test
    public void loginStoresTheAccountAndOpensTheTabs() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
        click(login, R.id.btn_login);
        next(TabMainActivity.class);
        // Login must go over TLS. It stores the user key, the account key and uid 1001 at once,
        // while the area code arrives later, hence the wait.
        assertTrue(server.overTls("/meeting/login"));
        assertEquals("uk-zhangsan", SpFile.getString("userkey"));
        assertEquals("ak-donghu", SpFile.getString("key"));
        assertEquals(1001, SpFile.getInt("uid"));
        waitFor("scenic code", () -> "330100001".equals(SpFile.getString("scenicode")));
        assertEquals("东湖景区", SpFile.getString("sceniName"));
    }

    @Test
    public void loginChecksTheAccountAndPassword() {
        LoginActivity login = start(LoginActivity.class);
        // An empty account is refused on the device without a login request.
        click(login, R.id.btn_login);
        waitForToast("账号不能为空！");
        assertTrue(server.sent("/meeting/login").isEmpty());

        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("wrong-pw");
        click(login, R.id.btn_login);
        waitForToast("账号或密码错误！");
        assertFalse(login.isFinishing());
        // A rejected login starts nothing and leaves the stored key empty.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", SpFile.getString("key"));
    }

    @Test
    public void loginClearIconShowsWithTextAndClearsTheField() {
        LoginActivity login = start(LoginActivity.class);
        EditText pwd = login.findViewById(R.id.et_login_pwd);
        View clear = login.findViewById(R.id.iv_login_pwd_del);
        // The clear icon is hidden while the field is empty, appears once text is set, and hides
        // again after it clears the field.
        assertEquals(View.INVISIBLE, clear.getVisibility());
        pwd.setText("123456");
        assertEquals(View.VISIBLE, clear.getVisibility());
        click(login, R.id.iv_login_pwd_del);
        assertEquals("", pwd.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }
}
