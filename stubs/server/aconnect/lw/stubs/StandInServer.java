/*
 * Serves HTTP on the loopback address through OkHttp's MockWebServer once start() is called;
 * handle() routes each request by path to the cab-settings answer, the reverse geocoder or the
 * session service, whose method service() takes from the segments after xml2. Each answer is
 * computed on demand from the data file read in the constructor, the request and mClock. login2
 * stores a session in mSessions, and every other service method needs that session id or gets a
 * SESSION_CLOSED error. Track points are sampled every STEP seconds between waypoints, and only
 * points at or before now() are served. Reports are written as PDF files into a temporary
 * directory.
 */
package aconnect.lw.stubs;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in server for the three services the app talks to and that cannot be had here: the
 * cab-settings service (POST .../GetCabSettings), the company's service (.../MSession/Service.svc/,
 * Simple XML answers) and the reverse geocoder (.../reverse, JSON). It serves on this machine only
 * (the loopback address, a free port unless one is given) and computes every answer from the data
 * file (stubs/server/data.json) and the request: sessions from log-in, points sampled from each
 * device's waypoints up to the current time, day lists of messages and routes, reports written as
 * PDF, and the nearest place for the geocoder.
 * <p>
 * In-process: {@code new StandInServer(dataFile, 0).start()}; from the command line: see main().
 */
public class StandInServer {
    /** The app counts time in seconds since 2010-01-01 UTC (Const.DIF_DATETIME). */
    static final long EPOCH_2010 = 1262304000L;
    static final long DAY = 24 * 60 * 60;
    /** Seconds between two sampled track points. */
    static final long STEP = 120;
    static final String SESSION_CLOSED_CODE = "SESSION_CLOSED";

    /** MockWebServer logs every request at INFO; kept here so the level holds. */
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final Data mData;
    private final MockWebServer mServer = new MockWebServer();
    private final int mPort;
    private final File mReportDir;
    private volatile Clock mClock = Clock.systemUTC();
    private final Map<String, Session> mSessions = new ConcurrentHashMap<>();
    private final Map<String, Report> mReports = new ConcurrentHashMap<>();
    private final AtomicInteger mReportCounter = new AtomicInteger();
    private final List<String> mLog = new CopyOnWriteArrayList<>();

    public StandInServer(Path dataFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            mData = new Gson().fromJson(reader, Data.class);
        }
        mReportDir = Files.createTempDirectory("lw-reports").toFile();
        mPort = port;
        SERVER_LOG.setLevel(Level.WARNING);
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    public StandInServer start() throws IOException {
        mServer.start(InetAddress.getLoopbackAddress(), mPort);
        return this;
    }

    public void stop() throws IOException {
        mServer.shutdown();
    }

    /** The stand-in's own address, which the cab settings give as the company's cab URL. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getPort();
    }

    /** Base URL of the cab-settings service (the app's "lw.cab_url" setting). */
    public String cabUrl() {
        return url() + "/Services/AEWebService.asmx/";
    }

    /** Base URL of the reverse geocoder (the app's "lw.linker_url" setting). */
    public String linkerUrl() {
        return url() + "/geo/";
    }

    /** The time the answers are computed for; the system clock unless set. */
    public void setClock(Clock clock) {
        mClock = clock;
    }

    /** Forgets every session, as a restart of the server does. */
    public void forgetSessions() {
        mSessions.clear();
    }

    /** What the app sent to the log endpoint, one line a call: "typ fun: txt". */
    public List<String> log() {
        return Collections.unmodifiableList(mLog);
    }

    // ---------------------------------------------------------------- data, as the file gives it

    static class Data {
        List<Company> companies = new ArrayList<>();
        List<Place> places = new ArrayList<>();
    }

    static class Company {
        int id;
        String name;
        @SerializedName("osm_key") String osmKey;
        @SerializedName("yandex_key") String yandexKey;
        @SerializedName("google_key") String googleKey;
        @SerializedName("task_icon") Map<String, Integer> taskIcon = new HashMap<>();
        List<User> users = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Car> cars = new ArrayList<>();
        List<Agent> agents = new ArrayList<>();
        /** Device id -> day offset -> waypoints [time, lat, lon]. */
        Map<String, Map<String, List<List<Object>>>> tracks = new HashMap<>();
        List<Message> messages = new ArrayList<>();
        List<Route> routes = new ArrayList<>();
        List<Template> templates = new ArrayList<>();
    }

