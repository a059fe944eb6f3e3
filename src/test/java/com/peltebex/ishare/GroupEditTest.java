/*
 * Tests the three edit screens reached from GroupManagActivity's rows. openRow seeds group 1 with
 * four members and a chosen admin, answers the member list with those same rows, opens the group
 * screen, taps a row and builds the activity it started for a result. typeAndSave enters text and
 * taps save with a canned rt for the op. back checks the screen's result code and hands the result
 * to the group screen, so each test runs openRow, then the edits, then back. Each test checks the
 * request sent, AppConfig, the stored album and the row text afterwards.
 */
package com.peltebex.ishare;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.ui.activitys.GoupManagerNameActivity;
import com.peltebex.ishare.ui.activitys.GroupManagActivity;
import com.peltebex.ishare.ui.activitys.GroupManagerAliasActivity;
import com.peltebex.ishare.ui.activitys.GroupManagerTransferActivity;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.Album;
import com.zentenix.sharelibrary.dao.Person;
import com.zentenix.sharelibrary.dao.PhotoAlbum;
import com.zentenix.sharelibrary.views.SettingsItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GroupManagActivity's rows: rename (admin), own alias (member), transfer admin. */
public class GroupEditTest extends AppTestBase {
    private DaoHelper mHelper;
    private GroupManagActivity mGroup;
    /**
     * The start request for the edit screen, reused by back() to deliver the result.
     */
    private ShadowActivity.IntentForResult mNext;

