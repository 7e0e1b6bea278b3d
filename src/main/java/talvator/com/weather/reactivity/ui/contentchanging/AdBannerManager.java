/*
 * Rotates a list of banner ad views inside one FrameLayout found by mainContainerId under parent.
 * The first showNextBanner after init builds a container and an AdView per configured id and loads
 * banner 0. When a load finishes while isNeedToShowNextBanner is set, that banner becomes visible
 * and the following one is preloaded. Later calls swap to the preloaded banner once SHOW_DURATION
 * has passed, or set the flag so the next finished load is shown at once. disable destroys every
 * AdView, so a later init rebuilds the list.
 */
package talvator.com.weather.reactivity.ui.contentchanging;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Iterator;

import talvator.com.weather.AdUnitIdManager;

public class AdBannerManager {
    private final static boolean isShowLog = false;
    /**
     * Minimum time in milliseconds a visible banner stays on screen before showNextBanner may
     * replace it.
     */
    private final static long SHOW_DURATION = 12000;
    /**
     * A banner that has never requested an ad keeps the int default 0, which matches none of these
     * values.
     */
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_VISIBLE = 3;
    private final Context context;
    private final View parent;
    private final int mainContainerId;

    private boolean isInitialized;
    private boolean isBannersHidden;
    /**
     * Set when a banner should be shown as soon as any banner finishes loading; onAdLoaded clears
     * it after showing one.
     */
    private boolean isNeedToShowNextBanner;
    private final ArrayList<BannerInfo> banners = new ArrayList<>();

    AdBannerManager(Context context, View parent, int mainContainerId){
        this.isInitialized = false;
        this.context = context;
        this.parent = parent;
        this.mainContainerId = mainContainerId;
    }

    public void init(){
        if(isInitialized == false){
            isInitialized = true;
            showNextBanner();
        }
    }
    public void disable(){
        isInitialized = false;
        isNeedToShowNextBanner = false;
        for (BannerInfo banner : banners) {
            banner.adView.destroy();
        }
        banners.clear();
    }

    synchronized void showBanners(boolean isShow){
        if(parent != null){
            final FrameLayout mainContainer = (FrameLayout) parent.findViewById(mainContainerId);
            if(isShow){
                isBannersHidden = false;
                mainContainer.removeAllViews();
                if(isInitialized == false) return;
                for (BannerInfo visibleBanner : banners) {
                    if(visibleBanner.state == STATE_VISIBLE){
                        mainContainer.addView(visibleBanner.container);
                        break;
                    }
                }
            }else {
                isBannersHidden = true;
                mainContainer.removeAllViews();
            }
        }
    }

    private synchronized void onAdLoaded(int bannerNumber) {
        // A load that finishes while the current banner is still within its display time only
        // marks the banner loaded, and showNextBanner picks it up later.
        if(isNeedToShowNextBanner){
            BannerInfo loadedBanner = banners.get(bannerNumber);
            loadedBanner.state = STATE_VISIBLE;
            loadedBanner.showTimestamp = System.currentTimeMillis();

            if(parent != null && isBannersHidden == false) {
                FrameLayout mainContainer = (FrameLayout) parent.findViewById(mainContainerId);
                mainContainer.removeAllViews();
                mainContainer.addView(loadedBanner.container);
            }
            // Keeps a single banner in STATE_VISIBLE, which showNextBanner and showBanners rely on
            // when they take the first visible one.
            for (int i = 0; i < banners.size(); i++) {
                BannerInfo otherBanner = banners.get(i);
                if(i != bannerNumber && otherBanner.state == STATE_VISIBLE) otherBanner.state = STATE_LOADED;
            }
            loadNextBanner(bannerNumber);
            isNeedToShowNextBanner = false;
        }
    }

