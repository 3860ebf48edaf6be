package tw.org.renmevik.phonereg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CheckInUploadDoctorMethods;
import standin.StandInServer;
import tw.org.renmevik.phonereg.M16.M16_CameraView;
import tw.org.renmevik.phonereg.M16.M16_Fragment.F_F16_Action_List;
import tw.org.renmevik.phonereg.M16.M16_Fragment.F_F16_Login;
import tw.org.renmevik.phonereg.M16.M16_I01_Activity;
import tw.org.renmevik.phonereg.M16.MyUpload;
import tw.org.renmevik.phonereg.M16.UploadDBHelper;
import tw.org.renmevik.phonereg.M16.M16_Model.SharedData;
import tw.org.renmevik.phonereg.M16.M16_Presenter.F_F16_ActionListPresenter;
import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;

/**
 * The photo upload tool (M16) as a ward's staff uses it: the main menu's 照片上傳 → sign in (WSEP01 on the auth
 * service) → the patient's chart number → photos from the album or the camera → the upload service (WS75), against
 * the stand-in server. Under Robolectric the camera gives no picture; the service is run as Android would run it.
 */
@RunWith(RobolectricTestRunner.class)
public class M16UploadTest {

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneOpensTheActions() throws Exception {
        StandIn.server();
        AppDriver d = new AppDriver();
        signedOut();
        Activity tool = openUploadTool(d);
        assertTrue(fragment(tool) instanceof F_F16_Login);
        EditText account = tool.findViewById(R.id.et_account), password = tool.findViewById(R.id.et_pass);

        // nothing typed as password: the field says so, nothing is asked
        account.setText("nurse301");
        Dialog before = ShadowDialog.getLatestDialog();
        tool.findViewById(R.id.btn_login).performClick();
        d.settle(300);
        assertEquals("請輸入密碼", String.valueOf(password.getError()));
        assertEquals("nothing is asked", before, ShadowDialog.getLatestDialog());

        password.setText("ward#301");
        tool.findViewById(R.id.btn_login).performClick();
        MenusTest.awaitMessage(d, m -> m.equals(tool.getString(R.string.Upload_Error_01)), 15000);
        assertEquals("帳號或密碼錯誤", ShadowToast.getTextOfLatestToast());
        MenusTest.closeDialog();
        assertTrue(fragment(tool) instanceof F_F16_Login);

        password.setText("Ward#301");
        tool.findViewById(R.id.btn_login).performClick();
        awaitFragment(d, tool, F_F16_Action_List.class);
        assertEquals("S300001", account(tool));
        Button logout = tool.findViewById(R.id.right);
        assertEquals(tool.getString(R.string.Upload_Logout), logout.getText().toString());
        ListView actions = tool.findViewById(R.id.listView);
        assertEquals(java.util.Arrays.asList("拍照上傳", "從相簿選取照片上傳"), MenusTest.rowTexts(actions));

        // 登出: back to the sign-in, the account forgotten
        logout.performClick();
        d.settle(300);
        assertTrue(fragment(tool) instanceof F_F16_Login);
        assertEquals("", account(tool));
    }

