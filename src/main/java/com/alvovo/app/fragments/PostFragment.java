/*
 * Shows one post, with its title, HTML content, featured image, author, modified date and an
 * optional video button, followed by up to five related posts. The post comes either as an object,
 * shown as soon as the view exists, or as an id that onCreateView fetches with WpService. bind
 * fills the views and starts a related-posts request each time it runs. Tapping a related post
 * replaces currentPost and calls bind again in place, so the same fragment moves from post to
 * post. Only the shown post's id survives re-creation, and the post is then fetched again. The
 * host has to be a MainActivity for the loading calls.
 */
package com.alvovo.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvovo.app.MainActivity;
import com.alvovo.app.R;
import com.alvovo.app.adapters.WpPostListAdapter;
import com.alvovo.app.communication.RestServiceRequestListener;
import com.alvovo.app.components.ExpandableHeightListView;
import com.alvovo.app.models.WpPost;
import com.alvovo.app.models.WpPosts;
import com.alvovo.app.models.WpQuery;
import com.alvovo.app.services.WpService;

import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * Fragment that shows a post and its related posts.
 */
public class PostFragment extends Fragment {

    public static final String DEFAULT_TAG = "post_container";
    private static final String ARG_POST_ID = "post_id";
    private TextView mPostContent;
    private TextView mPostTitle;
    private TextView mPostAuthor;
    private TextView mPostDate;
    private ImageView mPostImage;
    private Button mWatchVideoButton;
    private ExpandableHeightListView mRelatedPosts;
    /**
     * Used only when currentPost is null; a value of zero or less means there is nothing to fetch.
     */
    private int currentPostId;
    private WpPost currentPost;
    private ScrollView mScrollView;
    /**
     * Lets setCurrentPost(WpPost) bind at once only after onCreateView has looked up the views;
     * before that, the post is just stored for onCreateView to bind.
     */
    private boolean mCreated = false;
    private LinearLayout mThePost;

    public PostFragment() {
    }

    public void setCurrentPost(WpPost post) {

        currentPost = post;

        if (mCreated) {
            bind();
        }
    }

    /**
     * Only stores the id; the post is fetched in onCreateView, and only if no post object was set.
     */
    public void setCurrentPost(int postId) {

        currentPostId = postId;
    }

    public static PostFragment newInstance(WpPost post) {

        PostFragment fragment = new PostFragment();
        fragment.setCurrentPost(post);
        return fragment;
    }

