package com.elrivia.service.apisupport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elrivia.service.interfaces.API_Result;
import com.elrivia.service.utils.JSON_Names;
import com.elrivia.service.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the requests of the web API off the main thread and hands their bodies to the caller's
 * API_Result on the main thread.
 */
public class API_Get {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * GETs each URL (KEY_GET_TYPE), or POSTs body as JSON to it (KEY_POST_TYPE). showError tells
     * the user when a request could not be made; the reply reaches result() either way.
     */
    public void get_method(String[] urls, API_Result apiResult, String body, String type, boolean showError,
                           Context context, String tag) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String[] bodies = new String[urls.length];
            boolean failed = false;
            for (int i = 0; i < urls.length; i++) {
                try {
                    bodies[i] = request(urls[i], body, type);
                } catch (Exception e) {
                    Utils.Log("API_Get", tag + ": " + e);
                    failed = true;
                }
            }
            boolean tell = failed && showError && context != null;
            main.post(() -> {
                if (tell) {
                    Toast.makeText(context, "Could not reach the server", Toast.LENGTH_SHORT).show();
                }
                apiResult.result(bodies, tag);
            });
        });
    }

    private static String request(String address, String body, String type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(encode(address)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (JSON_Names.KEY_POST_TYPE.equals(type)) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** Percent-encodes what a URL can't carry as it is (spaces, quotes, non-ASCII); the rest stays. */
    private static String encode(String address) {
        StringBuilder out = new StringBuilder();
        for (byte b : address.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= ' ' || c >= 127 || "\"<>\\^`{|}".indexOf(c) >= 0) {
                out.append(String.format("%%%02X", c));
            } else {
                out.append((char) c);
            }
        }
        return out.toString();
    }
}
