// Stands in for the outside data sources: Juhe air quality and weather, the Qimen and almanac pages, the AMap web services.
package standin;

import java.io.IOException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandIns.*;

final class DataSources {
    record City(String name, String pinyin, String province, String adcode, String cityCode, double lat, double lng, String district, String road,
                String[] aqi, String[] temp, String[] weather) { }

    record Poi(String city, String name, String addr, double lat, double lng, String district) { }

    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸", BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final String[] GATES = {"休门", "生门", "伤门", "杜门", "景门", "死门", "惊门", "开门"},
            STARS = {"天蓬", "天任", "天冲", "天辅", "天英", "天芮", "天柱", "天心"},
            GODS = {"值符", "螣蛇", "太阴", "六合", "白虎", "玄武", "九地", "九天"},
            WINDS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    /** Board cells in reading order (south on top) -> palace index on the ring N, NE, E, SE, S, SW, W, NW; -1 = centre. */
    private static final int[] RING = {3, 4, 5, 2, -1, 6, 1, 0, 7};
    private static final List<City> cities = new ArrayList<>();
    private static final List<Poi> pois = new ArrayList<>();
    private static final List<String[]> yiji = new ArrayList<>();

    static void start() throws IOException {
        cities.clear(); pois.clear(); yiji.clear();
        for (String[] l : data("places.txt")) {
            switch (l[0]) {
                case "city" -> cities.add(new City(l[1], l[2], l[3], l[4], l[5], Double.parseDouble(l[6]), Double.parseDouble(l[7]), l[8], l[9],
                        l[10].split(","), l[11].split(","), l[12].split(",")));
                case "poi" -> pois.add(new Poi(l[1], l[2], l[3], Double.parseDouble(l[4]), Double.parseDouble(l[5]), l[6]));
                case "yiji" -> yiji.add(l);
                default -> { }
            }
        }
        for (int port : new int[] {80, 8080}) serve("127.0.0.4", port, DataSources::route);
    }

    /**
     * Values cycle through the city's fixed series by epoch day, so a city repeats the same
     * readings every series-length days, unlike a live weather or air-quality service, which
     * reports measurements.
     */
    private static String day(String[] series, LocalDate d) { return series[(int) Math.floorMod(d.toEpochDay(), (long) series.length)]; }

    private static String quality(int aqi) {
        return aqi <= 50 ? "优" : aqi <= 100 ? "良" : aqi <= 150 ? "轻度污染" : aqi <= 200 ? "中度污染" : aqi <= 300 ? "重度污染" : "严重污染";
    }

    private static City byName(String q) {
        for (City c : cities) if (!q.isEmpty() && (q.equals(c.name) || q.equals(c.name.replaceAll("市$", "")) || q.equals(c.adcode) || q.equals(c.cityCode))) return c;
        return null;
    }

    private static City byPinyin(String q) {
        q = q.toLowerCase().replaceAll("[^a-z]", "");
        for (City c : cities) if (q.equals(c.pinyin) || q.equals(c.pinyin + "shi")) return c;
        return null;
    }

    private static City near(Req r) {
        City best = null;
        try {
            double lat = Double.parseDouble(r.get("lat")), lng = Double.parseDouble(r.get("lng")), min = 1;
            for (City c : cities) if (Math.hypot(c.lat - lat, c.lng - lng) < min) { min = Math.hypot(c.lat - lat, c.lng - lng); best = c; }
        } catch (NumberFormatException ignored) { }
        return best;
    }

    /** AQI record of a city on a date; full adds the pollutants derived from the AQI, as the realtime Juhe answer. */
    private static Map<String, Object> air(City c, LocalDate d, boolean full) {
        int aqi = Integer.parseInt(day(c.aqi, d));
        if (!full) return map("city", c.name, "AQI", aqi, "date", d.toString(), "quality", quality(aqi));
        // The pollutants are fixed fractions of the AQI, not separate measurements as a live
        // air-quality service gives: AQI 100 gives PM2.5 70, PM10 110, CO 1.0, NO2 33, O3 50 and
        // SO2 12.
        return map("city", c.name, "PM2.5", String.valueOf(aqi * 7 / 10), "AQI", String.valueOf(aqi), "quality", quality(aqi),
                "PM10", String.valueOf(aqi * 11 / 10), "CO", String.valueOf(Math.round(aqi / 10.0) / 10.0), "NO2", String.valueOf(aqi / 3),
                "O3", String.valueOf(aqi / 2), "SO2", String.valueOf(aqi / 8), "time", d + String.format(" %02d:00:00", LocalTime.now().getHour()));
    }

