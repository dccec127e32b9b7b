package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;
import com.garrevan.lib.service.UserSession;
import com.garrevan.lib.util.EnumData;
import com.garrevan.lib.util.UserKickHelper;
import com.torsarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StubCloud;

/** The account pages the me tab opens: profile, nickname, avatar, password, phone, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static final String PHONE = "13900000111";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;
    private StubCloud.User account;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
        account = app.cloud.addUser(PHONE, Util.md5("secret1", 32));
        account.telephone = PHONE;
        app.logIn(PHONE, "secret1");
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theProfileShowsAndTheNicknameAndAvatarChange() throws Exception {
        MyAccountActivity page = open(MyAccountActivity.class, null);
        TextView nick = page.findViewById(R.id.account_nick_txt);
        assertEquals(PHONE, nick.getText().toString());

        nick.performClick();
        NickActivity nickPage = open(NickActivity.class, shadowOf(page).getNextStartedActivity());
        ((TextView) nickPage.findViewById(R.id.nick_edit)).setText(" Lin ");
        nickPage.findViewById(R.id.nick_finish_btn).performClick();
        AppCloud.await(nickPage::isFinishing);
        assertEquals("Lin", account.nickname);
        AppCloud.await(() -> "Lin".equals(nick.getText().toString()));

        File face = tmp.newFile("face.png");
        Files.write(face.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        page.findViewById(R.id.account_avatar_img).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(face)));
        AppCloud.await(() -> account.avatar.endsWith("/face.png"));
        AppCloud.await(() -> account.avatar.equals(UserSession.currentUser.getAvatar()));
        ImageView avatar = page.findViewById(R.id.account_avatar_img);
        AppCloud.await(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.msg_official_on); // downloaded
    }

    @Test
    public void thePasswordChangesAndAWrongOldOneIsRefused() throws Exception {
        ModifyPwdActivity page = open(ModifyPwdActivity.class, null);
        TextView old = page.findViewById(R.id.old_pwd_edit);
        ((TextView) page.findViewById(R.id.new_pwd_edit)).setText("secret2");
        ((TextView) page.findViewById(R.id.re_new_pwd_edit)).setText("secret2");
        old.setText("wrong99");
        page.findViewById(R.id.pwd_finish_btn).performClick();
        assertEquals(page.getString(R.string.app_oldpwd_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Util.md5("secret1", 32), account.password);

        old.setText("secret1");
        page.findViewById(R.id.pwd_finish_btn).performClick();
        AppCloud.await(page::isFinishing);
        assertEquals(Util.md5("secret2", 32), account.password);
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePhoneNumberChangesThroughAnSmsCode() throws Exception {
        String newPhone = "13900000112";
        ActivityController<MyAccountActivity> mine = Robolectric.buildActivity(MyAccountActivity.class).setup().pause();
        ChangePhoneActivity page = open(ChangePhoneActivity.class, new Intent().putExtra("mobilePhone", PHONE));
        assertTrue(((TextView) page.findViewById(R.id.tv_current_phone)).getText().toString().contains(PHONE));
        page.findViewById(R.id.change_btn).performClick();

        RegisterActivity code = open(RegisterActivity.class, shadowOf(page).getNextStartedActivity());
        ((TextView) code.findViewById(R.id.reg_phone_edit)).setText(newPhone);
        code.findViewById(R.id.tv_send_valcode).performClick();
        AppCloud.await(() -> app.cloud.valCodes.get(newPhone) != null);
        ((TextView) code.findViewById(R.id.valcode_edit)).setText(app.cloud.valCodes.get(newPhone));
        code.findViewById(R.id.done_btn).performClick();
        AppCloud.await(code::isFinishing);
        assertEquals(newPhone, account.telephone);
        mine.resume();                                         // back on the account page
        assertEquals(newPhone, ((TextView) mine.get().findViewById(R.id.account_phone_txt)).getText().toString());
    }

    @Test
    public void signingInOnAnotherPhoneSignsThisOneOut() throws Exception {
        app.cloud.signInElsewhere(account);
        app.await(1042);                                       // the main page opens the login
        assertFalse(UserSession.isLoggedIn());
        assertEquals(EnumData.ClientType.ANDROID, UserKickHelper.getInstance().getClientType());

        app.logIn(PHONE, "secret1");                           // logged in again, the main page opens
        MainActivity main = open(MainActivity.class, null);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {  // with no sign-out notice over the new session
            TextView title = shown.findViewById(R.id.title);
            assertNotEquals(main.getString(R.string.title_kick_out), title.getText().toString());
        }
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        MyAccountActivity page = open(MyAccountActivity.class, null);
        page.findViewById(R.id.account_logout_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }
}
