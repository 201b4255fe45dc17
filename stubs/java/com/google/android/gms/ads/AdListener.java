// Stand-in for the ad SDK's AdListener: the ad service can't be had here, and the stand-in never has an ad,
// so none of these is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
