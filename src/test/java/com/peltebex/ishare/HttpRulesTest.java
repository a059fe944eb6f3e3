/*
 * Checks how IShareHttp dispatches replies: rt 1 reaches onSuccess with the raw body, while any
 * other rt, or the exception text when the body is not JSON, reaches onMoreError together with the
 * activity given to setContext. Each helper stubs one path, makes one call, settles, and returns
 * what the callback wrote into mGot. Further tests cover gunzipping postZip replies, image scaling
 * and compression, and ParseJsonData on the feed and group JSON built in FeedTest.
 */
package com.peltebex.ishare;

import android.app.Activity;
import android.graphics.Bitmap;

import com.peltebex.ishare.http.HttpCallback;
import com.zentenix.sharelibrary.bean.ShareItem;
import com.zentenix.sharelibrary.dao.Album;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import utils.IShareHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** IShareHttp's rt / code handling and un-gzipping; ParseJsonData on the feed and group JSON. */
public class HttpRulesTest extends AppTestBase {
    private static final String HOST = "http://app.share-service.example/";
    /**
     * Rebuilt before each test and passed to IShareHttp.setContext, so onMoreError can check that
     * it received this very activity.
     */
    private Activity mActivity;
    /**
     * Reset to "none" by every callback() call, so a reply that reaches neither method leaves
     * "none" and fails the equality checks.
     */
    private String mGot;

