// Stand-in for the ad service's AdRequest (Google Mobile Ads, not available here).
// It carries nothing: no ad is ever requested from anywhere.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
