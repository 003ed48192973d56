/*
 * Lists the posts returned by a caller-built WpQuery, with an optional header text above the list.
 * The host configures the fragment through newInstance and setSelectedMenu, or onCreate restores
 * the query and header after the system re-creates it. onCreateView shows or hides the header and
 * starts the activity's loading effect. It sends the query unchanged to WpService. When the posts
 * arrive, the view work runs on the UI thread: an adapter is set, and row taps go to the
 * OnPostClickListener. The host activity has to be a MainActivity, because its loading calls are
 * used directly.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.alvovo.app.MainActivity;
import com.alvovo.app.R;
import com.alvovo.app.adapters.WpPostListAdapter;
import com.alvovo.app.communication.RestServiceRequestListener;
import com.alvovo.app.models.WpPost;
import com.alvovo.app.models.WpPosts;
import com.alvovo.app.models.WpQuery;
import com.alvovo.app.services.WpService;

/**
 * Lists the posts returned by a query.
 */
public class QueryFragment extends Fragment {

    private static final String ARG_CATEGORY_NAME = "category_name";
    private static final String ARG_QUERY = "query";
    private static final int ROWS_PER_PAGE = 10;

    private WpService wpService;

    private OnPostClickListener onPostClickListener;

    private ListView mPostsList;

    private TextView mSelectedMenu;

    /**
     * Sent as given, so its own page size and filters decide which posts appear.
     */
    private WpQuery wpQuery;

    /**
     * Header text above the list; null hides the header view.
     */
    private String selectedMenu;

    /**
     * Returns a new instance of this fragment for the given service and query.
     */
    public static QueryFragment newInstance(WpService wpService, WpQuery wpQuery) {

        // The empty constructor leaves wpService and wpQuery null, and onCreateView needs both to
        // be set. When the system re-creates the fragment, onCreate restores them.
        QueryFragment fragment = new QueryFragment();
        fragment.setWpService(wpService);
        fragment.setWpQuery(wpQuery);
        return fragment;
    }

    public QueryFragment() {
    }

    public void setWpService(WpService wpService) {

        this.wpService = wpService;
    }

    public void setWpQuery(WpQuery wpQuery) {

        this.wpQuery = wpQuery;
    }

    /**
     * Not set by newInstance, so it must be called before onCreateView for the header to show.
     */
    public void setSelectedMenu(String menu) {

        this.selectedMenu = menu;
    }

    public void setOnPostClickListener(OnPostClickListener listener) {

        // Not saved in the instance state, so after re-creation taps do nothing until the host
        // sets it again.
        onPostClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-created by the system through the empty constructor, as on rotation.
        if (savedInstanceState != null) {
            wpService = new WpService();
            wpQuery = (WpQuery) savedInstanceState.getSerializable(ARG_QUERY);
            selectedMenu = savedInstanceState.getString(ARG_CATEGORY_NAME);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The query and header text are saved. The service is rebuilt in onCreate, and the click
        // listener is not kept.
        outState.putSerializable(ARG_QUERY, wpQuery);
        outState.putString(ARG_CATEGORY_NAME, selectedMenu);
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
        mSelectedMenu = (TextView) rootView.findViewById(R.id.category_name);

        // Only null hides the header; an empty string leaves an empty header visible.
        if (selectedMenu != null) {
            mSelectedMenu.setText(selectedMenu);
            mSelectedMenu.setVisibility(View.VISIBLE);
        }
        else {
            mSelectedMenu.setVisibility(View.GONE);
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

                        // Built with false as the third argument, unlike CategoryFragment, which
                        // passes true.
                        WpPostListAdapter adapter = new WpPostListAdapter(getActivity(), wpPosts, false);
                        mPostsList.setAdapter(adapter);

                        // The listener is read when the posts arrive, so one set after that point
                        // is never attached to this list.
                        if (onPostClickListener != null) {
                            mPostsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                    // The row index comes from the row view's tag and not from the
                                    // click position i, so the cast needs that tag to be an
                                    // Integer index into wpPosts.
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
                            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                                 int visibleItemCount, int totalItemCount) {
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