    static class User {
        String id;
        String login;
        String password;
        @SerializedName("first_name") String firstName;
        @SerializedName("last_name") String lastName;
    }

    static class Group {
        int id;
        String name;
        @SerializedName("office_id") int officeId;
        @SerializedName("office_name") String officeName;
        @SerializedName("ts_day") int tsDay;
        List<SubGroup> subgroups = new ArrayList<>();
    }

    static class SubGroup {
        String name;
        List<Integer> cars = new ArrayList<>();
        List<Integer> agents = new ArrayList<>();
    }

    static class Car {
        int id;
        @SerializedName("group_id") int groupId;
        @SerializedName("dev_id") int devId;
        @SerializedName("agent_id") int agentId;
        String name;
        String model;
        String nomer;
        @SerializedName("first_name") String firstName;
        @SerializedName("last_name") String lastName;
        @SerializedName("ts_day") int tsDay;
    }

    static class Agent {
        int id;
        @SerializedName("group_id") int groupId;
        @SerializedName("user_id") int userId;
        @SerializedName("dev_id") int devId;
        @SerializedName("first_name") String firstName;
        @SerializedName("last_name") String lastName;
        @SerializedName("ts_day") int tsDay;
    }

    static class Message {
        long id;
        int day;
        String time;
        @SerializedName("dev_id") int devId;
        int direct;
        int level;
        String sender;
        String recipient;
        String text;
    }

    static class Route {
        String id;
        @SerializedName("car_id") int carId;
        int day;
        String start;
        String end;
        String name;
        int status;
        @SerializedName("first_name") String firstName;
        @SerializedName("last_name") String lastName;
        List<Task> tasks = new ArrayList<>();
    }

    static class Task {
        String id;
        int pos;
        String caption;
        String client;
        String address;
        Double lat; // none for a task whose place is not known
        Double lon;
        String plan;
        int duration;
        int status;
        @SerializedName("fact_start") String factStart;
        @SerializedName("fact_end") String factEnd;
    }

    static class Template {
        String id;
        String name;
    }

    static class Place {
        double lat;
        double lon;
        String city;
        String road;
        @SerializedName("house_number") String houseNumber;
    }

    static class Session {
        final Company company;
        final User user;

        Session(Company company, User user) {
            this.company = company;
            this.user = user;
        }
    }

    static class Report {
        final File file;
        final boolean hasData;
        final long ts;

        Report(File file, boolean hasData, long ts) {
            this.file = file;
            this.hasData = hasData;
            this.ts = ts;
        }
    }

    /** The report request the app sends as JSON (ReportRequestDto). */
    static class ReportRequest {
        String id;
        @SerializedName("group_id") int groupId;
        @SerializedName("from_datetime") long from;
        @SerializedName("to_datetime") long to;
        @SerializedName("car_ids") List<Integer> carIds = new ArrayList<>();
    }

    /** One sampled track point; time in seconds since 1970. */
    public static class Point {
        public final long time;
        public final double lat;
        public final double lon;
        public final int speed;

        Point(long time, double lat, double lon, int speed) {
            this.time = time;
            this.lat = lat;
            this.lon = lon;
            this.speed = speed;
        }
    }

    // ---------------------------------------------------------------- time and tracks

    long now() {
        return mClock.millis() / 1000;
    }

    /** Seconds since 1970 of the UTC midnight that starts the day with this offset from today. */
    long dayStart(int offset) {
        long now = now();
        return now - Math.floorMod(now, DAY) + offset * DAY;
    }

    long at(int day, String hhmm) {
        String[] parts = hhmm.split(":");
        return dayStart(day) + Integer.parseInt(parts[0]) * 3600L + Integer.parseInt(parts[1]) * 60L;
    }

    static long toApp(long time) {
        return time - EPOCH_2010;
    }

