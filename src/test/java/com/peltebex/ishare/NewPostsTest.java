/*
 * Drives the new-posts flow under Robolectric. MainActivity is opened against canned group (2001)
 * and feed (3000) replies. The single repeating alarm it schedules is inspected, and
 * RefreshService is started by hand with that alarm's intent so it polls op 3008. The poll's
 * counts are stored through DaoHelper and summed into the main tip. Clicking the tip starts
 * NewMsgActivity for a result, and the group picked there is handed back to MainActivity, which
 * switches group and asks for that group's feed. The DaoHelper singleton is the state that the
 * service, both activities and the asserts share.
 */
package com.peltebex.ishare;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.ui.activitys.MainActivity;
import com.peltebex.ishare.ui.activitys.NewMsgActivity;
import com.peltebex.ishare.ui.service.RefreshService;
import com.zentenix.sharelibrary.config.AppConfig;
import com.zentenix.sharelibrary.dao.RefreshItem;
import com.zentenix.sharelibrary.dao.ShareBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity polls RefreshService, shows the tip, NewMsgActivity lists and picks a group. */
public class NewPostsTest extends AppTestBase {
    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Set by openMain, or directly in clearEmptiesListAndStore; any test that uses it must set it
     * first.
     */
    private DaoHelper mHelper;

    private MainActivity openMain() throws Exception {
        mHelper = DaoHelper.getInstance(mApp);
        // Both groups are answered before the activity is built. Gid 2 is the group the tip later
        // switches to, so its name is what the main title must show.
        answerGzip("2001", "{\"rt\":\"1\",\"item\":[{\"id\":1,\"name\":\"家人\",\"alias\":\"\",\"uid\":7,\"code\":\"1\",\"mid\":0},"
                + "{\"id\":2,\"name\":\"同学\",\"alias\":\"\",\"uid\":8,\"code\":\"2\",\"mid\":0}]}");
        // An empty feed, so only the tip, the title and the sent requests matter in these tests.
        answerGzip("3000", "{\"rt\":\"1\",\"item\":[]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** The one alarm: its interval and the service start it holds. */
    private Intent pollIntent(long interval) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Exactly one alarm is accepted, so a poll that schedules again must not leave a second
        // alarm behind.
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarms.get(0).getType());
        // The interval depends on the network: 30000 ms on Wi-Fi and 50000 ms when no network was
        // set (the mobile case). The intent's action names the type.
        assertEquals(interval, alarms.get(0).getIntervalMs());
        // The alarm's PendingIntent is unwrapped to the Intent it would fire, which poll()
        // replays.
        Intent intent = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(RefreshService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the service as the alarm does; waits for its request and reply. */
    private void poll(Intent intent) throws Exception {
        // The request is not recorded as soon as startCommand returns, so the loop waits up to 500
        // × 20 ms = 10 s for a 3008 request before settle lets the reply be handled.
        Robolectric.buildService(RefreshService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 500 && requests("3008").isEmpty(); i++) {
            Thread.sleep(20);
        }
        settle();
    }

    @Test
    public void wifiPollStoresCountsAndTipSwitchesGroup() throws Exception {
        signIn();
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is made active before MainActivity is built, so the alarm it schedules uses the
        // Wi-Fi interval and action.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = openMain();
        // With posts 17 and 42 stored, the poll must send tid=42; the mobile test, with none
        // stored, expects tid=0.
        mHelper.addShareBean(new ShareBean(17L));
        mHelper.addShareBean(new ShareBean(42L));
        // A stored count of 1 for gid 2, which the reply below must overwrite.
        mHelper.addNewMessageItem(new RefreshItem(null, 2, "同学", "", 1));
        Intent intent = pollIntent(30000);
        assertEquals("TYPE_WIFI", intent.getAction());

        // a group already counted is replaced, not added to
        answerGzip("3008", "{\"rt\":\"1\",\"item\":[{\"gid\":2,\"name\":\"同学\",\"alias\":\"\",\"count\":3},"
                + "{\"gid\":1,\"name\":\"家人\",\"alias\":\"老家\",\"count\":2}]}");
        poll(intent);
        assertTrue(sent("3008").contains("tid=42"));
        TextView tip = (TextView) main.findViewById(R.id.main_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // 5 is 3 for gid 2 plus 2 for gid 1; keeping the stored 1 for gid 2 as well would give 6.
        assertEquals("有5条新动态，点击查看", tip.getText().toString());

        tip.performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // The same code 161 must come back as NewMsgActivity's result code.
        assertEquals(161, next.requestCode);
        assertEquals(NewMsgActivity.class.getName(), next.intent.getComponent().getClassName());
        NewMsgActivity msgs = Robolectric.buildActivity(NewMsgActivity.class, next.intent).setup().get();
        ListView list = (ListView) msgs.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Row order is not assumed: family is the position of gid 1, and 1 - family is the
        // position of gid 2.
        int family = ((RefreshItem) list.getAdapter().getItem(0)).getGid() == 1 ? 0 : 1;
        View row = list.getAdapter().getView(family, null, list);
        // Gid 1's row shows its alias rather than its name, and the count the poll stored.
        assertEquals("老家", ((TextView) row.findViewById(R.id.new_msg_name)).getText().toString());
        assertEquals("2条新分享", ((TextView) row.findViewById(R.id.new_msg_count)).getText().toString());

        // Clicking gid 2's row must return it as refreshgid, clear every stored refresh item and
        // finish the activity.
        list.performItemClick(row, 1 - family, 0);
        assertEquals(161, shadowOf(msgs).getResultCode());
        Intent result = shadowOf(msgs).getResultIntent();
        assertEquals(2, result.getIntExtra("refreshgid", -1));
        assertTrue(mHelper.getRefreshItems().isEmpty());
        assertTrue(msgs.isFinishing());

        // The result is delivered to MainActivity by hand. It must then store group 2, show its
        // name as title and send a feed request with gid=2.
        shadowOf(main).receiveResult(next.intent, 161, result);
        settle();
        assertEquals(2L, AppConfig.getInstance().getGroupId());
        assertEquals("同学", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
        assertTrue(sent("3000").contains("gid=2"));
    }

    @Test
    public void mobilePollWithNothingNewPollsAgain() throws Exception {
        signIn();
        MainActivity main = openMain();
        // No network is set in this test, and the alarm takes the mobile interval and action.
        Intent intent = pollIntent(50000);
        assertEquals("TYPE_MOBILE", intent.getAction());
        answerGzip("3008", "{\"rt\":\"1\",\"item\":[]}");
        poll(intent);
        assertTrue(sent("3008").contains("tid=0"));
        // An empty reply leaves the tip hidden.
        assertEquals(View.GONE, main.findViewById(R.id.main_tip).getVisibility());
        // stopped during the request, scheduled again after it
        assertEquals("TYPE_MOBILE", pollIntent(50000).getAction());
    }

    @Test
    public void clearEmptiesListAndStore() {
        signIn();
        mHelper = DaoHelper.getInstance(mApp);
        mHelper.addNewMessageItem(new RefreshItem(null, 1, "家人", "", 4));
        // Built without an intent, the activity lists the one stored item; title_clear must empty
        // both the adapter and the store.
        NewMsgActivity msgs = Robolectric.buildActivity(NewMsgActivity.class).setup().get();
        ListView list = (ListView) msgs.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        msgs.findViewById(R.id.title_clear).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(mHelper.getRefreshItems().isEmpty());
    }
}
