/*
 * Opens admin 7's GroupManagActivity for group 1, with groups stored locally and members stubbed,
 * then follows its grid cells. The add cell leads to InvatationActivity and on to QrCodeActivity,
 * and the reduce cell leads to GroupMemeberDeleteActivity. Swipes reach SlideItemLayout rows as
 * synthetic MotionEvents whose times rise through the shared mTime. animate() steps the looper and
 * computeScroll together so animated moves finish, and a row's state is read from its content
 * view's left edge.
 */
package com.peltebex.ishare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.ui.activitys.GroupManagActivity;
import com.peltebex.ishare.ui.activitys.GroupMemeberDeleteActivity;
import com.peltebex.ishare.ui.activitys.InvatationActivity;
import com.peltebex.ishare.ui.activitys.QrCodeActivity;
import com.zentenix.sharelibrary.dao.Album;
import com.zentenix.sharelibrary.parsejson.ParseJsonData;
import com.zentenix.sharelibrary.views.TextEditView;
import com.zentenix.sharelibrary.views.slidelayout.OnSlideTypeListener;
import com.zentenix.sharelibrary.views.slidelayout.SlideItemLayout;
import com.zentenix.sharelibrary.views.slidelayout.SlideManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite, remove a member; the slide rows they rest on. */
public class MembersTest extends AppTestBase {
    /**
     * Shared clock for touch(): each event is stamped 30 ms after the previous one, so every
     * gesture has rising times, as a real finger's would.
     */
    private long mTime = SystemClock.uptimeMillis();

    /** Admin 7's group screen, members 7, 8, 9 from the server; returns the activity its grid cell starts. */
    private Intent gridCell(int cell) throws Exception {
        signIn();
        // The groups are written straight into the database, so the screen can start without
        // MainActivity having loaded them.
        DaoHelper.getInstance(RuntimeEnvironment.getApplication())
                .addAlbums(ParseJsonData.ParseToArray(GroupLeaveTest.GROUPS, "item", Album.class));
        answerGzip("2005", GroupLeaveTest.MEMBERS);
        GroupManagActivity group = Robolectric.buildActivity(GroupManagActivity.class).setup().get();
        settle();
        GridView grid = (GridView) group.findViewById(R.id.group_manager_grid_photo);
        // Children 0 to 2 are the three members, so cell 0 clicks child 3's add button and cell 1
        // clicks child 4's reduce button.
        grid.getChildAt(3 + cell).findViewById(cell == 0 ? R.id.group_manager_grid_add : R.id.group_manager_grid_reduce).performClick();
        return shadowOf(group).getNextStartedActivity();
    }

    private GroupMemeberDeleteActivity deleteScreen(Intent intent) {
        GroupMemeberDeleteActivity del = Robolectric.buildActivity(GroupMemeberDeleteActivity.class, intent).setup().get();
        // Idling the main looper lets posted work run before any rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return del;
    }

    private SlideItemLayout row(GroupMemeberDeleteActivity del, int i) {
        return (SlideItemLayout) ((LinearLayout) del.findViewById(R.id.member_delete_list)).getChildAt(i);
    }

