/*
 * Tests GroupManagActivity's member grid and the helpers behind it. storeGroup seeds group 1, its
 * two members and their links in DaoHelper, and open starts the activity. The first test compares
 * the grid built from the database with the grid shown after a pull-to-refresh reloads op 2005.
 * Other tests call managerAtFirst and memberIsEqual directly, and build a PhotoManagerAdapter by
 * hand to check cell names, masks and the add and reduce cells. The result code and extras the
 * activity returns, on back or when the server says the user is not a member, are read through the
 * shadow activity.
 */
package com.peltebex.ishare;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltebex.ishare.adapter.PhotoManagerAdapter;
import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.ui.activitys.GroupManagActivity;
import com.zentenix.sharelibrary.dao.Album;
import com.zentenix.sharelibrary.dao.Person;
import com.zentenix.sharelibrary.dao.PhotoAlbum;
import com.zentenix.sharelibrary.widget.RefreshableView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GroupManagActivity's grid, card, pull to refresh, result; its list rules and cells. */
public class GroupDetailsTest extends AppTestBase {
    private final Context mApp = RuntimeEnvironment.getApplication();
    private DaoHelper mHelper;

    /**
     * The phone is 138000000 followed by the id padded to two digits, so id 9 gives 13800000009.
     * The admin flag "1" marks the manager.
     */
    private static Person person(long id, String name, String admin) {
        return new Person(id, name, "138000000" + (id < 10 ? "0" + id : "" + id), "?op=1008&uid=" + id, null, admin);
    }

    /**
     * Serialises the persons with fastjson as the item array of an rt=1 answer.
     */
    private static String members(Person... list) {
        return "{\"rt\":\"1\",\"item\":" + JSON.toJSONString(list) + "}";
    }

    /** Group 1 (admin 8) stored with members 7 and 8; user 7 has the alias 我家. */
    private void storeGroup() {
        // signIn returns the config, and the alias is set there before the activity reads it.
        signIn().setGroupAlaisName("我家");
        mHelper = DaoHelper.getInstance(mApp);
        mHelper.addAlbum(new Album(1L, 8L, null, 0L, "家人", "我家", "123456"));
        // Member 8 is the admin, and each person is linked to album 1 through a PhotoAlbum row.
        for (long id = 7; id <= 8; id++) {
            mHelper.AddPerson(person(id, id == 7 ? "小明" : "阿强", id == 8 ? "1" : "0"));
            mHelper.addPhotoAlbum(new PhotoAlbum(null, 1L, id));
        }
    }

    private GroupManagActivity open() {
        return Robolectric.buildActivity(GroupManagActivity.class,
                new Intent(mApp, GroupManagActivity.class)).setup().get();
    }

    /**
     * Builds a fresh cell for position i and reads its name.
     */
    private static String cellName(ListAdapter adapter, int i, GridView grid) {
        return ((TextView) adapter.getView(i, null, grid).findViewById(R.id.group_manager_item_name)).getText().toString();
    }

