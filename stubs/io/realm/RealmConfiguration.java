// Stand-in for Realm's RealmConfiguration; the in-memory store is keyed by its name (Realm's default file name); the real SDK isn't served.
package io.realm;

public class RealmConfiguration {

	final String name;
	final long schemaVersion;

	private RealmConfiguration(Builder builder) {
		name = "default.realm";
		schemaVersion = builder.schemaVersion;
	}

	public static class Builder {

		private long schemaVersion;

		public Builder() {
		}

		public Builder schemaVersion(long schemaVersion) {
			this.schemaVersion = schemaVersion;
			return this;
		}

		public RealmConfiguration build() {
			return new RealmConfiguration(this);
		}
	}
}