    /** Group 1 of the user 7, 张三, 李四 and a phone-only member; tap a row. */
    private <T extends Activity> T openRow(long admin, int row, Class<T> screen) throws Exception {
        // The owner id is set in config before the group screen reads it.
        signIn().setGroupUId(admin);
        mHelper = DaoHelper.getInstance(RuntimeEnvironment.getApplication());
        mHelper.addAlbum(new Album(1L, admin, null, 0L, "家人", "", "123456"));
        // These are ids 7 to 10, and id 10 has no name.
        String[] names = {"小明", "张三", "李四", null};
        for (int i = 0; i < 4; i++) {
            long id = 7 + i;
            // The phone is 138000000 plus the id padded to two digits, so id 10 gives 13800000010.
            // The admin gets flag "1".
            mHelper.AddPerson(new Person(id, names[i], "138000000" + (id < 10 ? "0" : "") + id, null, null, id == admin ? "1" : "0"));
            mHelper.addPhotoAlbum(new PhotoAlbum(null, 1L, id));
        }
        // The member answer is built from the stored rows, so the reload finds the same members.
        answerGzip("2005", "{\"rt\":\"1\",\"item\":" + JSON.toJSONString(mHelper.getAllPersonsByAid(1L)) + "}");
        mGroup = Robolectric.buildActivity(GroupManagActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupManagActivity.class)).setup().get();
        settle();
        mGroup.findViewById(row).performClick();
        mNext = shadowOf(mGroup).getNextStartedActivityForResult();
        // The tapped row must start the expected screen.
        assertEquals(screen.getName(), mNext.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, mNext.intent).setup().get();
    }

    /** Type the text, save; the server answers rt. */
    private void typeAndSave(Activity screen, String op, String text, String rt) throws Exception {
        ((EditText) screen.findViewById(R.id.lib_tev_edit)).setText(text);
        // The answer is set just before save, so this rt is the one handled.
        answerGzip(op, "{\"rt\":\"" + rt + "\"}");
        screen.findViewById(R.id.title_modify).performClick();
        settle();
    }

    /** The screen's result, back to GroupManagActivity. */
    private void back(Activity screen, int code) {
        assertEquals(code, shadowOf(screen).getResultCode());
        // Delivers the result as if the edit screen had finished.
        shadowOf(mGroup).receiveResult(mNext.intent, code, shadowOf(screen).getResultIntent());
    }

    @Test
    public void adminRenamesGroup() throws Exception {
        GoupManagerNameActivity name = openRow(7, R.id.group_name, GoupManagerNameActivity.class);
        // Rename uses request code 7 and receives the current name.
        assertEquals(7, mNext.requestCode);
        assertEquals("家人", mNext.intent.getStringExtra("groupname"));
        // Save is disabled until text is typed.
        assertFalse(name.findViewById(R.id.title_modify).isEnabled());
        // rt 40003 shows a same-name toast and keeps the screen open.
        typeAndSave(name, "2103", "新家", "40003");
        assertEquals("已有同名相册，请换一个名字", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        typeAndSave(name, "2103", "新家", "1");
        assertTrue(sent("2103").contains("gid=1") && sent("2103").contains("name=新家"));
        assertEquals("新家", AppConfig.getInstance().getGroupName());
        assertEquals("新家", mHelper.getAlbumOne(1L).getName());
        // Result 4097 makes the name row show the new name.
        back(name, 4097);
        assertEquals("新家", ((SettingsItem) mGroup.findViewById(R.id.group_name)).getResult().toString());
    }

    @Test
    public void memberSetsOwnAlias() throws Exception {
        GroupManagerAliasActivity alias = openRow(8, R.id.group_alias_name, GroupManagerAliasActivity.class);
        assertEquals(8, mNext.requestCode);
        // With user 8 as admin, the transfer row is hidden.
        assertEquals(View.GONE, mGroup.findViewById(R.id.goup_permissions).getVisibility());
        typeAndSave(alias, "2102", "老家", "1");
        assertTrue(sent("2102").contains("gid=1") && sent("2102").contains("alias=老家"));
        assertEquals("老家", AppConfig.getInstance().getGroupAlaisName());
        assertEquals("老家", mHelper.getAlbumOne(1L).getAlias());
        // Changing the alias also raises the update-group-name flag.
        assertTrue(AppConfig.getInstance().isUpdateGroupName());
        back(alias, 4101);
        assertEquals("老家", ((SettingsItem) mGroup.findViewById(R.id.group_alias_name)).getResult().toString());
    }

    @Test
    public void adminTransfersToSearchedMember() throws Exception {
        GroupManagerTransferActivity transfer = openRow(7, R.id.goup_permissions, GroupManagerTransferActivity.class);
        // Transfer uses request code 9.
        assertEquals(9, mNext.requestCode);
        ListView list = (ListView) transfer.findViewById(R.id.transfer_list);
        ListAdapter rows = list.getAdapter();
        // A-Z without the user, "#" last, phone masked
        assertEquals(3, rows.getCount());
        assertEquals("李四", ((Person) rows.getItem(0)).getName());
        assertEquals("张三", ((Person) rows.getItem(1)).getName());
        View last = rows.getView(2, null, list);
        assertEquals("#", ((TextView) last.findViewById(R.id.zimu)).getText().toString());
        assertEquals("138***10", ((TextView) last.findViewById(R.id.name)).getText().toString());

        EditText search = (EditText) transfer.findViewById(R.id.username);
        // The search matches name text, and "zh" also matches one row while "wang" matches none.
        search.setText("李");
        assertEquals(1, rows.getCount());
        search.setText("wang");
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.empty_view).getVisibility());
        search.setText("zh");
        assertEquals(1, rows.getCount());
        // Tapping the single row opens a confirm dialog, whose positive button sends 2101.
        list.performItemClick(null, 0, 0);
        answerGzip("2101", "{\"rt\":\"1\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_positive).performClick();
        settle();
        // Admin rights go to user 8, and this is saved in both the config and the album.
        assertTrue(sent("2101").contains("uid=8"));
        assertEquals(8L, AppConfig.getInstance().getGroupUId());
        assertEquals(8L, mHelper.getAlbumOne(1L).getUid());
        // The count is taken before back, because result 4098 makes the group screen reload its
        // members once.
        int loads = requests("2005").size();
        back(transfer, 4098);
        settle();
        assertEquals(loads + 1, requests("2005").size());
    }
}
