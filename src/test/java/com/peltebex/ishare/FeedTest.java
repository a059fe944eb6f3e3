/*
 * Tests MainActivity's group feed. startMain signs in, answers the group list (2001) and the first
 * feed page (3000), then builds and settles the activity. The tests then read rows from a measured
 * list, stored rows from DaoHelper and saved group settings from AppConfig. post and page build
 * the JSON the server sends; summaries and comment contents are encoded twice by EncodeUtil, so
 * the tests also check that the app decodes them. The paging test drives LoadMoreListView's
 * onScroll and onScrollStateChanged by hand to show exactly when a load starts. The voice test
 * serves a clip through op 3010 and plays it with ShadowMediaPlayer.
 */
package com.peltebex.ishare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.ui.activitys.MainActivity;
import com.peltebex.ishare.widget.WaitDialog;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.utils.EncodeUtil;
import com.zentenix.sharelibrary.views.LoadMoreListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group feed, switch group, voice clip, and LoadMoreListView's paging. */
public class FeedTest extends AppTestBase {
    /**
     * Two groups: group 1 is owned by user 7 and has an empty alias, group 2 is owned by user 8
     * and has an alias. The feed starts on group 1, and the alias is what the picker and title
     * show for group 2.
     */
    static final String GROUPS = "{\"rt\":\"1\",\"item\":[{\"id\":1,\"name\":\"家人\",\"alias\":\"\",\"uid\":7,\"code\":\"123456\",\"mid\":11},"
            + "{\"id\":2,\"name\":\"同学\",\"alias\":\"老同学\",\"uid\":8,\"code\":\"654321\",\"mid\":0}]}";

    /** A post by user 8, its summary encoded twice as the server returns it. */
    static String post(int id, int gid, String summary) {
        // A null voice with duration 0 and size 0 makes a post without a clip. The voice test
        // replaces that exact substring, so it must stay unchanged.
        return "{\"id\":" + id + ",\"gid\":" + gid + ",\"uid\":8,\"uname\":\"小红\",\"phone\":\"13800000008\",\"avatar\":\"?op=1008&uid=8\","
                + "\"image\":\"?op=3009&id=" + id + "\",\"summary\":\"" + EncodeUtil.encode(EncodeUtil.encode(summary))
                + "\",\"createtime\":\"2016-03-01 10:00:00\",\"isFavorite\":0,\"voice\":null,\"duration\":\"0\",\"size\":0}";
    }

    /**
     * Joins any number of items, comments included, into one rt=1 page; page() with no items gives
     * an empty page.
     */
    static String page(String... items) {
        return "{\"rt\":\"1\",\"item\":[" + TextUtils.join(",", items) + "]}";
    }

    /** Signed in, groups and the first page answered, MainActivity started and settled. */
    static ActivityController<MainActivity> startMain(AppTestBase t, String firstPage) throws Exception {
        // The answers must be in place before setup, because the activity asks for groups and page
        // 1 as it starts.
        t.signIn();
        t.answerGzip("2001", GROUPS);
        t.answerGzip("3000", firstPage);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        t.settle();
        return main;
    }

    static ListView list(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.main_list);
        // Measuring exactly 480 by 4000 makes several rows children of the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsPostsWithCommentsAndStoresThem() throws Exception {
        // Page 1 mixes a post with a comment whose tid 11 points at that post.
        MainActivity main = startMain(this, page(post(11, 1, "春天来了 100%"),
                "{\"id\":21,\"tid\":11,\"uid\":9,\"uname\":\"小刚\",\"content\":\"" + EncodeUtil.encode(EncodeUtil.encode("真美"))
                        + "\",\"createtime\":\"2016-03-01 11:00:00\"}")).get();
        // The first feed request is for group 1, page 1 of 10.
        assertTrue(sent("3000").contains("gid=1&ps=10&pi=1"));
        assertEquals("家人", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
        View row = list(main).getChildAt(0);
        assertEquals("小红", text(row, R.id.item_name));
        // The doubly encoded summary, percent sign included, comes back as typed.
        assertEquals("春天来了 100%", text(row, R.id.item_desc));
        assertEquals("2016-03-01", text(row, R.id.item_time));
        // The delete and voice controls are hidden for this post by user 8 with no clip.
        assertEquals(View.GONE, row.findViewById(R.id.item_delete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_voice).getVisibility());
        ListView comments = (ListView) row.findViewById(R.id.comment_list);
        // The comment row is built straight from the nested adapter, because the inner list is not
        // laid out.
        View first = comments.getAdapter().getView(0, null, comments);
        // The comment text joins the name and the decoded content.
        assertEquals("小刚: 真美", text(first, R.id.comment_text));
        // the wait dialog was up for the first page and is gone
        boolean waited = false;
        // Among all dialogs shown, a WaitDialog that is no longer showing proves it was opened for
        // page 1 and then closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            waited |= d instanceof WaitDialog && !d.isShowing();
        }
        assertTrue(waited);
        DaoHelper db = DaoHelper.getInstance(main);
        // The post, its comment and both groups are all stored.
        assertEquals(1, db.getShareBeansByGid(1).size());
        assertEquals("8", db.getShareBeansByGid(1).get(0).getUid());
        assertEquals("小刚", db.getAllCommentsByAsc(11).get(0).getUname());
        assertEquals(2, db.getAllAlbums().size());
        // the photo is asked for through op 3009 with the screen size
        for (int i = 0; i < 250 && requests("3009").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The photo request carries the post id and a width.
        assertTrue(sent("3009").contains("id=11&width="));
    }