    private static Map<String, Object> juhe(Object result) {
        return result == null ? map("resultcode", "202", "reason", "查询不到该城市的信息", "result", List.of(), "error_code", 206301)
                : map("resultcode", "200", "reason", "SUCCESSED!", "result", List.of(result), "error_code", 0);
    }

    private static void route(Req r) throws IOException {
        LocalDate today = LocalDate.now();
        String hour = String.format("%02d:00:00", LocalTime.now().getHour());
        City c = r.path.startsWith("/environment/") ? byPinyin(r.get("city")) : r.path.equals("/onebox/weather/query") ? byName(r.get("cityname")) : near(r);
        switch (r.path) {
            case "/environment/air/pm" -> r.json(juhe(c == null ? null : air(c, today, true)));
            case "/environment/air/cityair" -> {
                Map<String, Object> weeks = new LinkedHashMap<>();
                for (int i = 1; c != null && i <= 14; i++) weeks.put(String.valueOf(i), air(c, today.minusDays(15 - i), false));
                r.json(juhe(c == null ? null : map("citynow", air(c, today, false), "lastTwoWeeks", weeks)));
            }
            case "/onebox/weather/query" -> r.json(c == null ? map("reason", "暂不支持该城市", "result", null, "error_code", 207302)
                    : map("reason", "查询成功", "result", map("data", map("realtime", map("city_name", c.name.replaceAll("市$", ""), "date", today.toString(),
                    "time", hour, "weather", map("temperature", day(c.temp, today), "humidity", String.valueOf(30 + Integer.parseInt(day(c.aqi, today)) % 50),
                    "info", day(c.weather, today))))), "error_code", 0));
            case "/weather" -> r.json(c == null ? map("error", "无法获取该位置的天气") : map("province", c.province, "city", c.name, "adcode", c.adcode,
                    "temperature", day(c.temp, today), "weather", day(c.weather, today), "reportTime", today + " " + hour,
                    "humidity", String.valueOf(30 + Integer.parseInt(day(c.aqi, today)) % 50), "windDirection", day(WINDS, today),
                    "windPower", String.valueOf(1 + Math.floorMod(today.toEpochDay(), 4L))));
            case "/regeocode" -> r.json(c == null ? map("error", "无法解析该位置") : map("province", c.province, "city", c.name, "district", c.district,
                    "road", c.road, "street", c.road, "address", (c.province.equals(c.name) ? "" : c.province) + c.name + c.district + c.road, "adcode", c.adcode));
            case "/geocode", "/inputtips", "/poi" -> search(r);
            case "/paipan/qimen/qimen.asp" -> qimen(r);
            case "/item4/index.asp" -> almanac(r);
            default -> r.html(404, "404 Not Found", "");
        }
    }

    /** Geocode, input tips and POI search over the cities and places of the data file (city: name, adcode or city code). */
    private static void search(Req r) throws IOException {
        // An address may end with its city (name or adcode) again, as the app's picked tips do.
        String keyword = r.path.equals("/geocode") ? r.get("address").replaceAll("\\s+" + java.util.regex.Pattern.quote(r.get("city")) + "$", "") : r.get("keywords");
        City inCity = byName(r.get("city"));
        List<Object> l = new ArrayList<>();
        for (City c : cities)
            if (!keyword.isEmpty() && !r.path.equals("/poi") && (inCity == null || inCity == c) && (c.name.contains(keyword) || keyword.contains(c.name.replaceAll("市$", ""))))
                l.add(r.path.equals("/geocode") ? map("lat", c.lat, "lng", c.lng, "formatted_address", c.province.equals(c.name) ? c.name : c.province + c.name,
                        "adcode", c.adcode, "city", c.name) : map("name", c.name, "adcode", c.adcode, "district", c.province));
        for (Poi p : pois) {
            City c = byName(p.city);
            if (keyword.isEmpty() || !(inCity == null || inCity == c) || !(p.name.contains(keyword) || p.addr.contains(keyword))) continue;
            String full = (c.province.equals(c.name) ? "" : c.province) + c.name + p.addr;
            l.add(switch (r.path) {
                case "/geocode" -> map("lat", p.lat, "lng", p.lng, "formatted_address", full, "adcode", c.adcode, "city", c.name);
                case "/inputtips" -> map("name", p.name, "adcode", c.adcode, "district", c.province.equals(c.name) ? c.name + p.district : c.province + c.name + p.district);
                default -> map("id", "P" + pois.indexOf(p), "title", p.name, "snippet", full, "lat", p.lat, "lng", p.lng);
            });
        }
        if (r.path.equals("/poi")) {
            int page;
            try { page = Math.max(0, Integer.parseInt(r.get("page"))); } catch (NumberFormatException e) { page = 0; }
            r.json(map("pois", l.subList(Math.min(l.size(), page * 10), Math.min(l.size(), page * 10 + 10))));
        } else r.json(map(r.path.equals("/geocode") ? "geocodes" : "tips", l));
    }

