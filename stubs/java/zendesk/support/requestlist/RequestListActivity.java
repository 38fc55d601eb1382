// Stand-in for the Zendesk Support SDK: RequestListActivity, the screen of the device's tickets;
// showing it is written to the log.
package zendesk.support.requestlist;

import android.content.Context;
import android.util.Log;

public final class RequestListActivity {
    private RequestListActivity() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public void show(Context context) {
            Log.i("RequestListActivity", "show the ticket list");
        }
    }
}
