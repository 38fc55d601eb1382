/*
 * Holds the review flag and the two download links, which BaseManager writes whenever a successful
 * API reply carries them. It also offers getIPAdderss, a device address and location lookup. That
 * lookup calls a fixed external JSON service directly, outside the app's API endpoint and its
 * success/data envelope. It reads the lat, lon, country, regionName, city and query fields into a
 * map keyed by string resources and reports the map through the callback.
 */
package pro.rennotec.onevpnandroid.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.drarilia.barandovpn.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.rennotec.onevpnandroid.api.ApiError;
import pro.rennotec.onevpnandroid.api.ResultCallback;

public class StaticManager extends BaseManager{

    private static final String TAG = "StaticManager";
    /**
     * Created eagerly at class load; since BaseManager reads the application context on
     * construction, AppManager.onCreate must have run before first use.
     */
    private static StaticManager instance = new StaticManager();

    /**
     * False and null until a reply carrying these fields arrives; this class does not persist
     * them.
     */
    private boolean isReview;
    private String androidDownloadLink;
    private String iOSDownloadLink;

    public static StaticManager getInstance() {
        return instance;
    }

    public boolean isReview() {
        return isReview;
    }

    public void setReview(boolean review) {
        isReview = review;
    }

    public String getAndroidDownloadLink() {
        return androidDownloadLink;
    }

    public void setAndroidDownloadLink(String androidDownloadLink) {
        this.androidDownloadLink = androidDownloadLink;
    }

    public String getiOSDownloadLink() {
        return iOSDownloadLink;
    }

    public void setiOSDownloadLink(String iOSDownloadLink) {
        this.iOSDownloadLink = iOSDownloadLink;
    }

    public void getIPAdderss(final ResultCallback<Map<String, Object>> result) {

        // Created per call and filled inside the response listener.
        final Map<String, Object> resultMap = new HashMap<>();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "http://ip-api.com/json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // All six fields are read before any put, so a missing key leaves the map empty.
                // The callback still receives that empty map with a null error.
                try {
                    Double lat = response.getDouble("lat");
                    Double lon = response.getDouble("lon");
                    String country = response.getString("country");
                    String regionName = response.getString("regionName");
                    String city = response.getString("city");
                    String ip = response.getString("query");

                    resultMap.put(mContext.getString(R.string.static_manager_key_coordinate_lat), lat);
                    resultMap.put(mContext.getString(R.string.static_manager_key_coordinate_lng), lon);
                    resultMap.put(mContext.getString(R.string.static_manager_key_country_name), country);
                    resultMap.put(mContext.getString(R.string.static_manager_key_region_name), regionName);
                    resultMap.put(mContext.getString(R.string.static_manager_key_city), city);
                    resultMap.put(mContext.getString(R.string.static_manager_key_ip), ip);
                } catch (JSONException e) {
                }

                if (result != null) {
                    result.onResult(resultMap, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the callback gets a null map and an ApiError holding
                // Volley's message.
                ApiError apiError = new ApiError(error.getMessage());
                if (result != null) {
                    result.onResult(null, apiError);
                }
            }
        });

        AppManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
