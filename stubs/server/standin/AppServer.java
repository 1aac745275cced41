// Stands in for the app's own server: login, profile, room/device sync, cloud relay, ranks, follows, uploads, files and web pages.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.StandIns.*;

final class AppServer {
    private static final String[] ROOM_FIELDS = {"room_name", "icon_res_id", "icon_url", "room_ip", "room_mac", "ilight_ssid", "ilight_pwd",
            "route_ssid", "route_pwd", "port", "user_right"};
    private static final String[] DEVICE_FIELDS = {"dev_name", "dev_num", "dev_type", "dev_settings", "dev_ircode", "room_name"};
    private static final Pattern HEAD_PATH = Pattern.compile("/head/(\\d+)/head_(\\d+)_(80|160)\\.jpg");
    private static final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private static final List<Map<String, String>> rooms = new ArrayList<>(), devices = new ArrayList<>();
    private static final List<String[]> follows = new ArrayList<>(), topics = new ArrayList<>(), replies = new ArrayList<>();
    private static final Map<String, byte[]> heads = new HashMap<>(), files = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();
    private static final List<String> crashes = new ArrayList<>();
    private static String[] app, shop;
    private static int photos;

    static synchronized void start() throws IOException {
        for (java.util.Collection<?> c : List.of(rooms, devices, follows, topics, replies, crashes)) c.clear();
        users.clear(); heads.clear(); files.clear(); tokens.clear(); codes.clear();
        for (String[] l : data("server.txt")) {
            switch (l[0]) {
                case "user" -> users.put(l[1], rec("user_id", l[1], "phone", l[2], "passwd", l[3], "nick", l[4], "age", l[5], "sex", l[6],
                        "province", l[7], "city", l[8], "air_num", l[9]));
                case "follow" -> follows.add(new String[] {l[1], l[2]});
                case "topic" -> topics.add(l);
                case "reply" -> replies.add(l);
                case "file" -> {
                    byte[] b = new byte[Integer.parseInt(l[2])];
                    new Random(l[1].hashCode()).nextBytes(b);
                    files.put(l[1], b);
                }
                case "app" -> app = l;
                case "shop" -> shop = l;
                default -> { }
            }
        }
        for (int port : new int[] {8080, 80}) serve("127.0.0.2", port, r -> { synchronized (AppServer.class) { route(r); } });
    }

    static synchronized List<String> crashes() { return new ArrayList<>(crashes); }

    private static Map<String, String> rec(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        return r;
    }

