/*
 * Stand-in for the TV operator's servers (sign-in, EPG and recordings back office, multiscreen
 * streaming, plan files, activation, My World, pictures) and for the set-top box behind the
 * remote-control WebSocket. It answers on this machine only, built from the small data set below
 * (12 channels, a schedule computed from channel id and time, 3 accounts) and from each request.
 *
 * Accounts (values pass the app's own field checks):
 *   Starbox (SSO LoginSTB, remote box): card 01412345678, chip 20240000017, pairing secret 31415926535.
 *     Box PIN 1234. Recordings on 101-108, quota 600 min; TimeMachine; multiscreen (HLS) on 101-106.
 *     Box menu (arrows, OK): TV, film, PIN dialog, two web channels.
 *   Zuum (ZTVE activation at mobile.tvprovider.example): reference ZR100200, card 02298765432,
 *     activation hands out secretCode 27182818284 (then SSO LoginWithRefId). HLS on 101-104.
 *   Over-the-air (activation.example): reference OA300400, MAC typed 00A1.B2C3.D4E5 (sent as
 *     00A1B2C3D4E5, any case), activation hands out secretCode 16180339887. No HLS.
 *   My World id W1. Ids: event "<channel>-<epochMinutes>", title "t-<event>", TstvEvent
 *   "tstv-<event>", contents "mpg-<event>"/"hls-<event>", recording "rec-<event>", VOD "vod-1001".
 * Ports: https 443 (all hosts, by Host header), https 5430 (My World), wss 28359 (/remote/).
 * Run: java -cp <classes:gson:Java-WebSocket:slf4j> StandIn <keystore.jks> <password>
 */
import com.google.gson.*;
import com.sun.net.httpserver.*;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import javax.imageio.ImageIO;
import javax.net.ssl.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.*;

public class StandIn {
    static final Object L = new Object();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final long DAY = 86400, BLOCK = 6 * 3600;
    static final String JSON = "application/json; charset=utf-8", WORLD = "W1", PIN = "1234";
    static final String VOD_CONTENT = "vod-1001", VOD_TITLE = "t-vod-1001", VOD_NAME = "The Glass Orchard";
    static final int VOD_SECONDS = 6300;
    static final String[] KW_NAMES = {"", "Titles", "Series", "Actors", "Directors"}; // keyWordType 1..4
    static final SecureRandom RND = new SecureRandom();

    // ---------------------------------------------------------------- data set
    record Ch(String id, String name, int lcn, String cat) {
        String code() { return name.replace(" ", "").toUpperCase(); }
    }
    record Prog(int k, String name, String cat, boolean series, List<String> actors, String director,
                String year, String country, String tagline) {}
    record Ev(Ch ch, long start, long end, Prog p) {
        String id() { return ch.id + "-" + start / 60; }
        int season() { return (int) (start / DAY / 30 % 6) + 1; }
        int episode() { return (int) (start / DAY % 30) + 1; }
        String title() { return "t-" + id(); }
    }
    record Cat(String id, String name, String parent, String filter) {}
    static final List<Ch> CHANNELS = new ArrayList<>();
    static final List<Prog> PROGS = new ArrayList<>();
    static final List<Cat> CATS = List.of(
            new Cat("cat-fav", "My favourites", WORLD, "fav"), new Cat("cat-tv", "TV shows", WORLD, null),
            new Cat("cat-news", "News", "cat-tv", "news"), new Cat("cat-series", "Series", "cat-tv", "series"),
            new Cat("cat-docs", "Documentaries", "cat-tv", "docs"), new Cat("cat-films", "Films", WORLD, "film"),
            new Cat("cat-sport", "Sport", WORLD, "sport"), new Cat("cat-kids", "Kids", WORLD, "kids"),
            new Cat("cat-all", "Last 7 days", WORLD, "all"));

    static {
        String[] ch = {"Aurora 1|news", "Aurora 2|series", "Nordic Cinema|film", "Goalpost|sport", "Terra Docs|docs",
                "Hedgehog|kids", "Lantern Series|series", "Silver Reel|film", "Compass News|news",
                "Atlas Knowledge|docs", "Goalpost 2|sport", "Otter Kids|kids"};
        for (int i = 0; i < ch.length; i++) {
            String[] f = ch[i].split("\\|");
            CHANNELS.add(new Ch(String.valueOf(101 + i), f[0], i + 1, f[1]));
        }
        String[] pool = {
                "Morning Report|news|0|Liisu Tammelaid;Jaanus Saarepuu|Marten Kivilaan|2024|EE|The first look at the day's news at home and abroad",
                "Evening Report|news|0|Katre Poldmaa;Reinar Orgsalu|Marten Kivilaan|2024|EE|News, weather and the stories behind them",
                "Weather Window|news|0|Otto Laasmik|Marten Kivilaan|2024|EE|The forecast for the coming days",
                "Market Hour|news|0|Helena Rebasmaa|Toomar Metsaluht|2024|EE|Business news and what moved the markets",
                "Salt Harbour|series|1|Marili Lepikmets;Andrus Kuuskemaa;Evi Ilvesoo|Kristo Raudlepp|2022|EE|Life and secrets in a small port town",
                "Winter at Kaldvik|series|1|Joar Bergvale;Saga Lindvale|Nilo Holmstrand|2021|SE|A family saga through one hard northern winter",
                "Glass District|series|1|Annika Roosimaa;Marel Vaskmaa|Pirjo Sildvere|2023|FI|Two detectives chase a killer through a modern city",
                "Family Recipes|series|1|Tiia Magiste;Urmo Parnaste|Urmo Parnaste|2020|EE|Home cooks compete with their family recipes",
                "Rocky Shore Life|docs|0|Peep Heinmaa|Lianne Kaskvere|2019|GB|Wildlife on the rocky shores of the northern sea",
                "Secrets of the Bog|docs|0|Mareli Joesaar|Lianne Kaskvere|2018|EE|The hidden world of ancient peat bogs",
                "Engines of History|docs|0|Tobin Greyfield|Alder Fordham|2017|GB|Machines that changed the way we live",
                "Deep Space Diaries|docs|0|Ilsa Moorveld|Hanno Veerkamp|2022|DE|Astronomers at the edge of the known universe",
                "The Last Keeper|film|0|Olavi Tammesalu;Kadrina Randvee|Rasmo Kivisild|2015|EE|A lonely keeper finds a stranger on the rocks",
                "Night Train Nine|film|0|Lemuel Stonebrook;Ninel Parkhaven|Corwin Hurstwood|2012|US|A night train, a stolen case and no way off",
                "Summer by the Lake|film|0|Elsbet Viikholm;Kaarel Aruvalla|Rasmo Kivisild|2018|EE|Three friends and one last summer before they part",
                "Folded Letters|film|0|Clarisse Dumonteil;Pascal Rochebrune|Inesse Morelvaux|2019|FR|An origami artist and a letter that arrives forty years late",
                "Ice Derby|sport|0|Siimo Kallaste|Raino Vahermets|2024|EE|Highlights from the winter racing season",
                "Goals of the Week|sport|0|Markus Uusmaa;Kermo Toomsalu|Raino Vahermets|2024|EE|All the goals from the weekend's league games",
                "Court Side|sport|0|Andero Lehtmets|Raino Vahermets|2024|EE|Basketball news, interviews and analysis",
                "Ski Weekend|sport|0|Triinu Ojaveer|Raino Vahermets|2024|NO|Cross-country and jumping from the mountain venues",
                "Fox Cub Tales|kids|1|Miia Kaskmaa|Lora Tuulemaa|2021|EE|A curious fox explores the forest with her friends",
                "Robot Garage|kids|1|Oskari Pihlamets|Lora Tuulemaa|2022|EE|Two young inventors fix anything that beeps",
                "Riddle Rocket|kids|0|Lenne Ristsoo|Aivo Seppmaa|2023|EE|A quiz show where kids solve riddles from space",
                "Forest Friends|kids|1|Miia Kaskmaa;Oskari Pihlamets|Lora Tuulemaa|2020|EE|Songs and stories from the forest school"};
        for (int i = 0; i < pool.length; i++) {
            String[] f = pool[i].split("\\|");
            PROGS.add(new Prog(i, f[0], f[1], f[2].equals("1"), List.of(f[3].split(";")), f[4], f[5], f[6], f[7]));
        }
    }

