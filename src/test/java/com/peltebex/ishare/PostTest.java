/*
 * Runs two posting flows end to end under Robolectric. In the first, MainActivity's add button
 * asks for an image, which is shown in PreviewImageActivity and sent from SharePhotosActivity, and
 * the new post then appears in the reloaded feed. In the second, a comment is typed into a feed
 * row's dialog, and the test checks the request, the row's comment list and the DAO. Feed setup
 * and row lookup come from FeedTest's static helpers. Every server reply is registered before the
 * click that triggers its request, and settle() runs before the results are checked.
 */
package com.peltebex.ishare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.ui.activitys.MainActivity;
import com.peltebex.ishare.ui.activitys.PreviewImageActivity;
import com.peltebex.ishare.ui.activitys.SharePhotosActivity;
import com.zentenix.sharelibrary.dao.Comment;
import com.zentenix.sharelibrary.utils.EncodeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;

import static com.peltebex.ishare.FeedTest.page;
import static com.peltebex.ishare.FeedTest.post;
import static com.peltebex.ishare.FeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post a photo, comment. */
public class PostTest extends AppTestBase {

    @Test
    public void pickPreviewSendShowsPostInFeed() throws Exception {
        // page() is given no posts here, so the only row checked later is the one the reload
        // brings.
        ActivityController<MainActivity> controller = FeedTest.startMain(this, page());
        MainActivity main = controller.get();
        main.findViewById(R.id.main_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri uri = Uri.parse("content://media/external/images/media/5");
        // The registered stream is what the app reads for this uri, so "JPEGDATA" turning up in
        // the upload body later shows that the picked file's bytes were copied and sent.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("JPEGDATA".getBytes()));
        // Pausing before the result arrives mirrors the picker covering the activity; resume then
        // delivers it, and the second pause follows the preview taking over.
        controller.pause();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        controller.resume().pause();

        // the preview's select tab leads to SharePhotosActivity with the copied file
        Intent show = shadowOf(main).getNextStartedActivity();
        assertTrue(show.getBooleanExtra(PreviewImageActivity.KEY_SHOW_SELECT_TAB, false));
        // The first KEY_URLS entry is the app's copy of the picked image; the select button must
        // pass this same path on as "select_url".
        String path = show.getStringArrayExtra(PreviewImageActivity.KEY_URLS)[0];
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, show).setup().get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.select_tab).getVisibility());
        preview.findViewById(R.id.btn_select).performClick();
        Intent send = shadowOf(preview).getNextStartedActivity();
        assertEquals(path, send.getStringExtra("select_url"));
        // The preview finishes itself once it has handed the path to the share screen.
        assertTrue(preview.isFinishing());

        SharePhotosActivity share = Robolectric.buildActivity(SharePhotosActivity.class, send).setup().get();
        ((EditText) share.findViewById(R.id.share_summary)).setText("春天 100%");
        // The reply is set before the send click because the request goes out on that click; id 12
        // matches the post(12, ...) that the later feed page returns.
        answer("share.do", "{\"rt\":\"1\",\"id\":12}");
        share.findViewById(R.id.btn_share_send).performClick();
        // settle() lets the upload and its callback finish before the toast and the finishing
        // state are checked.
        settle();
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
        // summary encoded twice (once here after the base's decode), the file as multipart "file"
        String sent = sent("share.do");
        assertTrue(sent, sent.contains("gid=1&summary=" + EncodeUtil.encode("春天 100%")));
        assertTrue(sent, sent.contains("name=\"file\"") && sent.contains("JPEGDATA"));
        // Only the first share.do request is inspected; its "token" header must carry tok7.
        assertEquals("tok7", requests("share.do").get(0).getHeader("token"));

        // back on the feed: page 1 again, with the new post
        answerGzip("3000", page(post(12, 1, "春天 100%")));
        controller.resume();
        settle();
        assertEquals("春天 100%", text(FeedTest.list(main).getChildAt(0), R.id.item_desc));
    }

    @Test
    public void commentIsPostedShownAndStored() throws Exception {
        MainActivity main = FeedTest.startMain(this, page(post(11, 1, "x"))).get();
        View row = FeedTest.list(main).getChildAt(0);
        // The reply carries id, createtime and uname but no uid, so the uid stored below must come
        // from the app's own signed-in user.
        answer("comment.do", "{\"rt\":\"1\",\"id\":31,\"createtime\":\"2016-03-02 09:00:00\",\"uname\":\"小明\"}");
        comment(row, "好看！ 100%");
        assertTrue(sent("comment.do").contains("tid=11&content=" + EncodeUtil.encode("好看！ 100%")));
        assertEquals(View.VISIBLE, row.findViewById(R.id.comment_layout).getVisibility());
        ListView comments = (ListView) row.findViewById(R.id.comment_list);
        assertEquals(1, comments.getAdapter().getCount());
        // The row shows uname, ": ", then the comment as typed, so the display undoes both
        // encodings.
        assertEquals("小明: 好看！ 100%", text(comments.getAdapter().getView(0, null, comments), R.id.comment_text));
        List<Comment> stored = DaoHelper.getInstance(main).getAllCommentsByAsc(11);
        assertEquals(31L, (long) stored.get(0).getId());
        assertEquals("7", stored.get(0).getUid());
        // The DAO keeps the twice-encoded form, not the text as shown, so anything reading stored
        // comments must decode twice.
        assertEquals(EncodeUtil.encode(EncodeUtil.encode("好看！ 100%")), stored.get(0).getContent());
        // a refused comment: the code's message, nothing added
        answer("comment.do", "{\"rt\":\"90004\"}");
        comment(row, "再来");
        assertEquals("您已不在该相册中", ShadowToast.getTextOfLatestToast());
        assertEquals(1, comments.getAdapter().getCount());
        assertEquals(1, DaoHelper.getInstance(main).getAllCommentsByAsc(11).size());
    }

    /** The row's comment button, the text typed into MainActivity's dialog, OK. */
    private void comment(View row, String text) throws Exception {
        // The comment button opens MainActivity's dialog; getLatestAlertDialog picks it up because
        // it is the most recent alert dialog shown.
        row.findViewById(R.id.item_comment_up).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle() waits for comment.do and its callback, so callers can assert right after
        // comment() returns.
        settle();
    }
}
