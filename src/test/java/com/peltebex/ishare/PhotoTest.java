/*
 * Tests the photo path from the feed. Post 12's image request (op 3009) answers with a redirect to
 * a served PNG, which the feed row and PreviewImageActivity load. Loading, saving and the QQ share
 * finish on other threads, so waitFor repeatedly idles the main looper and sleeps until a
 * condition holds. The checks are: a plain tap closes the preview, a long press offers saving the
 * exact served bytes under AppConfig.SAVE_PIC_PATH, the select button returns the shown page's
 * url, and the share dialog hands image bytes to the WeChat request or a content Uri to QQ's
 * activity.
 */
package com.peltebex.ishare;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.peltebex.ishare.ui.activitys.MainActivity;
import com.peltebex.ishare.ui.activitys.PreviewImageActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import okio.ByteString;
import okio.Okio;
import utils.Url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Preview and save a feed photo, share it to WeChat or QQ. */
public class PhotoTest extends AppTestBase {
    /**
     * The bytes served as a.png; saved and shared files are compared against them byte for byte.
     */
    static final ByteString PNG = ByteString.decodeBase64(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAGCAIAAABxZ0isAAAAEklEQVR4nGP4z8CAFWEXpZMEADMoL9HswQX5AAAAAElFTkSuQmCC");
    /**
     * Built in feed() before each test.
     */
    private MainActivity mMain;

    /** Runs the main looper until the condition holds (Glide and the QQ share work on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of idle plus a 20 ms sleep, about 6 s. A last check then fails the test
        // with "timed out".
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** A finger on the view for holdMs, then past the double-tap wait. */
    private static void touch(View v, long holdMs) {
        // Down and up share the same downTime, so the gesture lasts holdMs. The tests use 1000 ms
        // for a long press and 0 for a tap.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static ByteString read(File file) throws Exception {
        // Reads a file's whole contents, for comparison with PNG.
        return Okio.buffer(Okio.source(file)).readByteString();
    }

    /** The feed with post 12, whose image (3009) redirects to a served PNG. */
    @Before
    public void feed() throws Exception {
        signIn();
        answerGzip("2001", PostActionsTest.GROUPS);
        answerGzip("3000", "{\"rt\":\"1\",\"item\":[" + PostActionsTest.post(12, 8) + "]}");
        // Answers are keyed by op or file name: the 302 for 3009 points at a path ending in a.png,
        // whose answer serves PNG.
        mAnswers.put("3009", new MockResponse().setResponseCode(302).setHeader("Location", "/files/20240101/m/a.png?v=1"));
        mAnswers.put("a.png", new MockResponse().setBody(new Buffer().write(PNG)));
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @Test
    public void previewTapClosesLongPressSaves() throws Exception {
        final ImageView pic = (ImageView) PostActionsTest.row(mMain, 12).findViewById(R.id.item_pic);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pic.hasOnClickListeners(); // set once the photo is shown
            }
        });
        pic.performClick();
        Intent next = shadowOf(mMain).getNextStartedActivity();
        assertEquals(PreviewImageActivity.class.getName(), next.getComponent().getClassName());
        // The preview receives the post's image url with a width parameter appended.
        assertTrue(next.getStringArrayExtra("photo_url")[0].contains("?op=3009&id=12&width="));
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, next).setup().get();
        // The image view of the first page of hack_pager.
        final ImageView photo = (ImageView) ((ViewPager) preview.findViewById(R.id.hack_pager)).getChildAt(0)
                .findViewById(R.id.image);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() != null;
            }
        });
        // A 1000 ms hold opens the dialog with the download button.
        touch(photo, 1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.download).performClick();
        final File dir = new File(AppConfig.SAVE_PIC_PATH);
        // The save counts as done once the directory holds one file, which must equal the served
        // PNG, with the toast naming the directory.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dir.list().length == 1;
            }
        });
        assertEquals(PNG, read(dir.listFiles()[0]));
        assertEquals("图片已保存到：" + dir.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // A plain tap then finishes the preview.
        touch(photo, 0);
        assertTrue(preview.isFinishing());
    }

    private void share(int target) {
        // Opens the share dialog of post 12's row and clicks the chosen target.
        PostActionsTest.row(mMain, 12).findViewById(R.id.item_share_up).performClick();
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
    }

    @Test
    public void previewSavesAndSelectsTheShownPage() throws Exception {
        // Three pages; KEY_POSITION 2 shows the third, so both save and select must use urls[2].
        String[] urls = {Url.BASE_URL + "?op=3009&id=1", Url.BASE_URL + "?op=3009&id=2", Url.BASE_URL + "?op=3009&id=3"};
        final PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, new Intent()
                .putExtra(PreviewImageActivity.KEY_URLS, urls).putExtra(PreviewImageActivity.KEY_POSITION, 2)).setup().get();
        preview.doClickView(preview.findViewById(R.id.download));
        // The saved file is named with ParseJsonData.md5Encode of the page's url plus ".png".
        final String saved = new File(AppConfig.SAVE_PIC_PATH, ParseJsonData.md5Encode(urls[2]) + ".png").getAbsolutePath();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ("图片已保存到：" + saved).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(PNG, read(new File(saved)));
        preview.doClickView(preview.findViewById(R.id.btn_select));
        // Select starts an activity carrying the shown url as select_url.
        assertEquals(urls[2], shadowOf(preview).getNextStartedActivity().getStringExtra("select_url"));
        // a drawable page has no url: nothing to share or save
        PreviewImageActivity local = Robolectric.buildActivity(PreviewImageActivity.class, new Intent()
                .putExtra(PreviewImageActivity.KEY_LOCAL, true)
                .putExtra(PreviewImageActivity.KEY_LOCAL_URLS, new int[] {R.drawable.no_picture})).setup().get();
        // The long click is still reported as handled, and download is clicked only to show that
        // it does not fail.
        assertTrue(local.onLongClick(local.findViewById(R.id.hack_pager)));
        local.doClickView(local.findViewById(R.id.download));
    }

    private SendMessageToWX.Req weChat(int target) throws Exception {
        // Cleared first, so the wait sees this share's request and not the previous one.
        WXAPIFactory.lastReq = null;
        share(target);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WXAPIFactory.lastReq != null;
            }
        });
        // Both the full image and the thumbnail bytes must be non-empty.
        assertTrue(WXAPIFactory.lastReq.message.mediaObject.imageData.length > 0);
        assertTrue(WXAPIFactory.lastReq.message.thumbData.length > 0);
        return WXAPIFactory.lastReq;
    }

    @Test
    public void shareToWeChatOrQQ() throws Exception {
        // The friend target maps to the timeline scene, and the weixin target to the session
        // scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, weChat(R.id.dialog_details_share_friend).scene);
        assertEquals(SendMessageToWX.Req.WXSceneSession, weChat(R.id.dialog_details_share_weixin).scene);
        // The image for sharing was fetched through 3009 with a width parameter.
        assertTrue(sent("3009").contains("id=12&width="));
        share(R.id.dialog_details_share_qq);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // QQ is not installed yet, so sharing to it only shows a toast.
                return "请先安装".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a package with QQ's name makes the next share start QQ's activity.
        shadowOf(mMain.getPackageManager()).installPackage(qq);
        share(R.id.dialog_details_share_qq);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(mMain).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", intent.getComponent().getClassName());
        assertEquals("image/*", intent.getType());
        // QQ reads the cached photo through the app's provider
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The read grant lets QQ open the content Uri, and reading it back through the resolver
        // must give the served PNG.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(PNG, Okio.buffer(Okio.source(mMain.getContentResolver().openInputStream(stream))).readByteString());
    }
}
