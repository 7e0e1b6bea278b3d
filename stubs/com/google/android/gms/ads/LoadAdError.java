// Stand-in for AdMob's LoadAdError, for running under Robolectric (the stand-in loads never fail).
package com.google.android.gms.ads;

public class LoadAdError {
}