    static final Map<String, List<Ev>> BLOCKS = new ConcurrentHashMap<>();

    /** Programmes of one channel in one 6-hour UTC block: 30-90 min each, seeded by channel and block. */
    static List<Ev> block(Ch c, long b) {
        return BLOCKS.computeIfAbsent(c.id + ":" + b, key -> {
            // The schedule is made up rather than taken from real listings, and because
            // java.util.Random gives the same sequence for the same seed, each channel and block
            // come out the same on every run.
            Random r = new Random(Long.parseLong(c.id) * 7919L + b * 104729L);
            List<Prog> own = PROGS.stream().filter(p -> p.cat.equals(c.cat)).toList();
            List<Ev> out = new ArrayList<>();
            long t = b * BLOCK, end = t + BLOCK;
            while (t < end) {
                long d = (30 + 5 * r.nextInt(13)) * 60L;
                if (end - t - d < 30 * 60) d = end - t;
                Prog p = r.nextInt(3) > 0 ? own.get(r.nextInt(own.size())) : PROGS.get(r.nextInt(PROGS.size()));
                out.add(new Ev(c, t, t + d, p));
                t += d;
            }
            return out;
        });
    }

    static List<Ev> events(Ch c, long from, long to) {
        List<Ev> out = new ArrayList<>();
        for (long b = Math.floorDiv(from, BLOCK); b * BLOCK < to; b++)
            for (Ev e : block(c, b)) if (e.end > from && e.start < to) out.add(e);
        return out;
    }

