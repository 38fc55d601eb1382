/*
 * Obtains VPN login credentials through two chained calls. It first GETs the server time, passes
 * it to the native getAuthCode, and sends the resulting bytes as a hex auth-code header on a POST
 * to get-session, with the device id in the body. The reply's data is deserialized into a Session,
 * its username and password are passed through AESCrypt.a, and only then is it kept as
 * currentSession and handed to the callback. A failure at any step reaches the callback as a null
 * session with an ApiError, and a null callback is allowed.
 */
package pro.rennotec.onevpnandroid.manager;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pro.rennotec.onevpnandroid.api.ApiError;
import pro.rennotec.onevpnandroid.api.ApiResponseListener;
import pro.rennotec.onevpnandroid.api.ResultCallback;
import pro.rennotec.onevpnandroid.aes.AESCrypt;
import pro.rennotec.onevpnandroid.object.Session;

public class SessionManager extends BaseManager {
    private static final String TAG = "SessionManager";
    private static SessionManager instance;

    private Session currentSession;

    static {
        // The native library load is attempted once, when the class loads. A failure is only
        // printed, and getAuthCode then throws UnsatisfiedLinkError when it is called.
        try {
            System.loadLibrary("authcode");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Because BaseManager reads AppManager.getInstance() during construction, this class must
        // first be used after AppManager.onCreate.
        instance = new SessionManager();
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public Session getCurrentSession() {
        return currentSession;
    }

    @Override
    protected String apiURLPath() {
        return "vpn-server";
    }

    /**
     * Implemented in the authcode native library; its only input is the server time.
     */
    public native byte[] getAuthCode(long time);

    public void getSession(final ResultCallback<Session> result) {


        // A null first segment overrides apiURLPath, so the URL is the endpoint followed only by
        // server-time, not by vpn-server.
        getRequest(null, "server-time", null, new ApiResponseListener() {
            @Override
            public void onSuccess(Object data) {
                // The server time is taken from the data value as a Long.
                long time = (Long) data;
                byte[] authCode = getAuthCode(time);
                // Formats the bytes as lowercase hex, padded to two digits per byte so leading
                // zero bytes are kept. For example, bytes {0x00, 0x0a} give "000a", not "a".
                final String authCodeString = String.format("%0" + (authCode.length * 2) + "x", new BigInteger(1, authCode));

                Map<String, String> params = new HashMap<String, String>(){
                    {
                        put("uuid", UtilManager.getInstance().getUDID());
                    }
                };

                final Map<String, String> headers = new HashMap<String, String>() {
                    {
                        put("auth-code", authCodeString);
                    }
                };
                // The auth code travels as a header and the uuid as the JSON body; the first
                // segment is again null.
                postRequest(null, "get-session", headers, params, new ApiResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        JSONObject dataResult = (JSONObject)data;

                        GsonBuilder builder = new GsonBuilder();
                        // The registered deserializer decides how the data object's fields map
                        // onto Session.
                        builder.registerTypeAdapter(Session.class, new Session.SessionDeserializer());
                        Type type = new TypeToken<Session>() {
                        }.getType();
                        Session session = builder.create().fromJson(dataResult.toString(), type);

                        try {
                            String sessionUsername = session.getUsername();
                            // Username and password are decrypted before storing; on any failure
                            // the session is not stored and the caller gets the error.
                            sessionUsername = AESCrypt.a(sessionUsername);
                            String sessionPassword = session.getPassword();
                            sessionPassword = AESCrypt.a(sessionPassword);

                            session.setUsername(sessionUsername);
                            session.setPassword(sessionPassword);

                        } catch (Exception e) {
                            if (result != null) {
                                result.onResult(null, new ApiError(e.getMessage()));
                            }
                            return;
                        }

                        // Assigned only after both values have been processed, so a failed attempt
                        // leaves any earlier session in place.
                        currentSession = session;

                        if (result != null) {
                            result.onResult(currentSession, null);
                        }
                    }

                    @Override
                    public void onFailed(ApiError error) {
                        if (result != null) {
                            result.onResult(null, error);
                        }
                    }
                });
            }

            @Override
            public void onFailed(ApiError error) {
                if (result != null) {
                    result.onResult(null, error);
                }
            }
        });


    }
}