    synchronized void showNextBanner(){
        if(isInitialized == false) return;
        if(parent != null) {
            if (banners.isEmpty() == false) {
                for (int i = 0; i < banners.size(); i++) {
                    BannerInfo visibleBanner = banners.get(i);
                    if (visibleBanner.state == STATE_VISIBLE) {
                        long currentTime = System.currentTimeMillis();
                        // Example: a banner shown at 1000 ms and checked at 9000 ms has 8000 ms on
                        // screen, under 12000, so it stays and nothing else changes.
                        if (currentTime - visibleBanner.showTimestamp < SHOW_DURATION) return;
                        // Wraps around, so with three banners the one after index 2 is index 0.
                        int nextIndex = (i + 1) % banners.size();
                        BannerInfo nextBanner = banners.get(nextIndex);
                        if (nextBanner.state == STATE_LOADED) {
                            visibleBanner.state = STATE_LOADED;
                            nextBanner.state = STATE_VISIBLE;
                            nextBanner.showTimestamp = currentTime;
                            if (isBannersHidden == false) {
                                FrameLayout mainContainer = (FrameLayout) parent.findViewById(mainContainerId);
                                mainContainer.removeAllViews();
                                mainContainer.addView(nextBanner.container);
                            }
                            loadNextBanner(nextIndex);
                            return;
                        } else break;
                    }
                }
                // Reached when no banner is visible yet or the next one is still loading; the flag
                // hands the switch over to onAdLoaded.
                isNeedToShowNextBanner = true;
            }else {
                int[] adBannersContainerIds = AdUnitIdManager.getAdContainerIds();
                int[] adBannersIds = AdUnitIdManager.getAdBannersIds();

                FrameLayout.LayoutParams wrap = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                String[] adMobAdUnitId = new String[]{
                        "YOUR_AD_UNIT_ID_1",
                        "YOUR_AD_UNIT_ID_2",
                        "YOUR_AD_UNIT_ID_3"
                };

                // Each index takes its container id and AdView id from the same position of the
                // two AdUnitIdManager arrays, and each BannerInfo registers itself as its AdView's
                // listener.
                for (int i = 0; i < adBannersContainerIds.length; i++) {
                    FrameLayout container = new FrameLayout(context);
                    container.setLayoutParams(wrap);
                    container.setId(adBannersContainerIds[i]);

                    AdView adView = new AdView(context);
                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(adMobAdUnitId[i]);
                    adView.setId(adBannersIds[i]);

                    container.addView(adView);

                    banners.add(new BannerInfo(i, container, adView));
                }

                // Only banner 0 is requested here, and the others are loaded one at a time by
                // loadNextBanner as the rotation advances.
                banners.get(0).loadAdView();
                isNeedToShowNextBanner = true;
            }
        }
    }

    private void loadNextBanner(int currentBannerNumber) {
        // Same wrap-around as the modulo in showNextBanner: with three banners, 2 maps to 0.
        int nextBannerNumber = (currentBannerNumber + 1 >= banners.size()) ? 0 : currentBannerNumber + 1;
        banners.get(nextBannerNumber).loadAdView();
    }

    /**
     * Holds one banner's state and acts as its AdView's listener, forwarding each finished load to
     * the manager's synchronized onAdLoaded.
     */
    private class BannerInfo extends AdListener{
        final AdView adView;
        private final int bannerNumber;
        private final FrameLayout container;
        private int state;
        private long showTimestamp;

        private BannerInfo(int bannerNumber, FrameLayout container, AdView adView) {
            this.bannerNumber = bannerNumber;
            this.container = container;
            this.adView = adView;
            adView.setAdListener(this);
        }

        private void loadAdView(){
            if(adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                state = STATE_LOADING;
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // A banner already marked visible is not demoted to STATE_LOADED when its view reports
            // another load.
            if(state != STATE_VISIBLE) state = STATE_LOADED;
            AdBannerManager.this.onAdLoaded(bannerNumber);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError errorCode) {
            super.onAdFailedToLoad(errorCode);
            // A failed load is requested again straight away, which leaves the state at
            // STATE_LOADING.
            loadAdView();
        }
    }
}
