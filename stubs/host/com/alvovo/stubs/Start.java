/*
 * Prints what the app's first screen shows: start brings WpSite up first, since its proxy settings
 * route the app's requests, then launch builds MainActivity through controller and polls loaded
 * via idleUntil, which advances the main looper's clock and sleeps real time alike so background
 * loads and the bindings they post both run. The drawer's groups and items come first, then the
 * post or the category's posts, one title | author | date line each.
 */
package com.alvovo.stubs;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvovo.app.MainActivity;
import com.alvovo.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, run by the README's start command: launches MainActivity under Robolectric as the
 * launcher intent does, with the WordPress site stand-in running, waits until the first screen has
 * loaded and prints what it shows. -Dpost_id=N is passed as the launch intent's extra post_id.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Runs the main looper and its clock, as the device's main thread would, until the condition
     * holds or ten seconds have passed.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainActivity launch(String postId) throws Exception {
        MainActivity activity = controller(postId).get();
        idleUntil(() -> loaded(activity));
        return activity;
    }

    /**
     * MainActivity created, started and resumed as the launcher intent does, before its loads
     * have ended. Its controller can re-create it, as a rotation does.
     */
    public static ActivityController<MainActivity> controller(String postId) {
        Context context = RuntimeEnvironment.getApplication();
        // AppCompat 23's TintResources load drawables named by class through the JVM's system
        // class loader, which holds android-all uninstrumented. DrawableInflater keeps the first
        // loaded constructor, so the progress bar's drawable is loaded once through the app's own
        // resources first.
        new ProgressBar(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (postId != null) {
            intent.putExtra("post_id", postId);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Whether the screen in the container shows what its loads bring: the list of posts, or the
     * post with its related posts. A load that fails binds nothing and ends on its toast. The
     * fragments end loading before they post the binding to the main thread, so both are waited
     * for.
     */
    public static boolean loaded(MainActivity activity) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        View screen = shown == null ? null : shown.getView();
        if (activity.isLoading() || screen == null) {
            return false;
        }
        return shownList(screen).getAdapter() != null || ShadowToast.getLatestToast() != null;
    }

    /**
     * The list the screen shows: the related posts on a post, else the list of posts.
     */
    private static ListView shownList(View screen) {
        return (ListView) screen.findViewById(screen.findViewById(R.id.the_post) == null ? R.id.posts_list : R.id.related_posts);
    }

    @Test
    public void start() throws Exception {
        WpSite.start();
        MainActivity activity = launch(System.getProperty("post_id"));
        StringBuilder screen = new StringBuilder("Drawer:\n");
        ExpandableListView drawer = (ExpandableListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        ExpandableListAdapter menu = drawer.getExpandableListAdapter();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            screen.append("  ").append(text(menu.getGroupView(g, false, null, drawer), R.id.menugroup_name)).append('\n');
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                screen.append("    ").append(text(menu.getChildView(g, c, false, null, drawer), R.id.menugroupitem_name)).append('\n');
            }
        }
        View post = activity.findViewById(R.id.the_post);
        if (post != null) {
            screen.append("Post: ").append(line(post)).append("Related posts:\n");
        } else {
            screen.append("Posts (").append(text(activity.findViewById(R.id.container), R.id.category_name)).append("):\n");
        }
        ListView list = shownList(activity.findViewById(R.id.container));
        Adapter posts = list.getAdapter();
        for (int i = 0; posts != null && i < posts.getCount(); i++) {
            screen.append("  ").append(line(posts.getView(i, null, list)));
        }
        System.out.print(screen);
    }

    private static String line(View post) {
        return text(post, R.id.post_title) + " | " + text(post, R.id.post_author) + " | " + text(post, R.id.post_date) + "\n";
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
