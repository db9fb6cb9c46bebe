/*
 * Asks a remote HTTP endpoint whether ads are switched on, through one lazily created shared
 * instance. fetchAdsEnabled opens a POST connection and sends the app id and a request code as
 * request headers. It then drains the response body and returns the value of one response header.
 * The streams and the connection are closed in a finally block.
 */
package com.dortavex.scrameBall;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class AdsFetcher {

    private static AdsFetcher instance;
    private String adsUrl = "http://ads.example/vAppAdsController";

    public static AdsFetcher getInstance() {
        if (instance == null) {
            instance = new AdsFetcher();
        }
        return instance;
    }

    /**
     * Returns null when the server sends no such header, and the caller turns that into an empty
     * string; an IO failure propagates once the finally block has closed what was opened.
     */
    public final String fetchAdsEnabled() throws IOException {
        HttpConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Open up a connection to server server
            connection = (HttpConnection) Connector.open(adsUrl);

            // Set HTTP Request parameters
            connection.setRequestMethod(HttpConnection.POST);
            // The app id comes from a static field that the MIDlet constructor fills from a
            // descriptor property before it calls this.
            connection.setRequestProperty("smAppId", unnamed.ImageScaler.smAppId);
            connection.setRequestProperty("RequestCode", "get");
            outputStream = connection.openOutputStream();

            // Open input stream to read the output from server
            StringBuffer b = new StringBuffer();
            inputStream = connection.openDataInputStream();
            // Reads byte by byte until end of stream, so the header value is returned only after
            // the whole body has arrived.
            for (int ch; (ch = inputStream.read()) != -1;) {
                b.append((char) ch);
            }
            return connection.getHeaderField("VservAppAdsEnabled");
        } finally {

            // Close streams
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (connection != null) {
                connection.close();
            }

        }
    }
}
