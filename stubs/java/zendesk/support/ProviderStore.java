// Stand-in for the Zendesk Support SDK: ProviderStore, the upload and request providers.
package zendesk.support;

public final class ProviderStore {
    private final UploadProvider uploadProvider = new UploadProvider();
    private final RequestProvider requestProvider = new RequestProvider();

    ProviderStore() {
    }

    public UploadProvider uploadProvider() {
        return uploadProvider;
    }

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
