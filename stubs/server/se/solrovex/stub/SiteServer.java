/*
 * Stand-in for the events site's server, which cannot be had here: its API as the app uses it,
 * on the JDK's HTTP server, listening on loopback only. Every answer is computed from the request
 * and the server's own state (accounts, sessions, favourites, attending), with the site's content
 * read from site.json beside this file. It also stands in for two sign-in services: the
 * e-mail/password sign-in ("spid", under spid/) that issues the userId and token that user/login
 * takes, and Facebook's token check, which takes any non-empty fbAuthToken as that Facebook user.
 */
package se.solrovex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class SiteServer {

    static final int PAGE_SIZE = 5;
    private static final Set<String> SEARCH_KEYS = Set.of("q", "searchFilterId", "typeFilter", "dateFrom", "dateTo", "page");

    private final ObjectMapper mMapper = new ObjectMapper();
    private final JsonNode mSite;
    private final HttpServer mServer;
    private final String mHost;

    /** Accounts by userId; each an object with email, password, the User fields and fbId. */
    private final Map<Long, ObjectNode> mAccounts = new LinkedHashMap<>();
    /** Sign-in tokens by userId, and site sessions: Authorization value to userId. */
    private final Map<Long, String> mSignInTokens = new HashMap<>();
    private final Map<String, Long> mSessions = new HashMap<>();
    private final Map<Long, Set<Integer>> mFavourites = new HashMap<>();
    private final Map<Long, Set<Integer>> mAttending = new HashMap<>();

    /** Starts on the given port of loopback; port 0 takes a free one. */
    public SiteServer(int port) throws IOException {
        try (InputStream in = SiteServer.class.getResourceAsStream("site.json")) {
            mSite = mMapper.readTree(in);
        }
        for (JsonNode account : mSite.get("accounts")) {
            mAccounts.put(account.get("userId").asLong(), (ObjectNode) account.deepCopy());
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setExecutor(Executors.newFixedThreadPool(4, r -> {
            final Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }));
        mServer.createContext("/", this::handle);
        mServer.start();
        mHost = "http://localhost:" + mServer.getAddress().getPort();
    }

    /** The API root, for the app's api_base_url setting. */
    public String getBaseUrl() {
        return mHost + "/api";
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        final SiteServer server = new SiteServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in site server: " + server.getBaseUrl());
    }

    /** An answer: its status, its JSON body and an optional Authorization header. */
    private static final class Answer {
        final int status;
        final JsonNode body;
        String authorization;

        Answer(int status, JsonNode body) {
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = answer(exchange);
        } catch (RuntimeException e) {
            answer = error(400, "INVALID_REQUEST", String.valueOf(e.getMessage()));
        }
        final byte[] body = mMapper.writeValueAsBytes(answer.body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (answer.authorization != null) {
            exchange.getResponseHeaders().set("Authorization", answer.authorization);
        }
        exchange.sendResponseHeaders(answer.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Answer answer(HttpExchange exchange) throws IOException {
        final String method = exchange.getRequestMethod();
        final String path = exchange.getRequestURI().getPath().replaceFirst("^/api/", "");
        final Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            params.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        final Long user = mSessions.get(exchange.getRequestHeaders().getFirst("Authorization"));

        switch (path) {
            case "spid/register":
                return register(params.get("email"), params.get("password"));
            case "spid/login":
                return signIn(params.get("email"), params.get("password"));
            case "user/login":
                return login(Long.parseLong(params.getOrDefault("userId", "0")), params.get("token"),
                        params.get("fbAuthToken"));
            case "menu":
            case "find/quickLinks":
            case "find/typeFilters":
            case "find/searchFilters":
            case "find/searchcategories":
                return new Answer(200, withUrls(mSite.get("content").get(path)));
            case "find/search":
                return search(params);
            default:
        }
        if (user == null) {
            return error(401, "UNAUTHORIZED", "Not logged in");
        }
        if (path.equals("user")) {
            return new Answer(200, userJson(mAccounts.get(user)));
        }
        final String[] parts = path.split("/");
        final Map<Long, Set<Integer>> sets = parts[0].equals("favourites") ? mFavourites
                : parts[0].equals("attending") ? mAttending : null;
        if (sets == null || parts.length > 2) {
            return error(404, "NOT_FOUND", "No such path: " + path);
        }
        final Set<Integer> set = sets.computeIfAbsent(user, k -> new LinkedHashSet<>());
        if (parts.length == 1) {
            final ArrayNode list = mMapper.createArrayNode();
            for (Integer id : set) {
                list.add(favourite(item(String.valueOf(id))));
            }
            final ObjectNode body = mMapper.createObjectNode();
            body.set(sets == mFavourites ? "favourites" : "events", list);
            return new Answer(200, body);
        }
        final int id = Integer.parseInt(parts[1]);
        if (item(parts[1]) == null) {
            return error(404, "NOT_FOUND", "No such article: " + id);
        }
        if (method.equals("POST")) {
            set.add(id);
        } else if (method.equals("DELETE")) {
            set.remove(id);
        } else if (!set.contains(id)) {
            return error(404, "NOT_FOUND", "Not marked: " + id);
        }
        return new Answer(200, mMapper.createObjectNode());
    }

    private Answer register(String email, String password) {
        if (email == null || password == null || email.isEmpty() || password.isEmpty()) {
            return error(400, "INVALID_USER_ID", "E-mail and password are required");
        }
        if (account(email) != null) {
            return error(409, "USER_ALREADY_REGISTERED", "The e-mail is already registered");
        }
        final ObjectNode account = newAccount();
        account.put("email", email).put("password", password).put("userName", email)
                .put("givenName", email.substring(0, email.indexOf('@') > 0 ? email.indexOf('@') : email.length()))
                .put("surName", "");
        return new Answer(200, mMapper.createObjectNode());
    }

    private Answer signIn(String email, String password) {
        final ObjectNode account = account(email);
        if (account == null || !account.get("password").asText().equals(password)) {
            return error(403, "USER_NOT_FOUND", "Wrong e-mail or password");
        }
        final long userId = account.get("userId").asLong();
        final String token = UUID.randomUUID().toString();
        mSignInTokens.put(userId, token);
        return new Answer(200, mMapper.createObjectNode().put("userId", userId).put("token", token));
    }

    /**
     * With a valid userId and token, logs that account in, and attaches the Facebook user when a
     * Facebook token comes too. With a Facebook token alone, logs in the Facebook user's account,
     * which it creates on the first login.
     */
    private Answer login(long userId, String token, String fbAuthToken) {
        final boolean facebook = fbAuthToken != null && !fbAuthToken.isEmpty();
        ObjectNode account;
        if (token != null && token.equals(mSignInTokens.get(userId))) {
            account = mAccounts.get(userId);
            if (facebook) {
                final ObjectNode other = facebookAccount(fbAuthToken);
                if (other != null && other != account) {
                    return error(409, "FACEBOOK_ID_IN_USE", "The Facebook user has another account");
                }
                // The token string itself becomes the stored fbId here, and below it also becomes
                // the userName and surName of a new account. Facebook instead resolves an access
                // token to a user id that stays the same across tokens, so in this stub a fresh
                // token for the same person counts as a different Facebook user.
                account.put("fbId", fbAuthToken);
            }
        } else if (userId == 0 && facebook) {
            account = facebookAccount(fbAuthToken);
            if (account == null) {
                account = newAccount();
                account.put("fbId", fbAuthToken).put("userName", fbAuthToken)
                        .put("givenName", "Facebook").put("surName", fbAuthToken);
            }
        } else if (mAccounts.containsKey(userId)) {
            return error(401, "UNAUTHORIZED", "Wrong token");
        } else {
            return error(400, "USER_NOT_FOUND", "No such user");
        }
        final String session = UUID.randomUUID().toString();
        mSessions.put(session, account.get("userId").asLong());
        final Answer answer = new Answer(200, userJson(account));
        answer.authorization = session;
        return answer;
    }

    private Answer search(Map<String, String> params) {
        final String q = params.getOrDefault("q", "").toLowerCase();
        final JsonNode typeFilter = find(mSite.get("content").get("find/typeFilters").get("typeFilters"),
                "id", params.get("typeFilter"));
        final long from = Long.parseLong(params.getOrDefault("dateFrom", "0"));
        final long to = Long.parseLong(params.getOrDefault("dateTo", String.valueOf(Long.MAX_VALUE)));
        final boolean dates = params.containsKey("dateFrom") || params.containsKey("dateTo");

        final List<JsonNode> hits = new ArrayList<>();
        final Map<String, Integer> facets = new LinkedHashMap<>();
        for (JsonNode item : mSite.get("items")) {
            if (!q.isEmpty() && !(text(item, "title") + " " + text(item, "name") + " "
                    + text(item, "leadtext") + " " + text(item, "shortdescription")).toLowerCase().contains(q)) {
                continue;
            }
            if (params.containsKey("searchFilterId")
                    && !text(item, "searchFilterId").equals(params.get("searchFilterId"))) {
                continue;
            }
            if (typeFilter != null && !text(item, typeFilter.get("searchParameter").asText())
                    .equals(typeFilter.get("selectedFilter").asText())) {
                continue;
            }
            final JsonNode occurrence = item.path("eventoccurrences").path("nearest");
            if (dates && (occurrence.isMissingNode() || occurrence.get("to").asLong() < from
                    || occurrence.get("from").asLong() > to)) {
                continue;
            }
            boolean matches = true;
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (!SEARCH_KEYS.contains(param.getKey()) && !text(item, param.getKey()).equals(param.getValue())) {
                    matches = false;
                }
            }
            if (matches) {
                hits.add(item);
                facets.merge(item.get("type").asText(), 1, Integer::sum);
            }
        }

        final int totalPages = Math.max(1, (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        final int page = Math.min(Math.max(1, Integer.parseInt(params.getOrDefault("page", "1"))), totalPages);
        final ObjectNode body = mMapper.createObjectNode();
        body.put("query", params.get("q"));
        body.putObject("paginationInformation").put("activePageNumber", page)
                .put("totalPages", totalPages).put("totalResultsCount", hits.size());
        final ObjectNode typeFacets = body.putObject("facets").putObject("typeFacetNumbers");
        facets.forEach(typeFacets::put);
        final ArrayNode results = body.putArray("results");
        for (JsonNode item : hits.subList((page - 1) * PAGE_SIZE, Math.min(page * PAGE_SIZE, hits.size()))) {
            final ObjectNode result = (ObjectNode) withUrls(item);
            final JsonNode related = item(text(item, "relatedId"));
            if (related != null) {
                result.putObject("related").putArray("primaryrelations").add(withUrls(related));
            }
            results.add(result);
        }
        return new Answer(200, body);
    }

    private ObjectNode newAccount() {
        final long userId = mAccounts.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
        final ObjectNode account = mMapper.createObjectNode().put("userId", userId)
                .put("spidUserId", String.valueOf(100000 + userId));
        mAccounts.put(userId, account);
        return account;
    }

    private ObjectNode account(String email) {
        for (ObjectNode account : mAccounts.values()) {
            if (account.path("email").asText().equalsIgnoreCase(String.valueOf(email))) {
                return account;
            }
        }
        return null;
    }

    private ObjectNode facebookAccount(String fbId) {
        for (ObjectNode account : mAccounts.values()) {
            if (account.path("fbId").asText().equals(fbId)) {
                return account;
            }
        }
        return null;
    }

    private JsonNode userJson(ObjectNode account) {
        final ObjectNode user = account.deepCopy();
        user.remove("password");
        return user;
    }

    private JsonNode item(String id) {
        return find(mSite.get("items"), "id", id);
    }

    private static JsonNode find(JsonNode list, String key, String value) {
        for (JsonNode node : list) {
            if (node.path(key).asText().equals(value)) {
                return node;
            }
        }
        return null;
    }

    /** An item as a Favorite: its id, type and URL, with its texts as fields. */
    private JsonNode favourite(JsonNode item) {
        final ObjectNode favourite = mMapper.createObjectNode();
        favourite.put("id", item.get("id").asInt()).put("type", text(item, "type"))
                .put("url", mHost + text(item, "url"));
        favourite.putObject("fields").put("ARTICLETITLE", item.has("title") ? text(item, "title") : text(item, "name"))
                .put("SHORTDESCRIPTION", text(item, "shortdescription")).put("LEADTEXT", text(item, "leadtext"));
        return favourite;
    }

    /** A copy in which every "url" or "imageUrl" that is a path on this site becomes a full URL. */
    private JsonNode withUrls(JsonNode node) {
        final JsonNode copy = node.deepCopy();
        absolute(copy);
        return copy;
    }

    private void absolute(JsonNode node) {
        if (node instanceof ObjectNode) {
            final Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                final Map.Entry<String, JsonNode> field = fields.next();
                if ((field.getKey().equals("url") || field.getKey().equals("imageUrl"))
                        && field.getValue().asText().startsWith("/")) {
                    field.setValue(mMapper.getNodeFactory().textNode(mHost + field.getValue().asText()));
                } else {
                    absolute(field.getValue());
                }
            }
        } else if (node instanceof ArrayNode) {
            node.forEach(this::absolute);
        }
    }

    private static String text(JsonNode item, String key) {
        return item.path(key).asText("");
    }

    private static Map<String, String> parse(String form) {
        final Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                final int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private Answer error(int status, String code, String message) {
        return new Answer(status, mMapper.createObjectNode().put("error", code).put("message", message));
    }
}
