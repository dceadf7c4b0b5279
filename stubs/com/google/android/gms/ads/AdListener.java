// Stand-in for the ad service's AdListener (Google Mobile Ads, not available here).
// Since no ad ever loads, the stand-ins never call these methods.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