    @Test
    public void albumPhotosReachTheServerAndAnUnknownChartNumberIsRefused() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        signedIn("S300001");
        Activity tool = openUploadTool(d);
        awaitFragment(d, tool, F_F16_Action_List.class);
        ListView actions = tool.findViewById(R.id.listView);
        Application app = tool.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE); // the user allows the photos
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // no chart number yet: the field's hint says what is missing, the album stays shut
        MenusTest.tapRow(actions, "從相簿選取照片上傳");
        d.settle(500);
        assertTrue(AppDriver.visibleTexts(tool).contains(tool.getString(R.string.Upload_PatHint)));
        assertEquals(null, albumRequest(tool));

        ((EditText) tool.findViewById(R.id.et_pat)).setText("10001303");
        MenusTest.tapRow(actions, "從相簿選取照片上傳");
        d.settle(300);
        Uri first = photoInGallery(1, java.awt.Color.RED), second = photoInGallery(2, java.awt.Color.BLUE);
        pick(tool, first, second);
        d.settle(500);
        assertTrue(AppDriver.visibleTexts(tool).contains(tool.getString(R.string.Upload_Msg_03)));

        Notification done = runUploadService(app, server, 2);
        assertEquals(2, CheckInUploadDoctorMethods.of(server.state()).count("10001303"));
        CheckInUploadDoctorMethods.Upload u = CheckInUploadDoctorMethods.of(server.state()).uploads.get(0);
        assertEquals("S300001", u.useridno);
        assertEquals("王柏翰", u.patientName);
        assertEquals("JPEG", u.format);
        assertEquals("2 of 2(" + tool.getString(R.string.Upload_Failed) + "0)", done.extras.getString(Notification.EXTRA_TITLE).trim());
        assertEquals(tool.getString(R.string.Upload_Status_03), done.extras.getString(Notification.EXTRA_TEXT));

        // a chart number the hospital does not know: the server refuses it, the notification counts it failed
        ((EditText) tool.findViewById(R.id.et_pat)).setText("99999999");
        MenusTest.tapRow(actions, "從相簿選取照片上傳");
        d.settle(300);
        pick(tool, photoInGallery(3, java.awt.Color.GREEN));
        d.settle(300);
        done = runUploadService(app, server, 2);
        assertEquals("1 of 1(" + tool.getString(R.string.Upload_Failed) + "1)", done.extras.getString(Notification.EXTRA_TITLE).trim());
        assertEquals(2, CheckInUploadDoctorMethods.of(server.state()).uploads.size());
    }

    @Test
    public void aFailedPhotoIsSentAgainThenACameraPhotoFollowsIt() throws Exception {
        StandInServer server = StandIn.server();
        AppDriver d = new AppDriver();
        signedIn("S300001");
        Activity tool = openUploadTool(d);
        awaitFragment(d, tool, F_F16_Action_List.class);
        Application app = tool.getApplication();
        // a photo of 10001303 taken earlier whose upload failed waits in the app's files
        File left = leftOverPhoto(tool, "S300001", "3", "10001303");

        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA); // the user allows the camera
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back); // the phone's camera
        ((EditText) tool.findViewById(R.id.et_pat)).setText("10001303");
        MenusTest.tapRow(tool.findViewById(R.id.listView), "拍照上傳");
        Dialog again = MenusTest.awaitDialog(d, dlg -> MenusTest.messageOf(dlg).equals(tool.getString(R.string.Upload_Msg_02)), 10000);
        MenusTest.press(again, DialogInterface.BUTTON_POSITIVE);
        Activity camera = PatientLogonTest.awaitScreen(d, M16_CameraView.class, 5000);
        assertEquals("病歷號：10001303", ((TextView) camera.findViewById(R.id.txt_m16_camera_patient)).getText().toString());

        runUploadService(app, server, 1);
        assertEquals(1, CheckInUploadDoctorMethods.of(server.state()).count("10001303"));
        awaitGone(left);
        assertFalse("an uploaded camera photo is removed", left.exists());

        // a photo taken here (Robolectric's camera gives a placeholder picture): previewed, turned a quarter,
        // saved under the app's files and sent; once the server has it, the file and its row are gone
        camera.findViewById(R.id.btn_m16_take).performClick();
        d.settle(300);
        assertEquals(android.view.View.VISIBLE, camera.findViewById(R.id.img_m16_preview).getVisibility());
        camera.findViewById(R.id.btn_m16_rotate).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(90f, (Float) camera.findViewById(R.id.img_m16_preview).getTag(R.id.TAG_ROTATION), 0.01f);
        camera.findViewById(R.id.btn_m16_upload).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!camera.getString(R.string.Upload_Msg_04).equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) d.settle(100);
        assertEquals(camera.getString(R.string.Upload_Msg_04), ShadowToast.getTextOfLatestToast());
        assertEquals("ready for the next photo", android.view.View.VISIBLE, camera.findViewById(R.id.btn_m16_take).getVisibility());
        File[] saved = new File(camera.getFilesDir(), SharedData.UploadFiles).listFiles();
        assertEquals(1, saved.length);
        Notification done = runUploadService(app, server, 2);
        assertEquals("1 of 1(" + camera.getString(R.string.Upload_Failed) + "0)", done.extras.getString(Notification.EXTRA_TITLE).trim());
        assertEquals(2, CheckInUploadDoctorMethods.of(server.state()).count("10001303"));
        assertEquals("JPEG", CheckInUploadDoctorMethods.of(server.state()).uploads.get(1).format);
        awaitGone(saved[0]);
        assertFalse(saved[0].exists());
        end = System.currentTimeMillis() + 5000;
        while (waiting(camera) != 0 && System.currentTimeMillis() < end) d.settle(100);
        assertEquals(0, waiting(camera));
    }

    // ---- what a user does ---------------------------------------------------------------------------------

    /** Main menu (hospital 3) → 照片上傳 in the function grid. */
    static Activity openUploadTool(AppDriver d) throws Exception {
        Activity menu = MenusTest.mainMenu(d, "3");
        int i = 0;
        while (!CM999I01_MainMenu.aryFunctions.get(i).function_id.equals("Upload")) i++;
        menu.findViewById(menu.getResources().getIdentifier("btn_m999i01_functions_" + i, "id", menu.getPackageName())).performClick();
        Activity tool = PatientLogonTest.awaitScreen(d, M16_I01_Activity.class, 5000);
        assertEquals(tool.getString(R.string.Upload_Title), ((TextView) tool.findViewById(R.id.title)).getText().toString());
        return tool;
    }

    static Fragment fragment(Activity tool) {
        return tool.getFragmentManager().findFragmentById(R.id.frame);
    }

    static void awaitFragment(AppDriver d, Activity tool, Class<? extends Fragment> type) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !type.isInstance(fragment(tool))) d.settle(150);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue("no " + type.getSimpleName() + (dlg != null && dlg.isShowing() ? "; dialog: " + MenusTest.messageOf(dlg) : ""),
                type.isInstance(fragment(tool)));
        d.settle(300);
    }

    static void signedOut() {
        signedIn("");
    }

    /** The upload account this phone keeps (as after a sign-in). */
    static void signedIn(String useridno) {
        ApplicationProvider.getApplicationContext().getSharedPreferences("SP_UploadAccount", Context.MODE_PRIVATE)
                .edit().putString("UploadAccount", useridno).commit();
    }

    static String account(Activity tool) {
        return tool.getSharedPreferences("SP_UploadAccount", Context.MODE_PRIVATE).getString("UploadAccount", "");
    }

    /** A JPEG in the phone's gallery: its content address, readable through the content resolver. */
    static Uri photoInGallery(int n, java.awt.Color color) throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        assertTrue(ImageIO.write(img, "jpg", jpeg));
        Uri uri = Uri.parse("content://media/external/images/media/" + (1000 + n));
        shadowOf(ApplicationProvider.<Application>getApplicationContext().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        return uri;
    }

    /** The album the app opened answers with these photos. */
    static void pick(Activity tool, Uri... photos) {
        ShadowActivity.IntentForResult asked = albumRequest(tool);
        assertNotNull("the album opens", asked);
        assertEquals(F_F16_ActionListPresenter.Request_Album, asked.requestCode);
        Intent data = new Intent();
        if (photos.length == 1) {
            data.setData(photos[0]);
        } else {
            ClipData clip = ClipData.newRawUri("photos", photos[0]);
            for (int i = 1; i < photos.length; i++) clip.addItem(new ClipData.Item(photos[i]));
            data.setClipData(clip);
        }
        shadowOf(tool).receiveResult(asked.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The album the app asked for (other screens it started are passed over), or null. */
    static ShadowActivity.IntentForResult albumRequest(Activity tool) {
        ShadowActivity.IntentForResult asked;
        while ((asked = shadowOf(tool).getNextStartedActivityForResult()) != null)
            if (Intent.ACTION_GET_CONTENT.equals(asked.intent.getAction())) return asked;
        return null;
    }

    /**
     * Photos the tool would offer to send again, by its own rule (F_F16_ActionListPresenter.checkFile): rows in the
     * normal state whose file is still there. The service writes its pool/active flags on a later AsyncTask, which may
     * write a sent photo's row back after it was deleted, and a send that finds its file gone records a row without
     * one; neither is offered.
     */
    static int waiting(Activity a) {
        net.sqlcipher.database.SQLiteDatabase db = MyDB.getInstance(MyKey.getInstance(a).key, a).userDB;
        int n = 0;
        try (android.database.Cursor c = db.rawQuery("SELECT filePath FROM UploadFile WHERE flag=?",
                new String[] {String.valueOf(SharedData.Flag_Thread_Normal)})) {
            while (c.moveToNext()) if (c.getString(0) != null && new File(c.getString(0)).isFile()) n++;
        }
        return n;
    }

    /** A camera photo whose upload failed: its file under the app's files and its UploadFile row. */
    static File leftOverPhoto(Activity tool, String useridno, String hospitalID, String chartNo) throws Exception {
        File dir = new File(tool.getFilesDir(), SharedData.UploadFiles);
        dir.mkdirs();
        File f = new File(dir, "left-" + System.nanoTime() + ".jpg");
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, "jpg", f);
        net.sqlcipher.database.SQLiteDatabase db = MyDB.getInstance(MyKey.getInstance(tool).key, tool).userDB;
        db.delete("UploadFile", null, null);
        ContentValues v = new ContentValues();
        v.put("account", useridno);
        v.put("hospitalID", hospitalID);
        v.put("patNumber", chartNo);
        v.put("filePath", f.getAbsolutePath());
        v.put("fileName", f.getName());
        v.put("memo", "System Error 1");
        v.put("flag", SharedData.Flag_Thread_Normal);
        UploadDBHelper.insertUpdate(db, v);
        return f;
    }

    /**
     * Android's part for the upload service: each start intent the app sent goes, in order, to one running
     * MyUpload; then the looper runs until the batch's notification says it is finished (or the server holds
     * the number of photos expected). Answers that notification.
     */
    static Notification runUploadService(Application app, StandInServer server, int expected) throws Exception {
        List<Intent> starts = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null)
            if (MyUpload.class.getName().equals(next.getComponent().getClassName())) starts.add(next);
        assertTrue("the upload service is started", !starts.isEmpty());
        ServiceController<MyUpload> service = Robolectric.buildService(MyUpload.class, starts.get(0)).create();
        int id = 1;
        for (Intent start : starts) service.withIntent(start).startCommand(0, id++);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 20000;
        Notification last = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            last = shadowOf(nm).getNotification(0);
            if (last != null && app.getString(R.string.Upload_Status_03).equals(last.extras.getString(Notification.EXTRA_TEXT))) {
                service.destroy();
                return last;
            }
            Thread.sleep(50);
        }
        service.destroy();
        throw new AssertionError("the uploads did not finish; last notification: "
                + (last == null ? null : last.extras.getString(Notification.EXTRA_TITLE) + " / " + last.extras.getString(Notification.EXTRA_TEXT))
                + "; the server holds " + CheckInUploadDoctorMethods.of(server.state()).uploads.size() + " of " + expected);
    }

    static void awaitGone(File f) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (f.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
