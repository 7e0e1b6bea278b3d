// Stand-in for AdMob's OnInitializationCompleteListener, for running under Robolectric.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