    @Test
    public void tapTitleSwitchesGroupFeedAndConfig() throws Exception {
        MainActivity main = startMain(this, page(post(11, 1, "家里"))).get();
        // Group 2's page is answered before the pick, because choosing a group reloads the feed.
        answerGzip("3000", page(post(12, 2, "班里")));
        main.findViewById(R.id.main_title).performClick();
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        // The picker shows the alias when one is set.
        assertEquals("老同学", shadowOf(pick).getItems()[1].toString());
        shadowOf(pick).clickOnItem(1);
        settle();
        assertTrue(sent("3000").contains("gid=2&ps=10&pi=1"));
        assertEquals("老同学", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
        ListView list = list(main);
        // Minus one for the footer, leaving only group 2's post.
        assertEquals(1, list.getAdapter().getCount() - 1);
        assertEquals("班里", text(list.getChildAt(0), R.id.item_desc));
        // The chosen group's id, name, alias, owner and code are all saved in AppConfig.
        AppConfig config = AppConfig.getInstance();
        assertEquals(2L, config.getGroupId());
        assertEquals("同学", config.getGroupName());
        assertEquals("老同学", config.getGroupAlaisName());
        assertEquals(8L, config.getGroupUId());
        assertEquals("654321", config.getGroupCode());
    }

    @Test
    public void loadMoreOnlyAtIdleEndOncePerLoad() throws Exception {
        MainActivity main = startMain(this, page(post(11, 1, "a"))).get();
        LoadMoreListView list = (LoadMoreListView) list(main);
        View foot = list.findViewById(R.id.loadmore_foot);
        // The footer stays hidden after page 1.
        assertEquals(View.GONE, foot.getVisibility());
        answerGzip("3000", page(post(10, 1, "b")));
        // not at the end, or still flinging: nothing
        list.onScroll(list, 0, 1, 2);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScroll(list, 0, 2, 2);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        assertEquals(1, requests("3000").size());
        // at the end: one load, foot shown, a second stop while loading asks nothing
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, foot.getVisibility());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        assertEquals(2, requests("3000").size());
        assertTrue(sent("3000").contains("pi=2"));
        assertEquals(View.GONE, foot.getVisibility());
        // Two posts plus the footer.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2, DaoHelper.getInstance(main).getShareBeansByGid(1).size());
        // an empty page 3 keeps the page, so the next stop asks page 3 again
        answerGzip("3000", page());
        list.onScroll(list, 0, 3, 3);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        assertTrue(sent("3000").contains("pi=3"));
        // The four requests are page 1, page 2, and page 3 twice.
        assertEquals(4, requests("3000").size());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void voiceRowFetchesClipAndPlaysIt() throws Exception {
        String voice = "?op=3010&id=5";
        // The post gets a voice url, a 12 second duration and size 4.
        MainActivity main = startMain(this, page(post(11, 1, "听").replace(
                "\"voice\":null,\"duration\":\"0\",\"size\":0", "\"voice\":\"" + voice + "\",\"duration\":\"12\",\"size\":4"))).get();
        // The clip body is four bytes long.
        mAnswers.put("3010", new MockResponse().setBody("RIFF"));
        // The clip is cached under the md5 of its url in the cache path. ShadowMediaPlayer is told
        // this file lasts 12000 ms so that playback can complete.
        String path = new File(AppConfig.cachePath, ParseJsonData.md5Encode(voice)).getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(12000, 0));
        View row = list(main).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_voice).getVisibility());
        // The duration is shown in seconds followed by an apostrophe.
        assertEquals("12'", text(row, R.id.item_voice_time));
        ImageView icon = (ImageView) row.findViewById(R.id.item_voice_src);
        row.findViewById(R.id.item_voice).performClick();
        settle();
        assertTrue(sent("3010").contains("id=5&appkey="));
        // The fetched clip was written to the cached path.
        assertTrue(new File(path).length() == 4);
        assertTrue(player(main).isPlaying());
        // The icon stays selected while the clip plays.
        assertTrue(icon.isSelected());
        // played to the end: icon off, player gone
        shadowOf(Looper.getMainLooper()).idleFor(12001, TimeUnit.MILLISECONDS);
        assertFalse(icon.isSelected());
        assertNull(player(main));
        // a second tap plays the cached file without fetching it again
        row.findViewById(R.id.item_voice).performClick();
        settle();
        assertEquals(1, requests("3010").size());
        assertTrue(player(main).isPlaying());
    }

    /**
     * Reads MainActivity's private mPlayer by reflection; it is null when nothing is playing.
     */
    private static MediaPlayer player(MainActivity main) throws Exception {
        Field f = MainActivity.class.getDeclaredField("mPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(main);
    }
}
