/*
 * Robolectric tests that call the service and data classes directly: WpService's queries and
 * registration against a fresh WpSite server, RestRequest's GET, form POST and failure paths
 * against loopback servers, the category menu adapter's rows, and the registrations repository's
 * SQLite rows. Asynchronous calls go through await, which blocks on a queue until the listener
 * reports a result or an exception, or ten seconds pass.
 */
package com.alvovo.app;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.alvovo.app.adapters.WpCategoryDynamicLeftMenuAdapter;
import com.alvovo.app.communication.RestRequest;
import com.alvovo.app.communication.RestRequestListener;
import com.alvovo.app.communication.RestServiceRequestListener;
import com.alvovo.app.models.WpCategories;
import com.alvovo.app.models.WpDeviceReg;
import com.alvovo.app.models.WpPost;
import com.alvovo.app.models.WpPosts;
import com.alvovo.app.models.WpQuery;
import com.alvovo.app.models.data.WpDeviceRegsRepository;
import com.alvovo.app.services.WpService;
import com.alvovo.stubs.WpSite;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static com.alvovo.stubs.Start.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * WpService, RestRequest, the category menu adapter and the registrations repository, called as
 * their callers call them, against the WordPress site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final WpService service = new WpService();
    private WpSite site;

    @Before
    public void startSite() throws Exception {
        site = WpSite.start();
    }

    @Test
    public void getPostsSendsTheQueryFilters() throws Exception {
        WpQuery query = new WpQuery();
        // Two slugs joined by a comma select posts from either category, and the excluded id drops
        // 49480 from the result.
        query.setCategorySlug("inter-news,Juventus-News");
        query.excludePostWithId(49480);
        assertEquals(Arrays.asList(49500, 49200), ids(query));

        query = new WpQuery();
        // Either-tags matches posts that carry any of the listed tags.
        query.setEitherTags(Arrays.asList("derby", "campo"));
        assertEquals(Arrays.asList(49500, 48000), ids(query));

        query = new WpQuery();
        query.setPostId(48863);
        assertEquals(Arrays.asList(48863), ids(query));

        query = new WpQuery();
        query.setPostsPerPage(3);
        // Page 2 at three per page skips the first three posts.
        query.setPage(2);
        assertEquals(Arrays.asList(49440, 49420, 49400), ids(query));
    }

    @Test
    public void queryFiltersLeaveOutUnsetValuesAndJoinTags() throws Exception {
        WpQuery query = new WpQuery();
        // With nothing set, the filters are an empty string, not a lone question mark.
        assertEquals("", query.getFilters());
        query.setAllTags(Arrays.asList("derby", "campo"));
        // All-tags joins the tags with + and either-tags with a comma, each URL-encoded as %2B and
        // %2C; the later setter replaces the earlier filter.
        assertEquals("?filter[tags]=derby%2Bcampo", query.getFilters());
        query.setEitherTags(Arrays.asList("derby", "campo"));
        assertEquals("?filter[tags]=derby%2Ccampo", query.getFilters());
        query = new WpQuery();
        query.setPostStatus(WpQuery.POST_STATUS_INHERIT);
        assertEquals("?filter[post_status]=inherit", query.getFilters());
    }

    @Test
    public void registerAndUnregisterClientAddAndDropTheId() throws Exception {
        // registerClient returns before the server has the id, so the test waits for it to appear.
        service.registerClient("device-1");
        idleUntil(() -> site.registered().contains("device-1"));
        assertTrue(site.registered().contains("device-1"));
        service.unregisterClient("device-1");
        idleUntil(() -> !site.registered().contains("device-1"));
        assertFalse(site.registered().contains("device-1"));
    }

    @Test
    public void restRequestGetReturnsTheBodyOfAnErrorStatusToo() {
        // A route the site doesn't know still yields its error body, so a null from executeSync
        // means there was no reply at all.
        String body = new RestRequest(WpService.URL + "/no-such-route").setType(RestRequest.TYPE_GET).executeSync();
        assertEquals("{\"code\":\"json_no_route\"}", body);
    }

    @Test
    public void restRequestPostSendsItsParametersAsAFormBody() throws Exception {
        // Port 0 lets the system pick a free port; the handler echoes the Content-Type followed by
        // the raw body.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        try {
            String body = new RestRequest("http://127.0.0.1:" + echo.getAddress().getPort() + "/form")
                    .addParameter("regId", "a b").executeSync();
            assertEquals("application/x-www-form-urlencoded regId=a+b", body);
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void restRequestReportsToItsListenerAndSyncFailureIsNull() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String unreachable = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        // A synchronous call that fails returns null instead of throwing.
        assertNull(new RestRequest(unreachable).setType(RestRequest.TYPE_GET).executeSync());

        Object body = await(listener -> execute(WpService.URL + "/wp-json/posts", listener));
        assertTrue(((String) body).startsWith("[{\"ID\":49500,"));
        Object error = await(listener -> execute(unreachable, listener));
        // Sent asynchronously, the same failure reaches onError as an IllegalStateException.
        assertTrue(error instanceof IllegalStateException);
    }

    @Test
    public void leftMenuShowsTopLevelCategoriesWithTheirIds() throws Exception {
        WpCategories categories = await(listener -> service.getCategories(new WpQuery(), listener));
        WpCategoryDynamicLeftMenuAdapter adapter = new WpCategoryDynamicLeftMenuAdapter(RuntimeEnvironment.getApplication(), categories);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            names.add(((TextView) row.findViewById(R.id.category_name)).getText().toString());
        }
        // Only top-level categories appear, in the order the site returns them.
        assertEquals(Arrays.asList("Notizie", "Esclusive", "Editoriale", "Squadre", "Video", "Fantacalcio", "Alfresco"), names);
        // getItemId returns the category's id, not the row position: row 3 has id 6.
        assertEquals(6, adapter.getItemId(3));
    }

    @Test
    public void deviceRegsAreStoredAndListedWithTheirIds() {
        WpDeviceRegsRepository repository = new WpDeviceRegsRepository(RuntimeEnvironment.getApplication());
        for (String regId : new String[] {"first", "second"}) {
            WpDeviceReg deviceReg = new WpDeviceReg();
            deviceReg.setRegId(regId);
            repository.addDeviceReg(deviceReg);
        }
        // Taken before the listing, so isOpen afterwards shows that getAllDeviceRegs closed the
        // database.
        SQLiteDatabase db = repository.getReadableDatabase();
        List<WpDeviceReg> deviceRegs = repository.getAllDeviceRegs();
        assertFalse(db.isOpen());
        assertEquals(2, deviceRegs.size());
        // Ids come back as 1 and 2, in the order the rows were inserted.
        assertEquals(1, deviceRegs.get(0).getId());
        assertEquals("first", deviceRegs.get(0).getRegId());
        assertEquals(2, deviceRegs.get(1).getId());
        assertEquals("second", deviceRegs.get(1).getRegId());
    }

    private List<Integer> ids(WpQuery query) throws InterruptedException {
        List<Integer> ids = new ArrayList<Integer>();
        WpPosts posts = await(listener -> service.getPosts(query, listener));
        for (WpPost post : posts) {
            ids.add(post.getId());
        }
        return ids;
    }

    /**
     * Adapts a RestRequestListener to a RestServiceRequestListener, so await can drive a plain
     * RestRequest.
     */
    private static void execute(String url, RestServiceRequestListener<Object> listener) {
        new RestRequest(url).setType(RestRequest.TYPE_GET).executeAsync(new RestRequestListener() {
            @Override
            public void onComplete(String json) {
                listener.onComplete(json);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }
        });
    }

    /**
     * Makes the asynchronous call and waits for what it reports: the result or the exception.
     */
    @SuppressWarnings("unchecked")
    private static <T> T await(Consumer<RestServiceRequestListener<T>> call) throws InterruptedException {
        BlockingQueue<Object> reported = new LinkedBlockingQueue<Object>();
        call.accept(new RestServiceRequestListener<T>() {
            @Override
            public void onComplete(T result) {
                reported.add(result);
            }

            @Override
            public void onError(Exception e) {
                reported.add(e);
            }
        });
        // Returns null when nothing is reported within ten seconds; the cast is unchecked, so an
        // exception comes back typed as T and the caller must check its type, as the Object
        // results in restRequestReportsToItsListenerAndSyncFailureIsNull are checked.
        return (T) reported.poll(10, TimeUnit.SECONDS);
    }
}
