/*
 * Builds the feedback URL from a string resource, sends the given JSON as a UTF-8 POST body over
 * HttpURLConnection and reduces the outcome to a boolean, disconnecting the connection in the
 * finally block whatever happened.
 */
package com.torteren.led.call.flash.util.http;

import com.torteren.led.call.flash.application.MainApplication;
import com.phoneflash.led.noncallflash.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body to the feedback address of the maker's server.
 */
public class JsonPostClient {

    /**
     * Returns true only when the server answers 200. Refusals and failures return false.
     */
    public boolean post(String json) {
        HttpURLConnection conn = null;
        try {
            // The resource value is joined directly with "feedback" and no separator is added, so
            // any slash between them has to come from the resource.
            URL url = new URL(MainApplication.getInstance().getString(R.string.server_url) + "feedback");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            // Closing the stream before asking for the response code ends the body;
            // getResponseCode then blocks until the server answers or the 5 s read timeout throws.
            out.close();
            // Any other status, even 201 or 204, counts as failure.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
