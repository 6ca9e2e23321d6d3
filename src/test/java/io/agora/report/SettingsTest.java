/*
 * Robolectric tests of the account settings screens: parking spaces, scenic capacity, emergency
 * contact and password. Each screen is opened with a type extra. In these tests, type 1 loads a
 * value already on file to be changed, and type 2 fills one in. Input refused on the device shows
 * a toast and sends nothing. A saved value is also pushed to a DataCenter endpoint. The password
 * test ends by following the logout into LoginActivity and logging in with the new password.
 */
package io.agora.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.agora.openvcall.R;
import io.agora.report.common.SpFile;
import io.agora.report.ui.LoginActivity;
import io.agora.report.ui.TabMainActivity;
import io.agora.report.ui.mine.ContactActivity;
import io.agora.report.ui.mine.ParkActivity;
import io.agora.report.ui.mine.PwdActivity;
import io.agora.report.ui.mine.ScenicActivity;

import java.util.Map;

import org.junit.Test;

public class SettingsTest extends AppTestBase {

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Builds the launch intent with the type extra the settings screens read.
     */
    private Intent withType(Class<?> screen, int type) {
        return new Intent(app, screen).putExtra("type", type);
    }

    @Test
    public void parkingSpacesTakeOnlyAPositiveWholeNumber() throws Exception {
        signIn("zhangsan");
        ParkActivity park = start(ParkActivity.class, withType(ParkActivity.class, 1));
        // The two spaces after the colon are part of the expected label.
        waitFor("spaces", () -> text(park, R.id.tv_mine_park).equals("当前停车位数量:  200个"));
        // Both zero and non-digits get the positive-integer toast, and no save request is sent.
        for (String bad : new String[]{"0", "abc"}) {
            type(park, R.id.et_mine_park, bad);
            click(park, R.id.btn_mine_park);
            waitForToast("请输入大于0的正整数！");
        }
        assertTrue(server.sent("/scenic/parking/saveNum").isEmpty());

        type(park, R.id.et_mine_park, "260");
        click(park, R.id.btn_mine_park);
        waitForToast("停车位数量修改成功！");
        // The server stores the new count as the string "260".
        assertEquals("260", scenic("ak-donghu").getString("parkingNum"));
        waitFor("reload", () -> text(park, R.id.tv_mine_park).equals("当前停车位数量:  260个"));
        // The push uses the key chewei for spaces and resourceCode for the area code.
        waitForRequests("/DataCenter/api/updateMaxBearingAndCheWei", 1);
        Map<String, String> push = server.sent("/DataCenter/api/updateMaxBearingAndCheWei").get(0);
        assertEquals("260", push.get("chewei"));
        assertEquals("330100001", push.get("resourceCode"));

        // After a successful change, Back finishes the screen with RESULT_OK and isNeedChange
        // true.
        park.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(park.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(park).getResultCode());
        assertTrue(shadowOf(park).getResultIntent().getBooleanExtra("isNeedChange", false));
    }

    @Test
    public void scenicCapacityIsFilledInWhenNoneIsOnFile() throws Exception {
        signIn("lisi");
        ScenicActivity scenic = start(ScenicActivity.class, withType(ScenicActivity.class, 2));
        waitFor("capacity", () -> text(scenic, R.id.tv_mine_scenic).equals("当前景区最大承载量:  未填报"));
        // 3000000000 is above Integer.MAX_VALUE (2147483647) and is refused on the device.
        // 1500000000 is below it, so it reaches the server, where the save fails.
        type(scenic, R.id.et_mine_scenic, "3000000000");
        click(scenic, R.id.btn_mine_scenic);
        waitForToast("请输入大于0的正整数！");
        type(scenic, R.id.et_mine_scenic, "1500000000");
        click(scenic, R.id.btn_mine_scenic);
        waitForToast("景区最大承载量填报失败！");

        type(scenic, R.id.et_mine_scenic, "800");
        click(scenic, R.id.btn_mine_scenic);
        waitForToast("景区最大承载量填报成功！");
        waitFor("reload", () -> text(scenic, R.id.tv_mine_scenic).equals("当前景区最大承载量:  800人"));
        waitForRequests("/DataCenter/api/updateMaxBearingAndCheWei", 1);
        assertEquals("800", server.sent("/DataCenter/api/updateMaxBearingAndCheWei").get(0).get("capacity"));
        // Two save requests reached the server: the failed one and the successful one.
        assertEquals(2, server.sent("/scenic/number/saveNum").size());

        // With the server stopped the request cannot connect, which gives the network-error toast.
        server.stop();
        type(scenic, R.id.et_mine_scenic, "900");
        click(scenic, R.id.btn_mine_scenic);
        waitForToast("网络连接错误！");
    }

