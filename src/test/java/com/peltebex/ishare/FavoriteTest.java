/*
 * Drives the favourites screen end to end under Robolectric: each test signs in, answers the group
 * (2001) and feed (3000) requests, opens MainActivity, picks the first menu item and builds
 * FavoriteActivity from the intent that click started. Favourite pages come from canned answers to
 * op 3007, photos from op 3009 and a redirected file, and deletion from op 3006. Assertions check
 * both the rows on screen and what DaoHelper stored for user 7. The fields mDao and mFav are set
 * by signedIn and open, so open must run before anything touches mFav. The helper more() pages by
 * calling the list's scroll-state callback directly.
 */
package com.peltebex.ishare;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.ui.activitys.FavoriteActivity;
import com.peltebex.ishare.ui.activitys.MainActivity;
import com.zentenix.sharelibrary.dao.FavoriteItem;
import com.zentenix.sharelibrary.views.LoadMoreListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import utils.FileCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites from MainActivity's menu - list, more at the end, open, select and delete; offline from the database. */
public class FavoriteTest extends AppTestBase {
    /**
     * Database helper used to seed favourites and to count the ones stored for a user.
     */
    private DaoHelper mDao;
    /**
     * Screen under test, set only by open().
     */
    private FavoriteActivity mFav;

    /**
     * Builds one favourite's JSON for an id. The createtime day is id minus 29, so fav(32) gives
     * day 3. It only makes a one-digit day for ids 30 to 38.
     */
    private static String fav(int id) {
        return "{\"id\":\"" + id + "\",\"image\":\"?op=3009&id=" + id + "\",\"avatar\":\"?op=1008&uid=8\",\"uname\":\"u" + id
                + "\",\"createtime\":\"2024-01-0" + (id - 29) + " 10:00:00\"}";
    }

    /**
     * Runs before each test. Clearing the file cache stops a photo from an earlier test being
     * found; then the start-up requests for groups and an empty first feed page are answered.
     */
    @Before
    public void signedIn() throws Exception {
        FileCache.getInstance().clearCache();
        signIn();
        mDao = DaoHelper.getInstance(RuntimeEnvironment.getApplication());
        answerGzip("2001", PostActionsTest.GROUPS);
        answerGzip("3000", "{\"rt\":\"1\",\"item\":[]}");
    }

