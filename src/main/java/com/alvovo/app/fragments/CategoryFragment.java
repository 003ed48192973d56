/*
 * Lists the posts of one category in a list view, fetched through WpService each time the view is
 * built. The host first configures the fragment with newInstance, or onCreate restores the
 * category after the system re-creates it. onCreateView then builds a WpQuery limited to one page
 * and filtered by the category slug, and starts the activity's loading effect. It hands the query
 * to WpService. When the posts arrive, the view work is posted to the UI thread, an adapter is
 * set, and row taps are forwarded to the OnPostClickListener. The host activity has to be a
 * MainActivity, because its loading calls are used directly.
 */
package com.alvovo.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.alvovo.app.MainActivity;
import com.alvovo.app.R;
import com.alvovo.app.adapters.WpPostListAdapter;
import com.alvovo.app.communication.RestServiceRequestListener;
import com.alvovo.app.models.WpCategory;
import com.alvovo.app.models.WpPost;
import com.alvovo.app.models.WpPosts;
import com.alvovo.app.models.WpQuery;
import com.alvovo.app.services.WpService;

/**
 * Lists the posts of a category.
 */
public class CategoryFragment extends Fragment {

    private static final String ARG_CATEGORY_NAME = "category_name";
    private static final String ARG_CATEGORY = "category";
    /**
     * Sent as the page size; only the first page is ever requested, since the scroll listener
     * below does nothing.
     */
    private static final int ROWS_PER_PAGE = 10;

    private WpService wpService;
    private WpCategory wpCategory;
    private ListView mPostsList;
    /**
     * Not saved in the instance state, so after re-creation taps do nothing until the host sets it
     * again.
     */
    private OnPostClickListener onPostClickListener;

    /**
     * Returns a new instance of this fragment for the given service and category.
     */
    public static CategoryFragment newInstance(WpService wpService, WpCategory wpCategory) {

        // Dependencies go through setters. The empty constructor leaves wpService null, and
        // onCreateView needs it to be set. When the system re-creates the fragment, onCreate
        // restores it and the category.
        CategoryFragment fragment = new CategoryFragment();
        fragment.setWpService(wpService);
        fragment.setWpCategory(wpCategory);
        return fragment;
    }

    public CategoryFragment() {
    }

    public void setWpService(WpService wpService) {

        this.wpService = wpService;
    }

    public void setWpCategory(WpCategory wpCategory) {

        this.wpCategory = wpCategory;
    }

    public void setOnPostClickListener(OnPostClickListener listener) {

        onPostClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-created by the system through the empty constructor, as on rotation.
        if (savedInstanceState != null) {
            wpService = new WpService();
            wpCategory = (WpCategory) savedInstanceState.getSerializable(ARG_CATEGORY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the category is saved. The service is rebuilt in onCreate, and the listener is not
        // kept.
        outState.putSerializable(ARG_CATEGORY, wpCategory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        AdView adView = (AdView) rootView.findViewById(R.id.ad_view);
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        mPostsList = (ListView) rootView.findViewById(R.id.posts_list);

        WpQuery wpQuery = new WpQuery();
        wpQuery.setPostsPerPage(ROWS_PER_PAGE);
        // With a null category no slug is set, so the query carries only the page size.
        if (wpCategory != null) {
            wpQuery.setCategorySlug(wpCategory.getSlug());
        }

        // The cast fails with ClassCastException if the fragment is hosted by any other activity.
        final MainActivity main = (MainActivity) getActivity();

        // Inicia o efeito de loading
        main.startLoading();

        // The view work in both callbacks is posted with runOnUiThread, so it runs on the UI
        // thread whichever thread delivers the result.
        wpService.getPosts(wpQuery, new RestServiceRequestListener<WpPosts>() {

            @Override
            public void onError(Exception ex) {

                // Finaliza o efeito de loading caso ocorra um error
                main.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Toast.makeText(main, ex.getMessage(), Toast.LENGTH_LONG).show();
                        main.stopLoading();
                    }
                });
            }

            @Override
            public void onComplete(final WpPosts wpPosts) {

                // Finaliza o efeito de loading quando os dados tiverem completado o carregamento
                main.stopLoading();

                main.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The adapter is built from the activity at the moment the runnable runs,
                        // not when the request started.
                        WpPostListAdapter adapter = new WpPostListAdapter(getActivity(), wpPosts, true);
                        mPostsList.setAdapter(adapter);

                        // The listener is read when the posts arrive, so one set after that point
                        // is never attached to this list.
                        if (onPostClickListener != null) {
                            mPostsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                        // The row index comes from the row view's tag and not from
                                        // the click position i, so the cast needs that tag to be
                                        // an Integer index into wpPosts.
                                        int position = (int) view.getTag();
                                        WpPost wpPost = wpPosts.get(position);
                                        onPostClickListener.onClick(wpPost);
                                    }
                                });
                        }

                        // Both scroll callbacks are empty, so scrolling to the end loads nothing
                        // more.
                        mPostsList.setOnScrollListener(new AbsListView.OnScrollListener() {

                            @Override
                            public void onScrollStateChanged(AbsListView absListView, int i) {

                            }

                            @Override
                            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            }
                        });
                    }
                });
            }
        });

        return rootView;
    }

    /**
     * Implemented by the host to receive the post whose row was tapped.
     */
    public interface OnPostClickListener {

        public void onClick(WpPost post);
    }
}
