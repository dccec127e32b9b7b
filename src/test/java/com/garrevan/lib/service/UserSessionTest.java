package com.garrevan.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.User;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.request.tools.ValCodeSendRequest.ValCodeType;
import com.garrevan.lib.request.user.RegisterRequest;
import com.garrevan.base.util.HttpHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new user registers with a texted code, is logged in at once and kept in UserSession. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
    private static final String PHONE = "13900000001";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void registersLogsInAndIsKeptInTheSession() throws Exception {
        ServiceRequests.requestValCodeSend(PHONE, ValCodeType.VALCODE_REGIST);
        app.await(1028);
        ServiceRequests.requestValCodeVerify(PHONE, app.cloud.valCodes.get(PHONE), ValCodeType.VALCODE_REGIST);
        String token = (String) app.await(1029).obj;

        User user = new User();
        user.setTelephone(PHONE);
        user.setPassword("secret1");
        user.setNickname("Lin");
        HttpHelper.send(new RegisterRequest(user, token));
        app.await(1019);
        app.await(1007);                               // logged in; the long connection is up

        String uid = app.cloud.users.values().iterator().next().uid;
        assertEquals(uid, UserSession.currentUser.getUid());
        assertEquals(PHONE, UserSession.currentUser.getTelephone());
        assertEquals(Util.md5("secret1", 32), UserSession.currentUser.getPassword());
        assertTrue(UserSession.isLoggedIn());
        assertEquals(UserSession.currentUser, Global.user);
        User stored = new User();
        DBUtil.instance().loadUser(stored, DBUtil.KeyType.UID, uid);
        assertEquals(PHONE, stored.getTelephone());
    }

    @Test
    public void aWrongPasswordLeavesNoSession() throws Exception {
        app.cloud.addUser(PHONE, Util.md5("secret1", 32));
        UserSession.setLoginName(PHONE);
        UserSession.currentUser.setPassword(Util.md5("wrong", 32));
        CloudWindowApp.cloudService.login(UserSession.currentUser, 10001);
        app.await(1009);
        assertNull(UserSession.currentUser.getUid());
    }
}
