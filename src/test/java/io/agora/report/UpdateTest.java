/*
 * Tests the app's update check and download against the test server, steered through the version
 * entry in server.data(). Each test signs in and opens the tab screen, and the reply to the
 * version request decides what happens: a toast when the app is current or the check fails, or an
 * update dialog. The dialog is picked from Robolectric's shown dialogs. Its confirm button only
 * records a start of UpdateService, so the tests build and start that service themselves. They
 * then judge the download by the notification it posts under one fixed id.
 */
package io.agora.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.agora.openvcall.R;
import io.agora.report.common.VersionCheck;
import io.agora.report.service.UpdateService;
import io.agora.report.ui.TabMainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class UpdateTest extends AppTestBase {

    /** Starts the tabs with a newer version on the stand-in and returns its update dialog. */
    private Dialog offerUpdate() throws Exception {
        // Any value other than the version the app reports makes the server's version() reply with
        // the update offer instead of "0".
        server.data().getJSONObject("version").put("newest", "1.1");
        signIn("zhangsan");
        start(TabMainActivity.class);
        // The dialog only shows once the version reply has come back, so it is polled for rather
        // than read once.
        waitFor("update dialog", () -> updateDialog() != null);
        return updateDialog();
    }

    private static Dialog updateDialog() {
        // Only AlertDialogs that are still showing count, so a dialog closed earlier in the same
        // test is skipped; the first such dialog in the list is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** Runs the download; the first notice is taken down at once, so only a re-post shows the title. */
    private Notification runDownload(Intent intent, String title) {
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The cancel comes right after startCommand, so any notification found under this id
        // afterwards was posted later by the running download.
        manager.cancel(52012);
        waitFor("notification " + title, () -> {
            Notification notification = shadowOf(manager).getNotification(52012);
            return notification != null && title.equals(notificationTitle(notification));
        });
        return shadowOf(manager).getNotification(52012);
    }

    private String notificationTitle(Notification notification) {
        // The title is only reachable by applying the notification's RemoteViews, so they are
        // inflated into a throwaway FrameLayout parent and the TextView is read from that.
        TextView view = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notificationTitle);
        return view.getText().toString();
    }

    @Test
    public void checkOffersANewerVersionOnlyWhenThereIsOne() throws Exception {
        signIn("zhangsan");
        start(TabMainActivity.class);
        waitForToast("已是最新版本！");
        // The app sends its version as VersionCode. It matches the seed's newest, so the server
        // answers "0" and no dialog may appear.
        assertEquals("1.0", server.sent("/appserives/Services.aspx").get(0).get("VersionCode"));
        assertNull(updateDialog());

        Dialog dialog = offerUpdate();
        assertEquals("系统更新", ((TextView) dialog.findViewById(R.id.z_system_dialog_tv_dialog_title)).getText().toString());
        WebView notes = dialog.findViewById(R.id.z_system_dialog_tv_dialog_description);
        assertTrue(shadowOf(notes).getLastLoadDataWithBaseURL().data.contains("新增剩余车位图表"));
        dialog.findViewById(R.id.z_system_dialog_btn_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling closes the dialog without starting any service, unlike the confirm button
        // used in the download tests.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void checkFailsOnABadRequestAndOnNoServer() throws Exception {
        signIn("zhangsan");
        // An empty versionName makes VersionCode blank, which the server's version() answers with
        // "3", and the app shows the failure toast.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "";
        TabMainActivity tabs = start(TabMainActivity.class);
        waitForToast("新版本检测失败！");

        // With the server stopped the request cannot connect at all; a second check is started by
        // hand on the already open screen to hit that case.
        server.stop();
        VersionCheck.checkUpdate(tabs, tabs);
        waitForToast("新版本检测失败！");
    }

    @Test
    public void downloadSavesThePackageAndOffersToInstallIt() throws Exception {
        // The package is saved under external storage, which is set to report as mounted before
        // the download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        offerUpdate().findViewById(R.id.z_system_dialog_btn_dialog_sure).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
        // DownPath is the fixed host plus the version entry's file name, and it reaches the
        // service unchanged as the updatepath extra.
        assertEquals("http://app.company.example/scenic-report.apk", intent.getStringExtra("updatepath"));

        Notification done = runDownload(intent, "下载完成");
        File apk = new File(Environment.getExternalStorageDirectory(), "tourist/景区数据上报.apk");
        // The saved bytes must equal the version entry's content, which the server returns for a
        // request whose path is "/" plus that file name.
        assertEquals("stand-in package of the newest version", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // The finished notification's tap intent must hand the saved file to the installer as a
        // VIEW with the package-archive type.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void downloadOfAMissingPackageFails() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        offerUpdate().findViewById(R.id.z_system_dialog_btn_dialog_sure).performClick();
        // The file is renamed after the offer, so DownPath still names the old file; no case in
        // answer() matches that path, so it gets 404 and the download must report failure.
        server.data().getJSONObject("version").put("file", "gone.apk");
        runDownload(shadowOf(app).getNextStartedService(), "下载失败");
    }
}
