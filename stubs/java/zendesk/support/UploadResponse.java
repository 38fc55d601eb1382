// Stand-in for the Zendesk Support SDK: UploadResponse, the token of an uploaded attachment.
package zendesk.support;

public final class UploadResponse {
    private final String token;

    UploadResponse(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
