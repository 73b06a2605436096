// Stand-in for the ad SDK's AdListener (the SDK is not served here): only what WorkOut overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
