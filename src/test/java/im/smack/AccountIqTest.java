package im.smack;

import static org.junit.Assert.*;

import ak.im.LoggedInFixture;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XmppSessionManager;
import com.asim.protobuf.Akeychat;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account IQs whose callers are not in the tree, sent on the logged-in
 * connection as the managers send theirs and answered by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountIqTest {
    @Before
    public void login() throws Exception {
        LoggedInFixture.login("alice", "alice-pass");
    }

    @After
    public void logout() {
        LoggedInFixture.logout();
    }

    private static IQ send(IQ iq) throws Exception {
        return (IQ) XmppSessionManager.getInstance().sendIQDirectly(iq);
    }

    private static IQFromTo ft() {
        return UserManager.getIQFromTo();
    }

    // a new phone number is confirmed by the code sent to it.
    @Test
    public void phoneNumberChangesWithTheSmsCode() throws Exception {
        RequestChangePhoneIQ request = (RequestChangePhoneIQ) send(new RequestChangePhoneIQ(ft(), "13900000001", "token"));
        String reqId = request.getMResponse().getReqid();
        String code = LoggedInFixture.servers().lastSmsCode("13900000001");
        ChangePhoneIQ done = (ChangePhoneIQ) send(new ChangePhoneIQ(ft(), reqId, code));
        assertEquals(0, done.getMResponse().getResult().getReturnCode());
    }

    // password and passcode checks, and whether the account has key data.
    @Test
    public void passwordAndPasscodeAreChecked() throws Exception {
        assertEquals(0, ((CheckPwdIq) send(new CheckPwdIq(ft(), "alice-pass"))).getMResponse().getResult().getReturnCode());
        Akeychat.SecurityOperate open = Akeychat.SecurityOperate.OpenSafeMode;
        assertEquals(0, ((CheckAsKeyDataIq) send(new CheckAsKeyDataIq(ft(), "alice", "2468", open))).getMResponse().getResult().getReturnCode());
        assertTrue(((UserASKeyStateIQ) send(new UserASKeyStateIQ(ft(), open))).getMResponse().getHasAskeydata());
    }

    // the workspace applications of the server.
    @Test
    public void externalApplicationsAreListed() throws Exception {
        Akeychat.ExternalApplicationsResponse r = ((QueryExternalAppIQ) send(new QueryExternalAppIQ(ft()))).getMResponse();
        assertEquals(1, r.getApplicationsCount());
        assertEquals("Notes", r.getApplications(0).getName());
    }
}
