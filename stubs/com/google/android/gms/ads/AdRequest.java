// Stand-in for AdMob's AdRequest, for running under Robolectric.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