    @Test
    public void emergencyContactIsCheckedSavedAndPushed() throws Exception {
        signIn("zhangsan");
        ContactActivity contact = start(ContactActivity.class, withType(ContactActivity.class, 1));
        waitFor("contact", () -> text(contact, R.id.et_mine_contact).equals("王强"));
        assertEquals("13812345678", text(contact, R.id.et_mine_phone));

        // Each row holds the contact, the phone and the expected toast. The number starting 129 is
        // refused as malformed, while the one starting 139 is accepted below.
        String[][] bad = {{"", "13900001111", "请输入应急联系人！"}, {"李华", "", "请输入联系人电话号码！"}, {"李华", "12900001111", "请输入正确的电话号码！"}};
        for (String[] input : bad) {
            type(contact, R.id.et_mine_contact, input[0]);
            type(contact, R.id.et_mine_phone, input[1]);
            click(contact, R.id.btn_mine_contact);
            waitForToast(input[2]);
        }
        assertTrue(server.sent("/scenic/emergencies/save").isEmpty());

        // The name typed in the last bad row is kept, and only the phone is corrected.
        type(contact, R.id.et_mine_phone, "13900001111");
        click(contact, R.id.btn_mine_contact);
        waitForToast("应急联系人修改成功！");
        // A successful edit finishes the contact screen.
        assertTrue(contact.isFinishing());
        assertEquals("李华", scenic("ak-donghu").getString("contact"));
        waitForRequests("/DataCenter/emergency/saveEmergencyContact", 1);
        Map<String, String> push = server.sent("/DataCenter/emergency/saveEmergencyContact").get(0);
        assertEquals("李华", push.get("name"));
        assertEquals("13900001111", push.get("cellphone"));
    }

    @Test
    public void addingAContactPushesTheNewOne() throws Exception {
        signIn("lisi");
        ContactActivity contact = start(ContactActivity.class, withType(ContactActivity.class, 2));
        type(contact, R.id.et_mine_contact, "赵敏");
        type(contact, R.id.et_mine_phone, "15800002222");
        click(contact, R.id.btn_mine_contact);
        waitForToast("应急联系人填报成功！");
        waitForRequests("/DataCenter/emergency/saveEmergencyContact", 1);
        Map<String, String> push = server.sent("/DataCenter/emergency/saveEmergencyContact").get(0);
        assertEquals("赵敏", push.get("name"));
        assertEquals("15800002222", push.get("cellphone"));
        // With type 2 the screen never asks the server for an existing contact.
        assertTrue(server.sent("/scenic/concat/get").isEmpty());
    }

    private void changePassword(PwdActivity pwd, String old, String now, String again) {
        type(pwd, R.id.et_mine_old_pwd, old);
        type(pwd, R.id.et_mine_new_pwd, now);
        type(pwd, R.id.et_mine_renew_pwd, again);
        click(pwd, R.id.btn_mine_pwd);
    }

    @Test
    public void passwordChangeIsCheckedAndThenNeedsANewLogin() throws Exception {
        signIn("zhangsan");
        // The tabs are opened first so the test can see them finish after the password change.
        TabMainActivity tabs = start(TabMainActivity.class);
        PwdActivity pwd = start(PwdActivity.class);
        // The device refuses an empty current password, a new password outside 6 to 18 characters
        // (here 3), and a mismatched repeat, and none of these reaches the server.
        changePassword(pwd, "", "abcdef", "abcdef");
        waitForToast("请输入当前密码!");
        changePassword(pwd, "123456", "abc", "abc");
        waitForToast("请输入6-18位字符！");
        changePassword(pwd, "123456", "abcdef", "abcdeg");
        waitForToast("两次密码不一致！");
        assertTrue(server.sent("/meeting/editPassword").isEmpty());

        // A wrong current password is refused by the server. The screen toasts, shows the inline
        // error, and stays open.
        changePassword(pwd, "654321", "abcdef", "abcdef");
        waitForToast("原密码错误");
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.tv_mine_pwd_error).getVisibility());
        assertFalse(pwd.isFinishing());

        // Success finishes both screens and clears the stored password, key and uid. The account
        // name survives and is shown on the login screen.
        changePassword(pwd, "123456", "abcdef", "abcdef");
        waitForToast("密码修改成功！");
        assertTrue(pwd.isFinishing());
        assertTrue(tabs.isFinishing());
        assertEquals("", SpFile.getString("pwd"));
        assertEquals("", SpFile.getString("key"));
        assertEquals(0, SpFile.getInt("uid"));

        // next() returns the activity started after logout. Logging in with the new password
        // stores the account key again.
        LoginActivity login = next(LoginActivity.class);
        assertEquals("zhangsan", text(login, R.id.et_login_account));
        type(login, R.id.et_login_pwd, "abcdef");
        click(login, R.id.btn_login);
        waitFor("logged in", () -> SpFile.getString("key").equals("ak-donghu"));
    }
}
