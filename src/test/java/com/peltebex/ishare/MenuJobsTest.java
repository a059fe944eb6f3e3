/*
 * Signs in, loads MainActivity with stubbed groups and feed, opens its menu dialog and clicks one
 * item, then follows the activity that item started. Item 1 leads to FadeBackActivity, item 3 to
 * picking, cropping and uploading an avatar, and item 4 to DownloadActivity's WebView. The avatar
 * test replays each result by hand and waits on the Glide request held by a feed row to count how
 * often the avatar URL is fetched.
 */
package com.peltebex.ishare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.peltebex.ishare.ui.activitys.CropImageActivity2;
import com.peltebex.ishare.ui.activitys.DownloadActivity;
import com.peltebex.ishare.ui.activitys.FadeBackActivity;
import com.peltebex.ishare.ui.activitys.MainActivity;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.views.ClipImageLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, change avatar, download page: MainActivity's menu. */
public class MenuJobsTest extends AppTestBase {
    /**
     * Set by menu(); the avatar test replays results into it and reads its feed row.
     */
    private MainActivity mMain;

    /** The feed of user 7 with those posts, its menu, item which; returns what that item started. */
    private ShadowActivity.IntentForResult menu(int which, String posts) throws Exception {
        signIn();
        answerGzip("2001", GroupLeaveTest.GROUPS);
        answerGzip("3000", "{\"rt\":\"1\",\"item\":[" + posts + "]}");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        mMain.findViewById(R.id.main_menu).performClick();
        // clickOnItem takes the item's index in the menu list. The started activity is read as a
        // for-result start so that its intent can later be paired with a replayed result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return shadowOf(mMain).getNextStartedActivityForResult();
    }

    private static TextView dialogText(int id) {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void feedbackIsSentEncodedTwice() throws Exception {
        FadeBackActivity fb = Robolectric.buildActivity(FadeBackActivity.class, menu(1, "").intent).setup().get();
        EditText edit = (EditText) fb.findViewById(R.id.fadeback_edit);
        answer("5555", "{\"rt\":\"1\"}");
        // blank content: a notice, nothing sent
        edit.setText("   ");
        fb.findViewById(R.id.submit).performClick();
        settle();
        assertEquals(fb.getString(R.string.faback_empty), dialogText(com.zentenix.sharelibrary.R.id.lib_dialog_message).getText().toString());
        // Whitespace-only text is cleared and submit disables itself, so blank content never
        // counts as text.
        assertFalse(fb.findViewById(R.id.submit).isEnabled());
        assertEquals("", edit.getText().toString());
        assertTrue(requests("5555").isEmpty());
        // The & and = check that the content cannot break into extra parameters, and 好用 checks the
        // UTF-8 encoding.
        String text = "好用 a&b=1";
        edit.setText(text);
        fb.findViewById(R.id.submit).performClick();
        settle();
        // decoded once here: one encoding is left
        assertTrue(sent("5555").contains("content=" + URLEncoder.encode(text, "UTF-8")));
        assertEquals(fb.getString(R.string.think_fadeback), dialogText(com.zentenix.sharelibrary.R.id.lib_dialog_message).getText().toString());
        dialogText(com.zentenix.sharelibrary.R.id.lib_dialog_positive).performClick();
        // Confirming the thank-you dialog closes the screen.
        assertTrue(fb.isFinishing());
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        // The avatar path answers with real PNG bytes so that Glide can decode them and complete
        // its request.
        mAnswers.put("1008", new MockResponse().setBody(new Buffer().write(PhotoTest.PNG)));
        ShadowActivity.IntentForResult pick = menu(3, PostActionsTest.post(12, 7));
        int first = avatarShown();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = new File(mMain.getCacheDir(), "me.jpg");
        FileOutputStream out = new FileOutputStream(picked);
        // Three bytes, not an image: the checks below need only that a file exists at KEY_PATH.
        out.write(new byte[]{1, 2, 3});
        out.close();
        shadowOf(mMain).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(mMain).getNextStartedActivityForResult();
        // Request code 3 starts the cropper, which also returns 3 as its result code rather than
        // RESULT_OK.
        assertEquals(3, crop.requestCode);
        assertTrue(new File(crop.intent.getStringExtra(CropImageActivity2.KEY_PATH)).exists());
        CropImageActivity2 cropper = Robolectric.buildActivity(CropImageActivity2.class, crop.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the square under the frame: 20 dp each side, or the full height
        ClipImageLayout clip = (ClipImageLayout) cropper.findViewById(R.id.id_clipImageLayout);
        Bitmap square = clip.clip();
        // The expected side is the view's width minus 40 dp in pixels, capped by its height. For
        // example, 480 x 800 px at density 1.5 gives min(480 - 60, 800) = 420.
        int side = Math.min(clip.getWidth() - Math.round(40 * cropper.getResources().getDisplayMetrics().density), clip.getHeight());
        assertTrue(side > 0);
        assertEquals(side, square.getWidth());
        assertEquals(side, square.getHeight());
        cropper.findViewById(R.id.btn_select).performClick();
        assertEquals(3, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        File file = new File(result.getStringExtra(CropImageActivity2.KEY_RESULT_PATH));
        assertTrue(file.length() > 0);
        // The flag is already set by the crop itself, before MainActivity receives the result.
        assertTrue(AppConfig.getInstance().getBoolean(CropImageActivity2.GLIDE_CLEAR_CACHE, false));
        answer("avatar.do", "{\"rt\":\"1\",\"avatar\":\"?op=1008&uid=7\"}");
        shadowOf(mMain).receiveResult(crop.intent, 3, result);
        settle();
        assertEquals(mMain.getString(R.string.main_avatar_success), ShadowToast.getTextOfLatestToast());
        RecordedRequest upload = requests("avatar.do").get(0);
        // The upload carries user 7's token header, and the cropped file is sent as a multipart
        // part named file.
        assertEquals("tok7", upload.getHeader("token"));
        assertTrue(body("avatar.do").contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        // the URL stays the same: the feed asks for the avatar again after each change
        int second = avatarShown();
        assertTrue(second > first);
        // Replaying the same result must fetch the avatar yet again, so every change refreshes it,
        // not only the first.
        shadowOf(mMain).receiveResult(crop.intent, 3, result);
        settle();
        assertTrue(avatarShown() > second);
    }

    /** Waits until the feed's avatar is shown; returns how often it was asked for. */
    private int avatarShown() throws Exception {
        ImageView avatar = (ImageView) PostActionsTest.row(mMain, 12).findViewById(R.id.item_header);
        // Polls up to 250 times with 20 ms sleeps, about 5 s, because Glide decodes off the main
        // thread. Idling between sleeps runs the callbacks it posts back.
        for (int i = 0; i < 250 && !((Request) avatar.getTag()).isComplete(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(((Request) avatar.getTag()).isComplete());
        // Returns a count rather than a flag so callers can compare fetches before and after a
        // change.
        return requests("1008").size();
    }

    @Test
    public void downloadPageLoadsVendorSite() throws Exception {
        DownloadActivity page = Robolectric.buildActivity(DownloadActivity.class, menu(4, "").intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.WV_download);
        assertEquals("https://www.vendor.example", shadowOf(web).getLastLoadedUrl());
        // The page loads with JavaScript enabled in the WebView's settings.
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
