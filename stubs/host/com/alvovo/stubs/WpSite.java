/*
 * Serves each connection on its own thread: serve parses the request line's target into a path and
 * decoded query parameters and logs it, respond picks the answer by path, and posts, post and
 * category rebuild API-shaped JSON from the stored sample data, with each category nesting its
 * parents recursively. registered and requests are shared across those threads, so one is
 * synchronized and the other copy-on-write.
 */
package com.alvovo.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the WordPress site at WpService.URL, which can't be reached here: a small HTTP
 * server on 127.0.0.1 serving WP REST API v1 JSON from the sample data in stubs/site.json, the
 * push registration calls (?regId=R&action=register|unregister) and the sample images in
 * stubs/images. start() points the JVM's http.proxyHost and http.proxyPort at it, so requests
 * for the site reach it.
 */
public class WpSite {

    private static final String UPLOADS = "/wp-content/uploads/";
    private static WpSite instance;

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode data;
    private final ServerSocket socket;
    private final Set<String> registered = Collections.synchronizedSet(new LinkedHashSet<String>());
    // Copied on each write, so a test can walk the log while the site's threads add to it.
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    public static synchronized WpSite start() throws IOException {
        if (instance == null) {
            instance = new WpSite();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(instance.socket.getLocalPort()));
        return instance;
    }

    private WpSite() throws IOException {
        data = mapper.readTree(new File("stubs/site.json"));
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "wp-site");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The registration ids that are registered now.
     */
    public Set<String> registered() {
        return registered;
    }

    /**
     * The path and query of each request received, in order.
     */
    public List<String> requests() {
        return requests;
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String target = in.readLine().split(" ")[1].replaceFirst("^https?://[^/]+", "");
            // Headers and any body are skipped and the method is never checked, so every request
            // is answered as a GET would be, unlike a real web server.
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            }
            requests.add(target);
            int query = target.indexOf('?');
            String path = query < 0 ? target : target.substring(0, query);
            Map<String, String> params = new HashMap<String, String>();
            for (String pair : query < 0 ? new String[0] : target.substring(query + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            respond(c.getOutputStream(), path, params);
        } catch (IOException | RuntimeException e) {
            // The client went away or sent no request.
        }
    }

    private void respond(OutputStream out, String path, Map<String, String> params) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        Object body;
        String action = params.get("action");
        if (path.equals("/wp-json/posts")) {
            body = posts(params);
        } else if (path.equals("/wp-json/posts/types/posts/taxonomies/category/terms")) {
            List<JsonNode> categories = new ArrayList<JsonNode>();
            data.get("categories").forEach(c -> categories.add(category(c.get("slug").asText())));
            body = categories;
        } else if (path.equals("/") && params.containsKey("regId") && ("register".equals(action) || "unregister".equals(action))) {
            if (action.equals("register")) {
                registered.add(params.get("regId"));
            } else {
                registered.remove(params.get("regId"));
            }
            body = Collections.singletonMap("success", true);
        } else if (path.startsWith(UPLOADS) && new File("stubs/images", path.substring(UPLOADS.length())).isFile()) {
            // Every served file is labeled image/png whatever its extension, unlike a real server,
            // which types files by their name or content.
            type = "image/png";
            body = Files.readAllBytes(new File("stubs/images", path.substring(UPLOADS.length())).toPath());
        } else {
            status = 404;
            body = Collections.singletonMap("code", "json_no_route");
        }
        byte[] bytes = body instanceof byte[] ? (byte[]) body : mapper.writeValueAsBytes(body);
        // One request per connection: the response always closes it, where a real HTTP/1.1 server
        // keeps connections alive by default.
        out.write(String.format("HTTP/1.1 %d %s\r\nContent-Type: %s\r\nContent-Length: %d\r\nConnection: close\r\n\r\n",
                status, status == 200 ? "OK" : "Not Found", type, bytes.length).getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    /**
     * The posts that match the filter[...] parameters, newest first, one page of them.
     */
    private List<JsonNode> posts(Map<String, String> params) {
        Set<String> categories = list(params.get("filter[category_name]"));
        Set<String> tags = list(params.get("filter[tags]"));
        Set<String> excluded = list(params.get("filter[post__not_in]"));
        String id = params.get("filter[p]");
        int perPage = Integer.parseInt(params.getOrDefault("filter[posts_per_page]", "10"));
        int page = Integer.parseInt(params.getOrDefault("filter[page]", "1"));

        List<JsonNode> found = new ArrayList<JsonNode>();
        for (JsonNode post : data.get("posts")) {
            String postId = post.get("ID").asText();
            if ((id == null || id.equals(postId)) && !excluded.contains(postId)
                    && (categories.isEmpty() || anyOf(post.get("categories"), categories))
                    && (tags.isEmpty() || anyOf(post.get("tags"), tags))) {
                found.add(post(post));
            }
        }
        found.sort(Comparator.comparing((JsonNode post) -> post.get("date").asText()).reversed());
        int from = Math.min(found.size(), (page - 1) * perPage);
        return found.subList(from, Math.min(found.size(), from + perPage));
    }

    private static Set<String> list(String value) {
        Set<String> items = new LinkedHashSet<String>();
        if (value != null && !value.isEmpty()) {
            items.addAll(Arrays.asList(value.toLowerCase().split(",")));
        }
        return items;
    }

    private static boolean anyOf(JsonNode slugs, Set<String> wanted) {
        for (JsonNode slug : slugs) {
            if (wanted.contains(slug.asText().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A post as the API gives it: its category and tag slugs become the terms objects.
     */
    private JsonNode post(JsonNode stored) {
        ObjectNode post = stored.deepCopy();
        ObjectNode terms = post.putObject("terms");
        ArrayNode categories = terms.putArray("category");
        post.remove("categories").forEach(slug -> categories.add(category(slug.asText())));
        ArrayNode tags = terms.putArray("post_tag");
        post.remove("tags").forEach(slug -> tags.add(find("tags", slug.asText())));
        return post;
    }

    /**
     * A category with its parent category, or null for a top-level one.
     */
    private JsonNode category(String slug) {
        ObjectNode category = find("categories", slug).deepCopy();
        JsonNode parent = category.get("parent");
        category.set("parent", parent.isNull() ? parent : category(parent.asText()));
        return category;
    }

    private JsonNode find(String terms, String slug) {
        for (JsonNode term : data.get(terms)) {
            if (term.get("slug").asText().equals(slug)) {
                return term;
            }
        }
        throw new IllegalArgumentException("No " + terms + " " + slug);
    }
}
