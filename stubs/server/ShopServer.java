/*
 * ShopServer - a local stand-in (replacement) for the Daily eBasket shop REST server.
 * For development and testing only; it is not the production server.
 *
 * Plain JDK 17, no dependencies. Run from the repository root:
 *     java stubs/server/ShopServer.java [port] [catalogue-file]
 * Listens on 127.0.0.1 only (default port 8765; app base URL http://127.0.0.1:8765/).
 * The catalogue, company settings, coupons, seeded users and wallet entries are read from
 * stubs/server/catalogue.txt (see its header for the format). Everything created while running
 * (users, orders, wallet transactions, prescriptions) lives in memory and is lost on exit.
 *
 * Endpoints mirror com.milevia.services.ApiServices: same paths, same form fields, and JSON keys
 * equal to the property names (or @SerializedName values) of the com.milevia.model classes.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"); // read by OrderAdapter
    static final DateTimeFormatter TXN_TIME = DateTimeFormatter.ofPattern("MM-dd-yyyy h:mm:ss a", Locale.US); // read by TransactionAdapter
    /** Order fields sent back as strings (OrderData); the amounts among them are normalised to "0.00". */
    static final List<String> ORDER_TEXT = List.of("Order_Status", "Order_Cancelation_Reason", "No_Of_Items", "Coupon_Code",
            "Value_Type", "Value", "Delivery_Address", "Delivery_LT", "Delivery_LG", "Note", "Payment_Mode");
    static final List<String> ORDER_AMOUNTS = List.of("Cart_amount", "Sub_Total", "Delivery_Fee", "Discount", "Tax", "Total");

    interface Route { Object handle(Map<String, String> p); }

    static class Item { int id, cat; String name, baseQty, baseUnit, offer, image, desc; double mrp, discPer, refPer; }

    static class User { int id; String mobile, name = "", gender = "", address = "", email = "", age = "", referral = "0", token = ""; }

    static class Order {
        int id, custId, refCust; double walletUsed, refCredited; LocalDateTime time = LocalDateTime.now();
        final Map<String, String> f = new HashMap<>();
        final List<Map<String, Object>> lines = new ArrayList<>();
    }

    record Txn(int custId, double amount, String narration, LocalDateTime time) {}

    final Map<String, String> company = new LinkedHashMap<>();
    final List<String[]> mains = new ArrayList<>(), categories = new ArrayList<>(), coupons = new ArrayList<>();
    final List<String> sliders = new ArrayList<>();
    final Map<Integer, Item> items = new TreeMap<>();
    final TreeMap<Integer, User> users = new TreeMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Txn> txns = new ArrayList<>();
    final List<Map<String, String>> prescriptions = new ArrayList<>();
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, byte[]> pngCache = new HashMap<>();
    int nextOrderId = 1001;
    String base = ""; // "http://host:port/" of the current request, used to build image URLs

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = args.length > 1 ? Path.of(args[1]) : Stream.of("stubs/server/catalogue.txt", "catalogue.txt").map(Path::of)
                .filter(Files::isRegularFile).findFirst()
                .orElseThrow(() -> new IOException("catalogue.txt not found: run from the repo root or pass its path as 2nd argument"));
        ShopServer shop = new ShopServer();
        shop.load(data);
        shop.addRoutes();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", shop::handle);
        server.start();
        System.out.println("ShopServer listening on 127.0.0.1:" + port + " (data: " + data + ", " + shop.items.size()
                + " items, " + shop.users.size() + " users)");
    }

    // ---------------------------------------------------------------- data file

    void load(Path file) throws IOException {
        List<String> text = Files.readAllLines(file, UTF_8);
        for (int n = 0; n < text.size(); n++) {
            String line = text.get(n);
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            try {
                switch (f[0]) {
                    case "company" -> company.put(f[1], f[2]);
                    case "main" -> mains.add(new String[]{f[1], f[2], f[3]});
                    case "category" -> categories.add(new String[]{f[1], f[2], f[3]});
                    case "slider" -> sliders.add(f[1]);
                    case "coupon" -> coupons.add(new String[]{f[1], f[2], f[3]});
                    case "item" -> {
                        Item it = new Item();
                        it.id = Integer.parseInt(f[1]); it.cat = Integer.parseInt(f[2]); it.name = f[3];
                        it.baseQty = f[4]; it.baseUnit = f[5]; it.mrp = Double.parseDouble(f[6]);
                        it.discPer = Double.parseDouble(f[7]); it.refPer = Double.parseDouble(f[8]);
                        it.offer = f[9]; it.image = f[10]; it.desc = f[11];
                        items.put(it.id, it);
                    }
                    case "user" -> {
                        User u = new User();
                        u.id = Integer.parseInt(f[1]); u.mobile = f[2]; u.name = f[3]; u.gender = f[4];
                        u.address = f[5]; u.email = f[6]; u.age = f[7]; u.referral = f[8];
                        users.put(u.id, u);
                    }
                    case "txn" -> txns.add(new Txn(Integer.parseInt(f[1]), Double.parseDouble(f[2]), f[3], LocalDateTime.now()));
                    default -> throw new IllegalArgumentException("unknown record type " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + (n + 1) + ": bad line (" + e + ")");
            }
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("img/")) {
                body = png(path.substring(4));
                type = "image/png";
            } else {
                Route route = routes.get(path);
                Map<String, String> p = params(ex);
                if (route == null) status = 404;
                body = json(route == null ? res(false, "Unknown path /" + path, List.of()) : route.handle(p)).getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = json(res(false, "Server error: " + e, List.of())).getBytes(UTF_8);
        }
        System.out.println(ex.getRequestMethod() + " /" + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Query string and application/x-www-form-urlencoded body, URL-decoded as UTF-8. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery(), form = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
            if (part.isEmpty()) continue;
            String[] kv = part.split("=", 2);
            p.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return p;
    }

    static String json(Object o) { StringBuilder sb = new StringBuilder(); json(sb, o); return sb.toString(); }

    static void json(StringBuilder sb, Object o) {
        if (o == null) sb.append("null");
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep); sep = ",";
                json(sb, String.valueOf(e.getKey())); sb.append(':'); json(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object v : c) { sb.append(sep); sep = ","; json(sb, v); }
            sb.append(']');
        } else {
            sb.append('"');
            for (char ch : o.toString().toCharArray()) {
                switch (ch) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> sb.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
                }
            }
            sb.append('"');
        }
    }

    /** A tiny placeholder PNG for /img/NAME, one solid colour taken from the name, so every image URL loads. */
    byte[] png(String name) throws IOException {
        byte[] cached = pngCache.get(name);
        if (cached != null) return cached;
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        int colour = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.5f, 0.85f);
        for (int y = 0; y < 160; y++)
            for (int x = 0; x < 160; x++)
                img.setRGB(x, y, colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        pngCache.put(name, out.toByteArray());
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- small helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The usual reply: res_code as the string "1"/"0", a message and the rows. */
    static Map<String, Object> res(boolean ok, String message, List<?> rows) {
        return obj("res_code", ok ? "1" : "0", "message", message, "rows", rows);
    }

    static int toInt(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    static double num(String s, double dflt) {
        try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    static String get(Map<String, String> p, String key) { return p.getOrDefault(key, "").trim(); }

    /** Value i of a comma-separated list field such as Item_Id=3,7 (cart lines), or "" if absent. */
    static String at(Map<String, String> p, String key, int i) {
        String[] v = get(p, key).split(",", -1);
        return i < v.length ? v[i].trim() : "";
    }

    /** Page of a list: start = offset, end = number of rows (how the fragments page: (0,20) then (20,20)). */
    static <T> List<T> page(List<T> all, Map<String, String> p, int size) {
        int from = Math.max(0, toInt(get(p, "start"), 0)), n = toInt(get(p, "end"), size);
        return all.subList(Math.min(from, all.size()), Math.min(all.size(), from + Math.max(0, n)));
    }

    String img(String name) { return name == null || name.isEmpty() || name.startsWith("http") ? name : base + "img/" + name; }

    User user(Map<String, String> p) { return users.get(toInt(get(p, "Cust_Id"), -1)); }

    Optional<User> byMobile(String mobile) { return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst(); }

    String categoryName(int id) {
        return categories.stream().filter(c -> c[0].equals(String.valueOf(id))).map(c -> c[2]).findFirst().orElse("");
    }

    double balance(int custId) { return r2(txns.stream().filter(t -> t.custId == custId).mapToDouble(Txn::amount).sum()); }

    void credit(int custId, double amount, String narration) { txns.add(new Txn(custId, r2(amount), narration, LocalDateTime.now())); }

    Map<String, Object> userJson(User u) {
        return obj("Cust_Id", u.id, "Cust_Name", u.name, "Mobile_Number", u.mobile, "Gender", u.gender,
                "Delivery_Address", u.address, "Age_Group", u.age, "Email_Id", u.email, "Referral_Code", u.referral);
    }

    Map<String, Object> itemJson(Item it) {
        double disc = r2(it.mrp * it.discPer / 100), sell = r2(it.mrp - disc);
        return obj("Item_Id", it.id, "Cat_Id", it.cat, "Category_Name", categoryName(it.cat), "Item_Name", it.name,
                "Item_Description", it.desc, "Base_Qty", it.baseQty, "Base_Unit", it.baseUnit, "MRP", it.mrp,
                "Disc_Per", it.discPer, "Disc_Amount", disc, "Selling_Amount", sell, "Offer_Name", it.offer,
                "Image", img(it.image), "cart_qty", 0, "referral_per", it.refPer, "referral_Amount", r2(sell * it.refPer / 100));
    }

    Map<String, Object> itemPage(Predicate<Item> filter, Map<String, String> p) {
        List<Map<String, Object>> rows = page(items.values().stream().filter(filter).map(this::itemJson).toList(), p, 20);
        return res(!rows.isEmpty(), rows.isEmpty() ? "No items found" : "Success", rows);
    }

    static boolean matches(Item it, String keyword, String category) {
        String k = keyword.toLowerCase(Locale.ROOT);
        return (it.name + " " + it.desc + " " + category).toLowerCase(Locale.ROOT).contains(k);
    }

    Map<String, Object> orderJson(Order o) {
        Map<String, Object> m = obj("Order_Id", o.id, "Cust_Id", o.custId, "Order_Date_Time", ORDER_TIME.format(o.time));
        ORDER_TEXT.forEach(k -> m.put(k, o.f.getOrDefault(k, "")));
        ORDER_AMOUNTS.forEach(k -> m.put(k, money(num(o.f.getOrDefault(k, ""), 0))));
        long pay = (long) num(o.f.getOrDefault("paymentId", ""), 0);
        m.put("paymentId", pay == (int) pay ? (int) pay : 0); // OrderData.paymentId is an Int
        m.put("Payment_Ref", o.f.getOrDefault("paymentId", ""));
        return m;
    }

    /** Reply for order/insertorder_mobile: the Payment model reads res_code as a number. */
    static Map<String, Object> payment(boolean ok, String message, int orderId) {
        return obj("res_code", ok ? 1 : 0, "message", message, "res_msg", message, "Order_Id", orderId);
    }

    // ---------------------------------------------------------------- endpoints

    void addRoutes() {
        routes.put("company/showall_mobile", p -> {
            Map<String, Object> c = new LinkedHashMap<>(company);
            c.put("Cmp_Id", toInt(company.get("Cmp_Id"), 1));
            c.put("Delivery_Charge_Amt", num(company.get("Delivery_Charge_Amt"), 0)); // numeric in CompanyData
            return res(true, "Success", List.of(c));
        });
        routes.put("slider_images/showall_mobile", p ->
                res(!sliders.isEmpty(), "Success", sliders.stream().map(s -> obj("Slider_Image", img(s))).toList()));
        routes.put("main_category/showall_mobile", p -> res(!mains.isEmpty(), "Success",
                mains.stream().map(m -> obj("main_cat_id", m[0], "main_cat_name", m[1], "Image", img(m[2]))).toList()));
        routes.put("category/showall_mobile", p -> {
            String main = get(p, "main_cat_id");
            if (mains.stream().noneMatch(m -> m[0].equals(main))) return res(false, "Unknown main category", List.of());
            return res(true, "Success", categories.stream().filter(c -> c[1].equals(main) || c[1].equals("*"))
                    .map(c -> obj("Cat_Id", Integer.parseInt(c[0]), "Category_Name", c[2])).toList());
        });

        // Items of a category (Cat_Id 1 = "All" = every item); a Keyword other than "" / "0" narrows further.
        routes.put("item/showall_mobile", p -> {
            String cat = get(p, "Cat_Id"), kw = get(p, "Keyword");
            return itemPage(it -> (cat.isEmpty() || cat.equals("1") || cat.equals(String.valueOf(it.cat)))
                    && (kw.isEmpty() || kw.equals("0") || matches(it, kw, categoryName(it.cat))), p);
        });
        routes.put("item/search", p -> itemPage(it -> matches(it, get(p, "Keyword"), categoryName(it.cat)), p));

        routes.put("couponcode/showall_mobile", p -> coupons.stream().filter(c -> c[0].equalsIgnoreCase(get(p, "Coupon_Code")))
                .findFirst().map(c -> res(true, "Coupon applied", List.of(obj("Coupon_Code", c[0], "Value_Type", c[1], "Value", c[2]))))
                .orElse(res(false, "Invalid coupon code", List.of())));

        // ---- customers
        routes.put("login/user", p -> byMobile(get(p, "Mobile_Number")).map(u -> {
            if (!get(p, "Token").isEmpty()) u.token = get(p, "Token");
            return res(true, "Login successfully", List.of(userJson(u)));
        }).orElse(res(false, "Mobile number is not registered", List.of())));

        routes.put("app_user/insert", p -> {
            String mobile = get(p, "Mobile_Number");
            if (mobile.isEmpty()) return res(false, "Mobile number is required", List.of());
            Optional<User> known = byMobile(mobile);
            if (known.isPresent()) return res(true, "Mobile number already registered", List.of(userJson(known.get())));
            User u = new User();
            u.id = users.isEmpty() ? 1 : users.lastKey() + 1;
            u.mobile = mobile; u.name = get(p, "Cust_Name"); u.gender = get(p, "Gender"); u.address = get(p, "Delivery_Address");
            u.email = get(p, "Email_Id"); u.age = get(p, "Age_Group"); u.token = get(p, "Token");
            User referrer = users.get(toInt(get(p, "Referral_Code"), -1));
            users.put(u.id, u);
            if (referrer != null) {
                u.referral = String.valueOf(referrer.id);
                credit(referrer.id, num(company.get("bonus_amt"), 0), "Referral bonus: customer #" + u.id + " joined with your code");
            }
            return res(true, "User registered successfully", List.of(userJson(u)));
        });

        // Blank fields keep their stored value (ProfileFragment sends an empty Delivery_Address).
        routes.put("app_user/update", p -> {
            User u = user(p);
            if (u == null) return res(false, "User not found", List.of());
            String mobile = get(p, "Mobile_Number");
            if (!mobile.isEmpty() && byMobile(mobile).filter(o -> o != u).isPresent())
                return res(false, "Mobile number belongs to another user", List.of());
            if (!mobile.isEmpty()) u.mobile = mobile;
            if (!get(p, "Cust_Name").isEmpty()) u.name = get(p, "Cust_Name");
            if (!get(p, "Gender").isEmpty()) u.gender = get(p, "Gender");
            if (!get(p, "Delivery_Address").isEmpty()) u.address = get(p, "Delivery_Address");
            if (!get(p, "Email_Id").isEmpty()) u.email = get(p, "Email_Id");
            if (!get(p, "Age_Group").isEmpty()) u.age = get(p, "Age_Group");
            if (!get(p, "Token").isEmpty()) u.token = get(p, "Token");
            return res(true, "Profile updated successfully", List.of(userJson(u)));
        });
        routes.put("app_user/get_profile", p -> Optional.ofNullable(user(p))
                .map(u -> res(true, "Success", List.of(userJson(u)))).orElse(res(false, "User not found", List.of())));
        // RefferalActivity accepts a code only when message is exactly "True"; the code is the referrer's Cust_Id.
        routes.put("app_user/check_referrel_id", p -> user(p) != null
                ? res(true, "True", List.of()) : res(false, "False", List.of()));

        // ---- wallet: balance = sum of the customer's transactions
        routes.put("app_user/Get_Customer_Wallet_Amount", p -> {
            User u = user(p);
            return u == null ? res(false, "User not found", List.of())
                    : res(true, "Success", List.of(obj("WalletBalance", balance(u.id))));
        });
        routes.put("app_user/user_transaction_details_for_mobile", p -> {
            User u = user(p);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = txns.size() - 1; i >= 0; i--) { // newest first
                Txn t = txns.get(i);
                if (u != null && t.custId == u.id)
                    rows.add(obj("Amount", t.amount, "Date_Time", TXN_TIME.format(t.time), "Narration", t.narration));
            }
            return obj("res_code", rows.isEmpty() ? 0 : 1, "message", rows.isEmpty() ? "No transactions" : "Success", "rows", rows);
        });

        // ---- orders
        routes.put("order/insertorder_mobile", p -> {
            User u = user(p);
            if (u == null) return payment(false, "Unknown customer", 0);
            if (!"ACTIVE".equalsIgnoreCase(company.get("Status"))) return payment(false, "The shop is not taking orders now", 0);
            int lineCount = get(p, "Item_Id").isEmpty() ? 0 : get(p, "Item_Id").split(",", -1).length;
            if (lineCount == 0) return payment(false, "No items in the order", 0);
            Order o = new Order();
            for (int i = 0; i < lineCount; i++) {
                Item it = items.get(toInt(at(p, "Item_Id", i), -1));
                int qty = toInt(at(p, "Order_Qty", i), 0);
                if (it == null || qty < 1) return payment(false, "Unknown item or bad quantity in line " + (i + 1), 0);
                Map<String, Object> cat = itemJson(it); // catalogue values fill any per-line value the app left out
                double sell = num(at(p, "Selling_Amount", i), (double) cat.get("Selling_Amount"));
                o.lines.add(obj("Item_Id", it.id, "Cat_Id", it.cat, "Item_Name", it.name, "Category_Name", cat.get("Category_Name"),
                        "Image", it.image, "Base_Qty", num(at(p, "Base_Qty", i), num(it.baseQty, 0)),
                        "Base_Unit", at(p, "Base_Unit", i).isEmpty() ? it.baseUnit : at(p, "Base_Unit", i),
                        "MRP", num(at(p, "MRP", i), it.mrp), "Disc_Per", num(at(p, "Disc_Per", i), it.discPer),
                        "Disc_Amount", num(at(p, "Disc_Amount", i), (double) cat.get("Disc_Amount")), "Selling_Amount", sell,
                        "Offer_Id", 0, "Order_Qty", qty, "Net_Amount", num(at(p, "Net_Amount", i), r2(qty * sell)),
                        "Referral_Per", num(at(p, "Referral_Per", i), it.refPer),
                        "Referral_Amt", num(at(p, "Referral_Amt", i), (double) cat.get("referral_Amount"))));
            }
            if (get(p, "Coupon_Code").equals("Wallet")) { // the discount was paid from the wallet
                o.walletUsed = r2(num(get(p, "Discount"), 0));
                if (o.walletUsed > balance(u.id) + 0.005) return payment(false, "Wallet balance is too low", 0);
            }
            o.id = nextOrderId++;
            o.custId = u.id;
            o.f.putAll(p);
            if (get(p, "Order_Status").isEmpty()) o.f.put("Order_Status", "Placed");
            for (Map<String, Object> line : o.lines) line.put("Order_Id", o.id);
            if (o.walletUsed > 0) credit(u.id, -o.walletUsed, "Wallet used for order #" + o.id);
            User referrer = users.get(toInt(get(p, "Referral_Cust_ID"), -1));
            double refAmt = r2(num(get(p, "Referral_Amt_sum"), 0));
            if (referrer != null && referrer != u && refAmt > 0) {
                o.refCust = referrer.id;
                o.refCredited = refAmt;
                credit(referrer.id, refAmt, "Referral reward for order #" + o.id);
            }
            orders.add(o);
            return payment(true, "Order placed successfully", o.id);
        });

        // Type "Upcoming" = orders still "Placed"; any other Type ("Past") = all other statuses. Newest first.
        routes.put("order/myorder_mobile", p -> {
            User u = user(p);
            boolean upcoming = get(p, "Type").equalsIgnoreCase("Upcoming");
            List<Map<String, Object>> all = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order o = orders.get(i);
                if (u != null && o.custId == u.id && o.f.get("Order_Status").equalsIgnoreCase("Placed") == upcoming) all.add(orderJson(o));
            }
            List<Map<String, Object>> rows = page(all, p, 10);
            return res(!rows.isEmpty(), rows.isEmpty() ? "No orders found" : "Success", rows);
        });

        // Called by OrderAdapter to cancel: only "Placed" orders change; a cancel refunds the wallet part
        // and takes back the referral reward the order had credited.
        routes.put("order/showall_mobile", p -> {
            Order o = orders.stream().filter(x -> x.id == toInt(get(p, "Order_Id"), -1)).findFirst().orElse(null);
            if (o == null) return res(false, "Order not found", List.of());
            if (!o.f.get("Order_Status").equalsIgnoreCase("Placed"))
                return res(false, "Order is already " + o.f.get("Order_Status"), List.of(orderJson(o)));
            String status = get(p, "Order_Status").isEmpty() ? "Canceled" : get(p, "Order_Status");
            o.f.put("Order_Status", status);
            o.f.put("Order_Cancelation_Reason", get(p, "Order_Cancelation_Reason"));
            if (status.toLowerCase(Locale.ROOT).startsWith("cancel")) {
                if (o.walletUsed > 0) credit(o.custId, o.walletUsed, "Refund for cancelled order #" + o.id);
                if (o.refCredited > 0) credit(o.refCust, -o.refCredited, "Referral reward reversed, order #" + o.id + " cancelled");
                o.walletUsed = o.refCredited = 0;
            }
            return res(true, "Order " + status.toLowerCase(Locale.ROOT) + " successfully", List.of(orderJson(o)));
        });

        routes.put("order/orderdetail_mobile", p -> orders.stream().filter(o -> o.id == toInt(get(p, "Order_Id"), -1)).findFirst()
                .map(o -> res(true, "Success", o.lines.stream().map(l -> {
                    Map<String, Object> m = new LinkedHashMap<>(l);
                    m.put("Image", img((String) l.get("Image")));
                    return m;
                }).toList()))
                .orElse(res(false, "Order not found", List.of())));

        // Prescription upload (image = the app's encoded image string); answered in the Fruit shape.
        routes.put("order/insert_prescription_order", p -> {
            User u = user(p);
            if (u == null) return res(false, "User not found", List.of());
            if (get(p, "image").isEmpty()) return res(false, "Prescription image is missing", List.of());
            Map<String, String> rx = new LinkedHashMap<>();
            rx.put("Prescription_Id", String.valueOf(prescriptions.size() + 1));
            rx.put("Cust_Id", String.valueOf(u.id));
            rx.put("Patient_Name", get(p, "Patient_Name"));
            rx.put("Delivery_Address", get(p, "Delivery_Address"));
            rx.put("image", p.get("image"));
            rx.put("Date_Time", ORDER_TIME.format(LocalDateTime.now()));
            prescriptions.add(rx);
            System.out.println("  prescription #" + rx.get("Prescription_Id") + " stored (" + rx.get("image").length() + " chars of image)");
            Map<String, Object> r = res(true, "Prescription order placed", List.of());
            r.put("Prescription_Id", prescriptions.size());
            return r;
        });
    }
}