    static long fromApp(long time) {
        return time + EPOCH_2010;
    }

    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Every point of the device's track, sampled from its waypoints: at one place the device
     * stands (speed 0), between two places it moves evenly, with the speed the two give.
     */
    List<Point> track(Company company, int devId) {
        List<Point> points = new ArrayList<>();
        Map<String, List<List<Object>>> days = company.tracks.get(String.valueOf(devId));
        if (days == null) {
            return points;
        }
        List<Integer> offsets = new ArrayList<>();
        for (String day : days.keySet()) {
            offsets.add(Integer.parseInt(day));
        }
        Collections.sort(offsets);
        for (int day : offsets) {
            List<List<Object>> waypoints = days.get(String.valueOf(day));
            for (int i = 0; i < waypoints.size(); i++) {
                List<Object> w0 = waypoints.get(i);
                long t0 = at(day, (String) w0.get(0));
                double lat0 = ((Number) w0.get(1)).doubleValue();
                double lon0 = ((Number) w0.get(2)).doubleValue();
                if (i == waypoints.size() - 1) {
                    points.add(new Point(t0, lat0, lon0, 0));
                    break;
                }
                List<Object> w1 = waypoints.get(i + 1);
                long t1 = at(day, (String) w1.get(0));
                double lat1 = ((Number) w1.get(1)).doubleValue();
                double lon1 = ((Number) w1.get(2)).doubleValue();
                double distance = meters(lat0, lon0, lat1, lon1);
                int speed = distance == 0 ? 0 : (int) Math.max(1, Math.round(distance / (t1 - t0) * 3.6));
                for (long t = t0; t < t1; t += STEP) {
                    double part = (double) (t - t0) / (t1 - t0);
                    points.add(new Point(t, lat0 + (lat1 - lat0) * part, lon0 + (lon1 - lon0) * part, speed));
                }
            }
        }
        return points;
    }

    /** The points of the device between from (inclusive) and to (exclusive) that have happened. */
    List<Point> points(Company company, int devId, long from, long to) {
        List<Point> result = new ArrayList<>();
        long now = now();
        for (Point p : track(company, devId)) {
            if (p.time >= from && p.time < to && p.time <= now) {
                result.add(p);
            }
        }
        return result;
    }

    /** The device's latest point at the current time, or null when it has none yet. */
    public Point lastPoint(String company, int devId) {
        return lastPoint(company(company), devId);
    }

    Point lastPoint(Company company, int devId) {
        List<Point> happened = points(company, devId, Long.MIN_VALUE, Long.MAX_VALUE);
        return happened.isEmpty() ? null : happened.get(happened.size() - 1);
    }

    static double distanceKm(List<Point> points) {
        double meters = 0;
        for (int i = 1; i < points.size(); i++) {
            meters += meters(points.get(i - 1).lat, points.get(i - 1).lon, points.get(i).lat, points.get(i).lon);
        }
        return meters / 1000;
    }

    static long movingSeconds(List<Point> points) {
        long seconds = 0;
        for (int i = 1; i < points.size(); i++) {
            if (points.get(i - 1).speed > 0) {
                seconds += points.get(i).time - points.get(i - 1).time;
            }
        }
        return seconds;
    }

    /** The sensor string of the last point: day and total mileage, moving state and its time. */
    String sensors(Company company, int devId, Point last) {
        List<Point> all = points(company, devId, Long.MIN_VALUE, Long.MAX_VALUE);
        List<Point> today = new ArrayList<>();
        for (Point p : all) {
            if (p.time >= dayStart(0)) {
                today.add(p);
            }
        }
        long stateStart = last.time;
        for (int i = all.size() - 1; i >= 0 && (all.get(i).speed > 0) == (last.speed > 0); i--) {
            stateStart = all.get(i).time;
        }
        return String.format(Locale.US, "prob_counter_day:2:%.1f;prob_counter:2:%.1f;move_status:1:%d;"
                        + "move_status_time:1:%d;mh_counter_day:1:%d",
                distanceKm(today), distanceKm(all), last.speed > 0 ? 1 : 0, now() - stateStart, movingSeconds(today));
    }

