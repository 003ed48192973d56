/*
 * Sends one HTTP request and returns the whole response body as one string. An instance is set up
 * by chaining setType and addParameter, then run with executeSync on the calling thread or
 * executeAsync on a new thread; both go through execute. Type Post form-encodes the parameters
 * with the Apache client, while any other type calls the static get with the bare URI through
 * HttpURLConnection.
 */
package com.alvovo.app.communication;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RestRequest {

    /**
     * execute compares the type with equals, which is case-sensitive, so a value such as "post"
     * falls into the GET branch.
     */
    public static final String TYPE_POST = "Post";
    public static final String TYPE_GET = "Get";

    /**
     * Values stay as Object and become text through toString only when a POST is sent; adding the
     * same name twice keeps only the last value.
     */
    private HashMap<String, Object> params;
    private String uri;
    private String type;

    public RestRequest(String uri) {
        this.uri = uri;

        type = TYPE_POST;
        params = new HashMap<String, Object>();
    }

    public RestRequest setType(String type) {

        this.type = type;
        return this;
    }

    public RestRequest addParameter(String name, Object value) {

        params.put(name, value);
        return this;
    }

    /**
     * The listener runs on the new thread, not the caller's, so any UI work inside it has to be
     * posted to the UI thread; each call starts its own thread.
     */
    public void executeAsync(final RestRequestListener listener) {

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    String response = execute();
                    listener.onComplete(response);
                }
                catch (Exception e) {
                    listener.onError(e);
                }
            }
        });
        t.start();
    }

    /**
     * Blocks the calling thread. Any exception is printed and swallowed, and since execute itself
     * never returns null, a null result here means the request failed.
     */
    public String executeSync() {

        String response = null;

        try {
            response = execute();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    private String execute() throws Exception {

        HttpClient httpClient = new DefaultHttpClient();
        StringBuilder response = new StringBuilder();

        if (type.equals(TYPE_POST)) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // HashMap iteration gives no fixed parameter order in the form body, and a null value
            // is added as a pair with a null value instead of being skipped.
            for (String key : params.keySet()) {
                if (params.get(key) != null) {
                    nameValuePairs.add(new BasicNameValuePair(key, params.get(key).toString()));
                }
                else {
                    nameValuePairs.add(new BasicNameValuePair(key, null));
                }
            }

            HttpPost httpPost = new HttpPost(uri);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            try {
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream is = httpEntity.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                // readLine drops line breaks, so a body with the lines "a" and "b" comes back as
                // "ab".
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }
            finally {
                // Closes the response and the client's connections, whether reading ended or failed.
                httpClient.getConnectionManager().shutdown();
            }
        }
        else {
            // Parameters are not sent on this branch, so the URI must already carry any query
            // string.
            String json =  get(uri);
            response.append(json);
        }

        return response.toString();
    }

    public static String get(String url) throws Exception {

        HttpURLConnection con = null ;
        InputStream is = null;

        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.connect();

            // A status of 400 or above is not thrown: the body is read from the error stream and
            // returned like a normal response, so a 404 page comes back as its text.
            boolean isError = con.getResponseCode() >= 400;

            if (isError) {
                is = con.getErrorStream();
            }
            else {
                is = con.getInputStream();
            }

            if (con.getContentEncoding() != null) {
                con.getContentEncoding();
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;

            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine())!= null) {
                sb.append(line);
            }

            Log.i("JSON RESPONSE", sb.toString());

            return sb.toString();
        }
        catch (Exception e) {
            // Connect, status and read failures all reach the caller wrapped in
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
        finally  {
            // The stream is closed and the connection released whether reading ended or failed.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    throw new Exception();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
