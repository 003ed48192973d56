/*
 * Robolectric tests that launch MainActivity through Start against a local WpSite server and drive
 * it by tapping the drawer, post rows, options menu and back key. Each test checks both what the
 * screen shows and the requests the server recorded. The helpers at the end turn a tap into
 * performItemClick followed by settle, which runs the main looper and then uses idleUntil to wait
 * until Start.loaded reports the activity's loads done, so the asserts after a tap see the
 * finished screen.
 */
package com.alvovo.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvovo.app.communication.RestJsonParser;
import com.alvovo.app.communication.RestRequest;
import com.alvovo.app.fragments.CategoryFragment;
import com.alvovo.app.fragments.QueryFragment;
import com.alvovo.app.models.WpCategories;
import com.alvovo.app.models.WpCategory;
import com.alvovo.app.models.WpPost;
import com.alvovo.app.services.WpService;
import com.alvovo.stubs.Start;
import com.alvovo.stubs.WpSite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.alvovo.stubs.Start.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app from its start as a user would, against the WordPress site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private WpSite site;

    @Before
    public void startSite() throws Exception {
        // Runs before each test; the tests read the recorded requests and registrations through
        // this field.
        site = WpSite.start();
    }

    @Test
    public void startListsLatestPostsAndRegisters() throws Exception {
        // Cleared first, so the single registration counted at the end is the one this launch
        // made.
        site.registered().clear();
        MainActivity activity = Start.launch(null);

        assertEquals("Home", text(activity.findViewById(R.id.container), R.id.category_name));
        ListView list = posts(activity);
        assertEquals(10, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("L’Inter vince il derby d’Italia", text(row, R.id.post_title));
        assertEquals("Una serata da ricordare a San Siro: l’Inter domina il derby d’Italia dal primo minuto, segna due "
                + "gol nel primo tempo e controlla la partita fino al fischio finale. I tifosi festeggiano...",
                text(row, R.id.post_summary).trim());
        assertEquals("Marco Rossi", text(row, R.id.post_author));
        // The date reads as day.month.year, with two-digit day and month.
        assertEquals("28.03.2015", text(row, R.id.post_date));
        ImageView image = (ImageView) row.findViewById(R.id.post_image);
        // The row image loads asynchronously, so the test waits for a drawable before asserting on
        // it.
        idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        // The latest dialog is the loading ProgressDialog, which must be hidden once the first
        // load has finished.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
        // Registration is sent in the background after launch; waiting for one entry and then
        // checking the size shows that it was sent exactly once.
        idleUntil(() -> !site.registered().isEmpty());
        assertEquals(1, site.registered().size());
    }

    @Test
    public void drawerGroupsExpandOrChooseThemselves() throws Exception {
        MainActivity activity = Start.launch(null);
        ExpandableListView menu = drawer(activity);
        List<String> groups = new ArrayList<String>();
        // Reads each group's name from the adapter's own group views, so the names come out as the
        // drawer draws them.
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
            groups.add(text(menu.getExpandableListAdapter().getGroupView(g, false, null, menu), R.id.menugroup_name));
        }
        assertEquals(Arrays.asList("Home", "Trasferimenti Serie A", "Notizie", "Esclusive", "Video",
                "Fantacalcio", "Editoriale", "Squadre"), groups);
        // Names stand clear of the expand indicator, and items are indented below their group.
        View group = menu.getExpandableListAdapter().getGroupView(7, false, null, menu);
        View item = menu.getExpandableListAdapter().getChildView(7, 0, false, null, menu);
        assertTrue(group.getPaddingLeft() > group.getPaddingTop());
        assertTrue(item.getPaddingLeft() > group.getPaddingLeft());

        // Group 7 isn't clickable, so onGroupClick returns false and the list toggles it: the
        // first tap expands it and the second collapses it.
        tapGroup(menu, 7);
        assertTrue(menu.isGroupExpanded(7));
        tapGroup(menu, 7);
        assertFalse(menu.isGroupExpanded(7));

        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START);
        // Robolectric draws no frames: computeScroll plays the drawer's animation.
        idleUntil(() -> {
            drawerLayout.computeScroll();
            return drawerLayout.isDrawerOpen(GravityCompat.START);
        });
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        // Group 3 is clickable, so the tap selects it: the drawer closes and its list loads, and
        // the group never expands.
        tapGroup(menu, 3);
        idleUntil(() -> {
            drawerLayout.computeScroll();
            return !activity.isLoading() && !drawerLayout.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        // The fragment is found under the entry's name as its tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Esclusive").isVisible());
        assertEquals("Esclusive", text(activity.findViewById(R.id.container), R.id.category_name));
        assertEquals(1, posts(activity).getCount());
        assertFalse(menu.isGroupExpanded(3));
    }

    @Test
    public void categoryEntryListsItsPostsAndIsCached() throws Exception {
        MainActivity activity = Start.launch(null);
        // Item 7 of group 7 is a category entry; its slug appears below as the category_name
        // filter.
        tapItem(activity, 7, 7);
        assertEquals("Squadre / Inter", text(activity.findViewById(R.id.container), R.id.category_name));
        assertEquals("Inter, le ultime dall’infermeria", text(posts(activity).getAdapter().getView(1, null, null), R.id.post_title));
        assertEquals(2, posts(activity).getCount());
        assertTrue(lastPostsRequest().contains("filter[category_name]=inter-news"));
        // A list opened from the drawer asks for 20 posts per page, while the CategoryFragment
        // test below sees 10 and related posts ask for 5.
        assertTrue(lastPostsRequest().contains("filter[posts_per_page]=20"));
        // Kept so the later tap on the same entry can prove that the cached fragment is reused
        // rather than rebuilt.
        Fragment inter = activity.getSupportFragmentManager().findFragmentByTag("Inter");

        tapItem(activity, 7, 8);
        assertEquals("Squadre / Juventus", text(activity.findViewById(R.id.container), R.id.category_name));
        tapItem(activity, 7, 7);
        // assertSame shows that the container holds that very fragment again after the detour to
        // another entry.
        assertSame(inter, activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals("Squadre / Inter", text(activity.findViewById(R.id.container), R.id.category_name));
    }

    @Test
    public void postEntriesOpenTheirPost() throws Exception {
        MainActivity activity = Start.launch(null);
        // Tapping group 1 opens a single post rather than a list.
        tapGroup(drawer(activity), 1);
        assertEquals("Trasferimenti Serie A: tutte le operazioni", shownPost(activity));

        // Item 0 of group 5 is another entry that opens a post.
        tapItem(activity, 5, 0);
        assertEquals("Probabili formazioni Serie A", shownPost(activity));
    }

    @Test
    public void linkEntriesOpenTheBrowser() throws Exception {
        MainActivity activity = Start.launch(null);
        // Item 2 of group 5 is a link entry: it starts an ACTION_VIEW intent.
        tapItem(activity, 5, 2);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://football-portal.example/49308/pagelle-serie-a-gazzetta-voti-fantacalcio/", browse.getDataString());
        // The home QueryFragment is still in the container, so following the link replaced
        // nothing.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof QueryFragment);
    }

    @Test
    public void rowOpensPostWithRelatedPostsAndBackReturns() throws Exception {
        MainActivity activity = Start.launch(null);
        tapRow(posts(activity), 0);
        View post = activity.findViewById(R.id.the_post);
        assertEquals("L’Inter vince il derby d’Italia", shownPost(activity));
        assertTrue(text(post, R.id.post_content).startsWith("Una serata da ricordare"));
        assertEquals("Marco Rossi", text(post, R.id.post_author));
        assertEquals("28.03.2015", text(post, R.id.post_date));
        ImageView image = (ImageView) post.findViewById(R.id.post_image);
        idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        ListView related = (ListView) activity.findViewById(R.id.related_posts);
        assertEquals(2, related.getCount());
        // The related posts leave out the shown post, id 49500 (the first home row), and ask for
        // five; two come back.
        assertTrue(lastPostsRequest().contains("filter[post__not_in]=49500"));
        assertTrue(lastPostsRequest().contains("filter[posts_per_page]=5"));

        ScrollView scroll = (ScrollView) activity.findViewById(R.id.scrollview);
        // Scrolled down first, so that the later return to 0 proves opening a related post scrolls
        // back to the top.
        scroll.scrollTo(0, 100);
        assertEquals(100, scroll.getScrollY());
        tapRow(related, 0);
        assertEquals("Juventus, Allegri: «Pronti per la Champions»", shownPost(activity));
        // Robolectric draws no frames: computeScroll plays the scroll back to the top.
        idleUntil(() -> {
            scroll.computeScroll();
            return scroll.getScrollY() == 0;
        });
        assertEquals(0, scroll.getScrollY());

        // Back pops the post and brings back the home list with its ten rows.
        activity.onBackPressed();
        settle(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof QueryFragment);
        assertEquals(10, posts(activity).getCount());
    }

    @Test
    public void recreatedActivityShowsItsPostAndBackItsList() throws Exception {
        // Keeps the ActivityController so that recreate can rebuild the activity through save and
        // restore.
        ActivityController<MainActivity> controller = Start.controller(null);
        settle(controller.get());
        tapRow(posts(controller.get()), 0);
        // The shown post must survive the rebuild, and back must still lead to the home list
        // underneath it.
        controller.recreate();
        MainActivity activity = controller.get();
        settle(activity);
        assertEquals("L’Inter vince il derby d’Italia", shownPost(activity));

        activity.onBackPressed();
        settle(activity);
        assertEquals("Home", text(activity.findViewById(R.id.container), R.id.category_name));
        assertEquals(10, posts(activity).getCount());
    }

    @Test
    public void watchVideoButtonOpensTheVideoOnlyWhereThereIsOne() throws Exception {
        MainActivity activity = Start.launch(null);
        // Row 4's post has a video, so the button shows and opens it in an ACTION_VIEW intent; row
        // 0's post has none, so the button is GONE.
        tapRow(posts(activity), 4);
        View watch = activity.findViewById(R.id.watch_video_button);
        assertEquals(View.VISIBLE, watch.getVisibility());
        watch.performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://video.example/embed/giornata-25", browse.getDataString());

        activity.onBackPressed();
        settle(activity);
        tapRow(posts(activity), 0);
        assertEquals(View.GONE, activity.findViewById(R.id.watch_video_button).getVisibility());
    }

    @Test
    public void launchIntentPostIdShowsThatPost() throws Exception {
        // A post id given to launch, as a string, opens that post instead of the home list.
        MainActivity activity = Start.launch("49306");
        assertEquals("Probabili formazioni Serie A", shownPost(activity));
    }

    @Test
    public void notificationsToggleUnregistersAndRegisters() throws Exception {
        MainActivity activity = Start.launch(null);
        // Waits for the launch registration so that there is an id to watch leave and come back.
        idleUntil(() -> !site.registered().isEmpty());
        String regId = site.registered().iterator().next();
        // The title names what the next tap will do: while notifications are on, it offers to turn
        // them off.
        assertEquals("Disattiva notifiche", optionsMenu(activity).findItem(R.id.action_toggle_notifications).getTitle().toString());

        // One tap shows a toast, removes the id on the server, stores false in prefs_gcm_enabled
        // and flips the title.
        optionsMenu(activity).performIdentifierAction(R.id.action_toggle_notifications, 0);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Notifiche disattivate", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> !site.registered().contains(regId));
        assertFalse(site.registered().contains(regId));
        // The default of true makes this check fail unless false was actually stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("prefs_gcm_enabled", true));
        assertEquals("Attiva notifiche", optionsMenu(activity).findItem(R.id.action_toggle_notifications).getTitle().toString());

        optionsMenu(activity).performIdentifierAction(R.id.action_toggle_notifications, 0);
        idleUntil(() -> site.registered().contains(regId));
        assertEquals("Notifiche attivate", ShadowToast.getTextOfLatestToast());
        // The default here is false, so only a stored true passes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("prefs_gcm_enabled", false));
    }

    @Test
    public void launchWithoutNetworkSendsNoRegistration() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app must not send a registration.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        site.requests().clear();
        Start.launch(null);
        // A fixed wait, since there is no event to wait for when nothing should be sent; any
        // request carrying regId within 300 ms fails the test.
        Thread.sleep(300);
        for (String request : site.requests()) {
            assertFalse(request, request.contains("regId"));
        }
    }

    @Test
    public void settingsStoreTheNotificationsPreferenceAppliedAtNextLaunch() throws Exception {
        MainActivity activity = Start.launch(null);
        optionsMenu(activity).performIdentifierAction(R.id.action_settings, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // Builds the settings screen from the very intent that the activity started.
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        CheckBoxPreference notifications = (CheckBoxPreference)
                settingsActivity.findPreference("prefs_gcm_enabled");
        assertTrue(notifications.isChecked());
        ListView preferences = settingsActivity.getListView();
        // Clicking the first row toggles the checkbox, which stores false.
        preferences.performItemClick(preferences.getAdapter().getView(0, null, preferences), 0, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("prefs_gcm_enabled", true));

        // Cleared so the requests checked below come only from the next launch.
        site.requests().clear();
        Start.launch(null);
        // The next launch applies the stored false: it sends an unregister and no register, and
        // "action=register" isn't a substring of "action=unregister", so the two checks can't
        // confuse them.
        idleUntil(() -> site.requests().stream().anyMatch(r -> r.contains("action=unregister")));
        assertTrue(site.requests().stream().anyMatch(r -> r.contains("action=unregister")));
        assertFalse(site.requests().stream().anyMatch(r -> r.contains("action=register")));
    }

    @Test
    public void overlappingLoadsShareOneDialog() throws Exception {
        MainActivity activity = Start.launch(null);
        // Loads are counted: two starts need two stops before the dialog hides, and both use the
        // same Dialog.
        activity.startLoading();
        activity.startLoading();
        Dialog dialog = ShadowDialog.getLatestDialog();
        activity.stopLoading();
        assertTrue(dialog.isShowing());
        activity.stopLoading();
        assertFalse(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableOrNonJsonSiteShowsTheErrorAndEndsLoading() throws Exception {
        // A loopback server that answers every request with status 200 and an HTML body, so the
        // app gets a reply that isn't JSON.
        ServerSocket notJson = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The loop ends when notJson.close in the finally block makes accept throw.
        new Thread(() -> {
            while (true) {
                try (Socket client = notJson.accept()) {
                    client.getInputStream().read(new byte[8192]);
                    client.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n<html>Maintenance</html>".getBytes());
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        // Opened and closed straight away to get a port on which nothing listens.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        try {
            for (int port : new int[] {notJson.getLocalPort(), closed.getLocalPort()}) {
                // Points the http.proxyPort system property at each port in turn; the finally
                // block closes the server and calls WpSite.start again.
                System.setProperty("http.proxyPort", Integer.toString(port));
                // Both the home list (null) and a launch with a post id must report the failure.
                for (String postId : new String[] {null, "49306"}) {
                    ShadowToast.reset();
                    MainActivity activity = Start.launch(postId);
                    idleUntil(() -> ShadowToast.getLatestToast() != null);
                    // Every case must end with a toast, with loading stopped and the dialog
                    // hidden.
                    assertNotNull(port + " " + postId, ShadowToast.getTextOfLatestToast());
                    assertFalse(activity.isLoading());
                    assertFalse(ShadowDialog.getLatestDialog().isShowing());
                }
            }
        } finally {
            notJson.close();
            WpSite.start();
        }
    }

    @Test
    public void categoryFragmentListsItsCategoryAndReportsRowTaps() throws Exception {
        ActivityController<MainActivity> controller = Start.controller(null);
        MainActivity activity = controller.get();
        settle(activity);
        WpCategory inter = null;
        // Fetches the category list directly and keeps the entry with the inter-news slug; the
        // loop keeps the last match, or null if there is none.
        for (WpCategory category : RestJsonParser.deserialize(RestRequest.get(
                WpService.URL + "/wp-json/posts/types/posts/taxonomies/category/terms"), WpCategories.class)) {
            inter = "inter-news".equals(category.getSlug()) ? category : inter;
        }
        CategoryFragment fragment = CategoryFragment.newInstance(new WpService(), inter);
        List<WpPost> tapped = new ArrayList<WpPost>();
        // Collects the tapped posts instead of navigating, so the test can check which post a row
        // hands over.
        fragment.setOnPostClickListener(tapped::add);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        settle(activity);

        ListView list = (ListView) fragment.getView().findViewById(R.id.posts_list);
        assertEquals(2, list.getCount());
        // A CategoryFragment made with newInstance asks for ten posts per page; row 1's post has
        // id 49200.
        assertTrue(lastPostsRequest().contains("filter[posts_per_page]=10"));
        tapRow(list, 1);
        assertEquals(49200, tapped.get(0).getId());

        // After the rebuild, the posts list still shows the same two rows.
        controller.recreate();
        settle(controller.get());
        assertEquals(2, posts(controller.get()).getCount());
    }

    /**
     * Returns the last recorded request under /wp-json/posts, or null if there is none; each later
     * match overwrites the earlier one.
     */
    private String lastPostsRequest() {
        String last = null;
        for (String request : site.requests()) {
            last = request.startsWith("/wp-json/posts") ? request : last;
        }
        return last;
    }

    private static ListView posts(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.posts_list);
    }

    private static String shownPost(MainActivity activity) {
        return text(activity.findViewById(R.id.the_post), R.id.post_title);
    }

    private static ExpandableListView drawer(MainActivity activity) {
        // The drawer fragment's root view is the ExpandableListView that its onCreateView returns.
        return (ExpandableListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    private static Menu optionsMenu(MainActivity activity) {
        // The options menu lives in the appcompat action bar, which is a Toolbar.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    private static void tapGroup(ExpandableListView menu, int group) throws InterruptedException {
        // Converts the group index into a flat list position, which shifts with the number of
        // expanded groups above it.
        int position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        menu.performItemClick(null, position, group);
        settle((MainActivity) menu.getContext());
    }

    private static void tapItem(MainActivity activity, int group, int item) throws InterruptedException {
        ExpandableListView menu = drawer(activity);
        // Expands the group only when it is closed, since a second tap would collapse it.
        if (!menu.isGroupExpanded(group)) {
            tapGroup(menu, group);
        }
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, item)), 0);
        settle(activity);
    }

    private static void tapRow(ListView list, int row) throws InterruptedException {
        // Builds a fresh row view to pass as the clicked view, together with the adapter's id for
        // that row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        settle((MainActivity) list.getContext());
    }

    /**
     * Runs what the tap posted, then waits until the screen shows what the loads it started bring.
     */
    private static void settle(MainActivity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first runs the posted work, such as fragment transactions, so Start.loaded sees
        // the state the tap produced.
        idleUntil(() -> Start.loaded(activity));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
