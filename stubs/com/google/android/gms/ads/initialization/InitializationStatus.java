// Stand-in for AdMob's InitializationStatus, for running under Robolectric.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
