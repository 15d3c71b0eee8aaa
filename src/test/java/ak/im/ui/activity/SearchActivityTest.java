/*
 * Exercises SearchActivity for a logged-in alice, both over local data and through the server
 * search. open() stores the newest controller and activity in fields. list(), rows(), type(),
 * click() and nextStarted() all read those fields, so each helper acts on the screen opened last.
 * Messages reach alice from peer connections through received() before a screen is opened. Text is
 * then typed into the search field and the adapter rows are read as SearchResultItem values
 * grouped by their int type. Clicks are checked through the intents they start. Server results are
 * reached by clicking the type-17 footer row in searchServer(). tearDown destroys every screen and
 * logs out.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ak.common.IdRes2;
import ak.im.sdk.manager.AKeyManager;
import ak.im.LoggedInFixture;
import app.im.module.SearchResultItem;

import ak.im.sdk.manager.XmppSessionManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The search screen of a logged-in user, over the local data and on the server
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private static final String DOMAIN = "im.test";
    /**
     * Every controller ever opened, for tearDown; controller and activity below only ever point at
     * the latest one.
     */
    private final List<ActivityController<SearchActivity>> screens = new ArrayList<>();
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        // Alice is logged in before each test; searchServer() logs in another account on top of
        // this when a test names one.
        LoggedInFixture.login("alice", "alice-pass");
    }

    @After
    public void tearDown() {
        for (ActivityController<SearchActivity> c : screens) {
            c.destroy();
        }
        LoggedInFixture.logout();
    }

    private SearchActivity open(Intent intent) {
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        screens.add(controller);
        activity = controller.get();
        return activity;
    }

    /** A text message that from (password) sends to alice (security null: plain), once received. */
    private static void received(String from, String password, String body, String security) throws Exception {
        Message m = LoggedInFixture.message(LoggedInFixture.ALICE, Message.Type.chat, null, body);
        // The security property is added only when a value is given; the secure-mode test passes
        // "encryption", all other calls pass null for a plain message.
        if (security != null) JivePropertiesManager.addProperty(m, "message.prop.security", security);
        LoggedInFixture.peer(from, password, "peer").sendStanza(m);
        // Blocks until alice's side has the stanza by its id, so a search started afterwards can
        // find the message locally.
        LoggedInFixture.awaitReceived(m.getStanzaId());
    }

    private static void received(String from, String body, String security) throws Exception {
        // Derives the password as from + "-pass", e.g. "bob-pass"; accounts with another password,
        // such as customerservice with "cs-pass", use the four-argument overload.
        received(from, from + "-pass", body, security);
    }

    private SearchActivity open(String searchType) {
        // The "search_type" extra picks the search mode; these tests open "global_search" and
        // "msg_search" directly.
        return open(new Intent().putExtra("search_type", searchType));
    }

    private ListView list() {
        return activity.findViewById(IdRes2.search_result_list);
    }

    private List<SearchResultItem> rows() {
        List<SearchResultItem> rows = new ArrayList<>();
        // Rows are read from the adapter, not from laid-out child views, so rows outside the
        // visible area are included too.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            rows.add((SearchResultItem) list().getAdapter().getItem(i));
        }
        return rows;
    }

    /**
     * Keeps adapter order, so assertEquals on the returned list also checks the order of the
     * names.
     */
    private List<String> rowsOfType(int type) {
        List<String> names = new ArrayList<>();
        for (SearchResultItem item : rows()) {
            if (item.getType() == type) names.add(item.getName());
        }
        return names;
    }

    /** Types text into the search field and waits for the search it starts. */
    private void type(String text) {
        // searchId is captured before typing and must change. The wait also needs a non-empty
        // adapter, so type() returns only after a new search that found something. A search with
        // no hits would time out, which is why noHitsShowEmptyLayout sets the text directly.
        long before = activity.searchId;
        ((EditText) activity.findViewById(IdRes2.global_search_input)).setText(text);
        await(() -> activity.searchId != before && list().getAdapter().getCount() > 0);
    }

    private static void await(java.util.function.BooleanSupplier condition) {
        // Every wait in this class is bounded at 10000 ms and fails with "timed out".
        assertTrue("timed out", LoggedInFixture.await(condition, 10000));
    }

    private View rowView(SearchResultItem item) {
        // Builds a fresh row view through getView with no view to recycle, so a row can be clicked
        // even when it is not laid out; indexOf finds the item's position in the current adapter
        // order.
        return list().getAdapter().getView(rows().indexOf(item), null, list());
    }

    private void click(int type, String name) {
        for (SearchResultItem item : rows()) {
            // A null name matches the first row of that type, which suits single rows such as the
            // view-more row or the server-search footer.
            if (item.getType() == type && (name == null || name.equals(item.getName()))) {
                rowView(item).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + type + "/" + name);
    }

    private Intent nextStarted() {
        // Each call removes one intent from the shadow's queue of started activities, so calls
        // must follow the order of the clicks that started them.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void typingSearchesContactsGroupsAndMessagesAndClearingEmptiesTheList() throws Exception {
        received("bob", "hello from bob", null);
        open("global_search");
        type("o");
        List<Integer> types = new ArrayList<>();
        for (SearchResultItem item : rows()) types.add(item.getType());
        // containsAll, not equality, because other contacts may also contain "o"; groups and
        // message chats are compared exactly.
        assertTrue(rowsOfType(1).toString(), rowsOfType(1).containsAll(List.of("bob", "carol")));
        assertEquals(List.of("team_1"), rowsOfType(3));
        assertEquals(List.of("bob"), rowsOfType(5));
        // The last adapter row has type 17, the footer that starts the server search.
        assertEquals("the server-search footer ends the list", 17, (int) types.get(types.size() - 1));
        assertEquals(View.VISIBLE, list().getVisibility());

        ((EditText) activity.findViewById(IdRes2.global_search_input)).setText("");
        // Clearing the field empties the adapter, hides the result list and shows
        // ll_search_content again.
        await(() -> list().getAdapter().getCount() == 0);
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(IdRes2.ll_search_content).getVisibility());
    }

    // a message search with no hits shows the empty layout
    @Test
    public void noHitsShowEmptyLayout() throws Exception {
        // type() is not used because its wait needs at least one row; the empty layout turning
        // visible is the completion signal instead.
        open("msg_search");
        ((EditText) activity.findViewById(IdRes2.global_search_input)).setText("nothing");
        await(() -> activity.findViewById(IdRes2.empty_search_result_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list().getVisibility());
    }

    // at most 3 rows a section, "view more" opens the whole section under the same search
    @Test
    public void viewMoreOpensTheWholeSection() throws Exception {
        received("bob", "ping", null);
        received("carol", "ping", null);
        received("dave", "ping", null);
        // Four chats contain "ping", one more than a section shows, so a view-more row must
        // appear.
        received("customerservice", "cs-pass", "ping", null);
        open("global_search");
        type("ping");
        // Only 3 of the 4 chat rows are shown. The row second from the end has type 6 and a count
        // of 4, the full number of hits, and the footer stays last.
        assertEquals(3, rowsOfType(5).size());
        SearchResultItem more = rows().get(rows().size() - 2);
        assertEquals(6, more.getType());
        assertEquals(4, more.getCount());

        click(6, null);
        Intent next = nextStarted();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // The view-more intent reopens SearchActivity carrying the current searchId under
        // "search_id"; the new screen then lists all 4 chats without any typing.
        assertEquals(activity.searchId, next.getLongExtra("search_id", -1));
        // open(next) replaces the controller and activity fields, so rowsOfType reads the new
        // screen from here on.
        open(next);
        assertEquals(4, rowsOfType(5).size());
    }

    // the category tabs open a classified search; channel and bot tabs show as the server supports them
    @Test
    public void categoryTabOpensClassifiedSearch() {
        open("global_search");
        // A category tab starts a classified search: the group tab sends "group_search" with
        // EXTRA_IS_CLASSIFY true, and the bot tab sends "l_b_search".
        activity.findViewById(IdRes2.tv_search_group).performClick();
        Intent next = nextStarted();
        assertEquals("group_search", next.getStringExtra("search_type"));
        assertTrue(next.getBooleanExtra("EXTRA_IS_CLASSIFY", false));
        assertEquals(View.VISIBLE, activity.findViewById(IdRes2.tv_search_channel).getVisibility());
        activity.findViewById(IdRes2.tv_search_bot).performClick();
        assertEquals("l_b_search", nextStarted().getStringExtra("search_type"));
    }

    // a chat with several hits opens the messages of that chat only
    @Test
    public void chatWithSeveralHitsOpensThatChatsMessages() throws Exception {
        received("bob", "lunch today?", null);
        received("bob", "lunch at noon", null);
        received("carol", "lunch is ready", null);
        open("global_search");
        type("lunch");
        // Bob's two hits are grouped into one chat row with count 2, while carol's single hit
        // stays a separate row.
        SearchResultItem bobChat = rows().stream().filter(r -> r.getType() == 5 && "bob".equals(r.getName())).findFirst().get();
        assertEquals(2, bobChat.getCount());

        click(5, "bob");
        Intent next = nextStarted();
        // Clicking the grouped row starts a "session_msg_search" limited to bob. The opened screen
        // reports its searchType as "single_msg_search" and lists one row per message, here two
        // bob rows.
        assertEquals("session_msg_search", next.getStringExtra("search_type"));
        assertEquals("bob", next.getStringExtra("search_msg_with"));
        open(next);
        assertEquals(List.of("bob", "bob"), rowsOfType(5));
        assertEquals("single_msg_search", activity.searchType);
    }

    @Test
    public void openingResultsStartsProfileAndChats() throws Exception {
        received("bob", "see you bob", null);
        open("global_search");
        type("o");
        // A contact row opens UserInfoActivity with the bare jid as "aim_user".
        click(1, "bob");
        Intent profile = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("bob@" + DOMAIN, profile.getStringExtra("aim_user"));

        // A group row opens ChatActivity with the group's conference jid and chat type "group".
        click(3, "team_1");
        Intent group = nextStarted();
        assertEquals(ChatActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("team_1@conference." + DOMAIN, group.getStringExtra(ChatActivity.EXTRA_WITH));
        assertEquals("group", group.getStringExtra(ChatActivity.EXTRA_CHAT_TYPE));

        // A single-hit chat row opens the chat with exactly one message id to locate.
        click(5, "bob");
        Intent chat = nextStarted();
        assertEquals("bob@" + DOMAIN, chat.getStringExtra(ChatActivity.EXTRA_WITH));
        assertEquals(1, chat.getStringArrayExtra(ChatActivity.EXTRA_LOCATE_IDS).length);
    }

    @Test
    public void secretResultsHiddenOutsideSecureMode() throws Exception {
        received("bob", "secret plan", "encryption");
        received("carol", "plain plan", null);
        // With secure mode on, both the encrypted and the plain hit are listed.
        AKeyManager.getInstance().setSecMode(null, AKeyManager.SEC_MODE_ON);
        open("global_search");
        type("plan");
        assertEquals(2, rowsOfType(5).size());

        AKeyManager.getInstance().setSecMode(null, AKeyManager.SEC_MODE_OFF);
        // After secure mode is turned off, a pause and resume of the same screen leaves only
        // carol's plain hit.
        controller.pause().resume();
        assertEquals(List.of("carol"), rowsOfType(5));
    }

    /** Logs alice in on the server, searches key locally and then on the server. */
    private void searchServer(String key, int waitForType) throws Exception {
        searchServer("alice", key, waitForType);
    }

    private void searchServer(String account, String key, int waitForType) throws Exception {
        // Alice is already logged in from setUp, so another account is logged in only when it
        // differs from "alice".
        if (!"alice".equals(account)) LoggedInFixture.login(account, account + "-pass");
        open("global_search");
        type(key);
        // The footer row starts the server search; its results arrive later, so the wait targets a
        // row type the local search does not produce.
        click(17, null);
        await(() -> !rowsOfType(waitForType).isEmpty());
    }

    private void clickAction(int type, String name) {
        for (SearchResultItem item : rows()) {
            if (item.getType() == type && name.equals(item.getName())) {
                // Clicks the action button inside the row rather than the row itself; a row click
                // opens a profile or a preview instead.
                rowView(item).findViewById(ak.common.R.id.btn_search_action).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + type + "/" + name);
    }

    // strangers and public groups from the server open their profile and preview
    @Test
    public void serverSearchFindsStrangersAndPublicGroups() throws Exception {
        // The key "e" yields the stranger dave as type 13 and the public group open_lounge as type
        // 14.
        searchServer("e", 14);
        assertEquals(List.of("dave"), rowsOfType(13));
        assertEquals(List.of("open_lounge"), rowsOfType(14));

        // A stranger row opens UserInfoActivity with dave's bare jid, and a public group row opens
        // GroupPreviewActivity with the group's simple name.
        click(13, "dave");
        Intent profile = nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("dave@" + DOMAIN, profile.getStringExtra("aim_user"));
        click(14, "open_lounge");
        Intent preview = nextStarted();
        assertEquals(GroupPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("open_lounge", preview.getStringExtra("aim_group"));
    }

    // the groups of the account logged in before are not taken for this account's
    @Test
    public void publicGroupJoinedByAnEarlierAccountIsStillFound() throws Exception {
        LoggedInFixture.login("bob", "bob-pass");
        // Bob logs in first and waits until GroupManager holds open_lounge. carol then logs in and
        // searches, and open_lounge must still be offered to her as a public group.
        assertTrue(LoggedInFixture.await(() -> ak.im.sdk.manager.GroupManager.getInstance().getGroupBySimpleName("open_lounge") != null, 10000));
        searchServer("carol", "Lounge", 14);
        assertEquals(List.of("open_lounge"), rowsOfType(14));
    }

    // the note typed for a found user goes with the subscription request
    @Test
    public void addingFoundUserSendsSubscriptionWithNote() throws Exception {
        searchServer("Dave", 13);
        List<Presence> sent = new CopyOnWriteArrayList<>();
        // Records only subscribe presences sent on alice's connection; the list is copy-on-write
        // because the listener may add while the test thread reads it.
        XmppSessionManager.getInstance().getConnection().addPacketSendingListener(
                st -> sent.add((Presence) st), st -> st instanceof Presence && ((Presence) st).getType() == Presence.Type.subscribe);
        clickAction(13, "dave");
        // The add action starts TipsInputActivity for a result with ver_type "add_friend_ver", and
        // the test answers it as if the user had typed a note.
        Intent note = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TipsInputActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("add_friend_ver", note.getStringExtra("ver_type"));
        shadowOf(activity).receiveResult(note, Activity.RESULT_OK,
                new Intent().putExtra("aim_user", "dave@" + DOMAIN).putExtra("ver_tips_key", "I am Alice"));
        await(() -> !sent.isEmpty());
        // The subscribe presence goes to dave's bare jid with the note as its status, and the
        // roster entry then shows a pending subscription.
        assertEquals("dave@" + DOMAIN, sent.get(0).getTo().toString());
        assertEquals("I am Alice", sent.get(0).getStatus());
        await(() -> XmppSessionManager.getInstance().getRoster().getEntry(bare("dave")) != null
                && XmppSessionManager.getInstance().getRoster().getEntry(bare("dave")).isSubscriptionPending());
    }

    /**
     * Wraps the checked exception from JidCreate so the helper can be called inside lambdas.
     */
    private static BareJid bare(String user) {
        try {
            return JidCreate.bareFrom(user + "@" + DOMAIN);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // a join request for a found group reaches the server; the group then leaves the results' store
    @Test
    public void joiningFoundGroupSendsRequest() throws Exception {
        searchServer("Lounge", 14);
        clickAction(14, "open_lounge");
        Intent note = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TipsInputActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("join_group_ver", note.getStringExtra("ver_type"));
        shadowOf(activity).receiveResult(note, Activity.RESULT_OK,
                new Intent().putExtra("aim_user", "open_lounge").putExtra("ver_tips_key", "let me in"));
        // The join succeeds once the join_group_req_suc toast is shown.
        await(() -> activity.getString(ak.common.R.string.join_group_req_suc).equals(ShadowToast.getTextOfLatestToast()));

        clickAction(14, "open_lounge");
        // A second click on the same row starts no note activity, since the shadow returns null
        // when nothing was started for a result.
        assertNull("requested already", shadowOf(activity).getNextStartedActivityForResult());
    }

    // a found channel and bot are followed from their rows; the server keeps the follows
    @Test
    public void followingFoundChannelAndBotRecordsTheFollow() throws Exception {
        // "news" yields one channel to follow as type 20 and one bot as type 24.
        searchServer("news", 20);
        assertEquals(List.of("company_news_channel"), rowsOfType(20));
        assertEquals(List.of("news_digest_bot"), rowsOfType(24));

        clickAction(20, "company_news_channel");
        // A progress dialog shows while the follow runs. Once the row leaves the list the dialog
        // is closed and a channel chat has been started for the channel's jid.
        assertTrue("following", ShadowDialog.getLatestDialog().isShowing());
        await(() -> rowsOfType(20).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent channelChat = nextStarted();
        assertEquals("company_news_channel@" + DOMAIN, channelChat.getStringExtra(ChatActivity.EXTRA_WITH));
        assertEquals("channel", channelChat.getStringExtra(ChatActivity.EXTRA_CHAT_TYPE));
        clickAction(24, "news_digest_bot");
        await(() -> rowsOfType(24).isEmpty());
        assertEquals("bot", nextStarted().getStringExtra(ChatActivity.EXTRA_CHAT_TYPE));

        // searched again, they are followed ones
        type("news_");
        await(() -> !rowsOfType(19).isEmpty());
        assertEquals(List.of("company_news_channel"), rowsOfType(19));
        assertEquals(List.of("news_digest_bot"), rowsOfType(23));
    }

    // without a connection no request is sent
    @Test
    public void joinWithoutConnectionIsRefused() throws Exception {
        searchServer("Lounge", 14);
        // The connection is dropped before the note is returned, so the join fails at once with
        // the net_err_op_failed toast and no progress dialog left showing.
        XmppSessionManager.getInstance().disconnect();
        clickAction(14, "open_lounge");
        Intent note = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(note, Activity.RESULT_OK,
                new Intent().putExtra("aim_user", "open_lounge").putExtra("ver_tips_key", "let me in"));
        assertEquals(activity.getString(ak.common.R.string.net_err_op_failed), ShadowToast.getTextOfLatestToast());
        assertFalse("no progress dialog", ShadowDialog.getLatestDialog().isShowing());
    }
}
