// Stand-in for the Zendesk SDK: Zendesk, initialised with the account's URL, app id and client id
// (all three must be given) and the identity tickets go under.
package zendesk.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public enum Zendesk {
    INSTANCE;

    private boolean initialized;

    public void init(Context context, String url, String appId, String clientId) {
        initialized = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(clientId);
        Log.i("Zendesk", "init " + url + (initialized ? "" : ": missing settings, not initialised"));
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setIdentity(AnonymousIdentity identity) {
        Log.i("Zendesk", "identity " + identity.name);
    }
}
