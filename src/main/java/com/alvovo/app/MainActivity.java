/*
 * Main screen that hosts the navigation drawer and swaps content fragments into R.id.container.
 * onCreate sets up the image loader, the custom action bar and the drawer. It then registers or
 * unregisters push notifications from the stored preference, and opens a post when the launching
 * intent carries a post id. Drawer choices arrive through onMenuItemSelected, which opens a link
 * in a browser, shows one post, or shows a list of posts for a category or tags. startLoading and
 * stopLoading share a counter that keeps one progress dialog up while any task runs.
 */
package com.alvovo.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alvovo.app.fragments.PostFragment;
import com.alvovo.app.fragments.QueryFragment;
import com.alvovo.app.models.WpPost;
import com.alvovo.app.models.WpQuery;
import com.alvovo.app.services.GcmService;
import com.alvovo.app.services.WpService;

import java.util.List;

public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Kept so its title can be set from the notification preference each time the menu is built.
     */
    private MenuItem mNotificationToggler;

    private SharedPreferences mSharedPreferences;

    private ProgressDialog mProgressIndicator;

    /**
     * Number of startLoading calls not yet matched by stopLoading; the progress dialog stays up
     * while this is above zero.
     */
    private int mProgressTasks = 0;

    /**
     * One service instance shared by the GcmService built in onCreate and by every QueryFragment
     * this activity creates.
     */
    private WpService mWpService = new WpService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize universal image loader
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getBaseContext());
        // Must run before any adapter calls ImageLoader.getInstance().displayImage, as
        // WpPostListAdapter does for post images.
        ImageLoader.getInstance().init(config);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        // The custom action_bar layout takes the place of the title, logo and home icon, which are
        // all turned off below.
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        // Can only be found after setContentView, since the drawer fragment is declared in that
        // layout.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registration is only touched when an active network is reported. An absent preference
        // counts as true, so a first launch registers; once it is false, each launch with a
        // network calls unregister again.
        if (this.isNetworkConnected()) {
            GcmService gcmService = new GcmService(this, mWpService);
            // Enabled by default
            Boolean gcmEnabled = mSharedPreferences.getBoolean("prefs_gcm_enabled", true);
            if (gcmEnabled) {
                gcmService.register();
            } else {
                gcmService.unregister();
            }
        }

        // The id arrives as a string extra. "123" is parsed to 123 and, with a null link, takes
        // the single-post branch of onMenuItemSelected. A non-numeric value makes Integer.parseInt
        // throw.
        String post = getIntent().getStringExtra("post_id");
        if (post != null) {
            int postId = Integer.parseInt(post);
            onMenuItemSelected(null, null, null, postId, null, null);
        }
    }

    @Override
    public void onMenuItemSelected(String name, String slug, List<String> tags, int postId, String link, String location) {
        if (link != null) {
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browseIntent);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            WpQuery wpQuery = new WpQuery();
            if (postId > 0) {
                PostFragment postFragment = PostFragment.newInstance(postId);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, postFragment, PostFragment.DEFAULT_TAG)
                        .addToBackStack("post")
                        .commit();
            } else {
                if (slug != null) {
                    wpQuery.setCategorySlug(slug);
                }

                if (tags != null) {
                    wpQuery.setEitherTags(tags);
                }

                // Lists load 20 posts per page; slug and tags are only set when given, so both
                // null gives an unfiltered query.
                wpQuery.setPostsPerPage(20);
                // A list fragment is looked up with the menu name as its tag. When one is found it
                // is shown again as it was, without the new query, the click listener or a back
                // stack entry.
                QueryFragment queryFragment = (QueryFragment) fragmentManager.findFragmentByTag(name);
                if (queryFragment != null) {
                    fragmentManager.beginTransaction().replace(R.id.container, queryFragment).commit();
                } else {
                    queryFragment = QueryFragment.newInstance(mWpService, wpQuery);
                    queryFragment.setSelectedMenu(location);
                    // Post clicks from the list open in the shared PostFragment and push a "post"
                    // entry, so back returns to the list.
                    queryFragment.setOnPostClickListener(new QueryFragment.OnPostClickListener() {
                        @Override
                        public void onClick(WpPost wpPost) {
                            // Only one PostFragment is kept, found by its DEFAULT_TAG;
                            // when it exists it is retargeted instead of being recreated.
                            PostFragment postFragment = (PostFragment) fragmentManager.findFragmentByTag(PostFragment.DEFAULT_TAG);
                            if (postFragment == null) {
                                postFragment = PostFragment.newInstance(wpPost);
                            } else {
                                postFragment.setCurrentPost(wpPost);
                            }
                            fragmentManager.beginTransaction()
                                    .replace(R.id.container, postFragment, PostFragment.DEFAULT_TAG)
                                    .addToBackStack("post")
                                    .commit();
                        }
                    });
                    fragmentManager.beginTransaction().replace(R.id.container, queryFragment, name)
                            .addToBackStack("posts_by_category")
                            .commit();
                }
            }
        }
    }

    /**
     * Leaves the standard title area enabled but blank, so only the custom view set in onCreate
     * shows text.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read with the same default of true as onCreate, so the menu agrees with what onCreate
        // registered. The title offers the opposite of the current state: enabled shows the
        // disable action.
        final boolean gcm = mSharedPreferences.getBoolean("prefs_gcm_enabled", true);

        getMenuInflater().inflate(R.menu.main, menu);
        mNotificationToggler = menu.findItem(R.id.action_toggle_notifications);
        if (mNotificationToggler != null) {
            if (gcm) {
                mNotificationToggler.setTitle(R.string.action_disable_notifications);
            } else {
                mNotificationToggler.setTitle(R.string.action_enable_notifications);
            }
        }
        restoreActionBar();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_toggle_notifications) {
            // The preference is not changed here; it flips only inside the callback passed to
            // unregister or register, once GcmService runs it.
            GcmService gcmService = new GcmService(this, new WpService());
            final boolean gcm = mSharedPreferences.getBoolean("prefs_gcm_enabled", true);
            if (gcm) {
                gcmService.unregister(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the main thread so the toast and invalidateOptionsMenu run
                        // there, whichever thread GcmService calls back on. invalidateOptionsMenu
                        // makes onCreateOptionsMenu run again and relabel the toggle from the new
                        // value.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, R.string.gcm_disabled, Toast.LENGTH_SHORT).show();
                                mSharedPreferences.edit()
                                        .remove("prefs_gcm_enabled")
                                        .putBoolean("prefs_gcm_enabled", false)
                                        .commit();
                                invalidateOptionsMenu();
                            }
                        });
                    }
                });
            } else {
                gcmService.register(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, R.string.gcm_enabled, Toast.LENGTH_SHORT).show();
                                mSharedPreferences.edit()
                                        .remove("prefs_gcm_enabled")
                                        .putBoolean("prefs_gcm_enabled", true)
                                        .commit();
                                invalidateOptionsMenu();
                            }
                        });
                    }
                });
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Worked through: the first call sees 0 tasks and shows the dialog, creating it once and
     * reusing it later, then sets the count and max to 1. A second call makes them 2. stopLoading
     * then drops to 1 and advances progress by one, and the next stopLoading reaches 0 and
     * dismisses the dialog.
     */
    public void startLoading() {
        if (mProgressTasks == 0) {
            if (mProgressIndicator == null) {
                mProgressIndicator = ProgressDialog.show(this, getString(R.string.loading_title), getString(R.string.loading_message));

            } else if (!mProgressIndicator.isShowing()) {
                mProgressIndicator.show();
            }
        }
        mProgressTasks++;
        mProgressIndicator.setMax(mProgressTasks);
    }

    /**
     * Each call must pair with an earlier startLoading, which is where the dialog is first
     * created.
     */
    public void stopLoading() {
        mProgressTasks--;
        if (mProgressTasks == 0) {
            mProgressIndicator.dismiss();
        } else {
            mProgressIndicator.setProgress(mProgressIndicator.getProgress() + 1);
        }
    }

    public boolean isLoading() {
        return mProgressTasks > 0;
    }

    /**
     * True whenever the system reports any active network; whether that network has connectivity
     * right now is not checked.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }
}
