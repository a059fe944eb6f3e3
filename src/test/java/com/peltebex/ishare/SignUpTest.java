/*
 * Tests SignUpActivity's two steps, first phone plus SMS code and then the password, under
 * Robolectric. One test follows the happy path from LoginActivity through the code request and
 * register.do to MainActivity, checking the sent fields and the stored login state. The other
 * checks the local validation and the server refusal codes, and confirms that no register.do is
 * sent while local checks fail. Shared helpers come from SignInTest.
 */
package com.peltebex.ishare;

import android.os.Looper;
import android.view.View;

import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.ui.activitys.LoginActivity;
import com.peltebex.ishare.ui.activitys.MainActivity;
import com.peltebex.ishare.ui.activitys.ProtocolActivity;
import com.peltebex.ishare.ui.activitys.SignUpActivity;
import com.zentenix.sharelibrary.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.peltebex.ishare.SignInTest.dialogText;
import static com.peltebex.ishare.SignInTest.param;
import static com.peltebex.ishare.SignInTest.salted;
import static com.peltebex.ishare.SignInTest.next;
import static com.peltebex.ishare.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up (phone and SMS code, then the password) and its checks. */
public class SignUpTest extends AppTestBase {

    /** Phone and code typed, next pressed: the password step shows. */
    private void toPasswordStep(SignUpActivity up, String phone) {
        // The code field must hold "123456", which register.do is later checked to carry.
        type(up, R.id.signup_phone, phone);
        type(up, R.id.signup_code, "123456");
        up.findViewById(R.id.btn_signup_next).performClick();
        // Idling the main looper runs what the next click posted to the UI thread; this step makes
        // no request, so settle() is not needed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signUpWithCodeAndPasswordSignsInAndOpensMain() throws Exception {
        // Both replies are set before anything is clicked; register.do's reply gives id 8 and
        // token t8, checked at the end.
        answer("code.do", "{\"rt\":\"1\"}");
        answer("register.do", "{\"rt\":\"1\",\"id\":8,\"token\":\"t8\",\"name\":\"138****0008\",\"avatar\":\"?op=1008&uid=8\",\"gender\":\"0\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_sign_up).performClick();
        // next() both checks that SignUpActivity was started and returns the intent used to build
        // it.
        SignUpActivity up = Robolectric.buildActivity(SignUpActivity.class, next(login, SignUpActivity.class)).setup().get();
        up.findViewById(R.id.tv_agreement).performClick();
        // Consuming the ProtocolActivity intent here keeps it from being mistaken for MainActivity
        // in the later next() call.
        next(up, ProtocolActivity.class);
        type(up, R.id.signup_phone, "13800000008");
        View timer = up.findViewById(R.id.signup_timer);
        timer.performClick();
        settle();
        String sent = sent("code.do");
        // Type "1" marks the code request as being for sign-up.
        assertEquals("1", param(sent, "type"));
        assertEquals("13800000008", param(sent, "phone"));
        assertEquals(up.getString(R.string.verify_code_send_success), dialogText());
        assertFalse(timer.isEnabled()); // counting down
        toPasswordStep(up, "13800000008");
        type(up, R.id.txt_edit_passward, "pass12");
        type(up, R.id.txt_edit_repassward, "pass12");
        up.findViewById(R.id.btn_sign_complete).performClick();
        settle();
        sent = sent("register.do");
        assertEquals("1", param(sent, "os"));
        assertEquals("13800000008", param(sent, "phone"));
        // The code is sent exactly as typed in toPasswordStep.
        assertEquals("123456", param(sent, "code"));
        assertEquals(salted("13800000008", "pass12"), param(sent, "password"));
        next(up, MainActivity.class);
        assertTrue(up.isFinishing());
        AppConfig config = AppConfig.getInstance();
        assertEquals("t8", config.getToken());
        assertEquals(8L, config.getuId());
        assertTrue(config.getBoolean("is_login", false));
        // After sign-up the restore-password flag must be off.
        assertFalse(config.isRestorePw());
        assertEquals("13800000008", DaoHelper.getInstance(up).getUserInfoById(8L).getPhone());
    }

    @Test
    public void signUpChecksPhoneCodeAndPasswords() throws Exception {
        SignUpActivity up = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        View timer = up.findViewById(R.id.signup_timer);
        View next = up.findViewById(R.id.btn_signup_next);
        // Ten digits keep the timer disabled; next stays disabled while the code field is empty.
        type(up, R.id.signup_phone, "1380000000");
        assertFalse(timer.isEnabled());
        assertFalse(next.isEnabled()); // no code yet
        type(up, R.id.signup_code, "123456");
        // Once a code is typed the click goes through, and the phone check then shows its dialog.
        next.performClick();
        assertEquals(up.getString(R.string.phone_number_error), dialogText());
        // the code request's refusals, and the button is ready again
        type(up, R.id.signup_phone, "13800000008");
        // Each code-request refusal shows its paired resource and re-enables the timer so the user
        // can ask again.
        int[][] cases = {{10004, R.string.account_already_exist}, {30005, R.string.verification_code_sent_too_frequently}};
        for (int[] c : cases) {
            answer("code.do", "{\"rt\":\"" + c[0] + "\"}");
            timer.performClick();
            settle();
            assertEquals(up.getString(c[1]), dialogText());
            assertTrue(timer.isEnabled());
        }
        toPasswordStep(up, "13800000008");
        View done = up.findViewById(R.id.btn_sign_complete);
        // The cases are a mismatch, then 5 and 13 characters; both lengths give pw_length_error,
        // while the 6-character "pass12" passes later.
        String[][] pws = {{"pass12", "pass13"}, {"pass1", "pass1"}, {"pass123456789", "pass123456789"}};
        int[] says = {R.string.password_error_notequal, R.string.pw_length_error, R.string.pw_length_error};
        for (int i = 0; i < pws.length; i++) {
            type(up, R.id.txt_edit_passward, pws[i][0]);
            type(up, R.id.txt_edit_repassward, pws[i][1]);
            done.performClick();
            assertEquals(up.getString(says[i]), dialogText());
        }
        // None of the local rejections may reach the server.
        assertTrue(requests("register.do").isEmpty());
        // the server refuses the password's style
        answer("register.do", "{\"rt\":\"10009\"}");
        type(up, R.id.txt_edit_passward, "pass12");
        type(up, R.id.txt_edit_repassward, "pass12");
        done.performClick();
        settle();
        assertEquals(up.getString(R.string.password_style_error), dialogText());
    }
}
