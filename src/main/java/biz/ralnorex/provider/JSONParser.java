/*
 * Sends an HTTP GET or POST with form-encoded parameters and caller-supplied headers, reads the
 * whole reply as UTF-8 text and parses it into a JSONObject. The two public wrappers log the URL,
 * headers and parameters, then delegate to makeHttpRequest. makeHttpRequest runs three stages in
 * turn: open the connection and get its input stream, gather the text into json, then parse json.
 * A failure in any stage is logged rather than thrown and makes the later stages fail too, so
 * callers get null instead of an exception.
 */
package biz.ralnorex.provider;

import android.util.Log;

import androidx.core.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    // constructor
    public JSONParser() {
    }

    // function get json from url
    // by making HTTP request
    public JSONObject makeHttpGetRequest(String url, List<Pair<String, String>> pairs, Map<String, String> headers) {

        Log.i("JSONParser", "Request: " + url );
        Log.i("JSONParser", "Request headers: " + headers );
        Log.i("JSONParser", "Request params: " + pairs );
        return makeHttpRequest(url, "GET", pairs, headers);
    }

    // function get json from url
    // by making HTTP request
    public JSONObject makeHttpPostRequest(String url, List<Pair<String, String>> pairs, Map<String, String> headers) {

        Log.i("JSONParser", "Request: " + url );
        Log.i("JSONParser", "Request headers: " + headers );
        Log.i("JSONParser", "Request params: " + pairs );
        return makeHttpRequest(url, "POST", pairs, headers);
    }

    /**
     * Builds a form-encoded string by UTF-8 percent-encoding each name and value in list order and
     * joining the pairs with "&". For example, [("q","a b"),("n","1")] gives "q=a+b&n=1", and an
     * empty list gives "". pairs must be non-null, since it is iterated directly.
     */
    private static String postDataStr(List<Pair<String, String>> pairs) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Pair<String, String> pair : pairs) {
            // The flag puts "&" only between pairs, never before the first one.
            if (first){
                first = false;
            }
            else{
                result.append("&");
            }
            result.append(URLEncoder.encode(pair.first, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.second, "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Returns the parsed reply, or null when the connection, the read or the parse fails, or when
     * method is neither "GET" nor "POST", since is then stays null. Before connecting, it turns
     * off redirect following through a static HttpURLConnection setting, which applies to every
     * HttpURLConnection created afterwards in the process.
     */
    public JSONObject makeHttpRequest(final String url, final String method, final List<Pair<String, String>> pairs, final Map<String, String> headers) {
        InputStream is = null;
        JSONObject jObj = null;
        String json = "";
        // Making HTTP request
        try {

            //  disable automatic redirection
            HttpURLConnection.setFollowRedirects(false);
            StringBuilder serviceResults = new StringBuilder();

            // See if we need to append to request params if HTTP GET method
            if (method == "GET") {
                // With an empty list, the URL still ends in a bare "?".
                String paramsString = "?" + postDataStr(pairs);
                URL getUrl = new URL(url + paramsString);
                HttpURLConnection getConnection = (HttpURLConnection) getUrl.openConnection();
                getConnection.setRequestMethod(method);
                getConnection.setDoOutput(false);
                // Connect and read each time out after 30000 ms. A timeout is an IOException, so
                // it lands in the catch below and the call returns null.
                getConnection.setConnectTimeout(30000);
                getConnection.setReadTimeout(30000);
                // Each header replaces any earlier value for the same key; headers must be
                // non-null.
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    getConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                // getInputStream throws for a status of 400 or above, so error replies also end as
                // null.
                getConnection.connect();
                is = getConnection.getInputStream();
            }

            // See if we need to add name value pairs if HTTP POST method
            else if (method == "POST") {

                URL postUrl = new URL(url);
                HttpURLConnection postConnection = (HttpURLConnection) postUrl.openConnection();
                postConnection.setRequestMethod(method);
                postConnection.setDoInput(true);
                // Output must be enabled before getOutputStream is called, otherwise that call
                // throws.
                postConnection.setDoOutput(true);
                postConnection.setConnectTimeout(30000);
                postConnection.setReadTimeout(30000);

                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    postConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                // Opening the output stream already connects, so headers have to be set before
                // this line, and the later connect() has no effect.
                OutputStream out = postConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));

                writer.write(postDataStr(pairs));
                writer.flush();
                // Closing the writer also closes the body stream, which completes the upload
                // before the reply is read.
                writer.close();

                postConnection.connect();
                is = postConnection.getInputStream();
            }

        } catch (IOException e) {
            // Only a stack trace is printed; is remains null when the request failed before a
            // stream was obtained.
            e.printStackTrace();
        }
        // The reply is decoded as UTF-8 through an 8-character buffer, which closes the stream
        // even when a read fails. Each line gets "\n" appended, so every line break in json ends
        // up as "\n".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"), 8)) {
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            json = sb.toString();
            Log.i( "makeHttpRequest", json );
        } catch (Exception e) {
            // This also catches the failure from a null stream after a failed request, which
            // leaves json as the empty string.
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        // try parse the string to a JSON object
        try {
            // An empty reply, or one whose top level is not an object, throws here and leaves jObj
            // null.
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        // return JSON object
        return jObj;
    }
}
