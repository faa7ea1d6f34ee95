/*
 * Supplies category, subcategory and product data as org.json values. Categories and subcategories
 * come from JSON text held in this class, so only fetchProduct makes a network call. fetchProduct
 * fills the feed URL with a category id and passes it to requestData. requestData runs a GET
 * through the one DefaultHttpClient that the constructor prepares and returns the open response
 * body. fetchProduct reads that body into a JSONObject and closes the stream in its finally block;
 * transport and status errors from requestData, including a 403 reported as ApiException, reach
 * its caller as a plain Exception.
 */
package com.calronix.walmart;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalmartApi {
    /**
     * Timeout (in ms) we specify for each http request
     */
    private static final int CONNECTION_TIMEOUT_MS = 30 * 1000;
    /**
     * Timeout (in ms) we specify for each socket request
     */
    private static final int SOCKET_TIMEOUT_MS = 30 * 1000;
    /**
     * Holds one %s placeholder, which String.format fills with the category id. The Java system
     * property feed.url, when set, gives another feed server.
     */
    public static final String URL_ALL_SHIPPING = System.getProperty("feed.url",
            "http://www.walmart.com/servlet/FeedGenerator?feed=%s");
    /**
     * Only METHOD_POST changes behaviour in requestData; any other method string, METHOD_GET
     * included, produces a GET request.
     */
    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";
    /**
     * Created once per WalmartApi in prepareHttpClient and reused for every request, so all calls
     * on one instance share its connection state.
     */
    private DefaultHttpClient mClient;

    public WalmartApi() {
        prepareHttpClient();
    }

    private void prepareHttpClient() {
        mClient = new DefaultHttpClient();

        BasicScheme basicAuth = new BasicScheme();
        AuthSchemeRegistry authRegistry = new AuthSchemeRegistry();
        // Registers only the Basic scheme under its own name, so the client can answer a Basic
        // challenge but no other authentication scheme.
        authRegistry.register(basicAuth.getSchemeName(),
                new BasicSchemeFactory());
        mClient.setAuthSchemes(authRegistry);

        // The provider holds no credentials when it is set, and none are added anywhere in this
        // class.
        CredentialsProvider provider = new BasicCredentialsProvider();
        mClient.setCredentialsProvider(provider);
    }

    /**
     * Builds and sends one request and returns the response body as an open InputStream that the
     * caller must close. params are used only for POST, where they are sent as UTF-8 URL-encoded
     * form data; a GET ignores them. A malformed url becomes IOException("Invalid URL.") before
     * any network activity.
     */
    private InputStream requestData(String url, String httpMethod,
            ArrayList<NameValuePair> params) throws IOException, ApiException {
        HttpUriRequest request = null;
        HttpResponse response = null;

        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new IOException("Invalid URL.");
        }

        if (METHOD_POST.equals(httpMethod)) {
            HttpPost postRequest = new HttpPost(uri);
            // Turning off Expect: 100-continue makes the client send the form body at once instead
            // of first waiting for the server's interim 100 response.
            postRequest.getParams().setBooleanParameter(
                    CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
            postRequest.setEntity(new UrlEncodedFormEntity(params,
                    HTTP.UTF_8));
            request = postRequest;
        } else {
            request = new HttpGet(uri);
        }

        // The timeouts are set on this request's own params, so they apply per request rather than
        // to the client as a whole.
        HttpConnectionParams.setConnectionTimeout(request.getParams(),
                CONNECTION_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(request.getParams(),
                SOCKET_TIMEOUT_MS);

        try {
            // Only ClientProtocolException is mapped here; other IOExceptions from execute, such
            // as a timeout, pass out unchanged.
            response = mClient.execute(request);
        } catch (ClientProtocolException e) {
            throw new IOException("HTTP protocol error.");
        }

        int status = response.getStatusLine().getStatusCode();
        // A 403 body is read as JSON with an "error" string, so {"error":"bad key"} gives
        // ApiException(403, "bad key"). The ApiException thrown inside the try matches neither
        // handler and leaves the method. A body that is not such JSON becomes IOException instead.
        if (status == HttpStatus.SC_FORBIDDEN) {
            // parse the error
            try {
                JSONObject errObj = new JSONObject(Utils
                        .stringifyStream(response.getEntity().getContent()));

                throw new ApiException(status, errObj.getString("error"));
            } catch (IllegalStateException e) {
                throw new IOException("Could not parse error response.");
            } catch (JSONException e) {
                throw new IOException("Could not parse error response.");
            }
        } else if (status != HttpStatus.SC_OK) {
            // Every status other than 200 fails, including other 2xx codes such as 204. The body,
            // when there is one, is consumed so that the client's connection is released.
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            throw new IOException("Non OK response code: " + status);
        }
        // Reached only for status 200; the stream stays open and holds the connection until the
        // caller closes it.
        return response.getEntity().getContent();
    }

    /**
     * Parses the fixed twelve-entry list from getCategoryJson into a JSONArray of {id, name}
     * objects without any HTTP request; a JSONException is reported as IOException("Could not
     * parse JSON.").
     */
    public JSONArray fetchCategories() throws IOException, ApiException,
            Exception {
        InputStream is = null;
        JSONArray result = null;

        try {
            result = new JSONArray(getCategoryJson());
        } catch (JSONException e) {
            throw new IOException("Could not parse JSON.");
        } catch (Exception e) {
            result = new JSONArray(getCategoryJson());
        } finally {
            if (is != null) {
                is.close();
            }
        }

        return result;
    }

    /**
     * Parses the list that getSubCategories returns for catId; each element has id, name and the
     * parent catId. An id not found in getCategoryJson gets null from getSubCategories rather than
     * an empty array.
     */
    public JSONArray fetchSubCategories(String catId) throws IOException,
            ApiException, Exception {
        InputStream is = null;
        JSONArray result = null;

        try {
            result = new JSONArray(getSubCategories(catId));
        } catch (JSONException e) {
            throw new IOException("Could not parse JSON.");
        } catch (Exception e) {
            result = new JSONArray(getSubCategories(catId));
        } finally {
            if (is != null) {
                is.close();
            }
        }

        return result;
    }

    public JSONObject fetchProduct(String catId, int productCount)
            throws IOException, ApiException, Exception {
        // Passed only because requestData takes a list; the GET path ignores it, so it stays
        // empty.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // String.format ignores surplus arguments, so with the default one-placeholder pattern
        // productCount never reaches the URL; catId "400" just replaces the %s after feed=. A
        // feed.url pattern with a second %s would receive the count.
        String url = String.format(URL_ALL_SHIPPING, catId,
                String.valueOf(productCount));

        InputStream is = null;
        JSONObject result = null;

        try {
            is = requestData(url, METHOD_GET, params);
            // The whole body is read into a String before parsing, and is is closed in finally
            // whether parsing succeeds or fails.
            result = new JSONObject(Utils.stringifyStream(is));
        } catch (JSONException e) {
            throw new IOException("Could not parse JSON.");
        } catch (Exception e) {
            // This catch also receives the IOException and ApiException from requestData, so
            // callers get a plain Exception with the message "Network Error", and the original
            // exception is not attached as its cause.
            throw new Exception("Network Error");
        } finally {
            if (is != null) {
                is.close();
            }
        }

        return result;
    }

    /**
     * Twelve categories with ids 100 to 1200 in steps of 100; these ids are the exact keys
     * getSubCategories recognises.
     */
    public String getCategoryJson() {
        return "[" + "{\"id\":\"100\",\"name\":\"Apparel\"},"
                + "{\"id\":\"200\",\"name\":\"Baby\"},"
                + "{\"id\":\"300\",\"name\":\"Books\"},"
                + "{\"id\":\"400\",\"name\":\"Electronics\"},"
                + "{\"id\":\"500\",\"name\":\"Garden\"},"
                + "{\"id\":\"600\",\"name\":\"Home\"},"
                + "{\"id\":\"700\",\"name\":\"Jewelry\"},"
                + "{\"id\":\"800\",\"name\":\"Movies\"},"
                + "{\"id\":\"900\",\"name\":\"Music\"},"
                + "{\"id\":\"1000\",\"name\":\"Sports\"},"
                + "{\"id\":\"1100\",\"name\":\"Toys\"},"
                + "{\"id\":\"1200\",\"name\":\"Video Games\"}" + "]";
    }

    /**
     * Matching is exact string equality, so "0100" or " 100" match nothing. Every entry repeats
     * its parent id in catId. Subcategory ids are unique across all categories and run from 1 to
     * 48 with 10 absent.
     */
    private String getSubCategories(String catId) {
        if ("100".equals(catId)) {
            return "[" + "{\"id\":\"1\",\"name\":\"97\u00a2 Shipping\",\"catId\":\"100\"},"
                    + "{\"id\":\"2\",\"name\":\"Clearance\",\"catId\":\"100\"},"
                    + "{\"id\":\"3\",\"name\":\"New Arrivals\",\"catId\":\"100\"},"
                    + "{\"id\":\"4\",\"name\":\"Rollbacks\",\"catId\":\"100\"}" + "]";
        } else if ("200".equals(catId)) {
            return "[" + "{\"id\":\"5\",\"name\":\"97\u00a2 Shipping\",\"catId\":\"200\"},"
                    + "{\"id\":\"6\",\"name\":\"Clearance\",\"catId\":\"200\"},"
                    + "{\"id\":\"8\",\"name\":\"New Arrivals\",\"catId\":\"200\"},"
                    + "{\"id\":\"7\",\"name\":\"Rollbacks\",\"catId\":\"200\"},"
                    + "{\"id\":\"9\",\"name\":\"Special Buys\",\"catId\":\"200\"}" + "]";
        } else if ("300".equals(catId)) {
            return "[" + "{\"id\":\"11\",\"name\":\"New Releases\",\"catId\":\"300\"},"
                    + "{\"id\":\"12\",\"name\":\"Top Sellers\",\"catId\":\"300\"}" + "]";
        } else if ("400".equals(catId)) {
            return "[" + "{\"id\":\"13\",\"name\":\"Clearance\",\"catId\":\"400\"},"
                    + "{\"id\":\"14\",\"name\":\"New Arrivals\",\"catId\":\"400\"},"
                    + "{\"id\":\"15\",\"name\":\"Rollbacks\",\"catId\":\"400\"},"
                    + "{\"id\":\"16\",\"name\":\"Special Buys\",\"catId\":\"400\"}" + "]";
        } else if ("500".equals(catId)) {
            return "[" + "{\"id\":\"17\",\"name\":\"97\u00a2 Shipping\",\"catId\":\"500\"},"
                    + "{\"id\":\"18\",\"name\":\"Clearance\",\"catId\":\"500\"},"
                    + "{\"id\":\"19\",\"name\":\"Rollbacks\",\"catId\":\"500\"}" + "]";
        } else if ("600".equals(catId)) {
            return "[" + "{\"id\":\"20\",\"name\":\"97\u00a2 Shipping\",\"catId\":\"600\"},"
                    + "{\"id\":\"21\",\"name\":\"Clearance\",\"catId\":\"600\"},"
                    + "{\"id\":\"22\",\"name\":\"New Arrivals\",\"catId\":\"600\"},"
                    + "{\"id\":\"23\",\"name\":\"Rollbacks\",\"catId\":\"600\"}" + "]";
        } else if ("700".equals(catId)) {
            return "[" + "{\"id\":\"24\",\"name\":\"97\u00a2 Shipping\",\"catId\":\"700\"},"
                    + "{\"id\":\"25\",\"name\":\"Clearance\",\"catId\":\"700\"},"
                    + "{\"id\":\"26\",\"name\":\"Rollbacks\",\"catId\":\"700\"},"
                    + "{\"id\":\"27\",\"name\":\"Special Buys\",\"catId\":\"700\"}" + "]";
        } else if ("800".equals(catId)) {
            return "[" + "{\"id\":\"28\",\"name\":\"97\u00a2 Shipping\",\"catId\":\"800\"},"
                    + "{\"id\":\"29\",\"name\":\"Coming Soon\",\"catId\":\"800\"},"
                    + "{\"id\":\"30\",\"name\":\"New Releases\",\"catId\":\"800\"},"
                    + "{\"id\":\"31\",\"name\":\"Top Sellers\",\"catId\":\"800\"},"
                    + "{\"id\":\"32\",\"name\":\"Wal-Mart Exclusives\",\"catId\":\"800\"},"
                    + "{\"id\":\"33\",\"name\":\"Weekly Specials\",\"catId\":\"800\"}" + "]";
        } else if ("900".equals(catId)) {
            return "[" + "{\"id\":\"34\",\"name\":\"97\u00a2 Shipping\",\"catId\":\"900\"},"
                    + "{\"id\":\"35\",\"name\":\"Future Releases\",\"catId\":\"900\"},"
                    + "{\"id\":\"36\",\"name\":\"New Releases\",\"catId\":\"900\"},"
                    + "{\"id\":\"37\",\"name\":\"Top Albums\",\"catId\":\"900\"}" + "]";
        } else if ("1000".equals(catId)) {
            return "[" + "{\"id\":\"38\",\"name\":\"Clearance\",\"catId\":\"1000\"},"
                    + "{\"id\":\"39\",\"name\":\"New Arrivals\",\"catId\":\"1000\"},"
                    + "{\"id\":\"40\",\"name\":\"Rollbacks\",\"catId\":\"1000\"}" + "]";
        } else if ("1100".equals(catId)) {
            return "[" + "{\"id\":\"41\",\"name\":\"Clearance\",\"catId\":\"1100\"},"
                    + "{\"id\":\"42\",\"name\":\"New Arrivals\",\"catId\":\"1100\"},"
                    + "{\"id\":\"43\",\"name\":\"Rollbacks\",\"catId\":\"1100\"}" + "]";
        } else if ("1200".equals(catId)) {
            return "[" + "{\"id\":\"44\",\"name\":\"Clearance\",\"catId\":\"1200\"},"
                    + "{\"id\":\"45\",\"name\":\"New Releases\",\"catId\":\"1200\"},"
                    + "{\"id\":\"46\",\"name\":\"Rollbacks\",\"catId\":\"1200\"},"
                    + "{\"id\":\"47\",\"name\":\"Special Buys\",\"catId\":\"1200\"},"
                    + "{\"id\":\"48\",\"name\":\"Top Sellers\",\"catId\":\"1200\"}" + "]";
        }

        // Any other id, null included, ends here.
        return null;
    }

    /**
     * A non-static inner class, so each instance belongs to a WalmartApi instance; requestData
     * creates one for a 403 response.
     */
    public class ApiException extends Exception {

        private static final long serialVersionUID = 8111122322738189982L;
        /**
         * Holds the HTTP status that caused the error; requestData only ever passes 403.
         */
        public int mCode;

        public ApiException(int code, String message) {
            super(message);
            mCode = code;
        }
    }
}
