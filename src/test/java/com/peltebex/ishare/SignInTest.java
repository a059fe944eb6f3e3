/*
 * Tests LoginActivity's request, its stored results and its refusals, and checks that
 * HttpCallback's default handler toasts a message for known codes. It also provides static helpers
 * that SignUpTest and PasswordTest import. edit and type reach the EditText inside a TextEditView,
 * dialogText and dialogOk read and confirm the latest library dialog, and next checks which
 * activity was started. salted and param compare what was sent against what is expected.
 */
package com.peltebex.ishare;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltebex.ishare.dao.DaoHelper;
import com.peltebex.ishare.http.HttpCallback;
import com.peltebex.ishare.ui.activitys.LoginActivity;
import com.peltebex.ishare.ui.activitys.MainActivity;
import com.zentenix.sharelibrary.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, its codes, HttpCallback's default messages; helpers for SignUpTest and PasswordTest. */
public class SignInTest extends AppTestBase {

    static EditText edit(Activity a, int id) {
        // The id names the compound TextEditView; its real input field is the child with id
        // lib_tev_edit, hence the second lookup.
        return (EditText) a.findViewById(id).findViewById(R.id.lib_tev_edit);
    }

    /** Types into a TextEditView as the user does. */
    static void type(Activity a, int id, String text) {
        edit(a, id).setText(text);
    }

    static String dialogText() {
        // This reads the message view of whichever dialog was shown last, so it fails with a
        // NullPointerException if no dialog has been shown yet.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_message)).getText().toString();
    }

    static void dialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_positive).performClick();
    }

    /** The activity a started, asserted to be c. */
    static Intent next(Activity a, Class<?> c) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so successive calls
        // walk through the started activities in order; with none left, getComponent throws.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The one salted form every screen must send, so that a password set anywhere logs in. */
    static String salted(String phone, String pw) throws Exception {
        // This uses the JVM's Base64, which adds no line break, so it matches param()'s trimmed
        // value. For "13800000007" and "abc123" it is the Base64 of the phone, the fixed salt and
        // the password joined in UTF-8.
        return java.util.Base64.getEncoder().encodeToString((phone + "peltebex-g@od" + pw).getBytes("UTF-8"));
    }

    /** A parameter of sent(), trailing line break of android's Base64 left off. */
    static String param(String sent, String name) {
        // The "(?:^|&)" anchor stops "phone" from matching inside a longer key. The value runs up
        // to the next "&" and is not URL-decoded, and only the first occurrence counts. For
        // "os=1&phone=13800000007", asking for "os" gives "1".
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(sent);
        return m.find() ? m.group(1).trim() : null;
    }

    @Test
    public void logInSavesUserRemembersPasswordAndOpensMain() throws Exception {
        // The login reply is gzipped; it sets id 7 and token "tk", which are read back from
        // AppConfig below.
        answerGzip("login.do", "{\"rt\":\"1\",\"id\":7,\"token\":\"tk\",\"name\":\"小明\",\"avatar\":\"?op=1008&uid=7\",\"gender\":\"1\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, "13800000007");
        type(login, R.id.login_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        settle();
        String sent = sent("login.do");
        assertEquals("1", param(sent, "os"));
        assertEquals("13800000007", param(sent, "phone"));
        assertEquals(salted("13800000007", "abc123"), param(sent, "password"));
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // After login, AppConfig's singleton must hold the token, the uid and is_login=true, and
        // the user record must be in the DAO under id 7.
        AppConfig config = AppConfig.getInstance();
        assertEquals("tk", config.getToken());
        assertEquals(7L, config.getuId());
        assertTrue(config.getBoolean("is_login", false));
        assertEquals("小明", DaoHelper.getInstance(login).getUserInfoById(7L).getName());
        // next time phone and remembered password are filled in
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000007", edit(again, R.id.login_phone).getText().toString());
        assertEquals("abc123", edit(again, R.id.login_password).getText().toString());
    }

    @Test
    public void loginRefusesBadPhoneAndExplainsCodes10001And10005() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.btn_login);
        // A number starting with 2 keeps the button disabled; the phone check then runs on click,
        // showing the error dialog before any login.do request is made.
        type(login, R.id.login_phone, "23800000007");
        assertFalse(button.isEnabled());
        type(login, R.id.login_password, "abc123");
        button.performClick();
        assertEquals(login.getString(R.string.phone_number_error), dialogText());
        assertTrue(requests("login.do").isEmpty());
        type(login, R.id.login_phone, "13800000007");
        // Each refusal code is paired with the string resource its dialog must show; after each
        // one the button must be usable again for a retry.
        int[][] cases = {{10001, R.string.login_password_wrong}, {10005, R.string.login_phone_not_register}};
        for (int[] c : cases) {
            answerGzip("login.do", "{\"rt\":\"" + c[0] + "\"}");
            button.performClick();
            settle();
            assertEquals(login.getString(c[1]), dialogText());
            assertTrue(button.isEnabled());
        }
        // No activity may be started by any of the failed attempts.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void defaultMessagesNameTheCodeWithOrWithoutActivity() {
        // The callback is built on the application context; only its default error path is
        // exercised here.
        HttpCallback<String> callback = new HttpCallback<String>(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean onSuccess(String s) {
                return true;
            }
        };
        String[][] cases = {{"10001", "密码错误"}, {"10004", "已注册"}, {"10005", "未注册"}, {"30001", "过期"},
                {"30002", "验证码错误"}, {"30004", "上限"}, {"30005", "频繁"}, {"30006", "语音"}};
        for (String[] c : cases) {
            // With a null activity the message still comes out as a toast; each check is on a
            // substring of it.
            callback.onMoreError(null, c[0]);
            assertTrue(c[0], ShadowToast.getTextOfLatestToast().contains(c[1]));
        }
        // For a code outside the known cases, with an activity given, the toast must contain the
        // code itself.
        callback.onMoreError(Robolectric.buildActivity(LoginActivity.class).setup().get(), "99999");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("99999"));
    }
}