    Place nearestPlace(double lat, double lon) {
        Place nearest = null;
        double best = Double.MAX_VALUE;
        for (Place place : mData.places) {
            double d = meters(lat, lon, place.lat, place.lon);
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        return nearest;
    }

    // ---------------------------------------------------------------- lookups

    Company company(String name) {
        for (Company company : mData.companies) {
            if (company.name.equalsIgnoreCase(name.trim())) {
                return company;
            }
        }
        return null;
    }

    static Group group(Company company, int id) {
        for (Group group : company.groups) {
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    static List<Car> cars(Company company, int groupId) {
        List<Car> result = new ArrayList<>();
        for (Car car : company.cars) {
            if (car.groupId == groupId) {
                result.add(car);
            }
        }
        return result;
    }

    static Car car(Company company, int id) {
        for (Car car : company.cars) {
            if (car.id == id) {
                return car;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    /**
     * Served by OkHttp's MockWebServer, which takes request targets as sent: the app sends the
     * report request as raw JSON in the query, which stricter servers refuse.
     */
    private MockResponse handle(RecordedRequest request) {
        try {
            String target = request.getPath();
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = query(q < 0 ? null : target.substring(q + 1));
            if (path.endsWith("/GetCabSettings")) {
                return xml(cabSettings(query(request.getBody().readUtf8())));
            } else if (path.endsWith("/reverse")) {
                return response(200, "application/json", reverse(query));
            } else if (path.contains("/MSession/Service.svc/")) {
                return service(path.substring(path.indexOf("/MSession/Service.svc/") + "/MSession/Service.svc/".length()), query);
            }
            return response(404, "text/plain", "not found");
        } catch (Exception e) {
            return response(500, "text/plain", String.valueOf(e));
        }
    }

    private MockResponse service(String path, Map<String, String> query) throws Exception {
        String[] p = path.split("/");
        String method = p[0].equals("xml2") && p.length > 2 ? p[2] : p[0];
        String[] args = p[0].equals("xml2") ? Arrays.copyOfRange(p, Math.min(3, p.length), p.length) : new String[0];
        for (int i = 0; i < args.length; i++) {
            args[i] = URLDecoder.decode(args[i], "UTF-8");
        }
        if (method.equals("login2")) {
            return xml(login(args[1], args[2], args[3]));
        }
        String sessionId = args.length > 0 ? args[0] : query.getOrDefault("sess_id", "");
        Session session = mSessions.get(sessionId);
        if (session == null) {
            return xml("<MRes2><res>err</res><mes>" + el("CODE", SESSION_CLOSED_CODE)
                    + el("TEXT", "Session was closed") + "</mes></MRes2>");
        }
        Company company = session.company;
        switch (method) {
            case "getgroup2":
                return xml(groups(company, Long.parseLong(args[1])));
            case "getcars2":
                return xml(cars(company, Integer.parseInt(args[1]), Long.parseLong(args[2])));
            case "getagents2":
                return xml(agents(company, Integer.parseInt(args[1]), Long.parseLong(args[2])));
            case "getts2":
                return xml(timestamps(company, Integer.parseInt(args[2])));
            case "getlastpoint2":
                return xml(lastPoints(company, Integer.parseInt(args[1]), Long.parseLong(args[2])));
            case "getpoint2":
                return xml(pointsAnswer(company, Integer.parseInt(args[1]), Long.parseLong(args[2]), Long.parseLong(args[3])));
            case "getmessagesday2":
                return xml(messages(company, Integer.parseInt(args[1]), Long.parseLong(args[2])));
            case "getrouts2":
                return xml(routes(company, Integer.parseInt(args[1]), Long.parseLong(args[2])));
            case "getrouttask2":
                return xml(tasks(company, args[1]));
            case "getreports2":
                return xml(templates(company));
            case "startreport2":
                return xml(startReport(company, query.get("par")));
            case "testreport":
                return xml(reportStatus(args[1]));
            case "loadreport":
                Report report = mReports.get(query.getOrDefault("rep_id", ""));
                if (report == null || !report.file.exists()) {
                    return response(404, "text/plain", "no such report");
                }
                return new MockResponse().setHeader("Content-Type", "application/pdf")
                        .setBody(new Buffer().write(Files.readAllBytes(report.file.toPath())));
            case "log":
                mLog.add(query.get("typ") + " " + query.get("fun") + ": " + query.get("txt"));
                return response(200, "text/plain", "");
            default:
                return response(404, "text/plain", "unknown method " + method);
        }
    }

    // ---------------------------------------------------------------- answers

    String cabSettings(Map<String, String> form) {
        Company company = company(form.getOrDefault("company", ""));
        return "<CabSettings>"
                + el("antor_osm_key", company != null ? company.osmKey : "")
                + el("company_name", company != null ? company.name : "")
                + el("cab_url", company != null ? url() : "")
                + el("help_url", "") + el("updater_url", "") + el("log_url", "")
                + "</CabSettings>";
    }

    String login(String companyName, String login, String password) {
        Company company = company(companyName);
        if (company != null) {
            for (User user : company.users) {
                if (user.login.equals(login) && user.password.equals(password)) {
                    String sessionId = UUID.randomUUID().toString().replace("-", "");
                    mSessions.put(sessionId, new Session(company, user));
                    StringBuilder icon = new StringBuilder("<task_icon>");
                    for (Map.Entry<String, Integer> e : company.taskIcon.entrySet()) {
                        icon.append(el(e.getKey(), e.getValue()));
                    }
                    icon.append("</task_icon>");
                    String xdat = "<xdat>" + icon + el("MobileAPI_Yandex_key", company.yandexKey)
                            + el("MobileAPI_Google_key", company.googleKey) + "</xdat>";
                    return "<MRes2>" + el("com", company.name) + "<res>ok</res><row5>"
                            + row("usr_id", user.id) + row("ses_id", sessionId)
                            + row("first_name", user.firstName) + row("last_name", user.lastName)
                            + row("com_id", company.id) + row("company", xdat) + "</row5></MRes2>";
                }
            }
        }
        return "<MRes2><res>err</res><err>" + el("CODE", "AUTH") + el("TEXT", "Wrong company, login or password")
                + "</err></MRes2>";
    }

    String groups(Company company, long lastTs) {
        StringBuilder sb = new StringBuilder("<group>");
        for (Group group : company.groups) {
            long ts = toApp(dayStart(group.tsDay));
            if (ts <= lastTs) {
                continue;
            }
            sb.append("<MB2Group><MG>");
            for (SubGroup sub : group.subgroups) {
                sb.append("<MB2Grp>").append(el("AGENT_IDS", join(sub.agents))).append(el("CAR_IDS", join(sub.cars)))
                        .append(el("NAME", sub.name)).append("</MB2Grp>");
            }
            sb.append("</MG>").append(el("ID", group.id)).append(el("NAME", group.name))
                    .append(el("OFFICE_ID", group.officeId)).append(el("OFFICE_NAME", group.officeName))
                    .append(el("OP", 0)).append(el("TS", ts)).append("</MB2Group>");
        }
        return ok(sb.append("</group>").toString());
    }

    String cars(Company company, int groupId, long lastTs) {
        StringBuilder sb = new StringBuilder("<car>");
        for (Car car : cars(company, groupId)) {
            long ts = toApp(dayStart(car.tsDay));
            if (ts > lastTs) {
                sb.append("<MCar>").append(el("AGENT_ID", car.agentId)).append(el("DEV_ID", car.devId))
                        .append(el("FIRST_NAME", car.firstName)).append(el("GROUP_ID", groupId)).append(el("ID", car.id))
                        .append(el("LAST_NAME", car.lastName)).append(el("MODEL", car.model)).append(el("NAME", car.name))
                        .append(el("NOMER", car.nomer)).append(el("OP", 0)).append(el("TS", ts))
                        .append(cdata("XDAT", "<xdat/>")).append("</MCar>");
            }
        }
        return ok(sb.append("</car>").toString());
    }

    String agents(Company company, int groupId, long lastTs) {
        StringBuilder sb = new StringBuilder("<agent>");
        for (Agent agent : company.agents) {
            long ts = toApp(dayStart(agent.tsDay));
            if (agent.groupId == groupId && ts > lastTs) {
                sb.append("<MAgent>").append(el("DEV_ID", agent.devId)).append(el("FIRST_NAME", agent.firstName))
                        .append(el("GROUP_ID", groupId)).append(el("ID", agent.id)).append(el("LAST_NAME", agent.lastName))
                        .append(el("OP", 0)).append(el("TS", ts)).append(el("USR_ID", agent.userId))
                        .append(el("XDAT", "")).append("</MAgent>");
            }
        }
        return ok(sb.append("</agent>").toString());
    }

    /** Last change of agents (2), devices (3), points (7) and reports (15) of the group. */
    String timestamps(Company company, int groupId) {
        long agents = 0;
        for (Agent agent : company.agents) {
            if (agent.groupId == groupId) {
                agents = Math.max(agents, toApp(dayStart(agent.tsDay)));
            }
        }
        long devices = 0;
        long points = 0;
        for (Car car : cars(company, groupId)) {
            devices = Math.max(devices, toApp(dayStart(car.tsDay)));
            Point last = lastPoint(company, car.devId);
            if (last != null) {
                points = Math.max(points, toApp(last.time));
            }
        }
        long reports = 0;
        for (Report report : mReports.values()) {
            reports = Math.max(reports, report.ts);
        }
        return ok("<row5>" + row("2", agents) + row("3", devices) + row("7", points) + row("15", reports) + "</row5>");
    }

    String lastPoints(Company company, int groupId, long lastTs) {
        StringBuilder sb = new StringBuilder("<lastpoint>");
        for (Car car : cars(company, groupId)) {
            Point last = lastPoint(company, car.devId);
            if (last == null || toApp(last.time) <= lastTs) {
                continue;
            }
            List<Point> track = points(company, car.devId, last.time - STEP, last.time);
            int course = 0;
            if (!track.isEmpty()) {
                Point prev = track.get(track.size() - 1);
                course = (int) Math.round((Math.toDegrees(Math.atan2(last.lon - prev.lon, last.lat - prev.lat)) + 360) % 360);
            }
            sb.append("<MLastPoint>").append(el("ADDR", "")).append(el("COURSE", course)).append(el("DEV_ID", car.devId))
                    .append(el("DEV_TYP", 1)).append(el("HDOP", 1)).append(el("HEIGHT", 150))
                    .append(el("LAT_Y", last.lat)).append(el("LON_X", last.lon)).append(el("MEDIA", "")).append(el("OP", 0))
                    .append(el("SATS", 9)).append(el("SENSOR", sensors(company, car.devId, last))).append(el("SPARAM", ""))
                    .append(el("SPEED", last.speed)).append(el("TIM", toApp(last.time))).append(el("TS", toApp(last.time)))
                    .append(el("USR_ID", "")).append("</MLastPoint>");
        }
        return ok(sb.append("</lastpoint>").toString());
    }

    String pointsAnswer(Company company, int devId, long dt1, long dt2) {
        StringBuilder v1 = new StringBuilder();
        for (Point p : points(company, devId, fromApp(dt1), fromApp(dt2))) {
            v1.append(String.format(Locale.US, "%d;%.6f;%.6f;%d|", toApp(p.time), p.lon, p.lat, p.speed));
        }
        return ok("<row5><MRow5>" + el("V1", v1) + "</MRow5></row5>");
    }

    String messages(Company company, int groupId, long dateId) {
        long day = fromApp(dateId);
        List<Integer> devices = new ArrayList<>();
        for (Car car : cars(company, groupId)) {
            devices.add(car.devId);
        }
        StringBuilder sb = new StringBuilder("<messages>");
        for (Message m : company.messages) {
            long time = at(m.day, m.time);
            if (!devices.contains(m.devId) || time < day || time >= day + DAY || time > now()) {
                continue;
            }
            List<Point> at = points(company, m.devId, Long.MIN_VALUE, time + 1);
            Point p = at.isEmpty() ? null : at.get(at.size() - 1);
            sb.append("<MMess2>").append(el("DIRECT", m.direct)).append(el("FROM_DEV_ID", m.devId))
                    .append(el("FROM_USR_ID", "")).append(el("ID", m.id)).append(el("LAT_Y", p != null ? p.lat : -1000000))
                    .append(el("MES_LEVEL", m.level)).append(el("LON_X", p != null ? p.lon : -1000000))
                    .append(el("RECIPIENT", m.recipient)).append(el("SENDER", m.sender)).append(el("TXT", m.text))
                    .append(el("TIM", toApp(time))).append(el("TS", toApp(time))).append("</MMess2>");
        }
        return ok(sb.append("</messages>").toString());
    }

    String routes(Company company, int carId, long dateId) {
        long day = fromApp(dateId);
        StringBuilder sb = new StringBuilder("<rout>");
        for (Route route : company.routes) {
            if (route.carId != carId || dayStart(route.day) != day - Math.floorMod(day, DAY)) {
                continue;
            }
            int length = 0;
            for (int i = 1; i < route.tasks.size(); i++) {
                Task a = route.tasks.get(i - 1);
                Task b = route.tasks.get(i);
                length += a.lat == null || b.lat == null ? 0 : (int) Math.round(meters(a.lat, a.lon, b.lat, b.lon));
            }
            sb.append("<MRout>").append(el("DATE_ID", toApp(dayStart(route.day)))).append(el("FIRST_NAME", route.firstName))
                    .append(el("ID", route.id)).append(el("LAST_NAME", route.lastName)).append(el("OP", 0))
                    .append(el("PARENT_ID", 0)).append(el("TIM_END", toApp(at(route.day, route.end))))
                    .append(el("TIM_START", toApp(at(route.day, route.start)))).append(el("TS", toApp(dayStart(route.day))))
                    .append(el("WORK_STATUS", route.status))
                    .append(cdata("XDAT", "<xdat>" + el("name", route.name) + el("length", length) + "</xdat>"))
                    .append("</MRout>");
        }
        return ok(sb.append("</rout>").toString());
    }

    String tasks(Company company, String routeId) {
        StringBuilder sb = new StringBuilder("<task>");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Route route : company.routes) {
            if (!route.id.equals(routeId)) {
                continue;
            }
            for (Task task : route.tasks) {
                String fact = task.factStart == null ? "" : "<fact>"
                        + el("Start", utc.format(new Date(at(route.day, task.factStart) * 1000)))
                        + el("End", utc.format(new Date(at(route.day, task.factEnd) * 1000))) + "</fact>";
                String xdat = "<xdat>" + el("pos", task.pos) + el("caption", task.caption) + el("client", task.client)
                        + "<address>" + el("_txt", task.address) + (task.lat == null ? "" : "<coord>"
                        + el("Point", String.format(Locale.US, "%.6f;%.6f", task.lon, task.lat)) + "</coord>") + "</address>"
                        + fact + "</xdat>";
                sb.append("<MTask>").append(el("ID", task.id)).append(el("ROUT_ID", route.id)).append(el("PARENT_ID", 0))
                        .append(el("SHABLON_ID", 0)).append(el("WORK_STATUS", task.status))
                        .append(el("DATE_ID", toApp(dayStart(route.day)))).append(el("PLAN_START", toApp(at(route.day, task.plan))))
                        .append(el("PLAN_DURATION", task.duration)).append(cdata("XDAT", xdat)).append(el("OP", 0))
                        .append(el("TS", toApp(dayStart(route.day)))).append("</MTask>");
            }
        }
        return ok(sb.append("</task>").toString());
    }

    String templates(Company company) {
        StringBuilder sb = new StringBuilder("<row5>");
        for (Template template : company.templates) {
            sb.append(row(template.id, template.name));
        }
        return ok(sb.append("</row5>").toString());
    }

    String startReport(Company company, String json) throws Exception {
        ReportRequest request = new Gson().fromJson(json, ReportRequest.class);
        String templateName = null;
        for (Template template : company.templates) {
            if (template.id.equals(request.id)) {
                templateName = template.name;
            }
        }
        Group group = group(company, request.groupId);
        if (templateName == null || group == null) {
            return "<MRes2><res>err</res><err>" + el("CODE", "REPORT") + el("TEXT", "Unknown template or group") + "</err></MRes2>";
        }
        String reportId = String.valueOf(mReportCounter.incrementAndGet());
        File file = new File(mReportDir, reportId + ".pdf");
        boolean hasData = writeReport(file, company, group, templateName, request);
        mReports.put(reportId, new Report(file, hasData, toApp(now())));
        return ok("<row5>" + row("rep_id", reportId) + row("serv_id", "1") + "</row5>");
    }

    /** 1 ready, 2 a message (nothing to report), anything else an error. */
    String reportStatus(String reportId) {
        Report report = mReports.get(reportId);
        String status = report == null ? "-1" : report.hasData ? "1" : "2";
        return ok("<row5>" + row("rep_id", reportId) + row("rep_status", status) + "</row5>");
    }

    /**
     * Writes the report of the template for the asked cars of the group over the period: per car
     * its mileage, moving and parking time ("Mileage"), or its stops with their places ("Stops").
     * Returns whether any of the asked cars belongs to the group.
     */
    boolean writeReport(File file, Company company, Group group, String templateName, ReportRequest request) throws Exception {
        long from = fromApp(request.from);
        long to = fromApp(request.to) + 1;
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Document document = new Document();
        boolean hasData = false;
        try (OutputStream out = new FileOutputStream(file)) {
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph(templateName + " report"));
            document.add(new Paragraph(company.name + ", " + group.officeName + ", " + group.name));
            document.add(new Paragraph("Period: " + format.format(new Date(from * 1000)) + " - "
                    + format.format(new Date((to - 1) * 1000)) + " UTC"));
            boolean mileage = templateName.equalsIgnoreCase("Mileage");
            PdfPTable table = new PdfPTable(4);
            for (String head : mileage ? new String[]{"Car", "Mileage, km", "Moving, min", "Parking, min"}
                    : new String[]{"Car", "From", "To", "Place"}) {
                table.addCell(head);
            }
            for (Integer carId : request.carIds) {
                Car car = car(company, carId);
                if (car == null || car.groupId != group.id) {
                    continue;
                }
                hasData = true;
                List<Point> points = points(company, car.devId, from, to);
                String name = car.name + " " + car.nomer;
                if (mileage) {
                    long span = points.size() > 1 ? points.get(points.size() - 1).time - points.get(0).time : 0;
                    long moving = movingSeconds(points);
                    table.addCell(name);
                    table.addCell(String.format(Locale.US, "%.1f", distanceKm(points)));
                    table.addCell(String.valueOf(moving / 60));
                    table.addCell(String.valueOf((span - moving) / 60));
                } else {
                    for (int i = 0; i < points.size(); i++) {
                        if (points.get(i).speed != 0 || (i > 0 && points.get(i - 1).speed == 0)) {
                            continue;
                        }
                        int end = i;
                        while (end + 1 < points.size() && points.get(end + 1).speed == 0) {
                            end++;
                        }
                        Place place = nearestPlace(points.get(i).lat, points.get(i).lon);
                        table.addCell(name);
                        table.addCell(format.format(new Date(points.get(i).time * 1000)));
                        table.addCell(format.format(new Date(points.get(end).time * 1000)));
                        table.addCell(place != null ? place.city + ", " + place.road + ", " + place.houseNumber : "");
                    }
                }
            }
            document.add(table);
            document.close();
        }
        return hasData;
    }

    String reverse(Map<String, String> query) {
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        Place place = nearestPlace(lat, lon);
        Map<String, Object> answer = new HashMap<>();
        answer.put("lat", String.valueOf(lat));
        answer.put("lon", String.valueOf(lon));
        if (place != null) {
            Map<String, String> address = new HashMap<>();
            address.put("city", place.city);
            address.put("road", place.road);
            address.put("house_number", place.houseNumber);
            answer.put("address", address);
            answer.put("display_name", place.houseNumber + ", " + place.road + ", " + place.city);
        }
        return new Gson().toJson(answer);
    }

    // ---------------------------------------------------------------- XML and HTTP helpers

    static String ok(String body) {
        return "<MRes2><res>ok</res>" + body + "</MRes2>";
    }

    static String row(Object param, Object value) {
        return "<MRow5>" + el("V1", param) + el("V2", value) + "</MRow5>";
    }

    static String el(String name, Object value) {
        String text = String.valueOf(value == null ? "" : value)
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    static String cdata(String name, String value) {
        return "<" + name + "><![CDATA[" + value + "]]></" + name + ">";
    }

    static String join(List<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            sb.append(sb.length() > 0 ? ";" : "").append(id);
        }
        return sb.toString();
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                result.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }

    static MockResponse xml(String xml) {
        return response(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml);
    }

    static MockResponse response(int code, String type, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", type).setBody(body);
    }

    /**
     * Command line: StandInServer [port [data file]]; port 0 (the default) takes a free one. Prints
     * the settings that point the app at it, then serves until stopped.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        StandInServer server = new StandInServer(data, port).start();
        System.out.println("Stand-in server at " + server.url());
        System.out.println("  -Dlw.cab_url=" + server.cabUrl() + " -Dlw.linker_url=" + server.linkerUrl());
    }
}
