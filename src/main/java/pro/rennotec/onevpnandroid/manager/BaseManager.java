/*
 * Base for API managers. It builds URLs on the fixed API endpoint, sends JSON requests through
 * AppManager's shared Volley queue, and turns each reply into a call on an ApiResponseListener. A
 * reply counts as a success only when its "success" field reads "true"; the "data" value then goes
 * to onSuccess after the review flag and download links are copied into StaticManager. Other
 * replies, and network or HTTP errors, go to onFailed with an ApiError. That error is built from
 * the body's "error" and "message" fields when the body is valid JSON, and from the exception
 * message otherwise. Subclasses set a default first path segment by overriding apiURLPath.
 */
package pro.rennotec.onevpnandroid.manager;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.rennotec.onevpnandroid.api.ApiError;
import pro.rennotec.onevpnandroid.api.ApiResponseListener;
import pro.rennotec.onevpnandroid.controller.MainActivity;

public abstract class BaseManager {

    /**
     * Evaluated whenever a subclass instance is constructed, so AppManager.onCreate must already
     * have run; otherwise getInstance() returns null and construction throws.
     */
    protected Context mContext = AppManager.getInstance().getApplicationContext();

    protected BaseManager() {
    }

    /**
     * Returning null means no first segment; SessionManager, for example, overrides this with its
     * own value.
     */
    protected String apiURLPath() {
        return null;
    }

    /**
     * Null until AppManager.setMainActivity has been called.
     */
    protected MainActivity getMainActivity() {
        return AppManager.getInstance().getMainActivity();
    }

    // [GET] Method
    // [GET] Method
    // [GET] Method

    protected void getRequest(String requestURL, Map<String, String> requestParams, final ApiResponseListener callback) {
        // Uses apiURLPath as the first segment. For example, with apiURLPath "vpn-server" and
        // requestURL "list", the URL becomes the endpoint followed by vpn-server/list.
        this.getRequest(this.apiURLPath(), requestURL, requestParams, callback);
    }

