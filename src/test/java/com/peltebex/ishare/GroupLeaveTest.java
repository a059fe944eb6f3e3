/*
 * Drives a signed-in MainActivity into GroupManagActivity with stubbed server replies, then checks
 * two ways of leaving group 1: confirming the quit dialog, which returns result 4102, or a member
 * reply of rt 90004, which returns 4103. openGroup must run first because it sets mMain, and
 * backToMain replays the group screen's result code and intent into mMain. Before that replay,
 * backToMain swaps the group-list reply for one without group 1, so the one reload it counts must
 * land on group 2.
 */
package com.peltebex.ishare;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.ui.activitys.GroupManagActivity;
import com.peltebex.ishare.ui.activitys.MainActivity;
import com.zentenix.sharelibrary.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quit the group from GroupManagActivity; MainActivity reloads the groups (4102 / 4103). */
public class GroupLeaveTest extends AppTestBase {
    /**
     * Two groups with ids 1 and 2. Group 1 (家人) is listed first and is the one the tests open and
     * leave; other test classes reuse this reply.
     */
    static final String GROUPS = "{\"rt\":\"1\",\"item\":[{\"id\":1,\"name\":\"家人\",\"alias\":\"\",\"uid\":7,\"code\":\"123456\",\"mid\":0},"
            + "{\"id\":2,\"name\":\"同学\",\"alias\":\"\",\"uid\":9,\"code\":\"654321\",\"mid\":0}]}";
    /**
     * Three members with ids 7, 8 and 9, where only 7 has isadmin 1. MembersTest reuses this list.
     */
    static final String MEMBERS = "{\"rt\":\"1\",\"item\":[{\"id\":7,\"name\":\"小明\",\"phone\":\"13800000007\",\"avatar\":\"?op=1008&uid=7\",\"isadmin\":\"1\"},"
            + "{\"id\":8,\"name\":\"小红\",\"phone\":\"13800000008\",\"avatar\":\"?op=1008&uid=8\",\"isadmin\":\"0\"},"
            + "{\"id\":9,\"name\":\"小刚\",\"phone\":\"13800000009\",\"avatar\":\"?op=1008&uid=9\",\"isadmin\":\"0\"}]}";

    /**
     * Set by openGroup and read by backToMain, so backToMain works only after openGroup has run in
     * the same test.
     */
    private MainActivity mMain;

    /** MainActivity of user 7 in group 1, then its group button: the GroupManagActivity it starts. */
    private GroupManagActivity openGroup(String members) throws Exception {
        signIn();
        answerGzip("2001", GROUPS);
        answerGzip("3000", "{\"rt\":\"1\",\"item\":[]}");
        answerGzip("2005", members);
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        mMain.findViewById(R.id.main_group).performClick();
        // The group button starts the screen for a result with request code 6. Building
        // GroupManagActivity from that same intent gives it exactly the extras MainActivity
        // passed.
        ShadowActivity.IntentForResult next = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(6, next.requestCode);
        GroupManagActivity group = Robolectric.buildActivity(GroupManagActivity.class, next.intent).setup().get();
        settle();
        return group;
    }

    /** Hands the screen's result back to MainActivity; the groups are loaded once more. */
    private void backToMain(Activity group, int code) throws Exception {
        // Counted before the result is replayed, so the assertion below proves the result causes
        // exactly one extra request, neither zero nor two.
        int loads = requests("2001").size();
        // The lazy regex removes the first {"id":1 entry up to its closing brace and comma,
        // leaving {"rt":"1","item":[{"id":2,...}]}. That is why MainActivity must end on group 2,
        // named 同学.
        answerGzip("2001", GROUPS.replaceFirst("\\{\"id\":1.*?\\},", ""));
        assertEquals(code, shadowOf(group).getResultCode());
        // Feeds the group screen's own code and result intent back into MainActivity, as the
        // system would after the screen finishes.
        shadowOf(mMain).receiveResult(new Intent(mMain, GroupManagActivity.class), code, shadowOf(group).getResultIntent());
        settle();
        assertEquals(loads + 1, requests("2001").size());
        assertEquals(2L, AppConfig.getInstance().getGroupId());
        assertEquals("同学", ((TextView) mMain.findViewById(R.id.main_title)).getText().toString());
    }

    @Test
    public void quitAfterConfirmDropsGroupAndMainReloads() throws Exception {
        GroupManagActivity group = openGroup(MEMBERS);
        DaoHelper db = DaoHelper.getInstance(group);
        // selectPhotoAlbums takes the group id. Before quitting, the three members from MEMBERS
        // are stored for group 1.
        assertEquals(3, db.selectPhotoAlbums(1L).size());
        // The quit request is stubbed before any click, so the cancel step below proves that
        // nothing is sent, rather than that no answer exists.
        answerGzip("2008", "{\"rt\":\"1\"}");
        // cancel sends nothing
        group.findViewById(R.id.setting_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.zentenix.sharelibrary.R.id.lib_dialog_negative).performClick();
        settle();
        assertTrue(requests("2008").isEmpty());
        group.findViewById(R.id.setting_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.zentenix.sharelibrary.R.id.lib_dialog_positive).performClick();
        settle();
        // Wrapping the query in & on both sides makes gid=1 match only as a whole parameter, so
        // gid=12 would not pass.
        assertTrue(("&" + sent("2008") + "&").contains("&gid=1&"));
        assertTrue(group.isFinishing());
        assertTrue(shadowOf(group).getResultIntent().getBooleanExtra("refreshdata", false));
        // The quit removes both the local album row and its member list for group 1.
        assertNull(db.getAlbumOne(1L));
        assertTrue(db.selectPhotoAlbums(1L).isEmpty());
        backToMain(group, 4102);
    }

    @Test
    public void removedFromGroupReturns4103AndMainReloads() throws Exception {
        // The member request answers rt 90004 instead of a list. The screen is already finishing
        // after setup, with no click, and its result intent carries the group's name.
        GroupManagActivity group = openGroup("{\"rt\":\"90004\"}");
        assertTrue(group.isFinishing());
        assertEquals("家人", shadowOf(group).getResultIntent().getStringExtra("albumName"));
        backToMain(group, 4103);
    }
}
