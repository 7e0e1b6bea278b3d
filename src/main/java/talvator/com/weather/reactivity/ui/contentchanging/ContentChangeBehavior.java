/*
 * Contract for content that ContentChangeAnimator shows: it supplies its view, animation and
 * banner flags, plus hooks around adding and removal whose callbacks let the change continue.
 */
package talvator.com.weather.reactivity.ui.contentchanging;

import android.view.View;

import talvator.com.weather.reactivity.MhzSafeAction;

public interface ContentChangeBehavior {

    /**
     * Bit values combined in getAdBannerFlags.
     */
    int BANNER_HIDE_BEFORE_SCREEN_LOADING = 1;
    int BANNER_SHOW_AFTER_SCREEN_LOADED = 2;
    int BANNER_NEED_FOR_NEXT = 4;

    boolean isAfterAdding();
    boolean isBeforeDeleting();

    String getBehaviorName();
    View getBehaviorView();

    void onBeforeAdding();
    void onAfterAdding(MhzSafeAction action);
    void onBeforeDeleting(MhzSafeAction action);

    void setPrevious(ContentChangeBehavior prev);
    void setNext(ContentChangeBehavior next);

    ContentChangeAnimation getAnimation(boolean isForward);

    int getAdBannerFlags();
}
