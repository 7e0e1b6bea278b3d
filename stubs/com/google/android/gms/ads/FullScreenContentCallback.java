// Stand-in for AdMob's FullScreenContentCallback, for running under Robolectric.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