    @Before
    public void currentActivity() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        IShareHttp.setContext(mActivity);
    }

    /** Records onSuccess / onMoreError and whether IShareHttp passed its activity. */
    private HttpCallback<String> callback() {
        mGot = "none";
        return new HttpCallback<String>(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean onSuccess(String s) {
                mGot = "ok " + s;
                return true;
            }

            @Override
            public void onMoreError(Activity activity, String code) {
                // The "no activity" prefix makes a missing or wrong activity fail the assertions,
                // because every expected error string starts with "code".
                mGot = (activity == mActivity ? "code " : "no activity ") + code;
            }
        };
    }

    private String postString(String reply) throws Exception {
        answer("s.do", reply);
        IShareHttp.postString(HOST + "s.do", "&a=1", callback());
        settle();
        return mGot;
    }

    private String getString(String reply) throws Exception {
        answer("g.do", reply);
        IShareHttp.getResponseString(HOST + "g.do", "&a=1", callback());
        settle();
        return mGot;
    }

    private String postZip(byte[] reply, boolean zip) throws Exception {
        // The raw bytes become the body unchanged, so each test chooses both whether the reply is
        // gzipped and whether postZip is told to unzip it.
        mAnswers.put("z.do", new MockResponse().setBody(new Buffer().write(reply)));
        IShareHttp.postZip(HOST + "z.do", "&a=1", zip, callback());
        settle();
        return mGot;
    }

    private static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(bytes);
        out.write(data);
        // close, not just flush, writes the gzip trailer. Without it the bytes would not form a
        // complete gzip stream.
        out.close();
        return bytes.toByteArray();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Collects every byte first and decodes once at the end, so multi-byte UTF-8 characters
        // such as 小明 are never split.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void rtOneSucceedsElseTheCodeGoesToOnMoreError() throws Exception {
        assertEquals("ok {\"rt\":\"1\",\"id\":3}", postString("{\"rt\":\"1\",\"id\":3}"));
        // The appkey and sign parameters are placed ahead of the caller's own &a=1.
        assertTrue(sent("s.do").contains("appkey=YOUR_APP_KEY&sign=YOUR_SIGN&a=1"));
        assertEquals("code 10005", postString("{\"rt\":\"10005\"}"));
        // no rt, or no JSON: an error, never silence
        assertTrue(postString("{\"code\":\"1\"}").startsWith("code org.json.JSONException"));
        assertTrue(getString("<html>").startsWith("code org.json.JSONException"));
        // getResponseString: "rt" wins over "code"; "code" alone serves; neither gives null
        assertEquals("code 30002", getString("{\"code\":\"1\",\"rt\":\"30002\"}"));
        assertEquals("ok {\"rt\":\"1\",\"code\":\"30002\"}", getString("{\"rt\":\"1\",\"code\":\"30002\"}"));
        assertEquals("ok {\"code\":\"1\"}", getString("{\"code\":\"1\"}"));
        // {} has neither rt nor code, so the code handed on is null and prints as "code null".
        assertEquals("code null", getString("{}"));
        assertEquals("GET", requests("g.do").get(0).getMethod());
    }

    @Test
    public void postZipUngzipsOnlyWhenAsked() throws Exception {
        byte[] json = "{\"rt\":\"1\",\"name\":\"小明\"}".getBytes("UTF-8");
        assertEquals("ok {\"rt\":\"1\",\"name\":\"小明\"}", postZip(gzip(json), true));
        assertEquals("ok {\"rt\":\"1\",\"name\":\"小明\"}", postZip(json, false));
        // An error rt inside a gzipped body survives the unzip and still reaches onMoreError.
        assertEquals("code 10001", postZip(gzip("{\"rt\":\"10001\"}".getBytes()), true));
        // plain JSON read as gzip: an error, never a success
        assertTrue(postZip(json, true).startsWith("code org.json.JSONException"));
    }

    @Test
    public void imagesScaleByTheirBoundsAndCompressDownToQualityZero() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 400 x 200 PNG read with bound 100 comes back 100 wide, a quarter of its original
        // width.
        assertEquals(100, new IShareHttp().inScaled(new ByteArrayInputStream(png.toByteArray()), 100).getWidth());
        // noise stays over 200 KiB even at quality 0
        int[] noise = new int[2400 * 2400];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            // Alpha is forced to 0xff and nextInt fills the 24 colour bits, so every pixel is
            // opaque and random. Seed 1 makes the image the same on every run.
            noise[i] = 0xff000000 | random.nextInt(0xffffff);
        }
        // Only non-null is checked: even when quality 0 cannot bring the image under the limit,
        // compressImage must still return a result.
        assertNotNull(IShareHttp.compressImage(Bitmap.createBitmap(noise, 2400, 2400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void ungzipAndParseFeedAndGroups() throws Exception {
        byte[] json = "{\"rt\":\"1\"}".getBytes();
        // One call with true undoes both gzip layers, while false returns the plain bytes
        // untouched.
        assertEquals("{\"rt\":\"1\"}", read(ParseJsonData.ungzipInputStream(new ByteArrayInputStream(gzip(gzip(json))), true)));
        assertEquals("{\"rt\":\"1\"}", read(ParseJsonData.ungzipInputStream(new ByteArrayInputStream(json), false)));
        // An empty gzip stream yields the empty string and a null stream yields null, not an
        // exception.
        assertEquals("", read(ParseJsonData.ungzipInputStream(new ByteArrayInputStream(gzip(new byte[0])), true)));
        assertNull(ParseJsonData.ungzipInputStream(null, true));

        String feed = FeedTest.page(FeedTest.post(11, 1, "s"), "{\"id\":21,\"tid\":11,\"uid\":9,\"uname\":\"小刚\",\"content\":\"c\"}");
        List<ShareItem> items = ParseJsonData.ParseToArray(feed, "item", ShareItem.class);
        // Numeric JSON values come back as strings on ShareItem, and a field missing from a row,
        // such as the comment's gid, stays null.
        assertEquals("1", items.get(0).gid);
        assertEquals("8", items.get(0).uid);
        assertEquals("?op=3009&id=11", items.get(0).image);
        assertNull(items.get(1).gid);
        assertEquals("11", items.get(1).tid);
        // Index 1 is the second group in FeedTest.GROUPS, whose alias, uid and code are read
        // through Album's getters.
        Album album = ParseJsonData.ParseToArray(FeedTest.GROUPS, "item", Album.class).get(1);
        assertEquals("老同学", album.getAlias());
        assertEquals(8L, album.getUid());
        assertEquals("654321", album.getCode());
        assertEquals("1", ParseJsonData.getResult(feed));
        // A missing rt gives "" from getResult, an error reply gives null from getRn, and a body
        // that is not JSON gives null from ParseToArray rather than an empty list.
        assertEquals("", ParseJsonData.getResult("{}"));
        assertNull(ParseJsonData.getRn("{\"rt\":\"10006\"}"));
        assertNull(ParseJsonData.ParseToArray("<html>", "item", Album.class));
    }
}
