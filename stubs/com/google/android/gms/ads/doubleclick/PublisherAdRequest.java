// Stand-in for the Play services ads SDK, not the real SDK: an empty request. The test device ids
// the builder is given go nowhere, as nothing is ever requested.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