    public static PostFragment newInstance(int postId) {

        PostFragment fragment = new PostFragment();
        fragment.setCurrentPost(postId);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-created by the system through the empty constructor, as on rotation: the shown post
        // is fetched again by its id.
        if (savedInstanceState != null) {
            currentPostId = savedInstanceState.getInt(ARG_POST_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shown post's id and falls back to the requested id. After the user taps
        // related post 42, 42 is saved, and re-creation fetches post 42 and not the first one.
        outState.putInt(ARG_POST_ID, currentPost != null ? currentPost.getId() : currentPostId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_post, container, false);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = (AdView) rootView.findViewById(R.id.ad_view);
        adView.loadAd(adRequest);

        mCreated = true;

        mThePost = (LinearLayout) rootView.findViewById(R.id.the_post);
        // Kept hidden until bind fills it, so the empty layout is not shown while the post is
        // being fetched.
        mThePost.setVisibility(View.GONE);

        mScrollView = (ScrollView) rootView.findViewById(R.id.scrollview);

        mPostContent = (TextView) rootView.findViewById(R.id.post_content);
        mPostTitle = (TextView) rootView.findViewById(R.id.post_title);
        mPostAuthor = (TextView) rootView.findViewById(R.id.post_author);
        mPostDate = (TextView) rootView.findViewById(R.id.post_date);
        mPostImage = (ImageView) rootView.findViewById(R.id.post_image);
        mWatchVideoButton = (Button) rootView.findViewById(R.id.watch_video_button);
        mWatchVideoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The button becomes visible only in bind, after a non-null link was found, so
                // currentPost is set whenever this runs.
                String videoLink = currentPost.getVideoLink();
                Intent browserIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse(videoLink));
                startActivity(browserIntent);
            }
        });
        mRelatedPosts = (ExpandableHeightListView) rootView.findViewById(R.id.related_posts);
        mRelatedPosts.setExpanded(true);

        // A post object takes precedence over an id. With neither set, nothing is fetched and the
        // post area stays hidden.
        if (currentPost != null) {
            bind();
        }
        else if (currentPostId > 0) {
            final MainActivity mainActivity = (MainActivity) getActivity();
            WpService wpService = new WpService();
            WpQuery wpQuery = new WpQuery();
            wpQuery.setPostId(currentPostId);

            // Inicia o efeito de loading
            mainActivity.startLoading();

            wpService.getPosts(wpQuery, new RestServiceRequestListener<WpPosts>() {

                @Override
                public void onError(Exception ex) {

                    // Finaliza o efeito de loading caso ocorra algum erro.
                    mainActivity.stopLoading();
                    mainActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            Toast.makeText(mainActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onComplete(WpPosts response) {

                    // Finaliza o efeito de loading
                    mainActivity.stopLoading();
                    mainActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Only the first post of the response is used as the post for the
                            // requested id.
                            setCurrentPost(response.get(0));
                            bind();
                        }
                    });
                }
            });
        }

        return rootView;
    }

    /**
     * Needs the views from onCreateView and a non-null currentPost. Each call also starts its own
     * related-posts request and loading effect, which that request's callback stops.
     */
    public void bind() {

        mThePost.setVisibility(View.VISIBLE);

        String videoLink = currentPost.getVideoLink();
        // Only null hides the button; an empty link still shows it.
        if (videoLink == null) {
            mWatchVideoButton.setVisibility(View.GONE);
        }
        else {
            mWatchVideoButton.setVisibility(View.VISIBLE);
        }

        mPostTitle.setText(currentPost.getCHTitle());

        mPostContent.setText(Html.fromHtml(currentPost.getCHContent()));

        // Clears the previous image first, so rebinding to a post with no featured image does not
        // keep the old picture.
        mPostImage.setImageDrawable(null);
        if (currentPost.getFeaturedImage() != null) {
            ImageLoader.getInstance().displayImage(currentPost.getFeaturedImage().getSource(), mPostImage);
        }

        // Gives day, month and four-digit year joined by dots, with day and month padded to two
        // digits; the date shown is the modified date.
        Format formatter = new SimpleDateFormat("dd.MM.yyyy");
        String date = formatter.format(currentPost.getModified());
        mPostAuthor.setText(currentPost.getAuthor().getName());
        mPostDate.setText(date);
        // Scrolls back to the top, so a post reached from the related list starts at its title.
        mScrollView.fullScroll(ScrollView.FOCUS_UP);

        final MainActivity mainActivity = (MainActivity) getActivity();

        // Inicia o efeito de loading
        mainActivity.startLoading();

        WpService wpService = new WpService();
        WpQuery wpQuery = new WpQuery();
        wpQuery.setPostsPerPage(5);
        // The categories are joined with commas into a single slug filter, so the categories
        // "news" and "tech" become "news,tech".
        wpQuery.setCategorySlug(TextUtils.join(",", currentPost.getCategories()));
        // The current post is excluded in the query, and removeById drops it from the result
        // again, so it never appears in its own related list.
        wpQuery.excludePostWithId(currentPost.getId());

        wpService.getPosts(wpQuery, new RestServiceRequestListener<WpPosts>() {

            @Override
            public void onError(Exception ex) {

                // Finaliza o efeito de loading caso ocorra algum erro
                mainActivity.stopLoading();
                mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Toast.makeText(mainActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onComplete(final WpPosts wpPosts) {

                wpPosts.removeById(currentPost.getId());

                // Finaliza o efeito de loading quando os dados tiverem completado o carregamento
                mainActivity.stopLoading();
                mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        WpPostListAdapter adapter = new WpPostListAdapter(getActivity(), wpPosts, true);
                        mRelatedPosts.setAdapter(adapter);

                        mRelatedPosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                // Uses the click position directly as the index into wpPosts, then
                                // rebinds this same fragment, which also starts a new
                                // related-posts request for the new post.
                                currentPost = wpPosts.get(i);
                                bind();
                            }
                        });
                    }
                });
            }
        });
    }
}
