// A small working replacement of the delivery SOAP service, which this project cannot have.
// It speaks SOAP 1.1 over HTTP POST, one method per call with the string
// parameters json and sign, a JSON reply {Status, Msg, Data}. It keeps the seed data of
// stubs/server/seed.json in memory (dates as day offsets from the service's today) and serves
// each user's QR code picture over plain HTTP GET.
// Settings (system properties): port (default 8080; 0 picks a free one), key (the signing key,
// default the app's), version (the current app version, default 3.0.02), seed (the data file).
package delivery;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class DeliveryServer {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NAMESPACE = "http://tempuri.org/";
    static final List<String> INTERNAL = Arrays.asList("day", "deliverer", "sort", "taken", "signature", "place");

    private final HttpServer http;
    private final String key;
    private final String version;
    private final List<JSONObject> users;
    private final List<JSONObject> orders;
    private final List<JSONObject> shelves;
    private final List<JSONObject> purchases;
    /** uid -> the replenishment order of that user's last scan, waiting for ConfirmPurchase. */
    private final Map<String, JSONObject> pendingScan = new HashMap<>();

    public DeliveryServer(int port, String key, String version, String seedFile)
            throws IOException, JSONException {
        this.key = key;
        this.version = version;
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)),
                StandardCharsets.UTF_8));
        users = list(seed.getJSONArray("users"));
        orders = list(seed.getJSONArray("orders"));
        shelves = list(seed.getJSONArray("shelves"));
        purchases = list(seed.getJSONArray("purchases"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        DeliveryServer server = new DeliveryServer(Integer.getInteger("port", 8080),
                System.getProperty("key", "YOUR_SIGNING_KEY"),
                System.getProperty("version", "3.0.02"),
                System.getProperty("seed", "stubs/server/seed.json"));
        System.out.println("Delivery service replacement at " + server.url());
    }

    public String url() {
        return base() + "/Delivery.svc";
    }

    public void stop() {
        http.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/qr/")) {
                JSONObject user = find(users, "ID", path.substring(4).replace(".png", ""));
                send(ex, user == null ? 404 : 200, "image/png",
                        user == null ? new byte[0] : qrPng(user.getString("ID")));
                return;
            }
            DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
            parser.setNamespaceAware(true);
            Element call = firstElement(parser.newDocumentBuilder().parse(ex.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0));
            String method = call.getLocalName();
            String reply;
            synchronized (this) {
                reply = handle(method, param(call, "json"), param(call, "sign")).toString();
            }
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV
                    + "\"><s:Body><" + method + "Response xmlns=\"" + NAMESPACE + "\"><" + method
                    + "Result>" + escape(reply) + "</" + method + "Result></" + method
                    + "Response></s:Body></s:Envelope>";
            send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JSONObject handle(String method, String json, String sign) throws JSONException {
        if (!md5(json + key).equals(sign)) {
            return reply("401", "签名验证失败", "");
        }
        JSONObject in = new JSONObject(json);
        switch (method) {
            case "DeliveryLogin_20180508": return login(in);
            case "GetCakeCountByMember": return cakeCount(in);
            case "DeliveryOrders": return deliveryOrders(in);
            case "GetYclOrders": return unallocated(in);
            case "GetDeliveryMemberByStation": return stationMembers(in);
            case "AllotOrders": return allot(in);
            case "UpdatePwd": return updatePwd(in);
            case "DeliveryOrdersSortList": return sortList(in);
            case "DeliveryOrdersSortInsert": return sortInsert(in);
            case "GetTakeCake": return takeCake(in);
            case "UpdateDeliveryStatus": return updateTaken(in);
            case "GetPurchaseList": return purchaseList(in);
            case "GetPurchaseDetail": return purchaseDetail(in);
            case "ScanPurchase": return scan(in);
            case "ConfirmPurchase": return confirm(in);
            case "DeliverySignForItNew": return signFor(in, "已完成");
            case "RejectDelivery": return signFor(in, "拒收");
            default: return reply("404", "未知的方法：" + method, "");
        }
    }

    private JSONObject login(JSONObject in) throws JSONException {
        if (olderThan(in.optString("versionnum"), version)) {
            return reply("300", "请更新升级最新版本!", base() + "/download/delivery.apk");
        }
        JSONObject user = find(users, "LoginName", in.optString("loginName"));
        if (user == null || !user.getString("LoginPwd").equals(in.optString("loginPwd"))) {
            return reply("500", "用户名或密码错误", "");
        }
        JSONObject data = copy(user);
        data.put("QRCode", base() + "/qr/" + user.getString("ID") + ".png");
        return reply("200", "登录成功", data);
    }

    private JSONObject cakeCount(JSONObject in) throws JSONException {
        Map<String, JSONObject> totals = new LinkedHashMap<>();
        for (JSONObject order : orders) {
            if (!mine(order, in.optString("uid"), 0)) {
                continue;
            }
            JSONArray cakes = order.getJSONArray("ListCake");
            for (int i = 0; i < cakes.length(); i++) {
                JSONObject cake = cakes.getJSONObject(i);
                if (!"0".equals(cake.getString("OType"))) {
                    continue;
                }
                String name = cake.getString("ProductName");
                String size = cake.getString("Size");
                JSONObject total = totals.get(name + "\n" + size);
                if (total == null) {
                    total = new JSONObject().put("productname", name).put("size", size).put("count", "0");
                    totals.put(name + "\n" + size, total);
                }
                total.put("count", String.valueOf(total.getInt("count") + cake.getInt("Num")));
            }
        }
        return reply("200", "查询成功", new JSONArray(totals.values()));
    }

    private JSONObject deliveryOrders(JSONObject in) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        String status = in.optString("orderStatus");
        for (JSONObject order : byTime(orders)) {
            if (mine(order, in.optString("uid"), day(in.optString("date")))
                    && (status.isEmpty() || status.equals(order.getString("OrderStatus")))) {
                found.add(orderJson(order));
            }
        }
        return page(found, in);
    }

    private JSONObject unallocated(JSONObject in) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject order : byTime(orders)) {
            if (order.getInt("day") == 0 && order.getString("deliverer").isEmpty()
                    && order.getString("Stations").equals(in.optString("station"))
                    && inWindow(order, in.optString("Around"))) {
                found.put(orderJson(order));
            }
        }
        return reply("200", String.valueOf(found.length()), found);
    }

    private JSONObject stationMembers(JSONObject in) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject user : users) {
            if (user.getString("stations").equals(in.optString("station"))) {
                found.put(copy(user).put("Status", "1"));
            }
        }
        return reply("200", "查询成功", found);
    }

    private JSONObject allot(JSONObject in) throws JSONException {
        JSONObject order = find(orders, "OrderId", in.optString("orderId"));
        JSONObject user = find(users, "ID", in.optString("deliveryMemberId"));
        if (order == null || user == null) {
            return reply("500", "订单或配送员不存在", "");
        }
        order.put("deliverer", user.getString("ID"));
        return reply("200", "分配成功", "");
    }

    private JSONObject updatePwd(JSONObject in) throws JSONException {
        JSONObject user = find(users, "ID", in.optString("uid"));
        if (user == null || !user.getString("LoginPwd").equals(in.optString("oldPwd"))) {
            return reply("500", "原密码不正确", "");
        }
        user.put("LoginPwd", in.optString("newPwd"));
        return reply("200", "修改成功", "");
    }

    /** The deliverer's delivery sequence of one day, in order. */
    private List<JSONObject> sequence(String uid, int day) throws JSONException {
        List<JSONObject> seq = new ArrayList<>();
        for (JSONObject order : orders) {
            if (mine(order, uid, day) && order.getInt("sort") > 0) {
                seq.add(order);
            }
        }
        seq.sort(Comparator.comparingInt(o -> o.optInt("sort")));
        return seq;
    }

    private JSONObject sortList(JSONObject in) throws JSONException {
        String uid = in.optString("uid");
        int day = day(in.optString("date"));
        List<JSONObject> seq = sequence(uid, day);
        boolean inSequence = "1".equals(in.optString("sortType"));
        JSONArray found = new JSONArray();
        for (JSONObject order : inSequence ? seq : byTime(orders)) {
            if (!mine(order, uid, day) || !inWindow(order, in.optString("ChangeValue"))
                    || (!inSequence && order.getInt("sort") > 0)) {
                continue;
            }
            found.put(new JSONObject()
                    .put("Rows", inSequence ? String.valueOf(order.getInt("sort")) : "")
                    .put("DeliveryOrderId", order.getString("OrderId"))
                    .put("deliveryDate", date(day))
                    .put("deliveryTime", order.getString("DeliveryTime"))
                    .put("address", order.getString("Address"))
                    .put("KaSign", order.getString("KaSign"))
                    .put("IsPunctuality", order.getString("IsPunctuality"))
                    .put("SortNum", String.valueOf(inSequence ? order.getInt("sort") : seq.size() + 1))
                    .put("MemberID", uid)
                    .put("Remarks", order.getString("Remarks")));
        }
        if (found.length() == 0) {
            return reply("101", "订单为空", "");
        }
        return reply("200", "查询成功", found);
    }

    private JSONObject sortInsert(JSONObject in) throws JSONException {
        String uid = in.optString("MemberID");
        int day = day(in.optString("date"));
        JSONObject order = find(orders, "OrderId", in.optString("DeliveryOrderId"));
        if (order == null || !mine(order, uid, day)) {
            return reply("500", "订单不存在", "");
        }
        List<JSONObject> seq = sequence(uid, day);
        seq.remove(order);
        order.put("sort", 0);
        if ("add".equals(in.optString("type"))) {
            int at;
            try {
                at = Integer.parseInt(in.optString("SortNum").trim());
            } catch (NumberFormatException e) {
                return reply("500", "排序号错误", "");
            }
            seq.add(Math.max(0, Math.min(at - 1, seq.size())), order);
        }
        for (int i = 0; i < seq.size(); i++) {
            seq.get(i).put("sort", i + 1);
        }
        return reply("200", "操作成功", String.valueOf(seq.size() + 1));
    }

    private JSONObject takeCake(JSONObject in) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject order : byTime(orders)) {
            if (!mine(order, in.optString("uid"), 0) || !inWindow(order, in.optString("ChangeValue"))) {
                continue;
            }
            JSONArray products = new JSONArray();
            JSONArray cakes = order.getJSONArray("ListCake");
            for (int i = 0; i < cakes.length(); i++) {
                JSONObject cake = cakes.getJSONObject(i);
                products.put(new JSONObject().put("ProductName", cake.getString("ProductName"))
                        .put("Size", cake.getString("Size")).put("ProductNum", cake.getString("Num"))
                        .put("CutNum", cake.getString("CutNum")).put("Remarks", cake.getString("ProRemarks"))
                        .put("Premark", cake.getString("Premark")).put("OType", cake.getString("OType")));
            }
            items.put(new JSONObject().put("NO", String.valueOf(items.length() + 1))
                    .put("ID", order.getString("OrderId")).put("OrderId", order.getString("OrderId"))
                    .put("Statue", order.getBoolean("taken") ? "1" : "0").put("TakeProductList", products));
        }
        if (items.length() == 0) {
            return reply("101", "订单为空", "");
        }
        return reply("200", "查询成功", new JSONObject()
                .put("TakeNum", String.valueOf(taken(in.optString("uid"), in.optString("ChangeValue"))))
                .put("TakeCakeItemList", items));
    }

    private JSONObject updateTaken(JSONObject in) throws JSONException {
        JSONObject order = find(orders, "OrderId", in.optString("DeliveryOrderId"));
        if (order == null) {
            return reply("500", "订单不存在", "");
        }
        order.put("taken", !order.getBoolean("taken"));
        return reply("200", "修改成功",
                String.valueOf(taken(order.getString("deliverer"), in.optString("changeValue"))));
    }

    private int taken(String uid, String window) throws JSONException {
        int count = 0;
        for (JSONObject order : orders) {
            if (mine(order, uid, 0) && inWindow(order, window) && order.getBoolean("taken")) {
                count++;
            }
        }
        return count;
    }

    private JSONObject purchaseList(JSONObject in) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject purchase : purchases) {
            if (purchase.getString("deliverer").equals(in.optString("uid"))
                    && purchase.getString("OrderStatus").equals(in.optString("OrderStatus"))) {
                JSONObject shelf = find(shelves, "ShopNo", purchase.getString("ShopNo"));
                found.add(new JSONObject().put("OrderId", purchase.getString("OrderId"))
                        .put("DeliverDate", date(purchase.getInt("day")))
                        .put("Address", shelf.getString("address"))
                        .put("ShopName", shelf.getString("ShopName"))
                        .put("ShopNo", shelf.getString("ShopNo")));
            }
        }
        return page(found, in);
    }

    private JSONObject purchaseDetail(JSONObject in) throws JSONException {
        JSONObject purchase = find(purchases, "OrderId", in.optString("OrderId"));
        if (purchase == null) {
            return reply("500", "补货订单不存在", "");
        }
        JSONObject shelf = find(shelves, "ShopNo", purchase.getString("ShopNo"));
        JSONObject data = copy(purchase);
        data.put("Address", shelf.getString("address"));
        data.put("DeliverDate", date(purchase.getInt("day")));
        data.put("SaleName", find(users, "ID", purchase.getString("deliverer")).getString("dname"));
        return reply("200", "查询成功", data);
    }

    private JSONObject scan(JSONObject in) throws JSONException {
        JSONObject shelf = find(shelves, "code", in.optString("ScanUrl"));
        if (shelf == null) {
            return reply("500", "无效的货架二维码", "");
        }
        String shopNo = in.optString("ShopNo");
        if (!shopNo.isEmpty() && !shopNo.equals(shelf.getString("ShopNo"))) {
            return reply("500", "货架不符，请扫描货架" + shopNo + "的二维码", "");
        }
        JSONObject todo = null;
        for (JSONObject purchase : purchases) {
            if (todo == null && purchase.getString("ShopNo").equals(shelf.getString("ShopNo"))
                    && purchase.getString("deliverer").equals(in.optString("uid"))
                    && "配送中".equals(purchase.getString("OrderStatus"))) {
                todo = purchase;
            }
        }
        if (todo == null) {
            return reply("500", "该货架没有待补货订单", "");
        }
        pendingScan.put(in.optString("uid"), todo);
        return reply("200", "扫描成功", new JSONObject().put("ToAddress", shelf.getString("address"))
                .put("ToLat", shelf.getString("lat")).put("ToLng", shelf.getString("lng"))
                .put("PurchaseProductList", todo.getJSONArray("PurchaseProductList")));
    }

    private JSONObject confirm(JSONObject in) throws JSONException {
        JSONObject purchase = pendingScan.remove(in.optString("uid"));
        if (purchase == null) {
            return reply("500", "没有待确认的补货，请先扫描货架", "");
        }
        purchase.put("OrderStatus", "已完成");
        return reply("200", "补货完成", "");
    }

    private JSONObject signFor(JSONObject in, String newStatus) throws JSONException {
        byte[] picture;
        try {
            picture = Base64.getDecoder().decode(in.optString("base64Str"));
        } catch (IllegalArgumentException e) {
            picture = new byte[0];
        }
        if (picture.length == 0) {
            return reply("500", "签名图片无效", "");
        }
        JSONObject order = find(orders, "OrderId", in.optString("oid"));
        if (order == null || !order.getString("deliverer").equals(in.optString("uid"))
                || !"配送中".equals(order.getString("OrderStatus"))) {
            return reply("500", "订单不可签收", "");
        }
        order.put("OrderStatus", newStatus);
        order.put("signature", in.optString("base64Str"));
        order.put("place", new JSONObject().put("lat", in.optString("CurrentLat"))
                .put("lng", in.optString("CurrentLng")).put("address", in.optString("CuAddress")));
        return reply("200", newStatus, "");
    }

    // ---- helpers

    private static JSONObject reply(String status, String msg, Object data) throws JSONException {
        return new JSONObject().put("Status", status).put("Msg", msg).put("Data", data);
    }

    private static JSONObject page(List<JSONObject> found, JSONObject in) throws JSONException {
        int size = Math.max(1, in.optInt("pageSize", 5));
        int from = Math.max(0, (in.optInt("currentPage", 1) - 1) * size);
        return reply("200", String.valueOf(found.size()),
                new JSONArray(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))));
    }

    private boolean mine(JSONObject order, String uid, int day) throws JSONException {
        return order.getString("deliverer").equals(uid) && order.getInt("day") == day;
    }

    private static boolean inWindow(JSONObject order, String window) throws JSONException {
        String time = order.getString("DeliveryTime");
        return "1".equals(window) ? time.compareTo("14:00") < 0
                : !"2".equals(window) || time.compareTo("14:00") >= 0;
    }

    private static int day(String date) {
        return "明日".equals(date) ? 1 : "昨日".equals(date) ? -1 : 0;
    }

    private static String date(int day) {
        return LocalDate.now().plusDays(day).toString();
    }

    private JSONObject orderJson(JSONObject order) throws JSONException {
        JSONObject out = copy(order);
        out.put("DeliveryDate", date(order.getInt("day")));
        JSONObject person = find(users, "ID", order.getString("deliverer"));
        out.put("DeliveryPerson", person == null ? "" : person.getString("dname"));
        return out;
    }

    private static List<JSONObject> byTime(List<JSONObject> list) {
        List<JSONObject> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing(o -> o.optString("DeliveryTime")));
        return sorted;
    }

    /** A copy without the service's own bookkeeping keys. */
    private static JSONObject copy(JSONObject from) throws JSONException {
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String name = keys.next();
            if (!INTERNAL.contains(name)) {
                out.put(name, from.get(name));
            }
        }
        return out;
    }

    private static JSONObject find(List<JSONObject> list, String field, String value) {
        for (JSONObject item : list) {
            if (item.optString(field).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    private static boolean olderThan(String version, String current) {
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] qrPng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no element in " + parent.getNodeName());
    }

    private static String param(Element call, String name) {
        Node n = call.getElementsByTagNameNS("*", name).item(0);
        return n == null ? "" : n.getTextContent();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
