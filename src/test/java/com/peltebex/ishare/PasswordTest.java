/*
 * Exercises password recovery (ForgetPasswordActivity) and password change (ResetPasswordActivity)
 * against canned server replies, checking both the request parameters and the dialogs or toasts
 * shown. Every password parameter is expected to equal SignInTest.salted(phone, password), so the
 * phone number, typed or stored, is bound into what is sent. The forgot flow also covers the
 * no-network notice driven by connectivity broadcasts and the 30-second wait before a voice code
 * is offered. A successful change must log the user out and clear the restore-password flag. Forms
 * that fail a local check must not reach the server, which the tests confirm by counting recorded
 * requests.
 */
package com.peltebex.ishare;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.peltebex.ishare.ui.activitys.ForgetPasswordActivity;
import com.peltebex.ishare.ui.activitys.LoginActivity;
import com.peltebex.ishare.ui.activitys.MainActivity;
import com.peltebex.ishare.ui.activitys.ResetPasswordActivity;
import com.zentenix.sharelibrary.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.peltebex.ishare.SignInTest.dialogOk;
import static com.peltebex.ishare.SignInTest.dialogText;
import static com.peltebex.ishare.SignInTest.param;
import static com.peltebex.ishare.SignInTest.salted;
import static com.peltebex.ishare.SignInTest.next;
import static com.peltebex.ishare.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password, change password, their checks and salt. */
public class PasswordTest extends AppTestBase {
    /**
     * The forgot flow types this phone. The change flow sends it without typing, so the signed-in
     * user must have this same phone.
     */
    private static final String PHONE = "13800000007";

