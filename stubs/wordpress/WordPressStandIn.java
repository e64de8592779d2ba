// Stand-in for the club's WordPress site, which can't be reached here: a small WordPress REST API
// server (the JDK's HttpServer on a free localhost port) that builds its answers from posts.json.
//   GET /wp-json/wp/v2/posts/?filter[category_name]=SLUG&per_page=N  that category's posts, newest first
//   GET /wp-json/wp/v2/media?parent=ID                                the photos attached to post ID
//   GET /images/...png                                                each image that an answer names
package wordpress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordPressStandIn {

    private final HttpServer server;
    private final List<JSONObject> posts = new ArrayList<JSONObject>();
    private final byte[] placeholder;
    private final String host;

    private WordPressStandIn() throws IOException, JSONException {
        JSONArray data = new JSONArray(new String(read("posts.json"), StandardCharsets.UTF_8));
        for (int i = 0; i < data.length(); i++) {
            posts.add(data.getJSONObject(i));
        }
        posts.sort(Comparator.comparing((JSONObject post) -> post.optString("date")).reversed());
        placeholder = read("placeholder.png");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on a free port and gives it back; gateway() is the base the app asks.
     */
    public static WordPressStandIn start() throws IOException, JSONException {
        WordPressStandIn standIn = new WordPressStandIn();
        standIn.server.start();
        return standIn;
    }

    public String gateway() {
        return host + "/wp-json/wp/v2/";
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = WordPressStandIn.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/wp-json/wp/v2/posts/") || path.equals("/wp-json/wp/v2/posts")) {
                send(exchange, 200, "application/json", posts(query).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/wp-json/wp/v2/media") && query.containsKey("parent")) {
                send(exchange, 200, "application/json", media(Integer.parseInt(query.get("parent"))).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && names(path)) {
                send(exchange, 200, "image/png", placeholder);
            } else {
                // WordPress answers an unknown route with a JSON error object; this gives plain
                // text, as does the 400 below.
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | NumberFormatException e) {
            send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONArray posts(Map<String, String> query) throws JSONException {
        String category = query.get("filter[category_name]");
        // WordPress rejects a per_page below 1 or above 100 with a 400 error; here any number is
        // taken, and 0 gives an empty array.
        int perPage = query.containsKey("per_page") ? Integer.parseInt(query.get("per_page")) : 10;
        JSONArray answer = new JSONArray();
        for (JSONObject post : posts) {
            if (answer.length() < perPage && (category == null || category.equals(post.getString("category")))) {
                answer.put(render(post));
            }
        }
        return answer;
    }

    private JSONObject render(JSONObject post) throws JSONException {
        int id = post.getInt("id");
        JSONObject size = new JSONObject().put("source_url", host + "/images/post-" + id + ".png");
        JSONObject media = new JSONObject().put("media_details",
                new JSONObject().put("sizes", new JSONObject().put("td_324x400", size)));
        // WordPress includes _embedded only when the request asks for _embed; here every post
        // carries it.
        return new JSONObject()
                .put("id", id)
                .put("date", post.getString("date"))
                .put("link", host + "/" + post.getString("category") + "/" + id + "/")
                .put("title", new JSONObject().put("rendered", post.getString("title")))
                .put("content", new JSONObject().put("rendered", post.getString("content")))
                .put("_embedded", new JSONObject().put("wp:featuredmedia", new JSONArray().put(media)))
                .put("_links", new JSONObject().put("wp:attachment",
                        new JSONArray().put(new JSONObject().put("href", gateway() + "media?parent=" + id))));
    }

    /**
     * WordPress pages media results, ten by default; here all of the post's photos come back at
     * once.
     */
    private JSONArray media(int parent) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject post : posts) {
            if (post.getInt("id") == parent) {
                for (int n = 1; n <= post.optInt("photos"); n++) {
                    answer.put(new JSONObject()
                            .put("id", parent * 100 + n)
                            .put("post", parent)
                            .put("source_url", host + "/images/photo-" + parent + "-" + n + ".png"));
                }
            }
        }
        return answer;
    }

    /**
     * True for the images that some answer names: a post's picture and each of its photos.
     */
    private boolean names(String path) {
        for (JSONObject post : posts) {
            int id = post.optInt("id");
            if (path.equals("/images/post-" + id + ".png")) {
                return true;
            }
            for (int n = 1; n <= post.optInt("photos"); n++) {
                if (path.equals("/images/photo-" + id + "-" + n + ".png")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