    private static String ganzhi(int i) { return "" + STEMS.charAt(i % 10) + BRANCHES.charAt(i % 12); }

    /** Day stem-branch index (1970-01-01 = 辛巳, index 17). */
    private static int dayIndex(LocalDate d) { return (int) Math.floorMod(d.toEpochDay() + 17, 60L); }

    /** Qimen board: the eight gates and stars turn one palace per two-hour period, the spirits one per day. */
    private static void qimen(Req r) throws IOException {
        LocalDate d;
        int h;
        try {
            d = LocalDate.of(Integer.parseInt(r.get("y")), Integer.parseInt(r.get("m")), Integer.parseInt(r.get("d")));
            h = Integer.parseInt(r.get("h"));
        } catch (NumberFormatException | DateTimeException e) {
            r.html(400, "奇门遁甲排盘", "<p>起局参数错误</p>");
            return;
        }
        // The stub only turns the gates and stars one palace per two-hour period and the spirits
        // one per day, whereas a real Qimen chart is laid out from the solar term and its ju
        // number, which this code does not compute.
        int hourTurn = (int) Math.floorMod(d.toEpochDay() * 12 + (h + 1) / 2, 8L), dayTurn = (int) Math.floorMod(d.toEpochDay(), 8L);
        StringBuilder b = new StringBuilder("公历：" + d.getYear() + "年" + d.getMonthValue() + "月" + d.getDayOfMonth() + "日" + h + "时 "
                + ganzhi(dayIndex(d)) + "日 " + BRANCHES.charAt((h + 1) / 2 % 12) + "时<br>┌──────┬──────┬──────┐<br>");
        for (int row = 0; row < 3; row++) {
            for (int line = 0; line < 3; line++) {
                b.append('│');
                for (int col = 0; col < 3; col++) {
                    int palace = RING[row * 3 + col];
                    b.append(' ').append(palace < 0 ? new String[] {"    ", "天禽", "中五"}[line]
                            : (line == 0 ? GODS[Math.floorMod(palace - dayTurn, 8)] : line == 1 ? STARS[Math.floorMod(palace - hourTurn, 8)] : GATES[Math.floorMod(palace - hourTurn, 8)])).append(" │");
                }
                b.append("<br>");
            }
            b.append(row < 2 ? "├──────┼──────┼──────┤<br>" : "└──────┴──────┴──────┘<br>");
        }
        r.html(200, "奇门遁甲排盘", "<table cellpadding=\"30\"><tr><td><p>" + b + "</p></td></tr></table>");
    }

    /** Almanac of a date: year/day stem-branch, day officer (建除), weekday, 宜 and 忌 of that officer. */
    private static void almanac(Req r) throws IOException {
        LocalDate d;
        try {
            String[] p = r.get("dt").split("-");
            d = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            r.html(400, "万年历", "<p>日期错误</p>");
            return;
        }
        // The year turns on a fixed 4 February, whereas the real start of spring falls between 3
        // and 5 February depending on the year.
        int m = d.getMonthValue(), y = d.getYear() - (m < 2 || m == 2 && d.getDayOfMonth() < 4 ? 1 : 0);
        // The month used for the day officer likewise turns on a fixed 6th of each month, not on
        // the solar term that a real almanac uses.
        String[] yj = yiji.get(Math.floorMod(dayIndex(d) % 12 - (d.getDayOfMonth() >= 6 ? m : m - 1) % 12, 12));
        String[][] rows = {{"干支", ganzhi(Math.floorMod(y - 4, 60)) + "年 " + ganzhi(dayIndex(d)) + "日 " + yj[1] + "日"},
                {"星期", "星期" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1)}, {"宜", yj[2]}, {"忌", yj[3]}};
        StringBuilder b = new StringBuilder("<table class=\"table002\">");
        for (String[] row : rows) b.append("<tr><td>").append(row[0]).append("</td><td>").append(row[1]).append("</td></tr>");
        r.html(200, "万年历 " + d, b.append("</table>"));
    }
}