    /**
     * A touch at x 20 and the given y, with zero event times.
     */
    private static void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20, y, 0));
    }

    @Test
    public void gridFromStoreThenServerCardPullAndTitleResult() throws Exception {
        storeGroup();
        GroupManagActivity group = open();
        GridView grid = (GridView) group.findViewById(R.id.group_manager_grid_photo);
        ListAdapter cells = grid.getAdapter();
        // from the database (the server fails): admin first, add cell, no reduce cell for a member
        settle();
        // Members are asked for group 1, and the stored ones stay on screen.
        assertTrue(sent("2005").contains("gid=1"));
        // Two members, the add cell and a hidden reduce cell make 4.
        assertEquals(4, cells.getCount());
        assertEquals("阿强", cellName(cells, 0, grid));
        assertEquals("小明", cellName(cells, 1, grid));
        assertEquals(View.VISIBLE, cells.getView(2, null, grid).findViewById(R.id.group_manager_grid_add).getVisibility());
        assertEquals(View.GONE, cells.getView(3, null, grid).getVisibility());

        // pull the grid down: the server's list shows and is stored, the header goes back
        answerGzip("2005", members(person(7, "小明", "0"), person(8, "阿强", "1"), person(9, "", "0")));
        // A drag from y 5 to 1500 is far enough to trigger the refresh.
        touch(grid, MotionEvent.ACTION_DOWN, 5);
        touch(grid, MotionEvent.ACTION_MOVE, 1500);
        touch(grid, MotionEvent.ACTION_UP, 1500);
        // The reload runs off the main thread. This waits up to about 10 seconds (500 times 20 ms)
        // for the second 2005 request.
        for (int i = 0; i < 500 && requests("2005").size() < 2; i++) {
            Thread.sleep(20);
        }
        settle();
        // Three members plus the add and reduce cells.
        assertEquals(5, cells.getCount());
        assertEquals("阿强", cellName(cells, 0, grid));
        // Member 9 has an empty name, so the cell shows the phone masked to its first three and
        // last two digits.
        assertEquals("138***09", cellName(cells, 1, grid));
        assertEquals(3, mHelper.getAllPersonsByAid(1L).size());
        RefreshableView refresh = (RefreshableView) group.findViewById(R.id.refreshable_view);
        // A negative top margin means the refresh header is hidden again.
        assertTrue(((ViewGroup.MarginLayoutParams) refresh.getChildAt(0).getLayoutParams()).topMargin < 0);

        // card of the phone-only member
        grid.performItemClick(cells.getView(1, null, grid), 1, 1);
        Dialog card = ShadowDialog.getLatestDialog();
        // The card of a nameless member shows a fixed placeholder, with the phone masked to its
        // first three and last four digits.
        assertEquals("未设置昵称", ((TextView) card.findViewById(R.id.name)).getText().toString());
        assertEquals("138****0009", ((TextView) card.findViewById(R.id.email)).getText().toString());

        assertEquals("我家", ((TextView) group.findViewById(R.id.lib_top_bar_title)).getText().toString());
        group.onBackPressed();
        // Back returns 4096, with the alias under titelpname.
        assertEquals(4096, shadowOf(group).getResultCode());
        assertEquals("我家", shadowOf(group).getResultIntent().getStringExtra("titelpname"));
    }

    @Test
    public void notAMemberLeavesWith4103() throws Exception {
        storeGroup();
        // rt 90004 from the member list makes the activity finish with 4103.
        answerGzip("2005", "{\"rt\":\"90004\"}");
        GroupManagActivity group = open();
        settle();
        assertEquals(4103, shadowOf(group).getResultCode());
        assertTrue(group.isFinishing());
    }

    @Test
    public void managerAtFirstAndMemberIsEqual() {
        storeGroup();
        GroupManagActivity group = open();
        Person a = person(7, "小明", "0"), b = person(8, "阿强", "1"), c = person(9, "大卫", "0");
        List<Person> list = new ArrayList<Person>(Arrays.asList(a, b, c));
        // The admin moves to the front of a new list, while the input list keeps its order.
        assertEquals(Arrays.asList(b, a, c), group.managerAtFirst(list));
        assertEquals(Arrays.asList(a, b, c), list);
        List<Person> empty = new ArrayList<Person>();
        // An empty list comes back as the same object.
        assertSame(empty, group.managerAtFirst(empty));

        // Order does not matter, and a separate Person equal in every field matches.
        assertTrue(group.memberIsEqual(list, new ArrayList<Person>(Arrays.asList(c, b, person(7, "小明", "0")))));
        // The same ids, but with member 9 flagged as admin, make the lists differ.
        assertFalse(group.memberIsEqual(list, new ArrayList<Person>(Arrays.asList(a, b, person(9, "大卫", "1")))));
        // Lists of different sizes differ.
        assertFalse(group.memberIsEqual(list, new ArrayList<Person>(Arrays.asList(a, b))));
        // Two nulls are equal; one null against a list is not.
        assertTrue(group.memberIsEqual(null, null));
        assertFalse(group.memberIsEqual(list, null));
        // nor name nor admin flag
        assertTrue(group.memberIsEqual(new ArrayList<Person>(Arrays.asList(person(9, null, null))),
                new ArrayList<Person>(Arrays.asList(person(9, null, null)))));

        // no stored group: nobody is moved
        mHelper.deleteAllAlbum();
        List<Person> same = group.managerAtFirst(list);
        // The result is still a new list, equal to the input.
        assertNotSame(list, same);
        assertEquals(list, same);
    }

    @Test
    public void adminCellsAndNameMasking() {
        storeGroup();
        GroupManagActivity group = open();
        GridView grid = (GridView) group.findViewById(R.id.group_manager_grid_photo);
        // The names cover the masking cases: eleven letters, nine, five and none.
        List<Person> list = Arrays.asList(person(8, "阿强", "1"), person(1, "ABCDEFGHIJK", "0"),
                person(2, "Alexander", "0"), person(3, "Alice", "0"), person(4, null, "0"));
        PhotoManagerAdapter adapter = new PhotoManagerAdapter("家人", false, group, list, true,
                new HashMap<String, String>());
        // With reduce open, five members plus the add and reduce cells make 7.
        adapter.setIsOpenReduce(true);
        assertEquals(7, adapter.getCount());
        // Eleven characters are masked to the first three and last two.
        assertEquals("ABC***JK", cellName(adapter, 1, grid));
        // Nine characters are cut to four plus an ellipsis, while five are shown whole.
        assertEquals("Alex...", cellName(adapter, 2, grid));
        assertEquals("Alice", cellName(adapter, 3, grid));
        // With no name, the masked phone is shown instead.
        assertEquals("138***04", cellName(adapter, 4, grid));
        View add = adapter.getView(5, null, grid);
        assertEquals(View.VISIBLE, add.findViewById(R.id.group_manager_grid_add).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.group_manager_grid_reduce).getVisibility());
        // Here the reduce cell is visible, unlike in the member's grid of the first test.
        View reduce = adapter.getView(6, null, grid);
        assertEquals(View.VISIBLE, reduce.getVisibility());
        assertEquals(View.VISIBLE, reduce.findViewById(R.id.group_manager_grid_reduce).getVisibility());
        // the card of a member without a phone
        group.showDialog(new Person(5L, "小李", null, null, null, "0"));
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.email)).getText().toString());
    }
}
