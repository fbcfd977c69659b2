/*
 * Sends a JSON body by HTTP POST to a path under the server address and returns the reply as a
 * UTF-8 string. A non-200 status, a thrown exception or a timeout (15 s to connect, 60 s to read)
 * each end in null. The finally block disconnects the connection on every path.
 */
package com.PriviRel.Network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to the tender service. The service's address is the system property
 * "privirel.server", by default the service on this machine.
 */
public class NetworkUtility {

    public static final String DEFAULT_SERVER = "http://127.0.0.1:8090/";

    public static String getServer() {
        // The path is appended to this value directly, so any value set for the property must end
        // with "/", as the default does.
        return System.getProperty("privirel.server", DEFAULT_SERVER);
    }

    /** The reply's body, or null when the call fails. */
    public String postHttp(String path, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getServer() + path).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset named in the Content-Type header.
            out.write(json.getBytes("UTF-8"));
            out.close();
            // Only 200 counts as success. Other 2xx codes such as 201 or 204 also give null, and
            // the body of an error reply is never read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // All bytes are gathered before decoding, so a multi-byte character split across two
            // reads is not garbled.
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
