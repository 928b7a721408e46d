/*
 * Stand-in for the dish server the app calls (UrlConfig: the device token, the dish list, a dish's
 * parts, the goods search, saving a cooked or sampled dish and the list of saved records), which
 * cannot be had here. Plain JDK, one file:
 *
 *     java stubs/server/DishServer.java 9102 stubs/server/data.json
 *
 * listens on 127.0.0.1 at the given port. Dishes and goods come from the data file; tokens and
 * saved records live in memory until the server stops. Every answer is the envelope CallbackImpl
 * reads, {"code":200,"message":...,"result":...}; a request it cannot answer gets another code
 * (also as the HTTP status) and a message.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DishServer {

    /** An answer other than 200: its code and message go back in the envelope. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final List<Map<String, Object>> dishes;
    private final List<Map<String, Object>> goods;
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Map<String, Object>> saved = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextFoodId;

    @SuppressWarnings("unchecked")
    DishServer(Map<String, Object> data) {
        dishes = (List<Map<String, Object>>) (List<?>) data.get("dishes");
        goods = (List<Map<String, Object>>) (List<?>) data.get("goods");
        long max = 0;
        for (Map<String, Object> dish : dishes) {
            try {
                max = Math.max(max, Long.parseLong(str(dish.get("foodId"))));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not bear on new ones
            }
        }
        nextFoodId = max + 1;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/server/DishServer.java <port> <data.json>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) new Json(Files.readString(Path.of(args[1]))).value();
        DishServer dishServer = new DishServer(data);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", dishServer::handle);
        http.start();
        System.err.println("DishServer on http://127.0.0.1:" + port + " with " + dishServer.dishes.size()
                + " dishes and " + dishServer.goods.size() + " goods from " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int code = 200;
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Object result;
            synchronized (this) {
                result = answer(method, path, query, exchange);
            }
            envelope.put("code", 200);
            envelope.put("message", "操作成功");
            envelope.put("result", result);
        } catch (Failure f) {
            code = f.code;
            envelope.put("code", f.code);
            envelope.put("message", f.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            envelope.put("code", 500);
            envelope.put("message", "服务器内部错误：" + e);
        }
        String token = exchange.getRequestHeaders().getFirst("X-Access-Token");
        System.err.println(method + " " + exchange.getRequestURI() + " -> " + code
                + (token == null ? "" : tokens.containsValue(token) ? " (token ok)" : " (unknown token)"));
        byte[] body = Json.write(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String method, String path, Map<String, String> q, HttpExchange exchange) throws IOException {
        boolean post = path.equals("/food/stFoodInfoMatching/saveoredit");
        if (!method.equals(post ? "POST" : "GET")) {
            throw new Failure(405, "不支持的请求方法：" + method);
        }
        switch (path) {
            case "/restaurant/equipment/stEquipment/getEquipmentToken":
                return token(required(q, "qrcodeId"));
            case "/food/stFoodInfoMatching/list":
                return foodList(q);
            case "/food/stFoodInfoMatching/queryById":
                return dish(required(q, "foodId"));
            case "/food/stFoodInfoMatching/queryGoodsInfoList":
                return goodsList(q);
            case "/food/stFoodInfoMatching/saveoredit":
                return save(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            case "/food/stFoodInfoMatching/queryHistorical/goodsInfoList":
                return history(q);
            default:
                throw new Failure(404, "接口不存在：" + path);
        }
    }

    /** The same device id gets the same token again. */
    private String token(String deviceId) {
        return tokens.computeIfAbsent(deviceId, id -> {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) sb.append(String.format("%02x", b));
            return sb.toString();
        });
    }

    private Map<String, Object> foodList(Map<String, String> q) {
        String dinnerType = q.getOrDefault("dinnerType", "");
        String foodName = q.getOrDefault("foodName", "").trim();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> dish : dishes) {
            if (!dinnerType.isEmpty() && !dinnerType.equals(dish.get("dinnerType"))) continue;
            if (!foodName.isEmpty() && !str(dish.get("foodName")).contains(foodName)) continue;
            found.add(foodRecord(str(dish.get("foodId")), str(dish.get("foodName")), null, dish.get("foodWeight")));
        }
        return page(found, q);
    }

    /**
     * A FoodRecord: totalWeight and count from the records saved under foodId; foodWeight is the
     * given one, else that of the last saved record, else the fallback.
     */
    private Map<String, Object> foodRecord(String foodId, String foodName, Object foodWeight, Object fallback) {
        long total = 0;
        int count = 0;
        Object last = null;
        for (Map<String, Object> record : saved) {
            if (foodId.equals(record.get("foodId"))) {
                total += num(record.get("foodWeight"));
                count++;
                last = record.get("foodWeight");
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("foodId", foodId);
        m.put("foodName", foodName);
        m.put("foodWeight", num(foodWeight != null ? foodWeight : last != null ? last : fallback));
        m.put("totalWeight", total);
        m.put("count", count);
        return m;
    }

    private Map<String, Object> findDish(String foodId) {
        for (Map<String, Object> dish : dishes) {
            if (foodId.equals(str(dish.get("foodId")))) return dish;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> dish(String foodId) {
        Map<String, Object> dish = findDish(foodId);
        if (dish == null) throw new Failure(404, "未找到菜品：" + foodId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("foodId", foodId);
        m.put("foodName", dish.get("foodName"));
        m.put("dinnerType", dish.get("dinnerType"));
        m.put("canteenId", 0);
        m.put("foodWeight", num(dish.get("foodWeight")));
        m.put("cookMode", 0);
        List<Object> parts = new ArrayList<>();
        int sort = 0;
        for (Object o : (List<Object>) dish.get("stFoodInfoConstituteList")) {
            Map<String, Object> part = new LinkedHashMap<>((Map<String, Object>) o);
            part.put("foodId", foodId);
            part.put("sort", sort++);
            parts.add(part);
        }
        m.put("stFoodInfoConstituteList", parts);
        return m;
    }

    /** goodsType 1 is the seasonings, anything else the ingredients. */
    private Map<String, Object> goodsList(Map<String, String> q) {
        boolean seasoning = "1".equals(q.get("goodsType"));
        String name = q.getOrDefault("name", "").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> g : goods) {
            if (seasoning != (num(g.get("goodsType")) == 1)) continue;
            if (!name.isEmpty() && !str(g.get("goodsName")).toLowerCase(Locale.ROOT).contains(name)
                    && !str(g.get("popularName")).toLowerCase(Locale.ROOT).contains(name)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", num(g.get("goodsId")));
            m.put("goodsId", num(g.get("goodsId")));
            m.put("goodsName", g.get("goodsName"));
            m.put("popularName", g.get("popularName"));
            m.put("canteenId", "0");
            m.put("sort", found.size());
            // BottomDialog2 reads the same records as SeasoningEntity (sid, name)
            m.put("sid", num(g.get("goodsId")));
            m.put("name", g.get("goodsName"));
            found.add(m);
        }
        return page(found, q);
    }

    /** Stores the posted dish record; a blank foodId (a sampled dish) gets a new id. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> save(String body) {
        Object parsed;
        try {
            parsed = new Json(body).value();
        } catch (RuntimeException e) {
            throw new Failure(500, "JSON格式错误：" + e.getMessage());
        }
        if (!(parsed instanceof Map)) throw new Failure(500, "JSON格式错误：应为对象");
        Map<String, Object> record = (Map<String, Object>) parsed;
        String foodId = str(record.get("foodId")).trim();
        if (foodId.isEmpty()) {
            foodId = String.valueOf(nextFoodId++);
        } else if (findDish(foodId) == null) {
            throw new Failure(404, "未找到菜品：" + foodId);
        }
        record.put("foodId", foodId);
        if (record.get("stFoodInfoConstituteList") instanceof List) {
            for (Object part : (List<Object>) record.get("stFoodInfoConstituteList")) {
                if (part instanceof Map) ((Map<String, Object>) part).put("foodId", foodId);
            }
        }
        saved.add(record);
        return record;
    }

    /** The saved records, newest first, as FoodRecords. */
    private Map<String, Object> history(Map<String, String> q) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (int i = saved.size() - 1; i >= 0; i--) {
            Map<String, Object> r = saved.get(i);
            found.add(foodRecord(str(r.get("foodId")), str(r.get("foodName")), r.get("foodWeight"), 0));
        }
        return page(found, q);
    }

    /** One page as {records, total, size, current, page}; page is the number of pages. */
    private static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> q) {
        int pageNo = positive(q, "pageNo", 1);
        int pageSize = positive(q, "pageSize", 10);
        int from = (int) Math.min((long) (pageNo - 1) * pageSize, all.size());
        int to = Math.min(from + pageSize, all.size());
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("records", new ArrayList<>(all.subList(from, to)));
        m.put("total", all.size());
        m.put("size", pageSize);
        m.put("current", pageNo);
        m.put("page", (all.size() + pageSize - 1) / pageSize);
        return m;
    }

    private static int positive(Map<String, String> q, String key, int fallback) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) return fallback;
        try {
            int n = Integer.parseInt(v);
            if (n > 0) return n;
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new Failure(500, "参数错误：" + key + "=" + v);
    }

    private static String required(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isBlank()) throw new Failure(500, key + "不能为空");
        return v;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new Failure(500, "参数错误：" + pair);
            }
        }
        return q;
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    /** A small JSON reader (objects, arrays, strings, numbers, true/false/null) and writer. */
    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            Object v = read();
            skip();
            if (i != s.length()) throw error("trailing text");
            return v;
        }

        private RuntimeException error(String what) {
            return new IllegalArgumentException(what + " at " + i);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object read() {
            skip();
            if (i >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (peek('}')) return m;
                do {
                    skip();
                    if (i >= s.length() || s.charAt(i) != '"') throw error("expected a key");
                    String key = string();
                    skip();
                    expect(':');
                    m.put(key, read());
                    skip();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (peek(']')) return l;
                do {
                    l.add(read());
                    skip();
                } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error("unexpected '" + c + "'");
            try {
                return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
            } catch (NumberFormatException e) {
                throw error("bad number " + n);
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) throw error("expected '" + c + "'");
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (i >= s.length()) throw error("unterminated string");
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw error("bad escape");
                        try {
                            sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        } catch (NumberFormatException x) {
                            throw error("bad escape");
                        }
                        i += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb) {
            if (v == null || v instanceof Boolean || v instanceof Number) {
                sb.append(v);
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(e.getKey().toString(), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    write(o, sb);
                }
                sb.append(']');
            } else {
                sb.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            }
        }
    }
}
