package com.peltebex.ishare;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.peltebex.ishare.dao.DaoHelper;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.UserInfo;
import com.zentenix.sharelibrary.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a MockWebServer that every host reaches through the proxy setting.
 * Answers are keyed by op ("2001") for /api.do and by the path's last part ("login.do") otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MockWebServer mServer;
    protected final Map<String, MockResponse> mAnswers = new HashMap<String, MockResponse>();
    protected final List<RecordedRequest> mRequests = new ArrayList<RecordedRequest>();
    private final Map<RecordedRequest, String> mBodies = new HashMap<RecordedRequest, String>();

    @Before
    public void startServer() throws Exception {
        // the app process lives once; each test gets a new application and database
        Field helper = DaoHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        // and a new Glide: a load an earlier test left unfinished would hold the same URL forever;
        // its disk cache in this test's cache folder
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        Field disk = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        disk.setAccessible(true);
        disk.set(null, null);
        mServer = new MockWebServer();
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                synchronized (mRequests) {
                    mRequests.add(request);
                    mBodies.put(request, body);
                }
                MockResponse answer = mAnswers.get(keyOf(request, body));
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
    }

    @After
    public void stopServer() throws Exception {
        mServer.shutdown();
    }

    /** The op of an /api.do request, else the last part of its path. */
    protected static String keyOf(RecordedRequest request, String body) {
        String path = url(request).encodedPath();
        if (path.endsWith("/api.do")) {
            String op = url(request).queryParameter("op");
            if (op == null) {
                op = body.replaceAll("(?s).*\\bop=(\\d+).*", "$1");
            }
            return op;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The URL as the app named it: requests come in proxy form. */
    protected static HttpUrl url(RecordedRequest request) {
        return HttpUrl.parse(request.getRequestLine().split(" ")[1]);
    }

    protected void answer(String key, String json) {
        mAnswers.put(key, new MockResponse().setBody(json));
    }

    /** The gzip of the JSON, with no Content-Encoding header, as the server sends it. */
    protected void answerGzip(String key, String json) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(json.getBytes("UTF-8"));
        gzip.close();
        mAnswers.put(key, new MockResponse().setBody(new Buffer().write(bytes.toByteArray())));
    }

    /** The requests received for that key, oldest first. */
    protected List<RecordedRequest> requests(String key) {
        List<RecordedRequest> found = new ArrayList<RecordedRequest>();
        synchronized (mRequests) {
            for (RecordedRequest r : mRequests) {
                if (key.equals(keyOf(r, mBodies.get(r)))) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    /** The last request for that key: its URL's query and its body, decoded once. */
    protected String sent(String key) throws Exception {
        String query = url(last(key)).encodedQuery();
        return java.net.URLDecoder.decode((query == null ? "" : query) + "&" + body(key), "UTF-8");
    }

    /** The body of the last request for that key, as it came (multipart too). */
    protected String body(String key) {
        synchronized (mRequests) {
            return mBodies.get(last(key));
        }
    }

    private RecordedRequest last(String key) {
        List<RecordedRequest> found = requests(key);
        if (found.isEmpty()) {
            throw new AssertionError("no request for " + key);
        }
        return found.get(found.size() - 1);
    }

    /** Runs the main looper until no request is running and its replies are handled. */
    protected void settle() throws Exception {
        okhttp3.Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (i > 1 && calls.runningCallsCount() == 0) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idle();
                if (calls.runningCallsCount() == 0) {
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    /** A signed-in user 7 (phone 13800000007) in group 1, as LoginActivity and MainActivity leave it. */
    protected AppConfig signIn() {
        UserInfo user = new UserInfo();
        user.setUid(7L);
        user.setName("小明");
        user.setPhone("13800000007");
        DaoHelper.getInstance(RuntimeEnvironment.getApplication()).addUserInfo(user);
        AppConfig config = AppConfig.getInstance();
        config.setSignInfo(7L, "tok7", "小明", "13800000007", true);
        config.setGroupId(1L);
        config.setGroupName("家人");
        config.setGroupAlaisName("");
        config.setGroupUId(7L);
        config.setGroupCode("123456");
        return config;
    }
}
