/*
 * Singleton that POSTs a JSON string with 10-second connect and read timeouts and returns the
 * whole reply body as text.
 */
package com.melrodex.fullnine.common.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class NetManager {
    private static final NetManager INSTANCE = new NetManager();

    public static NetManager getInstance() {
        return INSTANCE;
    }

    // POST提交json，返回应答内容，失败时返回null
    public String dataPost(String url, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // A non-200 status and any IOException both give null, so callers can't tell a server
            // error from a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The \\A delimiter matches only at input start, so next() yields the entire body; an
            // empty body yields no token, hence the empty string.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return body;
        } catch (IOException e) {
            return null;
        }
    }
}