    private static Map<String, Object> pick(Map<String, String> x, String... keys) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : keys) r.put(k, x.getOrDefault(k, ""));
        return r;
    }

    private static Map<String, Object> err(String msg) { return map("code", 1, "msg", msg); }

    private static void route(Req r) throws Exception {
        String id = r.get("user_id");
        Map<String, String> user = users.get(id);
        Matcher head = HEAD_PATH.matcher(r.path);
        String mac = r.get("room_mac"), phone = r.get("phone");
        boolean own = rooms.stream().anyMatch(x -> x.get("user_id").equals(id) && x.get("room_mac").equals(mac));
        boolean known = users.values().stream().anyMatch(x -> x.get("phone").equals(phone));
        switch (r.path) {
            case "/sport/login" -> {
                for (Map<String, String> x : users.values())
                    if (x.get("phone").equals(r.get("phone")) && x.get("passwd").equalsIgnoreCase(r.get("passwd"))) {
                        r.json(map("code", 0, "user_id", x.get("user_id")));
                        return;
                    }
                r.json(err("手机号或密码错误"));
            }
            case "/sport/send_phone_verify_code" -> {
                if (known) { r.json(err("该手机号已注册")); return; }
                codes.put(phone, String.format("%06d", new Random().nextInt(1000000)));
                System.out.println("SMS to " + phone + ": 验证码 " + codes.get(phone));
                r.json(map("code", 0));
            }
            case "/sport/register" -> {
                if (known || !r.get("verify_code").equals(codes.get(phone))) { r.json(err(known ? "该手机号已注册" : "验证码错误")); return; }
                codes.remove(phone);
                String uid = String.valueOf(users.keySet().stream().mapToInt(Integer::parseInt).max().orElse(10000) + 1);
                users.put(uid, rec("user_id", uid, "phone", phone, "passwd", r.get("passwd"), "nick", phone, "age", "0", "sex", "0", "province", "", "city", "", "air_num", ""));
                r.json(map("code", 0));
            }
            case "/sport/get_user_info" -> {
                List<Object> info = new ArrayList<>();
                for (String i : r.get("user_ids").split(",")) {
                    if (!users.containsKey(i.trim())) { r.json(err("用户不存在")); return; }
                    info.add(pick(users.get(i.trim()), "user_id", "nick", "age", "sex", "province", "city"));
                }
                r.json(map("code", 0, "info", info));
            }
            case "/sport/get_light" -> {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> x : rooms) if (mac.isEmpty() ? x.get("user_id").equals(id) : x.get("room_mac").equals(mac)) l.add(pick(x, ROOM_FIELDS));
                r.json(user == null ? err("用户不存在") : map("code", 0, "cnt", l.size(), "infos", l));
            }
            case "/sport/get_room_dev" -> {
                List<Object> l = new ArrayList<>();
                for (Map<String, String> x : devices) if (x.get("user_id").equals(id)) l.add(pick(x, DEVICE_FIELDS));
                r.json(user == null ? err("用户不存在") : map("code", 0, "cnt", l.size(), "infos", l));
            }
            case "/sport/report_light" -> r.json(user == null ? err("用户不存在") : report(rooms, r, ROOM_FIELDS, "room_mac"));
            case "/sport/report_room_dev" -> r.json(user == null ? err("用户不存在") : report(devices, r, DEVICE_FIELDS, "room_name", "dev_name"));
            case "/sport/control_room_dev" -> {
                byte[] f;
                try { f = Base64.getDecoder().decode(r.get("control_cmd")); } catch (IllegalArgumentException e) { f = new byte[0]; }
                r.json(!own ? err("房间不存在") : Hub.relay(mac, f) ? map("code", 0) : err("设备不在线"));
            }
            case "/sport/get_pm25" -> {
                // Baseline from the MAC plus an hourly swing (cleanest at 7 h); VOC on the app's scale: 0 clean, 1 polluted.
                int pm25 = 12 + Math.floorMod(mac.hashCode(), 40) + Math.abs(LocalTime.now().getHour() - 7) * 4;
                r.json(own ? map("code", 0, "pm25", pm25, "voc", pm25 >= 75 ? 1 : 0) : err("房间不存在"));
            }
            case "/sport/get_new_bin" -> r.json(map("code", 0, "new_ver_url", "http://firmware.example/"
                    + files.keySet().stream().filter(n -> n.endsWith(".bin")).sorted().reduce((a, b) -> b).orElse("")));
            case "/sport/modify_user_info" -> {
                if (user != null) for (String k : new String[] {"nick", "age", "sex", "province", "city"}) user.put(k, r.get(k));
                r.json(user == null ? err("用户不存在") : map("code", 0));
            }
            case "/sport/user_follow" -> r.json(user == null || !"get_num".equals(r.get("oper_type")) ? err("参数错误") : map("code", 0,
                    "follow_num", follows.stream().filter(f -> f[0].equals(id)).count(),
                    "followed_num", follows.stream().filter(f -> f[1].equals(id)).count()));
            case "/sport/get_air_top" -> {
                if (!id.isEmpty() && user == null) { r.json(err("用户不存在")); return; }
                List<Map<String, String>> l = new ArrayList<>(users.values());
                l.removeIf(x -> x.get("air_num").isEmpty());
                l.sort(Comparator.comparingDouble(x -> Double.parseDouble(x.get("air_num"))));
                List<Object> tops = new ArrayList<>();
                for (Map<String, String> x : l) {
                    Map<String, Object> t = pick(x, "user_id", "nick", "province", "city");
                    t.put("air_num", Double.parseDouble(x.get("air_num")));
                    t.put("rank", String.valueOf(tops.size() + 1));
                    tops.add(t);
                }
                r.json(map("code", 0, "tops", tops));
            }
            case "/sport/upload_head" -> {
                Part f = r.parts().get("myfile");
                String owner = f == null || f.filename() == null ? "" : f.filename().replaceFirst("\\.[^.]*$", "");
                if (!users.containsKey(owner) || ImageIO.read(new ByteArrayInputStream(f.data())) == null) {
                    r.reply(400, "application/json", toJson(err("头像上传失败")));
                } else {
                    heads.put(owner, f.data());
                    r.json(map("code", 0));
                }
            }
            case "/sport/qiniu_uptoken" -> {
                String token = UUID.randomUUID().toString();
                if (user != null) tokens.put(token, String.valueOf(++photos));
                r.json(user == null ? err("用户不存在") : map("code", 0, "up_token", token, "photo_id", tokens.get(token)));
            }
            case "/sport/qiniu_callback" -> r.json(map("code", 0));
            case "/qiniu/upload" -> {
                Map<String, Part> parts = r.parts();
                Part t = parts.get("token"), f = parts.get("file"), k = parts.get("key");
                // A token passes only if /sport/qiniu_uptoken issued it, and it never expires or
                // gets used up; Qiniu instead checks a signed upload policy that carries its own
                // scope and deadline.
                if (t == null || !tokens.containsKey(new String(t.data(), UTF_8)) || f == null) {
                    r.reply(401, "application/json", toJson(map("error", f == null ? "file is empty" : "invalid upload token")));
                    return;
                }
                // The hash is the hex MD5 of the file; Qiniu answers with its etag, a URL-safe
                // Base64 of a SHA-1 based digest, so the two never agree for the same file.
                String hash = md5(f.data()), key = k == null || k.data().length == 0 ? hash : new String(k.data(), UTF_8);
                // An existing key is simply replaced; Qiniu, when the token's scope names only the
                // bucket, answers 614 for a key that already holds different content.
                files.put(key, f.data());
                Map<String, Object> res = map("hash", hash, "key", key);
                // Every x: part is echoed back; Qiniu's default answer holds only hash and key,
                // and x: values come back only where the token's returnBody asks for them.
                parts.forEach((n, p) -> { if (n.startsWith("x:")) res.put(n, new String(p.data(), UTF_8)); });
                r.json(res);
            }
            case "/sport/app_update" -> {
                int vc;
                try { vc = Integer.parseInt(r.get("version_code")); } catch (NumberFormatException e) { r.json(err("version_code 无效")); return; }
                r.json(map("code", 0, "update", vc < Integer.parseInt(app[1]), "version", app[2], "update_log", app[3], "path", "http://firmware.example/" + app[4]));
            }
            case "/testin/cpi/crash" -> {
                String b = new String(r.body, UTF_8).trim();
                boolean ok = b.matches("(?s)\\{.*}|\\[.*]");
                if (ok) crashes.add(r.get("type") + " " + r.get("version") + " " + b);
                r.json(map("en", ok ? 0 : 1));
            }
            case "/nav/circle" -> {
                StringBuilder b = new StringBuilder(user == null ? "<p><a href=\"/local_call?local_action=login\">登录</a>后参与讨论</p>"
                        : "<p>" + esc(user.get("nick")) + "，欢迎回来</p>");
                r.html(200, "圈子", b.append(topicList(t -> true)));
            }
            case "/nav/myreply", "/nav/getFollow", "/myTopic", "/likeTopic" -> {
                if (user == null) { r.html(200, "请先登录", "<p><a href=\"/local_call?local_action=login\">登录</a></p>"); return; }
                if (r.path.equals("/myTopic")) r.html(200, "我的话题", topicList(t -> t[2].equals(id)));
                else if (r.path.equals("/likeTopic")) r.html(200, "我赞过的", topicList(t -> Arrays.asList(t[4].split(",")).contains(id)));
                else if (r.path.equals("/nav/myreply")) {
                    List<String> l = new ArrayList<>();
                    for (String[] rp : replies)
                        for (String[] t : topics) if (t[1].equals(rp[1]) && t[2].equals(id)) l.add(who(rp[2]) + " 回复了《" + esc(t[3]) + "》：" + esc(rp[3]));
                    r.html(200, "我的消息", ul(l));
                } else {
                    boolean fans = "get_followed".equals(r.get("oper_type"));
                    List<String> l = new ArrayList<>();
                    for (String[] f : follows) if (f[fans ? 1 : 0].equals(id)) l.add(who(f[fans ? 0 : 1]) + " " + esc(users.get(f[fans ? 0 : 1]).get("city")));
                    r.html(200, fans ? "我的粉丝" : "我的关注", ul(l));
                }
            }
            case "/nav/getUserInfo" -> {
                String fid = r.get("follow_user_id");
                Map<String, String> viewed = users.get(fid);
                if (viewed == null) { r.html(404, "用户不存在", ""); return; }
                boolean following = follows.stream().anyMatch(f -> f[0].equals(id) && f[1].equals(fid));
                r.html(200, esc(viewed.get("nick")), ul(Stream.of("地区：" + esc(viewed.get("province") + " " + viewed.get("city")), "室内空气指数：" + viewed.get("air_num"),
                        "关注 " + follows.stream().filter(f -> f[0].equals(fid)).count() + " 人，粉丝 " + follows.stream().filter(f -> f[1].equals(fid)).count() + " 人",
                        user == null || id.equals(fid) ? "" : following ? "已关注" : "未关注").filter(x -> !x.isEmpty()).toList()) + topicList(t -> t[2].equals(fid)));
            }
            case "/awp/core/detail.htm" -> r.html(200, esc(shop[1]), "<p>¥" + shop[2] + "</p><p>" + esc(shop[3]) + "</p>");
            default -> {
                byte[] b = head.matches() && head.group(1).equals(String.valueOf(Integer.parseInt(head.group(2)) / 500))
                        ? heads.getOrDefault(head.group(2), users.containsKey(head.group(2)) ? avatar(head.group(2), Integer.parseInt(head.group(3))) : null)
                        : files.get(r.path.substring(1));
                if (b == null) r.html(404, "404 Not Found", "");
                else r.reply(200, head.matches() ? "image/jpeg" : "application/octet-stream", b);
            }
        }
    }

    /** Upsert (oper_type 1) or delete (-1) the caller's record matching the key fields. */
    private static Map<String, Object> report(List<Map<String, String>> list, Req r, String[] fields, String... key) {
        String op = r.get("oper_type");
        if (!op.equals("1") && !op.equals("-1")) return err("oper_type 无效");
        list.removeIf(x -> x.get("user_id").equals(r.get("user_id")) && Arrays.stream(key).allMatch(k -> x.get(k).equals(r.get(k))));
        if (op.equals("1")) {
            Map<String, String> x = rec("user_id", r.get("user_id"));
            for (String f : fields) x.put(f, r.get(f));
            list.add(x);
        }
        return map("code", 0);
    }

    private interface TopicFilter { boolean test(String[] t); }

    private static String topicList(TopicFilter f) {
        List<String> l = new ArrayList<>();
        for (String[] t : topics)
            if (f.test(t)) l.add(who(t[2]) + "：" + esc(t[3]) + "（赞 " + (t[4].isEmpty() ? 0 : t[4].split(",").length) + "，回复 "
                    + replies.stream().filter(rp -> rp[1].equals(t[1])).count() + "）");
        return ul(l);
    }

    private static String who(String uid) {
        return "<a href=\"/local_call?local_action=personinfo&args0=" + uid + "\">" + esc(users.get(uid).get("nick")) + "</a>";
    }

    private static String ul(List<String> items) {
        return items.isEmpty() ? "<p>暂无内容</p>" : "<ul><li>" + String.join("</li><li>", items) + "</li></ul>";
    }

    private static String md5(byte[] b) throws NoSuchAlgorithmException {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
    }

    /** A plain avatar for a user who has not uploaded one: a head and shoulders on a colour taken from the id. */
    private static byte[] avatar(String id, int size) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB(Integer.parseInt(id) % 12 / 12f, 0.5f, 0.8f)));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.WHITE);
        g.fillOval(size * 5 / 16, size / 6, size * 3 / 8, size * 3 / 8);
        g.fillOval(size / 6, size * 9 / 16, size * 2 / 3, size * 2 / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }
}
