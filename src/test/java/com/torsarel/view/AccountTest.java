package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.service.UserSession;
import com.torsarel.AppHost;
import com.torsarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StubCloud;

/** Registering, logging in and resetting the password, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountTest {
    private static final String PHONE = "13800000000";
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        FileUtil.initSdcard(); // the app's folders and error texts, as its start makes them
        Errors.instance().initErrors("8");
        AppHost.await(() -> Errors.instance().getError("20010") != null);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private static void type(Activity a, int id, String text) {
        TextView field = a.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static Intent awaitNext(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        AppHost.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Asks for the SMS code on a screen with a phone field and send button; returns the code. */
    private String requestCode(Activity a, int phoneField) throws Exception {
        host.cloud.valCodes.remove(PHONE);
        type(a, phoneField, PHONE);
        tap(a, R.id.tv_send_valcode);
        AppHost.await(() -> host.cloud.valCodes.containsKey(PHONE));
        return host.cloud.valCodes.get(PHONE);
    }

    @Test
    public void registersWithPhoneAndSmsCode() throws Exception {
        Activity reg = AppHost.open(new Intent(host.app, RegisterActivity.class));
        type(reg, R.id.reg_phone_edit, "1380000");
        tap(reg, R.id.tv_send_valcode);
        assertEquals(reg.getString(R.string.tip_input_correct_phone), ShadowToast.getTextOfLatestToast());

        type(reg, R.id.valcode_edit, requestCode(reg, R.id.reg_phone_edit));
        tap(reg, R.id.img_protocol_sel);
        tap(reg, R.id.done_btn);
        Intent next = awaitNext(reg);
        assertEquals(RegFinishActivity.class.getName(), next.getComponent().getClassName());

        Activity finish = AppHost.open(next);
        type(finish, R.id.nick_edit, "Ann");
        type(finish, R.id.set_pwd_edit, "secret1");
        tap(finish, R.id.reg_finish_btn);
        AppHost.await(finish::isFinishing);
        StubCloud.User user = host.cloud.findUser(PHONE);
        assertEquals("Ann", user.nickname);
        assertEquals(Util.md5("secret1", 32), user.password);
        AppHost.await(() -> user.uid.equals(UserSession.currentUser.getUid()) && UserSession.isLoggedIn()); // kept in the session
    }

    private Activity logIn(String password) throws Exception {
        Activity login = AppHost.open(new Intent(host.app, LoginActivity.class));
        type(login, R.id.login_name_edit, PHONE);
        type(login, R.id.login_pwd_edit, password);
        tap(login, R.id.login_btn);
        return login;
    }

    @Test
    public void logsInWithPasswordAndRefusesAWrongOne() throws Exception {
        host.cloud.addUser(PHONE, Util.md5("secret1", 32));
        Activity wrong = logIn("secret2");
        AppHost.await(() -> wrong.getString(R.string.app_account_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!wrong.isFinishing());

        Activity login = logIn("secret1");
        AppHost.await(login::isFinishing);
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        host.cloud.addUser(PHONE, Util.md5("secret1", 32));
        Activity reg = AppHost.open(new Intent(host.app, RegisterActivity.class).putExtra("oper_type", 2));
        type(reg, R.id.valcode_edit, requestCode(reg, R.id.reg_phone_edit));
        tap(reg, R.id.done_btn);
        Intent next = awaitNext(reg);
        assertEquals(FindPwdActivity.class.getName(), next.getComponent().getClassName());

        Activity reset = AppHost.open(next);
        type(reset, R.id.pwd_input, "secret9");
        type(reset, R.id.pwd_again_input, "secret9");
        tap(reset, R.id.btn_forgot_update);
        AppHost.await(reset::isFinishing);
        assertEquals(reset.getString(R.string.tip_password_edit_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Util.md5("secret9", 32), host.cloud.findUser(PHONE).password);
    }

    @Test
    public void logsInWithAnSmsCode() throws Exception {
        host.cloud.addUser(PHONE, Util.md5("secret1", 32));
        Activity login = AppHost.open(new Intent(host.app, ValCodeLoginActivity.class));
        type(login, R.id.login_valcode_edit, requestCode(login, R.id.login_name_edit));
        tap(login, R.id.login_btn);
        AppHost.await(login::isFinishing);
    }
}
