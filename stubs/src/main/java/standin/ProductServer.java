// Stand-in for the monitoring product's REST API, which can't be had here: a JDK HttpServer on the
// settings' URL. Each POST /api/<API_NAME> is parsed by its Content-Type, recorded in order, printed
// as one line and answered with the reply set for that API name, else {}. CREATE_ROLE also adds the
// role to AaaRole, as the product does in its own tables.
package standin;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.rmm.ads.util.AdsCommonUtilExtn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ProductServer {

    /**
     * One call that reached the product: its API name and its parameters.
     */
    public record Call(String api, Map<String, String> params) {
    }

    private static final Pattern FIELD_NAME = Pattern.compile("; name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("; filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final Map<String, Object> replies = new ConcurrentHashMap<>();
    private final List<Call> calls = new ArrayList<>();

    public ProductServer() throws IOException {
        URI url = URI.create(AdsCommonUtilExtn.getSetting("product.url"));
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/api/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Sets the reply of the API name: a JSON value, or a String sent as it is.
     */
    public void setReply(String api, Object reply) {
        replies.put(api, reply);
    }

    /**
     * Returns a copy of the calls so far, in order.
     */
    public synchronized List<Call> getCalls() {
        return new ArrayList<>(calls);
    }

    /**
     * Parses, records and prints one call, and answers it.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring("/api/".length());
        String contentType = Objects.requireNonNullElse(exchange.getRequestHeaders().getFirst("Content-Type"), "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> params;
        if (contentType.startsWith("multipart/form-data")) {
            params = parseMultipart(new String(body, StandardCharsets.ISO_8859_1), contentType.substring(contentType.indexOf("boundary=") + 9));
        } else if (contentType.startsWith("application/json")) {
            params = new TreeMap<>();
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            json.keySet().forEach(key -> params.put(key, String.valueOf(json.get(key))));
        } else {
            params = parseForm(new String(body, StandardCharsets.UTF_8));
        }
        synchronized (this) {
            calls.add(new Call(api, params));
        }
        System.out.println("  product API " + api + " " + params);
        if (api.equals("CREATE_ROLE")) {
            addRole(params.get("roleName"));
        }
        byte[] reply = String.valueOf(replies.getOrDefault(api, "{}")).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * Returns the fields of a multipart body, URL-decoded as the product reads them, and each file
     * part as its file name and byte count.
     */
    private static Map<String, String> parseMultipart(String body, String boundary) {
        Map<String, String> params = new TreeMap<>();
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, part.length() - 2);
            Matcher name = FIELD_NAME.matcher(head);
            Matcher fileName = FILE_NAME.matcher(head);
            name.find();
            if (fileName.find()) {
                params.put(name.group(1), fileName.group(1) + " (" + content.length() + " bytes)");
            } else {
                String value = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                params.put(name.group(1), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /**
     * Returns the fields of a form-urlencoded body.
     */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new TreeMap<>();
        for (String field : body.split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(field.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(field.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /**
     * Adds the role to AaaRole under the next ROLE_ID.
     */
    private static void addRole(String roleName) {
        Persistence persistence = AdsCommonUtilExtn.getPersistence();
        long roleId = 0;
        for (Iterator<Row> roles = persistence.get("AaaRole", null).getRows("AaaRole"); roles.hasNext(); ) {
            roleId = Math.max(roleId, ((Number) roles.next().get("ROLE_ID")).longValue());
        }
        Row role = new Row("AaaRole");
        role.set("ROLE_ID", roleId + 1);
        role.set("NAME", roleName);
        DataObject dataObject = new DataObject();
        dataObject.addRow(role);
        persistence.add(dataObject);
    }
}
