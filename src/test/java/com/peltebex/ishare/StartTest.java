/*
 * Tests what StartActivity does with the stored sign-in state. With no stored user, a config left
 * marked as signed in must be reset and login opened. After the base class's signIn(), it opens
 * MainActivity instead.
 */
package com.peltebex.ishare;

import android.content.Intent;

import com.peltebex.ishare.ui.activitys.LoginActivity;
import com.peltebex.ishare.ui.activitys.MainActivity;
import com.peltebex.ishare.ui.activitys.StartActivity;
import com.zentenix.sharelibrary.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** StartActivity checks the stored user, then opens login or the feed. */
public class StartTest extends AppTestBase {

    @Test
    public void noStoredUserResetsLoginAndOpensLogin() {
        AppConfig config = AppConfig.getInstance();
        // AppConfig is marked signed in with uid 9 and group 5, but no user record is stored for
        // it.
        config.setSignInfo(9L, "old", "n", "13800000009", true);
        config.setGroupId(5L);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default passed is true, so the assert holds only if is_login was actually stored as
        // false.
        assertFalse(config.getBoolean("is_login", true));
        assertEquals("", config.getToken());
        // The group id must be reset to 1, not left at 5.
        assertEquals(1L, config.getGroupId());
        assertTrue(start.isFinishing());
    }

    @Test
    public void storedUserOpensMain() {
        // signIn() comes from AppTestBase.
        signIn();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
