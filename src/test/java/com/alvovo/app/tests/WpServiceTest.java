/*
 * Checks WpService against a site started before each test by fetching all posts, all categories,
 * one page of posts and posts filtered by a category slug. Each test builds a WpQuery, passes it
 * with an anonymous listener, and waits on a one-count latch that either callback releases. On
 * success the listener stores the result in a one-slot array. On error it stores nothing, so a
 * failed request shows up as a null result in the assertions rather than as a hang.
 */
package com.alvovo.app.tests;

import com.alvovo.stubs.WpSite;

import com.alvovo.app.communication.RestServiceRequestListener;
import com.alvovo.app.models.WpCategories;
import com.alvovo.app.models.WpCategory;
import com.alvovo.app.models.WpPost;
import com.alvovo.app.models.WpPostTag;
import com.alvovo.app.models.WpPosts;
import com.alvovo.app.models.WpQuery;
import com.alvovo.app.models.WpTerms;
import com.alvovo.app.services.WpService;

import junit.framework.TestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Each test calls WpService asynchronously and blocks on a latch until the listener reports back,
 * so the assertions run only after a callback has fired.
 * They run under Robolectric against the WordPress site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WpServiceTest extends TestCase {

    /**
     * Runs before every test, so each request goes to a site started for that test.
     */
    @Before
    public void startSite() throws IOException {
        WpSite.start();
    }

    @Test
    public void test_wp_posts() throws InterruptedException {

        WpService service = new WpService();
        // A one-element array lets the anonymous listener write the result, since an anonymous
        // class can only capture effectively final locals.
        final WpPosts[] posts = {null};
        final CountDownLatch signal = new CountDownLatch(1);
        WpQuery query = new WpQuery();
        service.getPosts(query, new RestServiceRequestListener<WpPosts>() {

            @Override
            public void onComplete(WpPosts result) {
                posts[0] = result;
                // Counting down after the write means the test thread sees the stored result once
                // await returns, because the latch orders the write before the return.
                signal.countDown();

            }

            @Override
            public void onError(Exception e) {
                // Releasing the latch on error keeps the test from waiting forever; posts[0] stays
                // null, so the assertNotNull on the item fails instead.
                signal.countDown();

            }
        });

        // await has no timeout, so the test thread blocks until one of the two callbacks runs.
        signal.await();
        assertNotNull(posts);
        assertEquals(1, posts.length);
        WpPosts item = posts[0];
        assertNotNull(item);
        // Passes only if a query with nothing set returns at least one post.
        assertTrue(item.size() > 0);
    }

    @Test
    public void test_wp_categories() throws InterruptedException {

        WpService service = new WpService();
        final WpCategories[] post = {null};
        final CountDownLatch signal = new CountDownLatch(1);
        WpQuery query = new WpQuery();
        service.getCategories(query, new RestServiceRequestListener<WpCategories>() {

            @Override
            public void onComplete(WpCategories result) {
                post[0] = result;
                signal.countDown();
            }

            @Override
            public void onError(Exception e) {
                signal.countDown();
            }
        });

        signal.await();
        assertNotNull(post);
        assertEquals(1, post.length);
        WpCategories item = post[0];
        assertNotNull(item);
        assertTrue(item.size() > 0);
    }

    @Test
    public void test_wp_posts_pagination() throws InterruptedException {

        WpService service = new WpService();

        WpQuery query = new WpQuery();
        // Page 1 with 2 per page asks for the first two posts; the size check below shows whether
        // the page size was applied.
        query.setPage(1);
        query.setPostsPerPage(2);

        final WpPosts[] responses = {null};
        final CountDownLatch signal = new CountDownLatch(1);
        service.getPosts(query, new RestServiceRequestListener<WpPosts>() {

            @Override
            public void onComplete(WpPosts result) {
                responses[0] = result;
                signal.countDown();
            }

            @Override
            public void onError(Exception e) {
                signal.countDown();
            }
        });
        signal.await();

        WpPosts response = responses[0];
        assertNotNull(response);
        //Should return exactly 2 posts
        assertEquals(2, response.size());
    }

    @Test
    public void test_wp_posts_by_category() throws InterruptedException {

        WpService service = new WpService();

        WpQuery query = new WpQuery();
        // The slug is sent exactly as written, capital letter included, and the assertions expect
        // exactly one matching post.
        query.setCategorySlug("Alfresco");

        final WpPosts[] responses = {null};
        final CountDownLatch signal = new CountDownLatch(1);
        service.getPosts(query, new RestServiceRequestListener<WpPosts>() {

            @Override
            public void onComplete(WpPosts result) {
                responses[0] = result;
                signal.countDown();
            }

            @Override
            public void onError(Exception e) {
                signal.countDown();
            }
        });
        signal.await();

        WpPosts response = responses[0];
        assertNotNull(response);
        assertEquals(1, response.size());
        WpPost post = response.get(0);
        // The check reaches into the nested term data: both the category list and the tag list
        // must be non-empty, and the first entry of each must have a non-null description.
        WpTerms terms = post.getTerms();

        assertNotNull(terms);
        assertNotNull(terms.getCategories());
        assertNotNull(terms.getPostTags());
        assertTrue(terms.getCategories().size() > 0);
        assertTrue(terms.getPostTags().size() > 0);

        WpCategory wpCategory = terms.getCategories().get(0);
        WpPostTag postTag = terms.getPostTags().get(0);
        assertNotNull(wpCategory);
        assertNotNull(postTag);
        assertNotNull(wpCategory.getDescription());
        assertNotNull(postTag.getDescription());
    }
}
