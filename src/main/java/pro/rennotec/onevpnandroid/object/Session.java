/*
 * Holds a login's username, password, status and expiry. SessionDeserializer builds a Session by
 * mapping the JSON object's session member with a plain Gson. It then replaces the username and
 * password with that member's usernameV2 and passwordV2 values, and sets expiredAt from the
 * top-level expiredAt string.
 */
package pro.rennotec.onevpnandroid.object;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Session {

    private Date expiredAt;
    private String password;
    private String status;
    private String username;

    public Date getExpiredAt() {
        return expiredAt;
    }

    public String getPassword() {
        return password;
    }

    public String getStatus() {
        return status;
    }

    public String getUsername() {
        return username;
    }

    public void setExpiredAt(Date expiredAt) {
        this.expiredAt = expiredAt;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public static class SessionDeserializer implements JsonDeserializer<Session> {

        @Override
        public Session deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            final JsonObject jsonObject = json.getAsJsonObject();
            // If session, expiredAt, usernameV2 or passwordV2 is missing, the calls below throw a
            // NullPointerException instead of returning a partial Session.
            final JsonObject sessionObject = jsonObject.getAsJsonObject("session");
            Gson gson = new Gson();
            // A fresh Gson without this deserializer registered fills the fields by name and does
            // not call back into this method.
            Session  session =  gson.fromJson(sessionObject.toString(), new TypeToken<Session>(){}.getType());

            String expiredAtString =  jsonObject.get("expiredAt").getAsString();
            String usernameString = jsonObject.get("session").getAsJsonObject().get("usernameV2").getAsString();
            String passwordString = jsonObject.get("session").getAsJsonObject().get("passwordV2").getAsString();

            // Requires milliseconds and a literal trailing Z. A timestamp without the .SSS part
            // fails to parse.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            try {
                Date expiredAt = format.parse(expiredAtString);
                session.setExpiredAt(expiredAt);
                session.setUsername(usernameString);
                session.setPassword(passwordString);

            } catch (ParseException ex) {
                // After a parse error, neither the username nor the password is overwritten
                // either. The Session keeps only what the plain mapping produced.
                ex.printStackTrace();
            }
            return session;
        }
    }

}
