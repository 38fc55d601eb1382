// Stand-in for the Zendesk Support SDK: Support. provider() is null until init is given an
// initialised Zendesk.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private ProviderStore providerStore;

    public void init(Zendesk zendesk) {
        if (zendesk.isInitialized()) {
            providerStore = new ProviderStore();
        }
    }

    public ProviderStore provider() {
        return providerStore;
    }
}
