// Stand-in for the app's update server, not the real one. It answers the update
// check from a folder of releases and serves their files. A release is
// <appName>-<platformType>-<version>.apk, its description in the same name .txt.
// Arguments: <releases folder> <port>.

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
    public static void main(String[] args) throws IOException {
        File releases = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/supplier/bi/getAppLastVersionInfo", exchange -> {
            JsonObject asked = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), "UTF-8"), JsonObject.class);
            String prefix = asked.get("appName").getAsString() + "-" + asked.get("platformType").getAsString() + "-";
            int version = -1;
            for (String name : releases.list()) {
                if (name.startsWith(prefix) && name.endsWith(".apk")) {
                    version = Math.max(version, Integer.parseInt(name.substring(prefix.length(), name.length() - 4)));
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", version < 0 ? "1" : "0");
            if (version >= 0) {
                File text = new File(releases, prefix + version + ".txt");
                JsonObject data = new JsonObject();
                data.addProperty("version", version);
                data.addProperty("description", text.exists() ? new String(Files.readAllBytes(text.toPath()), "UTF-8").trim() : "");
                data.addProperty("uri", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/" + prefix + version + ".apk");
                answer.add("data", data);
            }
            send(exchange, answer.toString().getBytes("UTF-8"));
        });
        server.createContext("/download/", exchange -> {
            File file = new File(releases, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                send(exchange, Files.readAllBytes(file.toPath()));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
