// Stand-in for the Zendesk SDK: AnonymousIdentity, the name a device's tickets go under.
package zendesk.core;

public final class AnonymousIdentity {
    final String name;

    AnonymousIdentity(String name) {
        this.name = name;
    }

    public static final class Builder {
        private String name;

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public AnonymousIdentity build() {
            return new AnonymousIdentity(name);
        }
    }
}