    private void touch(View v, int action, float x) {
        mTime += 30;
        // y stays at 10 and only x changes, so every gesture is purely horizontal.
        MotionEvent e = MotionEvent.obtain(mTime, mTime, action, x, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drags the row to the left past its remove button. */
    private void swipe(View row) {
        touch(row, MotionEvent.ACTION_DOWN, 200);
        touch(row, MotionEvent.ACTION_MOVE, 190);
        // After a 10 px start, the finger jumps to x 0, 200 px in all, which carries the row past
        // its remove button.
        touch(row, MotionEvent.ACTION_MOVE, 0);
        touch(row, MotionEvent.ACTION_UP, 0);
    }

    /** Runs the rows' settle animations to their end. */
    private void animate(View... rows) {
        // Thirty steps of 40 ms each give 1.2 s of looper time, and computeScroll is called by
        // hand on each row after every step.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(40, TimeUnit.MILLISECONDS);
            for (View r : rows) {
                r.computeScroll();
            }
        }
    }

    /** 0 when closed, minus the remove button's width when open. */
    private static int left(SlideItemLayout row) {
        return row.getContentView().getLeft();
    }

    @Test
    public void inviteByPhoneAndShowQrCode() throws Exception {
        Intent next = gridCell(0);
        assertEquals(InvatationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("家人", next.getStringExtra("AlbumName"));
        InvatationActivity invite = Robolectric.buildActivity(InvatationActivity.class, next).setup().get();
        TextEditView phone = (TextEditView) invite.findViewById(R.id.invite_phone);
        View send = invite.findViewById(R.id.btn_invite);
        phone.setConten("1380000");
        // Seven digits leave the send button disabled; the eleven-digit number below enables it.
        assertFalse(send.isEnabled());
        // Each rt is paired with the toast string at the same index in texts.
        String[] codes = {"1", "10005", "40003"};
        int[] texts = {R.string.invite_success, R.string.invite_not_register, R.string.invite_already_member};
        for (int i = 0; i < 3; i++) {
            // The number is typed again on each pass because a successful invite clears the field.
            phone.setConten("13800000008");
            assertTrue(send.isEnabled());
            answerGzip("2006", "{\"rt\":\"" + codes[i] + "\"}");
            send.performClick();
            settle();
            assertEquals(invite.getString(texts[i]), ShadowToast.getTextOfLatestToast());
            String q = "&" + sent("2006") + "&";
            assertTrue(q.contains("&gid=1&") && q.contains("&phone=13800000008&"));
            // Only the success (i == 0) clears the field; the two refusals keep the number.
            assertEquals(i == 0 ? "" : "13800000008", phone.getContent());
        }
        // the QR screen encodes the group's invite code
        invite.findViewById(R.id.btn_invite_qr).performClick();
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, shadowOf(invite).getNextStartedActivity()).setup().get();
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_codescan_image)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // ZXing decodes the shown bitmap back to text, which must be 123456, the code of group 1
        // in GROUPS.
        assertEquals("123456", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
    }

    @Test
    public void adminSwipesAndRemovesMember() throws Exception {
        GroupMemeberDeleteActivity del = deleteScreen(gridCell(1));
        LinearLayout list = (LinearLayout) del.findViewById(R.id.member_delete_list);
        // Only members 8 and 9 are listed; admin 7 has no row.
        assertEquals(2, list.getChildCount());
        SlideItemLayout row = row(del, 0);
        assertEquals("小红", ((TextView) row.findViewById(R.id.member_delete_name)).getText().toString());
        swipe(row);
        // The content already sits at minus the button's width right after the drag, with no
        // animate() call.
        assertEquals(-row.getAppendView().getWidth(), left(row));
        // refused: the row stays
        answerGzip("2007", "{\"rt\":\"90003\"}");
        row.findViewById(R.id.member_delete_remove).performClick();
        settle();
        assertEquals(del.getString(R.string.memberdel_fail), ShadowToast.getTextOfLatestToast());
        // The refusal leaves a toast and both rows in place.
        assertEquals(2, list.getChildCount());
        answerGzip("2007", "{\"rt\":\"1\"}");
        row.findViewById(R.id.member_delete_remove).performClick();
        settle();
        String q = "&" + sent("2007") + "&";
        // The & wrapping makes uid=8 and gid=1 match only as whole parameters.
        assertTrue(q.contains("&gid=1&") && q.contains("&uid=8&"));
        assertEquals(1, list.getChildCount());
        assertEquals("小刚", ((TextView) list.getChildAt(0).findViewById(R.id.member_delete_name)).getText().toString());
        // The stored member ids of group 1 drop 8 as well, leaving 7 and 9.
        assertEquals(Arrays.asList(7L, 9L), DaoHelper.getInstance(del).selectPhotoAlbums(1L));
    }

    @Test
    public void slideRowsOpenOneAtATimeAndReportTheirState() throws Exception {
        gridCell(1);
        // The intent from gridCell is dropped here and the screen is built with null, yet both
        // rows are still present.
        GroupMemeberDeleteActivity del = deleteScreen(null);
        SlideItemLayout a = row(del, 0);
        SlideItemLayout b = row(del, 1);
        Field field = GroupMemeberDeleteActivity.class.getDeclaredField("mSlideManager");
        field.setAccessible(true);
        // mSlideManager is private, so reflection fetches it to get its listener. The wrapper
        // below logs each event and then forwards it, so the manager still sees every event from
        // b.
        final OnSlideTypeListener manager = ((SlideManager) field.get(del)).getOnSlideTypeListener();
        final StringBuilder log = new StringBuilder();
        // Only b is wrapped, so the log records b's events alone and not a's close.
        b.SetOnSlideTypeListener(new OnSlideTypeListener() {
            public void Open(SlideItemLayout l) {
                log.append("O ");
                manager.Open(l);
            }

            public void Close(SlideItemLayout l) {
                log.append("C ");
                manager.Close(l);
            }

            public void StartOpen(SlideItemLayout l) {
                log.append("so ");
                manager.StartOpen(l);
            }

            public void StartClose(SlideItemLayout l) {
                log.append("sc ");
                manager.StartClose(l);
            }
        });
        int open = -a.getAppendView().getWidth();
        // open is negative because the content slides left by the button's width.
        assertTrue(open < 0);
        swipe(a);
        assertEquals(open, left(a));
        // opening b closes a
        swipe(b);
        animate(a, b);
        assertEquals(0, left(a));
        assertEquals(open, left(b));
        // Swiping b logs a start-open and then an open; a's close does not appear because a is not
        // wrapped.
        assertEquals("so O ", log.toString());
        // a tap on an open row's content closes it
        touch(b, MotionEvent.ACTION_DOWN, 100);
        touch(b, MotionEvent.ACTION_UP, 100);
        animate(b);
        assertEquals(0, left(b));
        // A tap that does not move logs a start-close and then a close.
        assertEquals("so O sc C ", log.toString());
        // a jump straight to open reports only the arrival; a silent close reports nothing
        b.Open(false, true);
        assertEquals(open, left(b));
        b.Close(false, false);
        assertEquals(0, left(b));
        assertEquals("so O sc C O ", log.toString());
    }

    @Test
    public void leftRowOpensFlungRightAndClosesFlungLeft() throws Exception {
        gridCell(1);
        SlideItemLayout row = row(deleteScreen(null), 0);
        // With direction "left" the button is laid out off-screen at minus its width, and opening
        // moves the content right to +open.
        row.setSlideDirection("left");
        animate(row); // laid out again: the button on the left
        int open = row.getAppendView().getWidth();
        assertEquals(-open, row.getAppendView().getLeft());
        // the content flung right a little: open
        touch(row, MotionEvent.ACTION_DOWN, 10);
        touch(row, MotionEvent.ACTION_MOVE, 20);
        // The finger travels only 10 + open / 3 px, so with a 120 px button it moves 50 px, yet
        // after animate() the row sits fully open.
        touch(row, MotionEvent.ACTION_MOVE, 20 + open / 3);
        touch(row, MotionEvent.ACTION_UP, 20 + open / 3);
        animate(row);
        assertEquals(open, left(row));
        // the button flung left a little: closed
        touch(row, MotionEvent.ACTION_DOWN, open - 10);
        touch(row, MotionEvent.ACTION_MOVE, open - 20);
        // The same short move in the other direction, starting near the open position, is enough
        // to close the row.
        touch(row, MotionEvent.ACTION_MOVE, open - 20 - open / 3);
        touch(row, MotionEvent.ACTION_UP, open - 20 - open / 3);
        animate(row);
        assertEquals(0, left(row));
    }
}
