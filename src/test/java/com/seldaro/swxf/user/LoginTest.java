/*
 * Tests login, registration and logout through the app's screens, reading the stub server and the
 * AppEngine settings to see the outcome. register() returns the new account's email, and the Mine
 * screen shows the part before @ once signed in. PWD is the password that register() uses, so
 * later login calls reuse both values. logout() opens settings from Mine, taps the login row and
 * waits up to five seconds for that settings screen to finish. loginReplyAsksForUpdate changes
 * shared server state and puts it back in finally.
 */
package com.seldaro.swxf.user;

import android.app.Activity;
import android.app.AlertDialog;

import com.seldaro.swxf.R;
import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgl.engine.AppEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login screen (LoginFragment), Wanba login and registration, QQ/Sina, auto-login, logout, switching, update prompt. */
public class LoginTest extends UserBase {

    /**
     * Opens settings from Mine and returns the activity that the tap started.
     */
    private Activity settings(MainActivity a) throws Exception {
        tap(a, R.id.tvMineSetting);
        return next(a);
    }

    private void logout(MainActivity a) throws Exception {
        final Activity s = settings(a);
        tap(s, R.id.rlLogin);
        // Logging out closes the settings screen, so waiting on isFinishing shows when the logout
        // has gone through, before the caller checks Mine.
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return s.isFinishing();
            }
        }, 5000));
    }

    @Test
    public void autoLoginUsesDeviceThenSavedAccount() throws Exception {
        MainActivity a = mine();
        int guest = AppEngine.getInstance().getSettings().getUserId();
        // Before any login the app already holds a user id, and that server record has thirdType
        // 0.
        assertEquals(0, server.store.user(guest).thirdType);
        assertFalse(loggedIn());
        assertTrue(screen(a).contains(str(R.string.click_login)));
        String email = register(a);
        // Reopening Mine after registration shows that the saved account signs back in on its own.
        a = mine();
        assertTrue(waitText(a, email.split("@")[0]));
        assertTrue(loggedIn());
    }

    @Test
    public void wanbaLoginWithProcessedPassword() throws Exception {
        MainActivity a = mine();
        String email = register(a);
        logout(a);
        assertTrue(waitText(a, str(R.string.click_login)));
        login(a, email, PWD);
        assertTrue(waitText(a, email.split("@")[0]));
        assertTrue(loggedIn());
    }

    @Test
    public void wanbaLoginShowsServerRefusal() throws Exception {
        MainActivity a = mine();
        String email = register(a);
        logout(a);
        login(a, email, "wrong123");
        assertTrue(toast(str(R.string.password_error)));
        // unique() gives an email that no account has, so the server answers with the missing-user
        // refusal and not a wrong-password one.
        login(a, unique("none") + "@ex.com", PWD);
        assertTrue(toast(str(R.string.user_not_exist)));
        assertFalse(loggedIn());
    }

    @Test
    public void registerExistingAccountIsRefused() throws Exception {
        MainActivity a = mine();
        String email = register(a);
        logout(a);
        Activity reg = registerForm(a, email, PWD);
        tap(reg, R.id.tvRegister);
        assertTrue(toast(str(R.string.account_exist)));
        assertFalse(loggedIn());
    }

    @Test
    public void registerChecksEmailAndPassword() throws Exception {
        MainActivity a = mine();
        // The count is taken first so the end can show that neither refused form created a server
        // account.
        int users = server.store.users.size();
        Activity reg = registerForm(a, "not-an-email", PWD);
        tap(reg, R.id.tvRegister);
        assertTrue(toast(str(R.string.error_hint3)));
        type(reg, R.id.etEmail, unique("ok") + "@ex.com");
        type(reg, R.id.etPassword, "abc");
        type(reg, R.id.etConfirmPassword, "abc");
        tap(reg, R.id.tvRegister);
        // The email is now well formed and the password is "abc", so this second toast comes from
        // the password check, which is separate from the email check above.
        assertTrue(toast(str(R.string.error_hint4)));
        idle(500);
        assertEquals(users, server.store.users.size());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void qqAndSinaReportNotAvailable() throws Exception {
        MainActivity a = mine();
        // Both buttons go through the same flow: each opens an OAuth screen that shows the failure
        // toast and finishes itself.
        for (int id : new int[]{R.id.qq, R.id.sina}) {
            Activity login = loginScreen(a);
            tap(login, id);
            Activity oauth = next(login);
            assertTrue(toast(str(R.string.oauthed_fail)));
            assertTrue(oauth.isFinishing());
        }
        assertFalse(loggedIn());
    }

    @Test
    public void logoutReturnsToGuest() throws Exception {
        MainActivity a = mine();
        register(a);
        int account = AppEngine.getInstance().getSettings().getUserId();
        logout(a);
        assertTrue(waitText(a, str(R.string.click_login)));
        assertFalse(loggedIn());
        // Logging out switches to a different user id instead of keeping the account's id in
        // settings.
        assertTrue(account != AppEngine.getInstance().getSettings().getUserId());
    }

    @Test
    public void switchAccountOpensLogin() throws Exception {
        MainActivity a = mine();
        String first = register(a);
        int firstId = AppEngine.getInstance().getSettings().getUserId();
        // A second register replaces the first account, so the login below must switch back to
        // firstId.
        register(a);
        assertTrue(firstId != AppEngine.getInstance().getSettings().getUserId());
        login(a, first, PWD);
        assertTrue(waitText(a, first.split("@")[0]));
        assertEquals(firstId, AppEngine.getInstance().getSettings().getUserId());
    }

    @Test
    public void loginReplyAsksForUpdate() throws Exception {
        int latest = server.account.latestVer;
        // Integer.MAX_VALUE is above any version, so the login reply must ask for an update.
        // server is shared across tests, which is why it is restored in finally.
        server.account.latestVer = Integer.MAX_VALUE;
        try {
            startApp(false);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull(d);
            assertTrue(d.isShowing());
            // The dialog text must equal the upgradeContent field of the server's stored login
            // reply.
            assertEquals(server.store.obj("login").get("upgradeContent").getAsString(), shadowOf(d).getMessage().toString());
        } finally {
            server.account.latestVer = latest;
        }
    }
}