    protected void getRequest(String URLPath, String serviceURLPath, Map<String, String> requestParams, final ApiResponseListener callback) {

        final ApiResponseListener apiResponse = callback;
        final String strURL = URLPath;
        final String strServiceURLPath = serviceURLPath;
        final Map<String, String> params = requestParams;

        // appendPath encodes each value as a single segment, so a slash inside a path argument is
        // escaped rather than creating a new level.
        Uri.Builder builder = Uri.parse(AppManager.kAPI_ENDPOINT).buildUpon();

        // Null or blank segments are skipped, so passing null for URLPath leaves only the service
        // path after the endpoint.
        if (strURL != null && !strURL.trim().isEmpty()) {
            builder.appendPath(strURL);
        }

        if (strServiceURLPath != null && !strServiceURLPath.trim().isEmpty()) {
            builder.appendPath(strServiceURLPath);
        }

        //Add QueryParameter
        if (params != null) {
            // Each map entry becomes an encoded query parameter in the map's iteration order; a
            // null map adds none.
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }

        Uri builtUri = builder.build();

        // Create Json Object request, as this server uses JSON data format this is needed
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, builtUri.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success is decided from the string getJsonField returns for "success"; anything
                // other than exactly "true" sends the reply to the failure branch.
                boolean success = UtilManager.getInstance().getJsonField(response, "success").equals("true");

                String responseData = response.toString();

                if (success) {
                    // If "data" is missing or a known field is malformed, onFailed gets the
                    // JSONException's message.
                    Object data = new Object();
                    try {
                        // A missing "data" key fails before StaticManager is touched.
                        // updateStaticManagerInfo stores fields one at a time, so a failure inside
                        // it can leave earlier fields already updated.
                        data = response.get("data");
                        updateStaticManagerInfo(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        apiResponse.onFailed(new ApiError(e.getMessage()));
                        return;
                    }
                    // Kept outside the try so that an exception thrown by the listener itself is
                    // not reported back as onFailed.
                    apiResponse.onSuccess(data);
                } else {
                    // A reply with success other than "true" is still HTTP success, so the error
                    // text comes from the reply object itself.
                    String errorTitle = UtilManager.getInstance().getJsonField(response, "error");
                    String errorMessage = UtilManager.getInstance().getJsonField(response, "message");
                    ApiError error = new ApiError(errorTitle, errorMessage);
                    apiResponse.onFailed(error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null for errors without an HTTP reply, such as a timeout or
                // no connection; the empty catch leaves dataError null in that case.
                String dataError = null;
                try {
                    // The body bytes are decoded with the platform default charset.
                    dataError = new String(error.networkResponse.data);
                } catch (NullPointerException e) {

                }

                if (dataError != null) {
                    // When the server sent a JSON error body, for example on a 401 carrying error
                    // and message fields, those become the ApiError. Any other body, or no body at
                    // all, falls back to Volley's exception message.
                    boolean isValidateJson = UtilManager.getInstance().isJsonValid(dataError);
                    if (isValidateJson) {
                        String errorTitle = UtilManager.getInstance().getJsonField(dataError, "error");
                        String errorMessage = UtilManager.getInstance().getJsonField(dataError, "message");
                        ApiError templateError = new ApiError(errorTitle, errorMessage);
                        apiResponse.onFailed(templateError);
                    } else {
                        ApiError templateError = new ApiError(error.getMessage());
                        apiResponse.onFailed(templateError);
                    }
                } else {
                    ApiError templateError = new ApiError(error.getMessage());
                    apiResponse.onFailed(templateError);
                }
            }
        });

        AppManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    // [POST] Method
    // [POST] Method
    // [POST] Method

    protected void postRequest(String serviceURLPath, Map<String, String> requestParams, final ApiResponseListener callback) {
        // Single-path form: apiURLPath supplies the first segment, and only Volley's default
        // headers are sent.
        this.postRequest(this.apiURLPath(), serviceURLPath, requestParams, callback);
    }

    protected void postRequest(String URLPath, String serviceURLPath, Map<String, String> requestParams, final ApiResponseListener callback) {
        // Delegates with null headers, which getHeaders below treats as nothing extra to add.
        this.postRequest(URLPath, serviceURLPath, null, requestParams, callback);
    }

    protected void postRequest(String URLPath, String serviceURLPath, final Map<String, String> headers, Map<String, String> requestParams, final ApiResponseListener callback) {
        final ApiResponseListener apiResponse = callback;
        final String strURL = URLPath;
        final String strServiceURLPath = serviceURLPath;
        final Map<String, String> params = requestParams;

        Uri.Builder builder = Uri.parse(AppManager.kAPI_ENDPOINT).buildUpon();

        if (strURL != null && !strURL.trim().isEmpty()) {
            builder.appendPath(strURL);
        }

        if (strServiceURLPath != null && !strServiceURLPath.trim().isEmpty()) {
            builder.appendPath(strServiceURLPath);
        }

        Uri builtUri = builder.build();

        // The params map becomes a flat JSON object of string values and is sent as the request
        // body.
        JSONObject jsonObject = new JSONObject(params);

        // The reply is handled exactly as in the GET path: "success" selects onSuccess with "data"
        // or onFailed with the error and message fields.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, builtUri.toString(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean success = UtilManager.getInstance().getJsonField(response, "success").equals("true");

                String responseData = response.toString();
                if (success) {
                    Object data = new Object();
                    //data save
                    try {
                        data = response.get("data");
                        updateStaticManagerInfo(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        apiResponse.onFailed(new ApiError(e.getMessage()));
                        return;
                    }
                    apiResponse.onSuccess(data);

                } else {
                    String errorTitle = UtilManager.getInstance().getJsonField(response, "error");
                    String errorMessage = UtilManager.getInstance().getJsonField(response, "message");

                    ApiError error = new ApiError(errorTitle, errorMessage);
                    apiResponse.onFailed(error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String dataError = null;
                try {
                    dataError = new String(error.networkResponse.data);
                } catch (NullPointerException e) {

                }

                if (dataError != null) {
                    boolean isValidateJson = UtilManager.getInstance().isJsonValid(dataError);
                    if (isValidateJson) {

                        String errorTitle = UtilManager.getInstance().getJsonField(dataError, "error");
                        String errorMessage = UtilManager.getInstance().getJsonField(dataError, "message");
                        ApiError templateError = new ApiError(errorTitle, errorMessage);
                        apiResponse.onFailed(templateError);
                    } else {
                        ApiError templateError = new ApiError(error.getMessage());
                        apiResponse.onFailed(templateError);
                    }
                } else {
                    ApiError templateError = new ApiError(error.getMessage());
                    apiResponse.onFailed(templateError);
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's defaults are copied first and the caller's headers second, so a caller
                // key replaces a default of the same name; SessionManager's auth-code header is
                // added this way.
                Map<String, String> defaultHeaders = super.getHeaders();

                Map<String, String> resultHeaders = new HashMap<String, String>();

                for (String key : defaultHeaders.keySet()) {
                    String value = defaultHeaders.get(key);

                    resultHeaders.put(key, value);
                }

                if (headers != null) {
                    for (String key : headers.keySet()) {
                        String value = headers.get(key);

                        resultHeaders.put(key, value);
                    }
                }

                new StringBuilder("[---DEBUG---] resultHeaders").append(resultHeaders);
                return resultHeaders;
            }
        };

        AppManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Each field is optional and copied only when present. A value of the wrong type makes
     * getBoolean or getString throw, which the callers report through onFailed.
     */
    private void updateStaticManagerInfo(JSONObject response) throws JSONException {
        if (response.has("inReview")) {
            boolean inReview = response.getBoolean("inReview");
            StaticManager.getInstance().setReview(inReview);
        }

        if (response.has("androidDownloadLink")) {
            String androidDownloadLink = response.getString("androidDownloadLink");

            StaticManager.getInstance().setAndroidDownloadLink(androidDownloadLink);
        }

        if (response.has("iOSDownloadLink")) {
            String iOSDownloadLink = response.getString("iOSDownloadLink");

            StaticManager.getInstance().setiOSDownloadLink(iOSDownloadLink);
        }
    }
}
