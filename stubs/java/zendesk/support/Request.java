// Stand-in for the Zendesk Support SDK: Request, a created ticket (its id is made from what it
// was given).
package zendesk.support;

import java.util.List;

public final class Request {
    final String id;
    final List<String> attachments;
    private final String subject;
    private final String description;

    Request(String id, CreateRequest request) {
        this.id = id;
        attachments = request.attachments;
        subject = request.subject;
        description = request.description;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }
}
