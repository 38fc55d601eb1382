// Stand-in for the Zendesk Support SDK: RequestProvider. It keeps each created ticket, with an id
// made from its subject, text and attachments, and answers on the main thread; as no one answers
// the tickets here, the device never has updates.
package zendesk.support;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.service.ZendeskCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class RequestProvider {
    final List<Request> requests = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    RequestProvider() {
    }

    public void createRequest(CreateRequest createRequest, final ZendeskCallback<Request> callback) {
        String given = createRequest.subject + "\n" + createRequest.description + "\n" + createRequest.attachments;
        final Request request = new Request(UUID.nameUUIDFromBytes(given.getBytes(StandardCharsets.UTF_8)).toString(), createRequest);
        requests.add(request);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(request);
            }
        });
    }

    public void getUpdatesForDevice(final ZendeskCallback<RequestUpdates> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new RequestUpdates(Collections.<String, Integer>emptyMap()));
            }
        });
    }
}
