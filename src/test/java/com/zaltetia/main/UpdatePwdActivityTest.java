/*
 * Drives the password-change form: submit sets up a fresh screen, fills the old, new and confirm
 * fields with Service.enter and presses submit. One test walks a table of inputs where several
 * checks could fail at once, and the expected toast shows which check runs first. The other
 * changes the password and expects login to open next. It then expects a second change using the
 * old password to be refused, the new password to log in, and the old one to be rejected on the
 * login screen.
 */
package com.zaltetia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaltetia.R;
import com.zaltetia.Service;
import com.zaltetia.Waits;
import com.zaltetia.login.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the password, and the order of setParams' checks. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest {
    @Rule
    public final Service service = new Service();

    @Before
    public void start() {
        // Logging in before each test gives the form a stored user to check the old password
        // against.
        Service.login("zhangsan", "123456");
    }

    private static UpdatePwdActivity submit(String oldPwd, String newPwd, String reNewPwd) {
        // A new activity per submission keeps field text and state from carrying over between
        // cases.
        UpdatePwdActivity screen = Robolectric.setupActivity(UpdatePwdActivity.class);
        Service.enter(screen, R.id.et_oldPwd, oldPwd);
        Service.enter(screen, R.id.et_newPwd, newPwd);
        Service.enter(screen, R.id.et_reNewPwd, reNewPwd);
        screen.findViewById(R.id.btn_submit).performClick();
        return screen;
    }

    @Test
    public void eachCheckInItsOrder() {
        // Rows are old, new, confirm and expected toast. With "12345", "654", "654" both the old
        // and new are short, yet the old-password message appears, so that length check runs
        // first; "1234567" with a mismatched confirm reports the wrong old password, so that check
        // precedes the mismatch check.
        String[][] cases = {
            {"", "", "", "密码不能为空！"},
            {"123456", "", "", "新密码不能为空！"},
            {"123456", "654321", "", "确认密码不能为空！"},
            {"12345", "654", "654", "密码长度不足六位"},
            {"123456", "654", "654", "新密码长度不足六位"},
            {"123456", "654321", "654", "确认密码长度不足六位"},
            {"1234567", "123456", "654321", "原密码不正确！"},
            {"123456", "123456", "654321", "新密码不能与旧密码相同!"},
            {"123456", "654321", "6543210", "确认密码与新密码不同!"},
        };
        for (String[] c : cases) {
            submit(c[0], c[1], c[2]);
            // These toasts are read without waiting, so every one of these checks is expected to
            // run synchronously on the click.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void newPasswordTakesEffect() {
        UpdatePwdActivity screen = submit("123456", "654321", "654321");
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable.
        Waits.until(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // the stored password is now stale: the service turns the change down
        submit("123456", "abcdefg", "abcdefg");
        // This refusal comes back from the service, so it is awaited rather than read at once like
        // the local checks.
        Waits.until(() -> "原密码不正确".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(PersonlActivity.class.getName(),
                Service.login("zhangsan", "654321").getComponent().getClassName());
        // The old password is also tried through the real login screen, which must answer with the
        // error toast.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Service.enter(login, R.id.etUserName, "zhangsan");
        Service.enter(login, R.id.etUserPwd, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        Waits.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
