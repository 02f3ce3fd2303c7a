/*
 * Stand-in for the Rundeck web UI, not Rundeck itself: it serves only the pages that Rundeck.java
 * and RundeckDeploy.java drive (login, a group's job list, the deploy job's option form and its
 * run) and records each execution it is asked for, listed at GET /executions. A job page's address
 * is its id, which does not hold the group.
 * Start: java stubs/rundeck/RundeckStandIn.java PORT [busySeconds]
 * busySeconds: a run of the same job within that many seconds of the last one is refused as
 * "currently being executed" on the job page with the chosen options kept (0, the default, never
 * refuses).
 */
package stubs.rundeck;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RundeckStandIn {

    static final Map<String, String> USERS = Map.of("deployer", "deploy-pass");
    static final List<String> ENVIRONMENTS = List.of("dev1_east", "dev2_east", "itest1_west");
    static final List<String> VERSIONS = List.of("DEV-1.4.1", "DEV-1.4.2", "DEV-1.4.2-SNAPSHOT", "ITEST-1.4.2");
    /** Job groups and their repository lists; a group with one has the branch, repository and instance options. */
    static final Map<String, List<String>> GROUPS = Map.of("OrderService", List.of("nexus", "aws"), "UserService", List.of(),
            "PaymentService", List.of("nexus"));
    static final String GROUP_PATH = "ReleaseManagement/Controls/";

    public final List<String> executions = new CopyOnWriteArrayList<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Long> lastRun = new ConcurrentHashMap<>();
    private final Map<String, String> jobPaths = new ConcurrentHashMap<>(); // job page path -> group/job
    private final int busySeconds;
    private final HttpServer server;

    public RundeckStandIn(int port, int busySeconds) throws IOException {
        this.busySeconds = busySeconds;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RundeckStandIn standIn = new RundeckStandIn(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Rundeck stand-in on http://localhost:" + standIn.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        // GET /executions has no Rundeck counterpart; it lists each run this server recorded, one
        // per line, for tests to compare.
        if (path.equals("/executions")) {
            send(ex, 200, "text/plain", String.join("\n", executions) + "\n");
            return;
        }
        if (path.equals("/user/login") && "POST".equals(ex.getRequestMethod())) {
            String login = params.get("login");
            if (params.containsKey("password") && params.get("password").equals(USERS.get(login))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, login);
                ex.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
                redirect(ex, "/jobs");
            } else redirect(ex, "/user/login");
            return;
        }
        if (path.equals("/user/login")) {
            send(ex, 200, "text/html", "<div id=\"main\"><div><h1>Login</h1></div><div><form method=\"post\" action=\"/user/login\">"
                    + "<div><input id=\"login\" name=\"login\"></div><div><input id=\"password\" name=\"password\" type=\"password\"></div>"
                    + "<div><span><input type=\"submit\" value=\"Login\"></span></div></form></div></div>");
            return;
        }
        String user = user(ex);
        if (user == null) {
            redirect(ex, "/user/login");
        } else if (path.equals("/jobs")) {
            // Rundeck keeps job lists under a /project/NAME/ path; this server has no project
            // level and finds the group only in the groupPath value.
            String group = params.getOrDefault("groupPath", "").replace(GROUP_PATH, "");
            StringBuilder page = new StringBuilder("<h1>Jobs</h1>");
            if (GROUPS.containsKey(group)) {
                for (String job : List.of("build", "deploy")) {
                    jobPaths.put(jobPath(group, job), group + "/" + job);
                    page.append("<div><a id=\"jobDisplayButtons_").append(job).append("\" href=\"")
                            .append(jobPath(group, job)).append("\">").append(job).append("</a></div>");
                }
            }
            send(ex, 200, "text/html", page.toString());
        } else if (jobPaths.containsKey(path)) {
            String[] job = jobPaths.get(path).split("/");
            send(ex, 200, "text/html", jobPage(job[0], job[1], "", Map.of()));
        } else if (path.equals("/job/run") && GROUPS.containsKey(params.get("group"))) {
            run(ex, user, params);
        } else {
            send(ex, 404, "text/plain", "Not found");
        }
    }

    private void run(HttpExchange ex, String user, Map<String, String> params) throws IOException {
        String group = params.get("group");
        String job = params.get("job");
        long now = System.currentTimeMillis();
        Long last = lastRun.get(group + "/" + job);
        // Rundeck counts a job as busy only while an execution of it is still running, and refuses
        // a new one only when the job disallows multiple executions; here a job counts as busy for
        // a fixed busySeconds after its last accepted run, with nothing actually running.
        if (last != null && now - last < busySeconds * 1000L) {
            send(ex, 200, "text/html", jobPage(group, job, "<div id=\"error\">Job " + job + " is currently being executed</div>", params));
            return;
        }
        lastRun.put(group + "/" + job, now);
        StringBuilder execution = new StringBuilder("user=" + user + " group=" + group + " job=" + job);
        for (String option : List.of("environment", "repository", "instance", "version")) {
            if (params.containsKey(option)) execution.append(' ').append(option).append('=').append(params.get(option));
        }
        // No command runs: a run is only recorded as a text line, and the reply is a bare page
        // rather than Rundeck's execution view.
        executions.add(execution.toString());
        send(ex, 200, "text/html", "<h1>Execution #" + executions.size() + "</h1><pre>" + execution + "</pre>");
    }

    private static String jobPath(String group, String job) {
        // Rundeck gives each job a random UUID when the job is created; here the id is derived
        // from the group and job names, so it is the same on every start.
        return "/job/show/" + UUID.nameUUIDFromBytes((group + "/" + job).getBytes(StandardCharsets.UTF_8));
    }

    private String jobPage(String group, String job, String error, Map<String, String> chosen) {
        StringBuilder page = new StringBuilder(error).append("<div id=\"jobInfo_\"><a href=\"").append(jobPath(group, job))
                .append("\"><span>").append(job).append("</span></a></div>")
                .append("<form method=\"post\" action=\"/job/run\"><input type=\"hidden\" name=\"group\" value=\"").append(group)
                .append("\"><input type=\"hidden\" name=\"job\" value=\"").append(job).append("\">");
        boolean repoJob = !GROUPS.get(group).isEmpty();
        if (repoJob) {
            page.append(nested("branch", List.of("main", "release"), chosen));
            page.append(nested("repository", GROUPS.get(group), chosen));
            page.append(select("instance_h", "instance", List.of("tc1", "tc2", "tc3"), chosen));
        }
        page.append(select("environment_h", "environment", ENVIRONMENTS, chosen));
        page.append(repoJob ? nested("version", VERSIONS, chosen) : select("version_h", "version", VERSIONS, chosen));
        return page.append("<input type=\"submit\" id=\"execFormRunButton\" value=\"Run Job Now\"></form>").toString();
    }

    /** A list inside a NAME_h holder, as id NAME_h_sel. */
    private static String nested(String name, List<String> values, Map<String, String> chosen) {
        return "<div id=\"" + name + "_h\" class=\"optionvalues\">" + select(name + "_h_sel", name, values, chosen) + "</div>";
    }

    private static String select(String id, String name, List<String> values, Map<String, String> chosen) {
        StringBuilder select = new StringBuilder("<div><select id=\"" + id + "\" name=\"" + name + "\" class=\"optionvalues\">");
        for (String value : values) {
            select.append("<option value=\"").append(value).append(value.equals(chosen.get(name)) ? "\" selected>" : "\">").append(value).append("</option>");
        }
        return select.append("</select></div>").toString();
    }

    private String user(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";\\s*")) {
                if (cookie.startsWith("session=")) return sessions.get(cookie.substring("session=".length()));
            }
        }
        return null;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().add("Location", location);
        send(ex, 302, "text/plain", "");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
