// Stand-in for the Zendesk Support SDK: RequestUpdates, the number of new replies per ticket.
package zendesk.support;

import java.util.Map;

public final class RequestUpdates {
    private final Map<String, Integer> requestUpdates;

    RequestUpdates(Map<String, Integer> requestUpdates) {
        this.requestUpdates = requestUpdates;
    }

    public boolean hasUpdatedRequests() {
        return !requestUpdates.isEmpty();
    }

    public Map<String, Integer> getRequestUpdates() {
        return requestUpdates;
    }
}
