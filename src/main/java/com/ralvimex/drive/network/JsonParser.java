/*
 * Performs a blocking GET on a URL string and returns the whole body as one string, or an empty
 * string when anything fails. Both branches open the connection through Firebase Performance
 * instrumentation, and HTTPS goes through a helper that casts it to HttpsURLConnection. Timeouts
 * are set before connect, the body is read line by line, and the stream and connection are
 * released on both the normal path and in the finally block.
 */
package com.ralvimex.drive.network;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class JsonParser {

    /**
     * Used for both the connect and read timeouts, in milliseconds, so each phase may wait up to
     * 25 seconds.
     */
    private int TIMEOUT = 25000;

    public String getJSONFromUrl(String UrlParameters) {
        InputStream is = null;
        HttpURLConnection connection = null;
        StringBuilder buffer = null;
        try {
            buffer = new StringBuilder("");
            // Only spaces are encoded, so "a b" becomes "a%20b"; other characters reach URL
            // unchanged.
            String formattedUrl = UrlParameters.replace(" ","%20");
            URL url = new URL(formattedUrl);
            String protocol = url.getProtocol();
            if(protocol.toLowerCase().equals("https"))
            {
                connection =createHttpsConnection(url);
            }
            else {
                connection=(HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            }
            connection.setReadTimeout(TIMEOUT);
            connection.setConnectTimeout(TIMEOUT);
            connection.connect();

            // Get the response
            is = connection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line;
            // readLine drops line terminators, so a body of "{\n}" comes back as "{}".
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            br.close();
            is.close();

            connection.disconnect();

        } catch (SocketTimeoutException e) {
            System.out.println("Request Manager Socket Exception ==> " + e.toString());
            buffer = new StringBuilder("");
        } catch (Exception e) {
            System.out.println("Exception in Request Manager ==> " + e.toString() + "," + UrlParameters);
            buffer = new StringBuilder("");
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception ignored) {
            }
            if (connection != null) connection.disconnect();
        }

        // On any exception this returns "". Callers treat an
        // empty result as failure.
        return String.valueOf(buffer);
    }

    /**
     * An SSLException from openConnection is printed and null is returned, which makes
     * setReadTimeout throw in getJSONFromUrl and end in its generic catch with an empty result.
     */
    private HttpURLConnection createHttpsConnection(URL url) throws Exception {
        HttpsURLConnection conn = null;

        try {
            conn =(HttpsURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        } catch (SSLException e) {
            e.printStackTrace();
        }
        return conn;
    }
}