    static Ch channel(String id) { return CHANNELS.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null); }

    static Ev ev(String id) {
        int dash = id == null ? -1 : id.lastIndexOf('-');
        if (dash < 0) return null;
        Ch c = channel(id.substring(0, dash));
        if (c == null || !id.substring(dash + 1).matches("\\d{1,12}")) return null;
        long start = Long.parseLong(id.substring(dash + 1)) * 60;
        return block(c, Math.floorDiv(start, BLOCK)).stream().filter(e -> e.start == start).findFirst().orElse(null);
    }

    static Ev onAir(Ch c, long t) { return events(c, t, t + 1).get(0); }

    /** "mpg-<event>", "hls-<event>" or "t-<event>" back to the event. */
    static Ev evOf(String prefixedId) { int dash = prefixedId.indexOf('-'); return dash < 0 ? null : ev(prefixedId.substring(dash + 1)); }

    static String shortSyn(Ev e) { return e.p.tagline + "."; }
    static String longSyn(Ev e) {
        Prog p = e.p;
        String who = String.join(" and ", p.actors);
        return p.tagline + ". " + switch (p.cat) {
            case "series", "kids" -> (p.series ? "Season " + e.season() + ", episode " + e.episode() + ". " : "") + "With " + who + ".";
            case "film" -> "Directed by " + p.director + " (" + p.country + " " + p.year + "), starring " + who + ".";
            case "docs" -> "Narrated by " + who + ".";
            default -> "Presented by " + who + ".";
        };
    }

    // ---------------------------------------------------------------- accounts and sessions
    record Rec(String id, Ev e) {
        Rec(Ev e) { this("rec-" + e.id(), e); }
        int minutes() { return (int) ((e.end - e.start + 59) / 60); }
    }

    static final class Account {
        final String mode, card, chip, secret, ref;
        final Set<String> linear = new LinkedHashSet<>(), npvr = new LinkedHashSet<>(), hls = new LinkedHashSet<>();
        boolean timeMachine; int quota;
        final Map<String, Rec> recs = new LinkedHashMap<>();
        final Map<String, Integer> bookmarks = new HashMap<>();
        final Map<Integer, LinkedHashMap<String, String>> keywords = new TreeMap<>();
        Box box;
        Account(String mode, String card, String chip, String secret, String ref) {
            this.mode = mode; this.card = card; this.chip = chip; this.secret = secret; this.ref = ref;
        }
        Account channels(Set<String> set, int from, int to) {
            for (int i = from; i <= to; i++) set.add(String.valueOf(i));
            return this;
        }
        int used() { return recs.values().stream().mapToInt(Rec::minutes).sum(); }
        LinkedHashMap<String, String> kw(int type) { return keywords.computeIfAbsent(type, t -> new LinkedHashMap<>()); }
    }

    record Session(Account a, long expires) {}
    static final class Stream {
        final String id, target; final Account a; long seen = now(); boolean playing; int keptAlive;
        Stream(String id, Account a, String target) { this.id = id; this.a = a; this.target = target; }
    }

    static final List<Account> ACCOUNTS = new ArrayList<>();
    static final Map<String, Session> SESSIONS = new HashMap<>();
    static final Map<String, Stream> STREAMS = new LinkedHashMap<>();

    static {
        Account s = new Account("starbox", "01412345678", "20240000017", "31415926535", null);
        s.channels(s.linear, 101, 112).channels(s.npvr, 101, 108).channels(s.hls, 101, 106);
        s.timeMachine = true; s.quota = 600; s.box = new Box(s);
        s.kw(2).put("ser-4", "Salt Harbour"); s.kw(3).put("Marili Lepikmets", "Marili Lepikmets"); s.kw(4).put("Rasmo Kivisild", "Rasmo Kivisild");
        long midnight = Math.floorDiv(now(), DAY) * DAY;
        for (Ev e : List.of(onAir(channel("101"), midnight - 4 * 3600), onAir(channel("103"), midnight - 6 * 3600)))
            s.recs.put("rec-" + e.id(), new Rec(e));
        Account z = new Account("zuum", "02298765432", null, "27182818284", "ZR100200");
        z.channels(z.linear, 101, 110).channels(z.hls, 101, 104);
        Account o = new Account("ota", "00A1B2C3D4E5", null, "16180339887", "OA300400");
        o.channels(o.linear, 101, 112);
        ACCOUNTS.addAll(List.of(s, z, o));
    }

    static Account byCard(String card) {
        return ACCOUNTS.stream().filter(a -> a.card.equalsIgnoreCase(card == null ? "" : card)).findFirst().orElse(null);
    }

    static long now() { return System.currentTimeMillis() / 1000; }
    static String iso(long t) { return ISO.format(Instant.ofEpochSecond(t)); }
    static String newId() { return Long.toHexString(RND.nextLong() & Long.MAX_VALUE) + Long.toHexString(RND.nextInt() & 0xfffffffL); }

    // ---------------------------------------------------------------- JSON and replies
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    static JsonElement el(Object v) {
        if (v instanceof JsonElement e) return e;
        if (v instanceof String s) return new JsonPrimitive(s);
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        JsonArray a = new JsonArray();
        for (Object x : (Collection<?>) v) a.add(el(x));
        return a;
    }

    /** {"resultCount":n,"<item>":[...]} */
    static JsonObject rc(String item, List<?> items) { return o("resultCount", items.size(), item, items); }

    /** A reply; thrown to cut a request short. */
    static final class Resp extends RuntimeException {
        final int code; final String type; final byte[] body; String location;
        Resp(int code, String type, byte[] body) { super(null, null, false, false); this.code = code; this.type = type; this.body = body; }
        Resp(int code, String type, String body) { this(code, type, body.getBytes(StandardCharsets.UTF_8)); }
    }

    static Resp json(Object e) { return new Resp(200, JSON, el(e).toString()); }
    static Resp json(int code, Object e) { return new Resp(code, JSON, el(e).toString()); }
    static Resp refuse(int code, String token) { return new Resp(code, "text/plain; charset=utf-8", token); }
    static Resp empty() { return new Resp(200, JSON, ""); }
    static Matcher re(String regex, String s) { Matcher m = Pattern.compile(regex).matcher(s); return m.matches() ? m : null; }

    static String find(String regex, String s) { Matcher m = Pattern.compile(regex).matcher(s); return m.find() ? m.group(1) : null; }

    static String unxml(String s) {
        return s.replace("&gt;", ">").replace("&lt;", "<").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---------------------------------------------------------------- HTTP entry
    static void handle(HttpExchange x) throws IOException {
        Resp r;
        String host = Optional.ofNullable(x.getRequestHeaders().getFirst("Host")).orElse("").replaceAll(":\\d+$", "").toLowerCase();
        String m = x.getRequestMethod(), path = x.getRequestURI().getPath();
        try {
            String ct = Optional.ofNullable(x.getRequestHeaders().getFirst("Content-Type")).orElse("");
            byte[] raw = x.getRequestBody().readAllBytes();
            String body = new String(raw, ct.toLowerCase().matches(".*(utf-8|json).*") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            synchronized (L) { r = route(host, m, path, q, body, x.getRequestHeaders()); }
        } catch (Resp e) { r = e;
        } catch (Exception e) { // malformed input the checks above did not catch
            e.printStackTrace();
            r = refuse(500, "internal_error");
        }
        System.out.println(Instant.now() + " " + m + " " + host + x.getRequestURI() + " -> " + r.code + " " + r.body.length + "b");
        if (r.location != null) x.getResponseHeaders().set("Location", r.location);
        x.getResponseHeaders().set("Content-Type", r.type);
        x.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) x.getResponseBody().write(r.body);
        x.close();
    }

    /** One HTTPS server for every host: the Host header and the path pick the handler. */
    static Resp route(String host, String m, String path, Map<String, String> q, String body, Headers h) {
        boolean post = m.equals("POST");
        if (host.equals("auth.example")) return sso(path, q);
        if (host.equals("mobile.tvprovider.example") && path.startsWith("/traxis")) return traxis(m, path.substring(7), body, h, q);
        if (host.equals("mobile.tvprovider.example") && post && path.equals("/api/ztve/activate")) return activate(body, "zuum");
        if (host.equals("activation.example") && post && path.equals("/api/ztve/activate")) return activate(body, "ota");
        if (host.equals("amob.tvprovider.example") && path.startsWith("/multiscreen/PurchasedProducts"))
            return json(o("Products", o("Product", purchased(account(h, q), path))));
        if (host.equals("amob.tvprovider.example") && path.startsWith("/hls/")) return hlsFinal(path);
        if (host.equals("api.tvservice.example") && path.startsWith("/multiscreen/")) return multiscreen(m, path.substring(12), body, h, q);
        if (host.equals("api.tvservice.example") && path.startsWith("/stream/")) return streamHop(path);
        if (host.equals("amob.operator.example") && path.startsWith("/plans/")) return plan(path.substring(7));
        if (host.equals("amw.operator.example") && path.startsWith("/tvworlds/")) return myWorld(m, path.substring(9), body, h, q);
        if (host.matches("a?mw\\.tvprovider\\.example") && path.endsWith(".png")) return png(path);
        return refuse(404, "not_found");
    }

    /** The account of the JSESSIONID cookie (or the sessionId parameter); refuses with 403 otherwise. */
    static Account account(Headers h, Map<String, String> q) {
        String sid = find("JSESSIONID=([^;\\s]+)", Optional.ofNullable(h.getFirst("Cookie")).orElse(""));
        if (sid == null) sid = q.get("sessionId");
        Session s = SESSIONS.get(sid);
        if (s == null || s.expires < now()) throw refuse(403, "invalid_session");
        return s.a;
    }

    // ---------------------------------------------------------------- sign-in and activation
    static Resp sso(String path, Map<String, String> q) {
        if (!Optional.ofNullable(q.get("appid")).orElse("").startsWith("android-")) return refuse(403, "invalid_appid");
        Account a = byCard(q.get("smartcardid"));
        if (path.equals("/sso/LoginSTB")) {
            if (a == null || a.chip == null || !a.chip.equals(q.get("chipid"))) return refuse(403, "invalid_credentials");
        } else if (path.equals("/sso/LoginWithRefId")) {
            if (a == null || a.ref == null || !a.ref.equalsIgnoreCase(q.getOrDefault("refid", ""))) return refuse(403, "invalid_credentials");
        } else return refuse(404, "not_found");
        if (!a.secret.equals(q.get("secret"))) return refuse(403, "invalid_secret");
        String sid = newId();
        SESSIONS.values().removeIf(s -> s.expires < now());
        SESSIONS.put(sid, new Session(a, now() + 3600));
        return json(o("jsessionid", sid, "expiration", 3600));
    }

    static Resp activate(String body, String mode) {
        Map<String, String> f = form(body);
        Account a = byCard(f.get("smartcardid"));
        if (a == null || !a.mode.equals(mode) || !a.ref.equalsIgnoreCase(f.getOrDefault("refid", "")))
            return refuse(403, "activation_failed");
        return json(o("secretCode", a.secret));
    }

    // ---------------------------------------------------------------- Traxis
    static Resp traxis(String m, String p, String body, Headers h, Map<String, String> q) {
        Matcher mt;
        boolean root = p.isEmpty() || p.equals("/");
        if (m.equals("GET") && p.startsWith("/Channels/Filter/Name!=''/Props/Name,Pictures")) return channels();
        if (m.equals("POST") && (mt = re("/Channels/Filter/Name!=''/Props/Name,Events/Paging/(\\d+),(\\d+)(,rc)?", p)) != null)
            return epg(Integer.parseInt(mt.group(1)), Integer.parseInt(mt.group(2)), body);
        if (m.equals("GET") && (mt = re("/TstvEvent/([^/]+)/Props/Events", p)) != null) return tstvEvent(mt.group(1));
        if (m.equals("POST") && (mt = re("/Content/([^/]+)", p)) != null) return movie(mt.group(1));
        if (m.equals("POST") && root && body.contains("ResourcesQuery")) return resources(body);
        Account a = account(h, q);
        if (m.equals("POST") && root && body.contains("relationName=\"Recordings\""))
            return json(o("Recordings", o("resultCount", a.recs.size(), "Recording", a.recs.values().stream().map(r -> rec(a, r)).toList())));
        if (m.equals("POST") && root && body.contains("ResourceQuery")) return titleKeywords(a, body);
        if (m.equals("POST") && p.equals("/Channels/Props/Events")) return catchUpChannels();
        if (m.equals("POST") && p.equals("/Channels")) return entitledChannels(a);
        if (m.equals("PUT") && (mt = re("/Event/([^/]+)/Props/[^/]+/Record", p)) != null) return record(a, mt.group(1));
        if (m.equals("DELETE") && (mt = re("/Recording/([^/]+)", p)) != null) {
            if (a.recs.remove(mt.group(1)) == null) return refuse(404, "unknown_recording");
            return empty();
        }
        if (m.equals("GET") && p.startsWith("/Customers"))
            return json(o("Customers", o("Customer", List.of(o("id", "cust-" + a.card, "NpvrQuota", a.quota, "NpvrQuotaRemaining", Math.max(0, a.quota - a.used()))))));
        if (m.equals("GET") && p.startsWith("/PurchasedProducts")) return json(o("Products", o("Product", purchased(a, p))));
        if (m.equals("PUT") && (mt = re("/Title/([^/]+)/Bookmark", p)) != null) {
            String secs = find(">\\s*(\\d+)\\s*</Bookmark>", body);
            if (secs == null) return refuse(403, "invalid_bookmark");
            a.bookmarks.put(mt.group(1), Integer.parseInt(secs)); return json(o());
        }
        return refuse(404, "unknown_resource");
    }

    static String logo(Ch c) { return "https://mw.tvprovider.example/images/logo/" + c.id + ".png"; }
    static Resp channels() {
        return json(o("Channels", o("resultCount", CHANNELS.size(), "Channel", CHANNELS.stream().map(c -> o(
                "id", c.id, "Name", c.name, "LogicalChannelNumber", c.lcn, "Pictures", o("Picture", List.of(
                        o("type", "logo_epg_dark", "Value", logo(c)), o("type", "logo_epg_light", "Value", logo(c)))))).toList())));
    }

    static JsonObject epgEvent(Ev e) {
        return o("id", e.id(), "AvailabilityStart", iso(e.start), "AvailabilityEnd", iso(e.end), "Titles", o("Title", List.of(
                o("id", e.title(), "Name", e.p.name, "ShortSynopsis", shortSyn(e), "LongSynopsis", longSyn(e)))));
    }

    /** Channels page [off, off+n) with the events whose availability overlaps the filter's interval. */
    static Resp epg(int off, int n, String body) {
        Matcher f = Pattern.compile("AvailabilityEnd>([0-9T:Z-]+)&+AvailabilityStart<([0-9T:Z-]+)").matcher(unxml(body));
        if (!f.find()) return refuse(403, "invalid_filter");
        long from = Instant.parse(f.group(1)).getEpochSecond(), to = Instant.parse(f.group(2)).getEpochSecond();
        List<Ch> page = CHANNELS.subList(Math.min(off, CHANNELS.size()), Math.min(off + n, CHANNELS.size()));
        return json(o("Channels", o("moreResources", off + n < CHANNELS.size(), "resultCount", page.size(), "Channel",
                page.stream().map(c -> o("id", c.id, "Name", c.name, "Events", o("Event",
                        events(c, from, to).stream().map(StandIn::epgEvent).toList()))).toList())));
    }

    static JsonObject series(Ev e) {
        if (!e.p.series) return null;
        String id = "ser-" + e.p.k;
        return rc("Series", List.of(o("id", id + "-s" + e.season(), "Name", e.p.name + " season " + e.season(), "RelationOrdinal", e.episode(),
                "ParentSeriesCollection", rc("Series", List.of(o("id", id, "Name", e.p.name, "RelationOrdinal", e.season()))))));
    }

    static JsonObject rec(Account a, Rec r) {
        Ev e = r.e;
        List<JsonObject> contents = new ArrayList<>(List.of(o("id", "mpg-" + e.id(), "EncodingProfile", "MPEG2", "EntitlementState", "Entitled")));
        if (a.hls.contains(e.ch.id)) contents.add(o("id", "hlsrec-" + r.id, "EncodingProfile", "HLSRT", "EntitlementState", "Entitled"));
        return o("id", r.id, "DurationInSeconds", e.end - e.start, "ChannelId", e.ch.id, "Name", e.p.name, "AvailabilityStart", iso(e.start),
                "Events", o("Event", List.of(o("id", e.id()))), "Contents", o("Content", contents),
                "Titles", o("Title", List.of(o("id", e.title(), "Name", e.p.name, "SeriesCollection", series(e)))));
    }

    static Resp record(Account a, String eventId) {
        Ev e = ev(eventId);
        if (e == null) return refuse(404, "unknown_event");
        if (!a.npvr.contains(e.ch.id)) return refuse(403, "channel_not_recordable");
        if (e.end <= now()) return refuse(403, "event_ended");
        Rec r = a.recs.get("rec-" + e.id());
        if (r == null) {
            r = new Rec(e);
            if (a.used() + r.minutes() > a.quota) return json(400, o("Error", o("InternalError", "EQuotaExceeded")));
            a.recs.put(r.id, r);
        }
        return json(o("Recording", rec(a, r)));
    }

    /** One product list per account; a "/Filter/Name^$X" in the path keeps names starting with X. */
    static List<JsonObject> purchased(Account a, String path) {
        List<JsonObject> all = new ArrayList<>();
        for (String id : a.linear)
            all.add(o("id", "lin-" + id, "Name", "Linear_" + channel(id).code(), "Type", "Subscription", "Channels", o("Channel", List.of(o("id", id)))));
        for (String id : a.npvr) all.add(o("id", "npvr-" + id, "Name", "NPVR-" + channel(id).code(), "Type", "Subscription"));
        for (String id : a.hls)
            all.add(o("id", "hlsp-" + id, "Name", "HLS_Linear_" + channel(id).code(), "Type", "Subscription", "Channels", o("Channel", List.of(o("id", id)))));
        if (a.timeMachine) all.add(o("id", "prod-tm", "Name", "TimeMachine", "Type", "Subscription"));
        String prefix = find("Name\\^\\$([^/&]+)", path);
        return all.stream().filter(p -> prefix == null || p.get("Name").getAsString().startsWith(prefix)).toList();
    }

    static String tmProduct(Ch c) { return c.lcn <= 10 ? "prod-tm" : "prod-tm-plus"; }
    static Resp catchUpChannels() {
        long t = now();
        return json(o("Channels", o("Channel", CHANNELS.stream().map(c -> o("id", c.id, "Events", o("Event",
                events(c, t, t + DAY).stream().limit(10).map(e -> o("id", e.id(), "AvailabilityStart", iso(e.start), "TstvContents",
                        o("Content", List.of(o("id", "mpg-" + e.id(), "Tstv", o("Option", List.of(
                                o("recordingRequired", "false", "Value", tmProduct(c)))))))))
                        .toList()))).toList())));
    }

    static Resp entitledChannels(Account a) {
        // IsHD comes with the HD channels only; the others leave the key out.
        return json(o("Channels", o("resultCount", CHANNELS.size(), "Channel", CHANNELS.stream().map(c -> o("id", c.id, "Name", c.name,
                "LogicalChannelNumber", c.lcn, "IsAdult", false, "IsAudioOnly", false, "IsHD", c.lcn % 2 == 0 ? true : null, "Products",
                a.linear.contains(c.id) ? o("Product", List.of(o("EntitlementState", "Entitled", "Type", "Subscription"))) : null)).toList())));
    }

    static Resp movie(String contentId) {
        if (contentId.equals(VOD_CONTENT))
            return json(o("Content", o("id", contentId, "Titles", o("Title", List.of(o("id", VOD_TITLE, "Name", VOD_NAME,
                    "DurationInSeconds", VOD_SECONDS, "ProductionDate", "2016", "ProductionLocations", o("ProductionLocation", List.of("EE"))))))));
        Ev e = evOf(contentId);
        if (e == null) return refuse(404, "unknown_content");
        return json(o("Content", o("id", contentId, "Titles", o("Title", List.of(o("id", e.title(), "Name", e.p.name,
                "DurationInSeconds", e.end - e.start, "ProductionDate", e.p.year, "ProductionLocations", o("ProductionLocation", List.of(e.p.country))))))));
    }

    static JsonObject tstvJson(Ev e) {
        return o("id", "tstv-" + e.id(), "AvailabilityStart", iso(e.start), "AvailabilityEnd", iso(e.end), "ChannelId", e.ch.id,
                "Events", rc("Event", List.of(o("id", e.id()))));
    }

    static Resp tstvEvent(String id) {
        Ev e = id.startsWith("tstv-") ? evOf(id) : null;
        if (e == null) return refuse(404, "unknown_tstv_event");
        return json(o("TstvEvent", tstvJson(e)));
    }

    /** ResourcesQuery: TstvEvent details, or the names of Title / Series ids. */
    static Resp resources(String body) {
        String type = find("resourceType=\"(\\w+)\"", body);
        List<String> ids = new ArrayList<>();
        Matcher m = Pattern.compile("<ResourceId>\\s*(.*?)\\s*</ResourceId>").matcher(body);
        while (m.find()) ids.add(unxml(m.group(1)));
        if ("TstvEvent".equals(type)) {
            List<JsonObject> l = ids.stream().filter(i -> i.startsWith("tstv-")).map(StandIn::evOf).filter(Objects::nonNull).map(StandIn::tstvJson).toList();
            return json(o("TstvEvents", rc("TstvEvent", l)));
        }
        List<JsonObject> named = new ArrayList<>();
        for (String id : ids) {
            Ev e = evOf(id);
            Prog p = "Series".equals(type) && id.matches("ser-\\d+") ? PROGS.get(Math.min(Integer.parseInt(id.substring(4)), PROGS.size() - 1)) : null;
            if (id.equals(VOD_TITLE)) named.add(o("id", id, "Name", VOD_NAME));
            else if (p != null) named.add(o("id", id, "Name", p.name));
            else if (e != null && id.startsWith("t-")) named.add(o("id", id, "Name", e.p.name));
        }
        return "Series".equals(type) ? json(o("SeriesCollection", rc("Series", named))) : json(o("Titles", rc("Title", named)));
    }

    /** ResourceQuery of an Event (its Titles) or of a Title: names, actors, directors and series. */
    static Resp titleKeywords(Account a, String body) {
        String type = find("resourceType=\"(\\w+)\"", body), id = unxml(Optional.ofNullable(find("resourceId=\"([^\"]*)\"", body)).orElse(""));
        Ev e = "Event".equals(type) ? ev(id) : id.startsWith("t-") ? evOf(id) : null;
        JsonObject t;
        if ("Title".equals(type) && id.equals(VOD_TITLE))
            t = o("id", id, "Name", VOD_NAME, "Actors", o("Actor", List.of("Kadrina Randvee", "Olavi Tammesalu")), "Directors", o("Director", List.of("Inesse Morelvaux")));
        else if (e == null) return refuse(404, "unknown_resource");
        else t = o("id", e.title(), "Name", e.p.name, "Actors", o("Actor", e.p.actors), "Directors", o("Director", List.of(e.p.director)), "SeriesCollection", series(e));
        return "Event".equals(type) ? json(o("Event", o("id", id, "Titles", rc("Title", List.of(t))))) : json(o("Title", t));
    }

    // ---------------------------------------------------------------- multiscreen
    static Resp multiscreen(String m, String p, String body, Headers h, Map<String, String> q) {
        STREAMS.values().removeIf(s -> s.seen < now() - 300);
        Account a = account(h, q);
        Matcher mt;
        if (m.equals("POST") && (mt = re("/Event/([^/]+)/Props/.*", p)) != null) {
            Ev e = ev(mt.group(1));
            if (e == null) return refuse(404, "unknown_event");
            return json(o("Event", o("id", e.id(), "TstvContents", rc("Content", List.of(o("id", "hls-" + e.id(), "EncodingProfile", "HLSRT"))),
                    "Titles", rc("Title", List.of(o("id", e.title(), "Bookmark", a.bookmarks.getOrDefault(e.title(), 0)))))));
        }
        if (m.equals("POST") && (mt = re("/Recording/([^/]+)/Props/.*", p)) != null) {
            Rec r = a.recs.get(mt.group(1));
            if (r == null) return refuse(404, "unknown_recording");
            return json(o("Recording", o("id", r.id, "Contents", rc("Content", List.of(o("id", "hlsrec-" + r.id, "EncodingProfile", "HLSRT"))),
                    "Titles", rc("Title", List.of(o("id", r.e.title(), "Bookmark", a.bookmarks.getOrDefault(r.e.title(), 0)))))));
        }
        if (m.equals("POST") && p.startsWith("/Session/propset")) return createStream(a, body, h);
        if ((mt = re("/Session/([^/]+)(/(Play|KeepAlive)/propset/all)?", p)) != null) {
            Stream s = STREAMS.get(mt.group(1));
            if (s == null || s.a != a) return refuse(404, "unknown_session");
            if (m.equals("DELETE") && mt.group(2) == null) { STREAMS.remove(s.id); return empty(); }
            if (m.equals("PUT") && mt.group(2) != null) {
                s.seen = now();
                s.playing |= mt.group(3).equals("Play");
                if (mt.group(3).equals("KeepAlive")) s.keptAlive++;
                return json(o());
            }
        }
        return refuse(404, "unknown_resource");
    }

    static Resp createStream(Account a, String body, Headers h) {
        if (!a.card.equalsIgnoreCase(Optional.ofNullable(h.getFirst("Card-ID")).orElse(""))) return refuse(403, "invalid_card");
        if (!Optional.ofNullable(h.getFirst("Device-ID")).orElse("").startsWith("android-")) return refuse(403, "invalid_device");
        String channel = find("<ChannelId>\\s*(.*?)\\s*</ChannelId>", body), content = find("<ContentId>\\s*(.*?)\\s*</ContentId>", body);
        String ch;
        if (channel != null) ch = channel;
        else if (content != null && content.startsWith("hlsrec-")) {
            Rec r = a.recs.get(content.substring(7));
            if (r == null) return refuse(404, "unknown_content");
            ch = r.e.ch.id;
        } else if (content != null && content.startsWith("hls-") && evOf(content) != null) {
            Ev e = evOf(content);
            // the app's window: from today's midnight in Tallinn, the back office's zone, less the period
            ZoneId tallinn = ZoneId.of("Europe/Tallinn");
            long begin = a.timeMachine ? LocalDate.now(tallinn).minusDays(7).atStartOfDay(tallinn).toEpochSecond() : now();
            if (e.start > now()) return refuse(403, "content_unavailable");
            if (e.end <= now() && e.start < begin) return refuse(403, "content_unavailable");
            ch = e.ch.id;
        } else return refuse(content == null ? 403 : 404, content == null ? "invalid_request" : "unknown_content");
        if (!a.hls.contains(ch)) return refuse(403, "not_entitled");
        if (STREAMS.values().stream().filter(s -> s.a == a).count() >= 2) return refuse(403, "too_many_sessions");
        String sid = "ms-" + newId();
        STREAMS.put(sid, new Stream(sid, a, channel != null ? "channel " + ch : content));
        String base = "https://api.tvservice.example/stream/" + sid + "/";
        if (channel != null)
            return json(o("Session", o("id", sid, "Playlist", o("Channel", o("id", ch, "Value", base + "live.m3u8")))));
        return json(o("Session", o("id", sid, "Playlist", o("Asset", List.of(o("id", "asset-" + content, "Value", base + "<assetId>.m3u8"))))));
    }

    static Resp streamHop(String path) {
        Matcher m = re("/stream/([^/]+)/([^/]+)", path);
        if (m == null || !STREAMS.containsKey(m.group(1))) return refuse(404, "unknown_session");
        String target = STREAMS.get(m.group(1)).target; // the address createStream handed out
        if (!m.group(2).equals(target.startsWith("channel ") ? "live.m3u8" : "asset-" + target + ".m3u8")) return refuse(404, "unknown_asset");
        Resp r = new Resp(302, "text/plain", "");
        r.location = "https://amob.tvprovider.example/hls/" + m.group(1) + "/index.m3u8"; // the one hop to the final address
        return r;
    }

    static Resp hlsFinal(String path) {
        Matcher m = re("/hls/([^/]+)/index\\.m3u8", path);
        Stream s = m == null ? null : STREAMS.get(m.group(1));
        if (s == null) return refuse(404, "unknown_session");
        // The playlist has only its header tags and a comment line, with no media segments, so a
        // player gets nothing to play, unlike a real streaming server.
        return new Resp(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n# " + s.target + (s.playing ? " playing" : " created") + ", kept alive " + s.keptAlive + "\n");
    }

    // ---------------------------------------------------------------- plans and pictures
    static Resp plan(String file) {
        Matcher m = re("(plan|ztv_plan|ee_over_air_plan)_(S|M|L|XL|ALL)\\.txt", file);
        if (m == null) return refuse(404, "no_such_plan");
        int n = switch (m.group(2)) { case "S" -> 5; case "M" -> 7; case "L" -> 9; case "XL" -> 11; default -> 12; };
        return new Resp(200, "text/plain; charset=utf-8", CHANNELS.stream().limit(n).map(c -> c.id + " " + c.name + "\n").collect(Collectors.joining()));
    }

    static final Map<String, byte[]> PNGS = new HashMap<>();

    static Resp png(String path) {
        byte[] b = PNGS.computeIfAbsent(path, k -> {
            boolean logo = k.contains("/logo/");
            BufferedImage img = new BufferedImage(logo ? 96 : 160, logo ? 64 : 90, BufferedImage.TYPE_INT_RGB);
            String id = k.replaceAll(".*/|\\.png$", "");
            // Each picture is a plain rectangle of one colour, with its hue taken from the hash of
            // the file name, in place of a real logo or poster.
            float hue = (id.hashCode() & 0xffff) / 65536f;
            java.awt.Graphics g = img.getGraphics();
            g.setColor(Color.getHSBColor(hue, 0.6f, 0.85f));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
            return out.toByteArray();
        });
        return new Resp(200, "image/png", b);
    }

    // ---------------------------------------------------------------- My World
    static Resp myWorld(String m, String p, String body, Headers h, Map<String, String> q) {
        Account a;
        try { a = account(h, q); } catch (Resp r) { return json(403, o("Error", o("Message", "Session is not valid"))); }
        Matcher mt;
        if (m.equals("GET") && p.equals("/my-world")) return json(List.of(o("id", WORLD, "Name", "My World")));
        if (m.equals("POST") && (mt = re("/my-world/Category/([^/]+)/Props/ChildCategories", p)) != null) return categories(a, mt.group(1));
        if (m.equals("POST") && (mt = re("/my-world/Category/([^/]+)/Titles/.*Paging/(\\d+),(\\d+)(,rc)?(/.*)?", p)) != null) {
            String catId = mt.group(1);
            Cat c = CATS.stream().filter(x -> x.id.equals(catId)).findFirst().orElse(null);
            if (c == null || c.filter == null) return json(404, o("Error", o("Message", "No titles in category " + catId)));
            List<JsonObject> all = titles(a, c);
            int off = Math.min(Integer.parseInt(mt.group(2)), all.size()), n = Integer.parseInt(mt.group(3));
            List<JsonObject> page = all.subList(off, Math.min(off + n, all.size()));
            return json(o("Titles", o("moreResources", off + n < all.size(), "resultCount", page.size(), "Title", page)));
        }
        if ((mt = re("(?i)/my-world/([^/]+)/(keywordsAndNames|keywords)", p)) != null) {
            if (!mt.group(1).equals(WORLD)) return json(404, o("Error", o("Message", "Unknown world " + mt.group(1))));
            if (m.equals("POST")) return modifyKeywords(a, body);
            List<JsonObject> groups = new ArrayList<>();
            a.keywords.forEach((t, v) -> {
                if (!v.isEmpty()) groups.add(o("keyWordName", t < KW_NAMES.length ? KW_NAMES[t] : "Type " + t, "keyWordType", t,
                        "keyWordValues", v.entrySet().stream().map(x -> o("name", x.getValue(), "value", x.getKey())).toList()));
            });
            return json(groups);
        }
        return json(404, o("Error", o("Message", "Unknown request " + p)));
    }

    static Resp modifyKeywords(Account a, String body) {
        JsonElement parsed = JsonParser.parseString(body.isBlank() ? "null" : body);
        if (!parsed.isJsonObject()) return json(403, o("Error", o("Message", "Body is not a JSON object")));
        JsonObject j = parsed.getAsJsonObject();
        for (String side : List.of("remove", "add")) {
            if (!j.has(side)) continue;
            for (JsonElement g : j.getAsJsonArray(side)) {
                LinkedHashMap<String, String> kw = a.kw(g.getAsJsonObject().get("keyWordType").getAsInt());
                for (JsonElement v : g.getAsJsonObject().getAsJsonArray("keyWordValues")) {
                    JsonObject x = v.getAsJsonObject();
                    String name = x.has("name") ? x.get("name").getAsString() : null;
                    String value = x.has("value") ? x.get("value").getAsString() : name;
                    if (value == null) continue;
                    if (side.equals("add")) kw.put(value, name != null ? name : value);
                    else if (kw.remove(value) == null) kw.values().remove(value);
                }
            }
        }
        return json(o());
    }

    static Resp categories(Account a, String id) {
        if (!id.equals(WORLD) && CATS.stream().noneMatch(c -> c.id.equals(id)))
            return json(404, o("Error", o("Message", "Unknown category " + id)));
        List<JsonObject> children = CATS.stream().filter(c -> c.parent.equals(id)).map(c -> o("id", c.id, "Name", c.name,
                "ShortSynopsis", c.name, "Pictures", o("Picture", List.of(o("type", "category", "Value", "https://mw.tvprovider.example/images/category/" + c.id + ".png"))),
                "IsAdult", false, "MinimumAge", o("type", "age", "Value", "0"),
                "ChildCategoryCount", (int) CATS.stream().filter(x -> x.parent.equals(c.id)).count(),
                "TitleCount", c.filter == null ? 0 : titles(a, c).size(),
                "CustomProperties", o("CustomProperty", List.of(o("href", "layout", "Value", c.filter == null ? "list" : "posters"))))).toList();
        return json(o("Category", o("id", id, "moreResources", false, "resultCount", children.size(), "ChildCategories", rc("Category", children),
                "CustomProperties", o("CustomProperty", List.of(o("href", "layout", "Value", "list"))))));
    }

    static boolean favourite(Account a, Ev e) {
        return a.kw(1).containsKey(e.title()) || a.kw(2).containsKey("ser-" + e.p.k) || a.kw(4).containsKey(e.p.director)
                || e.p.actors.stream().anyMatch(a.kw(3)::containsKey);
    }

    /** Newest airing of each programme in the last 7 days that fits the category; plus the one VOD title. */
    static List<JsonObject> titles(Account a, Cat c) {
        long t = now();
        Map<Integer, Ev> latest = new LinkedHashMap<>();
        CHANNELS.stream().flatMap(ch -> events(ch, t - 7 * DAY, t).stream()).filter(e -> e.start <= t)
                .filter(e -> c.filter.equals("all") || (c.filter.equals("fav") ? favourite(a, e) : e.p.cat.equals(c.filter)))
                .sorted(Comparator.comparingLong((Ev e) -> -e.start).thenComparing(e -> e.ch.id))
                .forEach(e -> latest.putIfAbsent(e.p.k, e));
        List<JsonObject> out = new ArrayList<>(latest.values().stream().map(e -> title(a, e)).toList());
        if (c.filter.equals("film") || c.filter.equals("all")) out.add(Math.min(1, out.size()), vodTitle());
        return out;
    }

    static JsonObject product(String id, String name, boolean entitled, String price) {
        return o("Name", name, "id", id, "Type", price.equals("0") ? "Subscription" : "Rental", "ListPrice", price, "Currency", "EUR",
                "RentalPeriodInMinutes", price.equals("0") ? 0 : 2880, "EntitlementState", entitled ? "Entitled" : "NotEntitled",
                "EntitlementEnd", iso(now() + 30 * DAY));
    }

    static JsonObject content(Account a, Ev e, String prefix, String profile, JsonObject product) {
        return o("id", prefix + e.id(), "EntitlementState", a.linear.contains(e.ch.id) ? "Entitled" : "NotEntitled",
                "EntitlementEnd", iso(e.start + 7 * DAY), "FirstAvailability", iso(e.start), "EncodingProfile", profile, "IsHD", false,
                "ProductCount", 1, "OriginalLanguages", o("OriginalLanguage", List.of("et")), "CaptionLanguages", o("CaptionLanguage", List.of("et")),
                "Tstv", o("Option", List.of(o("Value", product.get("id").getAsString(), "model", "TSTV", "availabilityStart", iso(e.start),
                        "availabilityEnd", iso(e.start + 7 * DAY), "recordingRequired", "false", "recordBefore", iso(e.end), "quotaUnits", "0"))),
                "Products", rc("Product", List.of(product)),
                "TstvEvents", rc("TstvEvent", List.of(o("id", "tstv-" + e.id(), "AvailabilityStart", iso(e.start), "AvailabilityEnd", iso(e.end),
                        "Channels", rc("Channel", List.of(o("id", e.ch.id)))))));
    }

    static JsonObject title(Account a, Ev e) {
        Prog p = e.p;
        List<JsonObject> contents = new ArrayList<>();
        contents.add(content(a, e, "mpg-", "MPEG2", product(tmProduct(e.ch), e.ch.lcn <= 10 ? "TimeMachine" : "TimeMachinePlus", a.timeMachine && e.ch.lcn <= 10, "0")));
        if (a.hls.contains(e.ch.id))
            contents.add(content(a, e, "hls-", "HLSRT", product("hlsp-" + e.ch.id, "HLS_Linear_" + e.ch.code(), true, "0")));
        return o("id", e.title(), "Name", p.name, "ShortName", p.name, "ShortSynopsis", shortSyn(e), "MediumSynopsis", p.tagline,
                "LongSynopsis", longSyn(e), "ProductionDate", p.year, "Bookmark", a.bookmarks.getOrDefault(e.title(), 0),
                "DurationInSeconds", e.end - e.start, "IsAdult", false, "Actors", o("Actor", p.actors), "Directors", o("Director", List.of(p.director)),
                "ProductionLocations", o("ProductionLocation", List.of(p.country)),
                "AllGenres", o("AllGenre", List.of(o("Value", p.cat, "href", "genre/" + p.cat, "level", "1"))),
                "Pictures", o("Picture", List.of(o("type", "poster", "Value", "https://mw.tvprovider.example/images/title/p" + p.k + ".png"))),
                "MinimumAge", o("type", "age", "Value", "0"), "Categories", rc("Category", List.of(o("id", "cat-" + p.cat, "Name", p.cat))),
                "Events", rc("Event", List.of(o("id", e.id()))), "SeriesCollection", series(e), "PreviewContents", rc("Content", List.of()),
                "Contents", rc("Content", contents));
    }

    static JsonObject vodTitle() {
        return o("id", VOD_TITLE, "Name", VOD_NAME, "ShortName", VOD_NAME, "ShortSynopsis", "An orchard of glass trees hides a family secret.",
                "LongSynopsis", "An orchard of glass trees hides a family secret. Rent it from the video library.", "ProductionDate", "2016",
                "Bookmark", 0, "DurationInSeconds", VOD_SECONDS, "IsAdult", false, "Actors", o("Actor", List.of("Kadrina Randvee", "Olavi Tammesalu")),
                "Directors", o("Director", List.of("Inesse Morelvaux")), "ProductionLocations", o("ProductionLocation", List.of("EE")),
                "Pictures", o("Picture", List.of(o("type", "poster", "Value", "https://mw.tvprovider.example/images/title/vod1001.png"))),
                "Events", rc("Event", List.of()), "PreviewContents", rc("Content", List.of()),
                "Contents", rc("Content", List.of(o("id", VOD_CONTENT, "EntitlementState", "NotEntitled", "EncodingProfile", "MPEG2", "IsHD", true,
                        "ProductCount", 1, "Products", rc("Product", List.of(product("prod-rent-1001", "Rental " + VOD_NAME, false, "3.99")))))));
    }

    // ---------------------------------------------------------------- the set-top box
    static final class Box {
        final Account a;
        final Set<WebSocket> conns = new HashSet<>();
        String power = "on", context = "tv", content = "101", channel = "101", pin = ""; // channel: the one tuned in tv
        boolean muted; int volume = 120, menu; double speed = 1, pos; long posAt = now(); // pos: percent at posAt
        Box(Account a) { this.a = a; }
        boolean player() { return List.of("livetvpause", "catchup", "recording", "vod").contains(context); }
        long duration() {
            if (context.equals("vod")) return VOD_SECONDS;
            if (context.equals("recording")) return a.recs.containsKey(content) ? a.recs.get(content).e.end - a.recs.get(content).e.start : 3600;
            Ev e = ev(content);
            return e == null ? 3600 : e.end - e.start;
        }
        /**
         * The position is worked out from the stored percent, the elapsed seconds and the speed,
         * because this box decodes no media, unlike a real one whose player reports it.
         */
        double posNow() { if (!player()) return 0; return Math.max(0, Math.min(100, pos + (now() - posAt) * speed * 100.0 / duration())); }
        JsonObject state() {
            return o("power", power, "muted", muted, "volume", volume, "context", context, "content", content, "speed", speed,
                    "positionPercent", Math.round(posNow() * 10) / 10.0);
        }
        void tv(String ch) { channel = ch; context = "tv"; content = ch; speed = 1; pos = 0; }
        void play(String ctx, String id, double at, double sp) { context = ctx; content = id; pos = at; speed = sp; }
        void step(int d) { int i = CHANNELS.indexOf(channel(channel)); tv(CHANNELS.get(Math.floorMod(i + d, CHANNELS.size())).id); }
        void pauseLive(double sp) {
            Ev e = onAir(channel(channel), now());
            play("livetvpause", e.id(), (now() - e.start) * 100.0 / (e.end - e.start), sp);
        }

        /** Applies one command; true when the visible state changed. */
        boolean apply(String cmd) {
            if (!cmd.matches("[A-Z_0-9]+( \\S+)?")) return false; // "COMMAND" or "COMMAND ARG", nothing more
            String[] w = cmd.trim().split("\\s+", 2);
            String c = w[0], arg = w.length > 1 ? w[1] : "";
            if (c.equals("POWER")) {
                power = power.equals("on") ? "standby" : "on";
                if (power.equals("on")) tv(channel);
                return true;
            }
            if (!power.equals("on")) return false;
            pos = posNow();
            posAt = now();
            try {
                switch (c) {
                    case "MENU" -> { if (context.equals("menu")) tv(channel); else { play("menu", "", 0, 0); menu = 0; } }
                    case "VOLUME" -> muted = !muted;
                    case "VOLUME_SET" -> { volume = Math.max(0, Math.min(256, Integer.parseInt(arg))); muted = false; }
                    case "SWITCH_CHANNEL" -> { if (channel(arg) == null) return false; tv(arg); }
                    case "PLAY_EVENT" -> { Ev e = ev(arg); if (e == null || e.start > now()) return false; play("catchup", e.id(), 0, 1); }
                    case "PLAY_RECORDING" -> { if (!a.recs.containsKey(arg)) return false; play("recording", arg, 0, 1); }
                    case "STOP" -> { if (context.equals("tv")) return false; tv(channel); }
                    case "PLAY" -> { if (!player() || speed == 1) return false; speed = 1; }
                    case "PAUSE" -> { if (context.equals("tv")) pauseLive(0); else if (player() && speed != 0) speed = 0; else return false; }
                    case "REW" -> { if (context.equals("tv")) pauseLive(-2); else if (player()) speed = speed < 0 ? Math.max(-32, speed * 2) : -2; else return false; }
                    case "FFW" -> { if (!player()) return false; speed = speed > 1 ? Math.min(32, speed * 2) : 2; }
                    case "SEEK" -> { if (!player()) return false; pos = Math.max(0, Math.min(100, Double.parseDouble(arg))); }
                    case "UP", "DOWN", "LEFT", "RIGHT" -> {
                        int d = c.equals("UP") || c.equals("LEFT") ? -1 : 1;
                        if (context.equals("menu")) { menu = Math.floorMod(menu + d, 5); return false; }
                        if (!context.equals("tv") || c.equals("LEFT") || c.equals("RIGHT")) return false;
                        step(-d);
                    }
                    case "OK" -> {
                        if (!context.equals("menu")) return false;
                        if (menu == 0) tv(channel);
                        else if (menu == 1) play("vod", VOD_CONTENT, 0, 1);
                        else if (menu == 2) { play("dialog", "pin", 0, 0); pin = ""; }
                        else play(menu == 3 ? "delfitv" : "postimees", "", 0, 1); // the two web channels
                    }
                    case "BACK" -> {
                        if (context.equals("dialog")) play("menu", "", 0, 0);
                        else if (context.equals("tv")) return false;
                        else tv(channel);
                    }
                    default -> {
                        if (!c.matches("[0-9]")) return false;
                        if (context.equals("dialog")) {
                            pin += c;
                            if (pin.length() < 4) return false;
                            boolean ok = pin.equals(PIN);
                            pin = "";
                            if (!ok) return false;
                            play("menu", "", 0, 0);
                        } else if (context.equals("tv")) {
                            Ch ch = CHANNELS.stream().filter(x -> x.lcn == (c.equals("0") ? 10 : Integer.parseInt(c))).findFirst().orElse(null);
                            if (ch == null || ch.id.equals(channel)) return false;
                            tv(ch.id);
                        } else return false;
                    }
                }
            } catch (NumberFormatException e) {
                return false;
            }
            return true;
        }
        void broadcast() { String s = state().toString(); for (WebSocket w : conns) if (w.isOpen()) w.send(s); }
    }

    static final class Remote extends WebSocketServer {
        Remote(InetSocketAddress at) { super(at); }
        @Override public void onOpen(WebSocket c, ClientHandshake h) { if (!h.getResourceDescriptor().startsWith("/remote")) c.close(1008, "unknown path"); }

        @Override
        public void onMessage(WebSocket c, String msg) {
            synchronized (L) {
                Box b = c.getAttachment();
                System.out.println(Instant.now() + " WS <- " + (b == null ? "id frame" : msg));
                if (b != null) {
                    if (b.apply(msg)) b.broadcast();
                    return;
                }
                String[] id = msg.split(":", -1);
                if (id.length != 3) return; // a command before a valid id frame is ignored
                Account a = byCard(id[0]);
                if (a == null || a.box == null || !a.chip.equals(id[1])) c.send(o("power", "invalid_credentials").toString());
                else if (!a.secret.equals(id[2])) c.send(o("power", "invalid_secret").toString());
                else {
                    c.setAttachment(a.box);
                    a.box.conns.add(c);
                    c.send(a.box.state().toString());
                }
            }
        }

        @Override public void onMessage(WebSocket c, ByteBuffer b) { System.out.println(Instant.now() + " WS <- binary " + StandardCharsets.US_ASCII.decode(b)); }
        @Override public void onError(WebSocket c, Exception e) { System.out.println(Instant.now() + " WS error " + e); }
        @Override public void onStart() { setConnectionLostTimeout(60); }
        @Override public void onClose(WebSocket c, int code, String reason, boolean remote) {
            synchronized (L) {
                if (c.getAttachment() instanceof Box b) b.conns.remove(c);
            }
        }
    }

    // ---------------------------------------------------------------- start-up
    public static void main(String[] args) throws Exception {
        String store = args.length > 0 ? args[0] : "target/stand-in/keystore.jks";
        char[] pw = (args.length > 1 ? args[1] : "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(store)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        String bind = System.getProperty("standin.bind", "127.0.0.1");
        ExecutorService pool = Executors.newCachedThreadPool();
        for (int port : new int[]{443, 5430}) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(bind, port), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(ctx));
            s.createContext("/", StandIn::handle);
            s.setExecutor(pool);
            s.start();
        }
        Remote remote = new Remote(new InetSocketAddress(bind, 28359));
        remote.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ctx));
        remote.setReuseAddr(true);
        remote.start();
        long ping = Long.getLong("standin.ping", 30);
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
            for (WebSocket c : remote.getConnections())
                if (c.isOpen() && c.getAttachment() != null) c.send("PING".getBytes(StandardCharsets.US_ASCII));
        }, ping, ping, TimeUnit.SECONDS);
        System.out.println(Instant.now() + " stand-in listening on " + bind + ": https 443, 5430, wss 28359");
    }
}
