package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.im.LoggedInFixture;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.UserManagerTest;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.provider.ContactsContract;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the launch and the login chain take in by themselves: another app's credentials, the phone book. */
@RunWith(RobolectricTestRunner.class)
public class LoginChainTest {
    private ActivityController<AKeyLauncherActivity> launcher;

    @After
    public void tearDown() {
        if (launcher != null) launcher.destroy();
        LoggedInFixture.logout();
    }

    // the account and password another app puts in the launch intent log in; the password is
    // not logged with the intent.
    @Test
    public void credentialsInTheLaunchIntentLogIn() throws Exception {
        LoggedInFixture.startServers();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), AKeyLauncherActivity.class)
                .putExtra("username", "carol").putExtra("password", "carol-pass");
        launcher = Robolectric.buildActivity(AKeyLauncherActivity.class, launch).setup();
        assertNotNull(LoggedInFixture.awaitLoggedIn());
        assertEquals("carol", AppConfigManager.getInstance().getUsername());
        assertTrue(LoggedInFixture.logged("AKeyLauncherActivity", "S.username=carol"));
        assertFalse(LoggedInFixture.logged("AKeyLauncherActivity", "carol-pass"));
    }

    // the sync after the login reads the phone book.
    @Test
    public void theLoginReadsThePhoneBook() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(UserManagerTest.PhoneBook.class).create(info);
        LoggedInFixture.login("alice", "alice-pass");
        assertEquals("Mum", UserManager.getInstance().getPhoneContacters().get("13800000009"));
    }
}