    /** The system's network changes and is broadcast. */
    private void network(Context c, NetworkInfo info) {
        // The shadow's active network is set before the broadcast, so a receiver reading the
        // network on CONNECTIVITY_ACTION sees the new value. Idling the main looper then delivers
        // the broadcast and anything it posts.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        c.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forgotPasswordBySmsThenVoiceCodeSetsItAndOpensLogin() throws Exception {
        answer("code.do", "{\"rt\":\"1\"}");
        answer("voice.do", "{\"rt\":\"1\"}");
        answer("forget.do", "{\"rt\":\"1\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone typed on the login screen reaches ForgetPasswordActivity through the started
        // intent; it is never typed there, yet it is sent as phone below.
        type(login, R.id.login_phone, PHONE);
        login.findViewById(R.id.tv_forget_pw).performClick();
        ForgetPasswordActivity fp = Robolectric.buildActivity(ForgetPasswordActivity.class, next(login, ForgetPasswordActivity.class)).setup().get();
        // no network: the notice shows (EventBus), and goes with Wi-Fi
        View notice = fp.findViewById(R.id.reset_tv_notice);
        // Null means no active network.
        network(fp, null);
        assertEquals(View.VISIBLE, notice.getVisibility());
        network(fp, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(View.GONE, notice.getVisibility());
        fp.findViewById(R.id.reset_pw_timer1).performClick();
        settle();
        String sent = sent("code.do");
        // Type 3 is expected on both code.do and forget.do in this flow.
        assertEquals("3", param(sent, "type"));
        assertEquals(PHONE, param(sent, "phone"));
        assertEquals(fp.getString(R.string.verify_code_send_success), dialogText());
        // the voice code is offered after 30 s
        View voice = fp.findViewById(R.id.tv_voice);
        assertEquals(View.GONE, voice.getVisibility());
        // Idling 31 s of looper time runs past the 30 s wait, so whatever shows the voice link has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, voice.getVisibility());
        voice.performClick();
        settle();
        assertEquals(PHONE, param(sent("voice.do"), "phone"));
        // The verification code field must be visible before it is typed into.
        assertEquals(View.VISIBLE, fp.findViewById(R.id.reset_pw_verfi).getVisibility());
        type(fp, R.id.reset_pw_verfi, "654321");
        type(fp, R.id.reset_pw_text, "newpw1");
        type(fp, R.id.reset_pw_text_confirm, "newpw1");
        fp.findViewById(R.id.btn_reset_home_next).performClick();
        settle();
        sent = sent("forget.do");
        assertEquals("3", param(sent, "type"));
        assertEquals(PHONE, param(sent, "phone"));
        assertEquals("1", param(sent, "os"));
        assertEquals("654321", param(sent, "code"));
        // The new password goes out salted with the phone, not as typed; os is 1 and the code is
        // the one typed.
        assertEquals(salted(PHONE, "newpw1"), param(sent, "password"));
        assertEquals(fp.getString(R.string.password_modified_success), dialogText());
        dialogOk();
        next(fp, LoginActivity.class);
        assertTrue(fp.isFinishing());
        // On success the phone is kept in AppConfig and the restore flag ends up false.
        assertEquals(PHONE, AppConfig.getInstance().getPhone());
        assertFalse(AppConfig.getInstance().isRestorePw());
    }

    @Test
    public void changePasswordFromMenuSendsSaltedPairAndLogsOut() throws Exception {
        // The restore flag starts true here so that the change is seen to clear it.
        signIn().restorePw(true);
        answer("resetpw.do", "{\"rt\":\"1\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.main_menu).performClick();
        // Item 2 of the main menu dialog opens the password change screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ResetPasswordActivity rp = Robolectric.buildActivity(ResetPasswordActivity.class, next(main, ResetPasswordActivity.class)).setup().get();
        rp.findViewById(R.id.tv_forget).performClick();
        // The forget link passes the signed-in phone on as phoneNumber.
        assertEquals(PHONE, next(rp, ForgetPasswordActivity.class).getStringExtra("phoneNumber"));
        type(rp, R.id.old_pw_text, "oldpw1");
        type(rp, R.id.new_pw_text, "newpw2");
        type(rp, R.id.confirm_pw_text, "newpw2");
        rp.findViewById(R.id.btn_reset).performClick();
        settle();
        String sent = sent("resetpw.do");
        assertEquals(PHONE, param(sent, "phone"));
        // The old and new passwords are both salted with the same phone.
        assertEquals(salted(PHONE, "oldpw1"), param(sent, "oldPass"));
        assertEquals(salted(PHONE, "newpw2"), param(sent, "newPass"));
        // The request also carries the session token as a header.
        assertEquals("tok7", requests("resetpw.do").get(0).getHeader("token"));
        assertEquals(rp.getString(R.string.password_be_changed), dialogText());
        dialogOk();
        next(rp, LoginActivity.class);
        // is_login is read with default true, so false proves it was written as false and not
        // merely absent.
        assertFalse(AppConfig.getInstance().getBoolean("is_login", true));
        assertFalse(AppConfig.getInstance().isRestorePw());
    }

    @Test
    public void passwordScreensCheckLengthEqualityChangeAndCodes() throws Exception {
        signIn();
        // change: too short, confirmation differs, unchanged, then the server's old-password refusal
        answer("resetpw.do", "{\"rt\":\"40002\"}");
        ResetPasswordActivity rp = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // Each row is old, new and confirm: a 3-character new password, a confirmation that
        // differs, a new password equal to the old one, then a valid pair that the server refuses
        // with 40002. Only the last row reaches the server.
        String[][] pws = {{"oldpw1", "new", "new"}, {"oldpw1", "newpw2", "newpw3"}, {"oldpw1", "oldpw1", "oldpw1"}, {"oldpw1", "newpw2", "newpw2"}};
        int[] says = {R.string.pw_length_error, R.string.pw_not_same, R.string.pw_not_change, R.string.old_password_error};
        for (int i = 0; i < pws.length; i++) {
            type(rp, R.id.old_pw_text, pws[i][0]);
            type(rp, R.id.new_pw_text, pws[i][1]);
            type(rp, R.id.confirm_pw_text, pws[i][2]);
            rp.findViewById(R.id.btn_reset).performClick();
            settle();
            assertEquals(rp.getString(says[i]), dialogText());
        }
        assertEquals(1, requests("resetpw.do").size());
        // After the refused request the button can be pressed again.
        assertTrue(rp.findViewById(R.id.btn_reset).isEnabled());
        // forgot: code refused, code empty, phone format, passwords differ or too short
        answer("code.do", "{\"rt\":\"30005\"}");
        // The phone arrives as an extra instead of from the login screen.
        Intent start = new Intent().putExtra("phoneNumber", PHONE);
        ForgetPasswordActivity fp = Robolectric.buildActivity(ForgetPasswordActivity.class, start).setup().get();
        View timer = fp.findViewById(R.id.reset_pw_timer1);
        timer.performClick();
        settle();
        // Rt 30005 shows the too-frequent message, and the timer stays enabled so a code can be
        // asked for again.
        assertEquals(fp.getString(R.string.verification_code_sent_too_frequently), dialogText());
        assertTrue(timer.isEnabled());
        View next = fp.findViewById(R.id.btn_reset_home_next);
        type(fp, R.id.reset_pw_text, "newpw1");
        // With the code still empty, next stays disabled even though a password is typed.
        assertFalse(next.isEnabled());
        // Rows are phone, password and confirm: a 7-digit phone, unequal passwords, and
        // 3-character passwords. Each must be refused locally with the matching message, so no
        // settle is needed.
        String[][] forms = {{"1380000", "newpw1", "newpw1"}, {PHONE, "newpw1", "newpw2"}, {PHONE, "new", "new"}};
        int[] said = {R.string.phone_number_error, R.string.password_error_notequal, R.string.pw_length_error};
        type(fp, R.id.reset_pw_verfi, "654321");
        for (int i = 0; i < forms.length; i++) {
            type(fp, R.id.reset_pw_edit, forms[i][0]);
            type(fp, R.id.reset_pw_text, forms[i][1]);
            type(fp, R.id.reset_pw_text_confirm, forms[i][2]);
            next.performClick();
            assertEquals(fp.getString(said[i]), dialogText());
        }
        assertTrue(requests("forget.do").isEmpty());
        // an expired code comes back as the default message
        answer("forget.do", "{\"rt\":\"30001\"}");
        // Confirm and password are set equal again, so the form passes every local check and the
        // request is sent this time.
        type(fp, R.id.reset_pw_text_confirm, "newpw1");
        type(fp, R.id.reset_pw_text, "newpw1");
        next.performClick();
        settle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("过期"));
    }
}
