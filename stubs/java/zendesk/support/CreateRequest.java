// Stand-in for the Zendesk Support SDK: CreateRequest, a new ticket's subject, text and
// attachment tokens.
package zendesk.support;

import java.util.List;

public final class CreateRequest {
    List<String> attachments;
    String subject;
    String description;

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