    /** Main -> menu -> favourites, its first load done. */
    private ListView open() throws Exception {
        // The main screen is fully created and its start-up requests are settled before the menu
        // is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.main_menu).performClick();
        // Item 0 of the menu dialog is the favourites entry. The click only records the started
        // intent, which is then fed to a new FavoriteActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        mFav = Robolectric.buildActivity(FavoriteActivity.class, next).setup().get();
        final ListView list = (ListView) mFav.findViewById(R.id.favorite_listview);
        // Waits until the adapter holds more than one entry, meaning at least one favourite
        // besides the footer.
        PhotoTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                settle();
                return list.getAdapter().getCount() > 1;
            }
        });
        // Robolectric does no layout by itself. A tall layout makes every row a child, so
        // getChildAt(row) matches the adapter position.
        list.measure(0, 0);
        list.layout(0, 0, 480, 20000);
        return list;
    }

    /**
     * Reads the name of a laid-out row, so it is valid only after a layout call.
     */
    private static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.favorite_name)).getText().toString();
    }

    @Test
    public void listMoreOpenSelectDelete() throws Exception {
        // Page 1 holds ids 32 and 31, newest first.
        answerGzip("3007", "{\"rt\":\"1\",\"item\":[" + fav(32) + "," + fav(31) + "]}");
        // The photo op answers with a redirect, so the image is only reached by following Location
        // to f.png, which serves the PNG bytes.
        mAnswers.put("3009", new MockResponse().setResponseCode(302).setHeader("Location", "/files/20240101/m/f.png?v=1"));
        mAnswers.put("f.png", new MockResponse().setBody(new Buffer().write(PhotoTest.PNG)));
        final ListView list = open();
        // The first page asks for 10 items at page index 1.
        assertTrue(sent("3007").contains("ps=10&pi=1"));
        assertEquals("u32", name(list, 0));
        assertEquals("u31", name(list, 1));
        // Only the date part of createtime is shown; fav(32) gives day 3.
        assertEquals("2024-01-03", ((TextView) list.getChildAt(0).findViewById(R.id.favorite_time)).getText().toString());
        // more at the end: the list stops scrolling at its last row
        answerGzip("3007", "{\"rt\":\"1\",\"item\":[" + fav(30) + "]}");
        ((LoadMoreListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Two favourites from page 1, one from page 2 and the footer make 4.
        PhotoTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                settle();
                return list.getAdapter().getCount() == 4; // and the footer
            }
        });
        assertTrue(sent("3007").contains("pi=2"));
        // All three fetched favourites are stored for user 7.
        assertEquals(3, mDao.getAllFavoriteByUidDesc(7).size());
        // tap opens the downloaded photo
        PhotoTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                list.layout(0, 0, 480, 20000);
                list.performItemClick(list.getChildAt(0), 0, 32); // opens once the photo is there
                return shadowOf(mFav).peekNextStartedActivity() != null;
            }
        });
        Intent preview = shadowOf(mFav).getNextStartedActivity();
        // The preview gets a local file path whose bytes equal the served PNG.
        assertEquals(PhotoTest.PNG, PhotoTest.read(new File(preview.getStringArrayExtra("photo_url")[0])));
        // select 31, delete
        answer("3006", "{\"rt\":\"1\"}");
        // Select mode is turned on first, so the next item click checks row 31 instead of opening
        // it.
        mFav.findViewById(R.id.title_select).performClick();
        list.performItemClick(list.getChildAt(1), 1, 31);
        mFav.findViewById(R.id.btn_delete).performClick();
        settle();
        assertTrue(sent("3006").contains("tid=31"));
        // Three entries remain (32, 30 and the footer), and 30 has moved up to row 1.
        assertEquals(3, list.getAdapter().getCount());
        list.layout(0, 0, 480, 20000);
        assertEquals("u30", name(list, 1));
        assertEquals(2, mDao.getAllFavoriteByUidDesc(7).size());
    }

    /** Scrolled to the end: one more page asked for and its answer handled. */
    private void more(final ListView list) throws Exception {
        // Counts the 3007 requests before the scroll, so the wait ends once one more is sent,
        // whether it succeeds or fails.
        final int asked = requests("3007").size();
        ((LoadMoreListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        PhotoTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                settle();
                return requests("3007").size() > asked;
            }
        });
        // One more settle lets the answer be handled, and a new layout refreshes the children that
        // name() reads.
        settle();
        list.layout(0, 0, 480, 20000);
    }

    @Test
    public void failedMoreAsksThatPageAgainAndBackEndsSelection() throws Exception {
        answerGzip("3007", "{\"rt\":\"1\",\"item\":[" + fav(32) + "," + fav(31) + "]}");
        ListView list = open();
        // A 500 answer makes the page 2 load fail.
        mAnswers.put("3007", new MockResponse().setResponseCode(500));
        more(list);
        assertTrue(sent("3007").contains("pi=2"));
        answerGzip("3007", "{\"rt\":\"1\",\"item\":[" + fav(30) + "]}");
        // The retry again asks for pi=2, so a failed load does not advance the page index.
        more(list);
        assertTrue(sent("3007").contains("pi=2"));
        // Page 2's item now follows 32 and 31.
        assertEquals("u30", name(list, 2));
        // back with a row checked ends selection: select starts it again
        Button select = (Button) mFav.findViewById(R.id.title_select);
        select.performClick();
        list.performItemClick(list.getChildAt(0), 0, 32);
        // Back is sent while a row is checked. The select button returns to its normal text, and
        // one more click switches it to the cancel text again.
        mFav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(mFav.getString(R.string.favorite_select), select.getText().toString());
        select.performClick();
        assertEquals(mFav.getString(R.string.favorite_cancel), select.getText().toString());
    }

    @Test
    public void emptyFirstPageShowsTheStoredOnesThenAsksPageTwo() throws Exception {
        // Two favourites of user 7 are stored before the screen opens, while the server's first
        // page is empty.
        mDao.addFavorites(Arrays.asList(new FavoriteItem(40L, 7L, "?op=3009&id=40", null, null, "a", null),
                new FavoriteItem(41L, 7L, "?op=3009&id=41", null, null, "b", null)));
        answerGzip("3007", "{\"rt\":\"1\",\"item\":[]}");
        ListView list = open();
        // The stored rows are shown with 41 (name b) first, in descending order.
        assertEquals("b", name(list, 0));
        answerGzip("3007", "{\"rt\":\"1\",\"item\":[" + fav(30) + "]}");
        more(list);
        // Even after an empty page 1, the next load asks for page 2.
        assertTrue(sent("3007").contains("pi=2"));
    }

    @Test
    public void offlineFromDatabase() throws Exception {
        // With no active network, the screen reads only the database.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Item 42 belongs to user 8 and must not be shown.
        mDao.addFavorites(Arrays.asList(new FavoriteItem(40L, 7L, "?op=3009&id=40", null, null, "a", null),
                new FavoriteItem(41L, 7L, "?op=3009&id=41", null, null, "b", null),
                new FavoriteItem(42L, 8L, "?op=3009&id=42", null, null, "other", null)));
        ListView list = open();
        // Two favourites of user 7 plus the footer give 3.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("b", name(list, 0));
        assertEquals("a", name(list, 1));
        assertTrue(requests("3007").isEmpty());
    }
}
