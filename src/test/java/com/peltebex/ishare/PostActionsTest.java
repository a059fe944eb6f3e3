/*
 * Checks per-post actions on the main feed for one group (gid 1). Its feed reply mixes posts and
 * comments: post 12 by user 8, post 11 by the signed-in user 7, and comments 21 (by 7) and 22 (by
 * 8) on post 11. Deletes go through a confirmation dialog, and the item leaves the list before the
 * server replies. Each delete must also be reflected in DaoHelper's stored posts or comments.
 * Favouriting changes the box and the store only after a successful reply. PhotoTest reuses
 * GROUPS, post() and row().
 */
package com.peltebex.ishare;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.ui.activitys.MainActivity;
import com.peltebex.ishare.view.ShareListItem;
import com.zentenix.sharelibrary.dao.FavoriteItem;
import com.zentenix.sharelibrary.dao.ShareBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** On the feed: delete own post or comment, favourite; only the author sees delete. */
public class PostActionsTest extends AppTestBase {
    /**
     * One group, id 1, code 123456; every post and comment below belongs to it.
     */
    static final String GROUPS = "{\"rt\":\"1\",\"item\":[{\"id\":1,\"name\":\"家人\",\"alias\":\"\",\"uid\":7,\"code\":\"123456\",\"mid\":12}]}";
    private MainActivity mMain;
    private DaoHelper mDao;

    /**
     * Builds one feed item as JSON. The image path embeds the post id, which PhotoTest's 3009
     * answer is keyed on.
     */
    static String post(int id, int uid) {
        return "{\"id\":\"" + id + "\",\"gid\":\"1\",\"uid\":\"" + uid + "\",\"uname\":\"u" + uid + "\",\"avatar\":\"?op=1008&uid="
                + uid + "\",\"image\":\"?op=3009&id=" + id + "\",\"summary\":\"s\",\"createtime\":\"2024-01-01 10:00:00\","
                + "\"isFavorite\":0,\"duration\":\"0\",\"size\":0}";
    }

    /**
     * Every comment is on post 11; its content is "c" plus its id, which the shown comment text
     * must end with.
     */
    private static String comment(int id, int uid) {
        return "{\"id\":\"" + id + "\",\"tid\":\"11\",\"uid\":\"" + uid + "\",\"uname\":\"u" + uid + "\",\"content\":\"c" + id
                + "\",\"createtime\":\"2024-01-01 10:00:00\"}";
    }

    /** The row showing post id, after laying the list out tall enough for every row; null if not shown. */
    static ShareListItem row(MainActivity main, long id) {
        ListView list = (ListView) main.findViewById(R.id.main_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children are mapped back to adapter positions from the first visible one; items that
            // are not ShareBean are skipped by the instanceof check.
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof ShareBean && ((ShareBean) item).getId() == id) {
                return (ShareListItem) list.getChildAt(i);
            }
        }
        return null;
    }

    @Before
    public void feed() throws Exception {
        signIn();
        answerGzip("2001", GROUPS);
        // post 12 by user 8; own post 11 with an own comment 21 and one by user 8
        answerGzip("3000", "{\"rt\":\"1\",\"item\":[" + post(12, 8) + "," + post(11, 7) + "," + comment(21, 7) + ","
                + comment(22, 8) + "]}");
        // Deleting a post (3001) and a comment (3003) succeed; 3005 and 3006 are answered only
        // inside the favourite test.
        answer("3001", "{\"rt\":\"1\"}");
        answer("3003", "{\"rt\":\"1\"}");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        mDao = DaoHelper.getInstance(mMain);
    }

    private static void confirm(String message) {
        // Checks the latest dialog's message, then presses its positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.lib_dialog_message)).getText().toString());
        dialog.findViewById(R.id.lib_dialog_positive).performClick();
    }

    @Test
    public void authorDeletesOwnPost() throws Exception {
        // Delete is hidden on user 8's post and shown on the signed-in user's own post 11.
        assertEquals(View.GONE, row(mMain, 12).findViewById(R.id.item_delete).getVisibility());
        View delete = row(mMain, 11).findViewById(R.id.item_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        confirm("确定删除这条分享吗？");
        assertNull(row(mMain, 11)); // gone before the server answers
        settle();
        assertTrue(sent("3001").contains("tid=11&gid=1"));
        assertNull(row(mMain, 11));
        assertNotNull(row(mMain, 12));
        // Exactly one post, 12, remains stored for gid 1.
        assertEquals(1, mDao.getShareBeansByGid(1).size());
    }

    @Test
    public void longPressDeletesOnlyOwnComment() throws Exception {
        ListView comments = (ListView) row(mMain, 11).findViewById(R.id.comment_list);
        Dialog before = ShadowDialog.getLatestDialog();
        // Long-pressing user 8's comment opens no dialog, so the latest dialog stays the same
        // object.
        comments.getChildAt(1).findViewById(R.id.comment_text).performLongClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        comments.getChildAt(0).findViewById(R.id.comment_text).performLongClick();
        confirm("确定删除这条评论吗？");
        settle();
        assertTrue(sent("3003").contains("cid=21&tid=11"));
        // The row is looked up again, since the list may have rebuilt it after the delete.
        comments = (ListView) row(mMain, 11).findViewById(R.id.comment_list);
        assertEquals(1, comments.getAdapter().getCount());
        assertTrue(((TextView) comments.getChildAt(0).findViewById(R.id.comment_text)).getText().toString().endsWith("c22"));
        // Only comment 22 remains stored for post 11.
        assertEquals(22L, (long) mDao.getAllCommentsByAsc(11).get(0).getId());
        assertEquals(1, mDao.getAllCommentsByAsc(11).size());
    }

    /**
     * The stored post's isFavorite, or -1 if the post is not stored for gid 1.
     */
    private int stored(long id) {
        for (ShareBean bean : mDao.getShareBeansByGid(1)) {
            if (bean.getId() == id) {
                return bean.getIsFavorite();
            }
        }
        return -1;
    }

    @Test
    public void thumbUpFavouritesAndUnfavourites() throws Exception {
        CheckBox box = (CheckBox) row(mMain, 12).findViewById(R.id.item_thumb_up);
        box.performClick(); // the server fails: nothing changes
        settle();
        assertFalse(box.isChecked());
        // With both ops answered, the next click favourites and the one after unfavourites.
        answer("3005", "{\"rt\":\"1\"}");
        answer("3006", "{\"rt\":\"1\"}");
        box.performClick();
        settle();
        assertTrue(sent("3005").contains("tid=12"));
        assertTrue(box.isChecked());
        assertEquals("取消", box.getText().toString());
        assertEquals(1, stored(12));
        // A favourite for post 12 under user 7 is stored first, so unfavouriting must also remove
        // it from the favourites read back for user 7.
        mDao.addFavorites(Collections.singletonList(new FavoriteItem(12L, 7L, "?op=3009&id=12", null, null, "u8", null)));
        box.performClick();
        settle();
        assertTrue(sent("3006").contains("tid=12"));
        assertFalse(box.isChecked());
        assertEquals("收藏", box.getText().toString());
        assertEquals(0, stored(12));
        assertTrue(mDao.getAllFavoriteByUidDesc(7).isEmpty());
    }
}
