/*
 * Stand-in for the drama hosts the apps reach (RSS feeds, detail pages, episode pages, posters and
 * the encrypted search servlet), which can't be had here. It answers from its data file
 * standin/dramas.json. The apps keep their URLs and reach it as an HTTP proxy
 * (useAsProxy), so it routes every request by its path, whatever the host.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class DramaServer {
    /** Posters live beside the detail pages, which the apps fetch from http://hkfree.co/{slug}. */
    private static final String POSTER_BASE = "http://hkfree.co/poster/";
    private static final String ICON_BASE = "http://hkfree.co/images/";
    private static final String PLAY_BASE = "http://irss.se/play/";
    private static final String FEED_BASE = "http://myrss.nu";
    private static final String RSS_TYPE = "application/rss+xml";
    private static final String PAGE_TYPE = "web/html";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The data file's shape. */
    static class Data {
        int channelPageSize, episodePageSize, searchPageSize;
        Map<String, String> channels;
        List<Drama> dramas;
    }

    static class Drama {
        int id, episodes;
        String channel, title, updated, genre, cast, summary;
        List<String> sources;

        /** "Love in Seoul Rain - 서울의 비" gives "love-in-seoul-rain". */
        String slug() {
            return title.split(" - ")[0].toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        }

        String poster() {
            return POSTER_BASE + slug() + "-poster.png";
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;
    private final Data data;

    private DramaServer(HttpServer server, Data data) {
        this.server = server;
        this.data = data;
    }

    public static DramaServer start(int port) {
        try (Reader reader = new InputStreamReader(DramaServer.class.getResourceAsStream("dramas.json"), StandardCharsets.UTF_8)) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            DramaServer dramaServer = new DramaServer(http, GSON.fromJson(reader, Data.class));
            http.createContext("/", dramaServer::handle);
            http.start();
            return dramaServer;
        } catch (IOException e) {
            throw new IllegalStateException("DramaServer could not start on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sends every plain-HTTP request of this JVM through the server on the given port. */
    public static void useAsProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void main(String[] args) {
        DramaServer dramaServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("DramaServer listening on port " + dramaServer.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (Exception e) {
            // A malformed page or episode number names nothing; a search that can't be read is bad.
            boolean post = exchange.getRequestMethod().equals("POST");
            reply = Reply.text(post ? 400 : 404, "text/plain", (post ? "Bad request: " : "Not found: ") + e);
        }
        if (reply == null) {
            reply = Reply.text(404, "text/plain", "Not found");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    /** Returns null for an unknown path; throws for a malformed one. */
    private Reply route(HttpExchange exchange) throws Exception {
        URI uri = exchange.getRequestURI();
        String[] p = uri.getPath().replaceAll("^/+|/+$", "").split("/");
        if (exchange.getRequestMethod().equals("POST")) {
            return p.length == 2 && p[0].equals("servlet") && p[1].equals("AppDramaServlet") ? search(exchange) : null;
        }
        // Feed links point back at the host the request named (or this server when asked directly).
        String host = uri.getRawAuthority() != null ? uri.getRawAuthority() : exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + host;
        if (p.length >= 3 && p[0].equals("drama")) {
            Drama drama = p[1].equals("category") ? null : find(p[2]);
            if (p[1].equals("category") && p.length == 4 && data.channels.containsKey(p[2])) {
                return categoryFeed(base, p[2], Integer.parseInt(p[3]));
            } else if (p[1].equals("info") && drama != null && p.length <= 4) {
                return episodeFeed(base, drama, p.length == 4 ? Integer.parseInt(p[3]) : 1);
            } else if (p[1].equals("source") && drama != null && drama.sources != null && p.length >= 4 && p.length <= 5) {
                return sourceFeed(base, drama, episode(drama, p[3]), p.length == 5 ? source(drama, p[4]) : 0);
            }
            return null;
        }
        if (p.length >= 3 && p.length <= 4 && p[0].equals("play") && find(p[1]) != null) {
            Drama drama = find(p[1]);
            return playPage(drama, episode(drama, p[2]), p.length == 4 ? source(drama, p[3]) : 0);
        }
        if (p.length == 2 && p[0].equals("poster")) {
            for (Drama drama : data.dramas) {
                if (p[1].equals(drama.slug() + "-poster.png")) {
                    // Each poster is a flat 120x180 PNG in a single colour rather than a picture
                    // of the drama. Its hue is the id modulo 12, divided by 12, at saturation 0.5
                    // and brightness 0.8, so ids 2 and 14 get the same colour.
                    return png(120, 180, Color.HSBtoRGB((drama.id % 12) / 12f, 0.5f, 0.8f));
                }
            }
        }
        if (p.length == 2 && p[0].equals("images") && (p[1].equals("icon-next.png") || p[1].equals("icon-back.png"))) {
            // The next and back icons are plain single-colour 48x48 squares, one colour for each,
            // with no drawing on them.
            return png(48, 48, p[1].equals("icon-next.png") ? 0x2E7D32 : 0x616161);
        }
        if (p.length == 1) {
            for (Drama drama : data.dramas) {
                if (p[0].equals(drama.slug())) {
                    return detailPage(drama);
                }
            }
        }
        return null;
    }

    private Drama find(String film) {
        for (Drama drama : data.dramas) {
            if (String.valueOf(drama.id).equals(film)) {
                return drama;
            }
        }
        return null;
    }

    private static int episode(Drama drama, String text) {
        int episode = Integer.parseInt(text);
        if (episode < 1 || episode > drama.episodes) {
            throw new IllegalArgumentException("no episode " + text);
        }
        return episode;
    }

    private static int source(Drama drama, String text) {
        int source = Integer.parseInt(text);
        if (drama.sources == null || source < 1 || source > drama.sources.size()) {
            throw new IllegalArgumentException("no source " + text);
        }
        return source;
    }

    private Reply categoryFeed(String base, String channel, int page) {
        List<String> items = new ArrayList<>();
        List<Drama> dramas = new ArrayList<>();
        for (Drama drama : data.dramas) {
            if (drama.channel.equals(channel)) {
                dramas.add(drama);
            }
        }
        int size = data.channelPageSize;
        for (Drama drama : pageOf(dramas, page, size)) {
            items.add(item(drama.title, "<img src='" + drama.poster() + "'/>", base + "/drama/info/" + drama.id, RSS_TYPE));
        }
        navigation(items, base + "/drama/category/" + channel + "/", page, dramas.size() > page * size);
        return rss(channel, items);
    }

    private Reply episodeFeed(String base, Drama drama, int page) {
        List<Integer> episodes = new ArrayList<>();
        for (int i = 1; i <= drama.episodes; i++) {
            episodes.add(i);
        }
        List<String> items = new ArrayList<>();
        int size = data.episodePageSize;
        for (int episode : pageOf(episodes, page, size)) {
            // Dramas with sources list them in a nested feed; the others link the episode page.
            String url = drama.sources != null ? base + "/drama/source/" + drama.id + "/" + episode : PLAY_BASE + drama.id + "/" + episode;
            items.add(item("Episode " + episode, drama.title + " - Episode " + episode, url, drama.sources != null ? RSS_TYPE : PAGE_TYPE));
        }
        navigation(items, base + "/drama/info/" + drama.id + "/", page, episodes.size() > page * size);
        return rss(drama.title, items);
    }

    /**
     * source 0: one rss entry per source, so the app offers a choice; source n: that source's
     * playable page.
     */
    private Reply sourceFeed(String base, Drama drama, int episode, int source) {
        String title = drama.title + " - Episode " + episode;
        List<String> items = new ArrayList<>();
        if (source == 0) {
            for (int i = 1; i <= drama.sources.size(); i++) {
                String name = drama.sources.get(i - 1);
                items.add(item(name, title + " (" + name + ")", base + "/drama/source/" + drama.id + "/" + episode + "/" + i, RSS_TYPE));
            }
        } else {
            String name = drama.sources.get(source - 1);
            items.add(item(name + " - Episode " + episode, title + " (" + name + ")", PLAY_BASE + drama.id + "/" + episode + "/" + source, PAGE_TYPE));
            title += " (" + name + ")";
        }
        return rss(title, items);
    }

    /** "next" while more pages follow, "back" on every page after the first, as the apps strip them. */
    private static void navigation(List<String> items, String pageUrl, int page, boolean more) {
        if (more) {
            items.add(item("Next", "<img src='" + ICON_BASE + "icon-next.png'/>", pageUrl + (page + 1), RSS_TYPE));
        }
        if (page > 1 && !items.isEmpty()) {
            items.add(item("Back", "<img src='" + ICON_BASE + "icon-back.png'/>", pageUrl + (page - 1), RSS_TYPE));
        }
    }

    private static <T> List<T> pageOf(List<T> all, int page, int size) {
        if (page < 1) {
            throw new IllegalArgumentException("page " + page);
        }
        return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
    }

    private static String item(String title, String description, String url, String type) {
        return "<item><title>" + esc(title) + "</title><description>" + esc(description) + "</description>"
                + "<enclosure url=\"" + esc(url) + "\" type=\"" + type + "\" length=\"0\"/></item>";
    }

    private static Reply rss(String title, List<String> items) {
        return Reply.text(200, "application/rss+xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\"><channel><title>" + esc(title) + "</title>" + String.join("\n", items) + "</channel></rss>\n");
    }

    private Reply detailPage(Drama drama) {
        return html(drama.title, "<h1 class=\"info-title\">" + esc(drama.title) + "</h1>\n"
                + "<div class=\"info-summary\">" + esc(drama.summary) + "</div>\n"
                + "<div class=\"info-detail\"><div>Genre(s): " + esc(drama.genre) + "</div><div>Cast: " + esc(drama.cast)
                + "</div><div>Episodes: " + drama.episodes + "</div><div>Updated: " + drama.updated + "</div></div>");
    }

    /** The episode page the player opens; it also fills the apps' bean.Page (PageApi). */
    private Reply playPage(Drama drama, int episode, int source) {
        String title = drama.title + " - Episode " + episode;
        String from = source == 0 ? "Direct" : drama.sources.get(source - 1);
        // The episode page is text only: a title that links to the drama's episode feed, the
        // episode number, the source and the genre. It has no player and no video link, and source
        // 0 is shown as "Direct".
        return html(title, "<a class=\"movie_title\" href=\"" + FEED_BASE + "/drama/info/" + drama.id + "\">" + esc(title) + "</a>\n"
                + "<div class=\"movie_desc_row\">Episode " + episode + " of " + drama.episodes + "</div>\n"
                + "<div class=\"movie_desc_row\">Source: " + esc(from) + "</div>\n"
                + "<div class=\"movie_desc_row\">Genre(s): " + esc(drama.genre) + "</div>\n"
                + "<p>Stand-in player page: no video is served here.</p>");
    }

    private static Reply html(String title, String body) {
        return Reply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body>\n" + body + "\n</body></html>\n");
    }

    private static Reply png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /**
     * The search servlet. The AUTHORIZATION header holds the request's AES key (Base64); the body
     * is the encrypted JSON query; the reply {"isSuccess":..,"data":"[..]"} goes back encrypted
     * with the same key, "data" being a JSON string that holds the array of results.
     */
    private Reply search(HttpExchange exchange) throws Exception {
        byte[] key = Base64.getMimeDecoder().decode(exchange.getRequestHeaders().getFirst("AUTHORIZATION").trim());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject query = JsonParser.parseString(decrypt(body, key)).getAsJsonObject();
        String action = text(query, "actionType");
        JsonObject answer = new JsonObject();
        if (action.equals("QUERY_PUBLIC") || action.equals("PUBLIC_LOAD_MORE")) {
            String keyword = text(query, "searchKeyword").toLowerCase();
            String category = text(query, "categoryKeyword");
            // Newest first; load-more continues after the last loaded result (lastCheckDate),
            // leaving out the ids already loaded ('9','8',...).
            Set<String> loaded = new HashSet<>(Arrays.asList(text(query, "loadedId").replace("'", "").split(",")));
            String after = text(query, "lastCheckDate");
            boolean more = action.equals("PUBLIC_LOAD_MORE");
            List<Drama> hits = new ArrayList<>();
            for (Drama drama : data.dramas) {
                String dramaCategory = data.channels.get(drama.channel);
                if (drama.title.toLowerCase().contains(keyword) && (category.isEmpty() || category.equalsIgnoreCase(dramaCategory))
                        && (!more || (drama.updated.compareTo(after) <= 0 && !loaded.contains(String.valueOf(drama.id))))) {
                    hits.add(drama);
                }
            }
            hits.sort(Comparator.comparing((Drama drama) -> drama.updated).thenComparing(drama -> drama.id).reversed());
            JsonArray results = new JsonArray();
            for (Drama drama : pageOf(hits, 1, data.searchPageSize)) {
                JsonObject result = new JsonObject();
                result.addProperty("id", drama.id);
                result.addProperty("category", data.channels.get(drama.channel));
                result.addProperty("dramaName", drama.title);
                result.addProperty("image", drama.poster());
                result.addProperty("link", FEED_BASE + "/drama/info/" + drama.id);
                result.addProperty("lastModified", drama.updated);
                results.add(result);
            }
            answer.addProperty("isSuccess", true);
            answer.addProperty("data", GSON.toJson(results));
        } else {
            answer.addProperty("isSuccess", false);
        }
        return Reply.text(200, "text/plain; charset=utf-8", encrypt(GSON.toJson(answer), key));
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    // The apps' util.AESTool scheme: AES/CBC/PKCS5Padding, the random IV ahead of the cipher
    // text, all as Base64 text.
    private static String encrypt(String text, byte[] key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static String decrypt(String text, byte[] key) throws Exception {
        byte[] in = Base64.getMimeDecoder().decode(text.trim());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
