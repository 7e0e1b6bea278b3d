/*
 * Swaps an activity's screen content between two stacked frame containers, one change at a time.
 * Each change can be a fragment, a plain view, a ContentChangeBehavior or a queued operation. New
 * content goes into the frame that is not shown and may be animated, and then commonCleaningUp
 * removes the old content and records the new one. A request that arrives while another is running
 * is wrapped in a ContentDecoratorItem and queued. Each completion that still belongs to the
 * current item ends in fromQueue, which releases the busy state and replays the next item through
 * handleContentDecoratorItem. Behavior changes also drive the banner manager through the
 * behavior's flag bits.
 */
package talvator.com.weather.reactivity.ui.contentchanging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import talvator.com.weather.reactivity.MhzAction1;
import talvator.com.weather.reactivity.MhzLogFunction;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;

public class ContentChangeAnimator {

    private static final String TAG = "===== ContentAnimator";

    private final FragmentActivity activity;
    /**
     * Container ids used in fragment transactions. flOne and flTwo are the views with these ids,
     * looked up once in the constructor, so the activity's layout must already be inflated when
     * this object is built.
     */
    private final int frameOne, frameTwo;
    private final ViewGroup flOne, flTwo;
    private final ContentChangeAnimation defaultForwardAnimation, defaultBackwardAnimation;

    private final MhzLogFunction log;
    private final MhzAction1<Throwable> errorLogger;

    private AdBannerManager ABM;
    /**
     * Remembers that init was requested while no banner manager existed, so createAdBannerManager
     * can initialise a new manager at once.
     */
    private boolean isAbmNeedToInit;

    /**
     * Which frame holds the shown content: -1 none yet, 0 flOne, 1 flTwo. Each change flips it.
     * From 0 the new content goes to flTwo; from 1 or -1 it goes to flOne.
     */
    private int currentFrameLayout = -1;
    /**
     * Together these describe the shown content and are checked by the canAdd methods.
     * commonCleaningUp replaces all three at once, and its callers pass only one non-null value.
     */
    private Fragment currentFragment;
    private View currentView;
    private ContentChangeBehavior currentBehavior;

    /**
     * True from the moment an item claims the animator until fromQueue runs. cdi is that item and
     * is null when idle.
     */
    private boolean isBusy;
    private ContentDecoratorItem cdi;
    /**
     * Waiting items in arrival order; fromQueue takes them from index 0.
     */
    private final ArrayList<ContentDecoratorItem> queue = new ArrayList<>();

    public ContentChangeAnimator(FragmentActivity activity, int frameOne, int frameTwo,
                                 ContentChangeAnimation defaultForwardAnimation, ContentChangeAnimation defaultBackwardAnimation,
                                 MhzLogFunction log, MhzAction1<Throwable> errorLogger) {
        this.activity = activity;
        this.frameOne = frameOne;
        this.frameTwo = frameTwo;
        flOne = activity.findViewById(frameOne);
        flTwo = activity.findViewById(frameTwo);
        this.defaultForwardAnimation = defaultForwardAnimation;
        this.defaultBackwardAnimation = defaultBackwardAnimation;

        this.log = log;
        this.errorLogger = errorLogger;
    }

    /**
     * The manager is created only once. Later calls do nothing until disposeAdBannerManager clears
     * it.
     */
    public void createAdBannerManager(Context context, View root, int resId) {
        if (ABM == null) {
            ABM = new AdBannerManager(context, root, resId);
            if (isAbmNeedToInit) {
                ABM.init();
            }
        }
    }

    /**
     * The flag is set in every case, so a manager created later by createAdBannerManager is
     * initialised too.
     */
    public void initAdBannerManager() {
        if (ABM != null) {
            ABM.init();
        }
        isAbmNeedToInit = true;
    }

    /**
     * The init flag is reset only when a manager existed, so an init request made while there was
     * no manager survives this call.
     */
    public void disposeAdBannerManager() {
        if (ABM != null) {
            ABM.showBanners(false);
            ABM.disable();
            ABM = null;
            isAbmNeedToInit = false;
        }
    }

    /**
     * Clears cdi and isBusy before taking the next item, so the add method that handles it passes
     * the busy check instead of queuing the item again.
     */
    private void fromQueue() {
        cdi = null;
        isBusy = false;
        if (queue.isEmpty()) return;
        cdi = queue.remove(0);
        if (log != null) log.function(TAG, "from queue " + cdi.item.hashCode());
        handleContentDecoratorItem(cdi);
    }

    /**
     * False from the start of an item until a completion reaches fromQueue with an empty queue.
     * While items wait, fromQueue sets cdi to the next one at once.
     */
    public boolean isHandleCdiCompleted() { return cdi == null; }

    /**
     * Re-runs the item in progress from a blank state. The shown fragments and the one being
     * brought in are removed (that one at once, so it can be added again), both frames are emptied
     * and the frame index is reset to -1, so the item goes into flOne with no outgoing group.
     * isBusy is cleared first so the item is not queued behind itself.
     */
    public void restart() {
        if (cdi == null) return;
        isBusy = false;
        if (currentFragment != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(currentFragment);
            ft.commit();
        }
        if (currentBehavior instanceof Fragment) {
            Fragment f = (Fragment) currentBehavior;
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(f);
            ft.commit();
        }
        if (cdi.item instanceof Fragment) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove((Fragment) cdi.item);
            ft.commit();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        currentFrameLayout = -1;
        currentView = null;
        currentFragment = null;
        currentBehavior = null;
        flOne.removeAllViews();
        flTwo.removeAllViews();
        if (log != null) log.function(TAG, "from restart " + cdi.item.hashCode());
        handleContentDecoratorItem(cdi);
    }

    /**
     * Replays a queued item. The behavior check comes first because a behavior may also be a
     * Fragment. The add check is repeated because the shown content may have changed while the
     * item waited. An item that cannot be added is dropped here, its action is run and the next
     * item is taken from the queue.
     */
    private void handleContentDecoratorItem(ContentDecoratorItem cdi) {
        if (cdi.item instanceof ContentChangeBehavior) {
            ContentChangeBehavior ccb = (ContentChangeBehavior) cdi.item;
            boolean isCanAdd = cdi.item instanceof Fragment ? canAddFragment((Fragment) cdi.item) : canAddView(ccb.getBehaviorView());
            if (isCanAdd) addContentChangeObject(ccb, cdi.isForward, cdi.action);
            else dropItem(cdi);
        } else if (cdi.item instanceof Fragment) {
            if (canAddFragment((Fragment) cdi.item)) {
                if (cdi.animation != null) addFragmentAnimated((Fragment) cdi.item, cdi.animation, cdi.action);
                else addFragment((Fragment) cdi.item);
            } else {
                dropItem(cdi);
            }
        } else if (cdi.item instanceof View) {
            View view = (View) cdi.item;
            if (!canAddView(view)) {
                dropItem(cdi);
                return;
            }
            if (cdi.animation != null) addViewAnimated(view, cdi.animation, cdi.action);
            else addView(view);
        } else if (cdi.item instanceof MhzSafeAction1) runOperation((MhzSafeAction1<MhzSafeAction>) cdi.item, cdi.action);
    }

    /**
     * A skipped item still runs its completion action, so a caller waiting on it is notified, and
     * then the queue moves on.
     */
    private void dropItem(ContentDecoratorItem cdi) {
        if (cdi.action != null) cdi.action.action();
        fromQueue();
    }

    /**
     * Discards waiting items without running their actions. The item in progress still completes
     * normally.
     */
    public void clearQueue() {
        queue.clear();
    }

    /**
     * Either queues the item and returns true, or claims the animator for it and returns false.
     * Each public add method returns at once on true and is replayed later by fromQueue. msg is
     * logged only when the item is queued.
     */
    private synchronized boolean isContentChangeAnimatorBusy(ContentDecoratorItem cdi, String msg) {
        if (isBusy) {
            if (log != null) log.function(TAG, msg);
            queue.add(cdi);
            return true;
        } else {
            isBusy = true;
            this.cdi = cdi;
        }
        return false;
    }

    /**
     * Rejects a view that is the shown view or the shown behavior's view. Both checks compare by
     * identity.
     */
    private boolean canAddView(View view) {
        boolean res = true;
        if (currentView == view || (currentBehavior != null && currentBehavior.getBehaviorView() == view)) res = false;
        if (!res) if (log != null) log.function(TAG, "!!! View Cannot be added !!!");
        return res;
    }

    /**
     * Here res means the fragment is already shown, either as currentFragment or as a Fragment
     * behavior, so the method returns its negation.
     */
    private boolean canAddFragment(Fragment fragment) {
        boolean res = false;
        if (currentFragment == fragment) res = true;
        if (!res && currentBehavior instanceof Fragment) {
            if (currentBehavior == fragment) res = true;
        }
        if (res) if (log != null) log.function(TAG, "!!! Fragment Cannot be added !!!");
        return !res;
    }

    /**
     * Checks by type, fragment first, so a behavior that is also a Fragment or View gets that
     * check instead. A plain behavior must differ from the shown one and have a non-null view. Any
     * other object returns false.
     */
    public boolean canAddObject(Object object) {
        if (object instanceof Fragment) {
            return canAddFragment((Fragment) object);
        } else if (object instanceof View) {
            return canAddView((View) object);
        } else if (object instanceof ContentChangeBehavior) {
            ContentChangeBehavior ccb = (ContentChangeBehavior) object;
            return currentBehavior != ccb && ccb.getBehaviorView() != null;
        }
        return false;
    }

    /**
     * Called after currentFrameLayout has flipped, so the old frame is flTwo at 0 and flOne at 1.
     * Example: flOne is shown (0), a view goes into flTwo and the index becomes 1, so
     * flOne.removeAllViews() runs. An outgoing fragment is removed by transaction instead, and its
     * frame's views are left in place.
     */
    private void commonCleaningUp(Fragment fragment, View view, ContentChangeBehavior behavior) {
        if (currentFragment != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(currentFragment);
            ft.commit();
        } else if (currentBehavior != null) {
            if (currentBehavior instanceof Fragment) {
                Fragment f = (Fragment) currentBehavior;
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.remove(f);
                ft.commit();
            } else {
                if (currentFrameLayout == 0) flTwo.removeAllViews();
                else flOne.removeAllViews();
            }
        } else {
            if (currentFrameLayout == 0) flTwo.removeAllViews();
            else flOne.removeAllViews();
        }

        currentFragment = fragment;
        currentView = view;
        currentBehavior = behavior;
    }

    /**
     * Completes at once without animation: the fragment goes to the frame that is not shown, the
     * old content is removed and the queue advances. Only items replayed from the queue get the
     * add check.
     */
    public void addFragment(Fragment f) {
        if (isContentChangeAnimatorBusy(new ContentDecoratorItem(f, null, null), "in queue : addFragment " + f.hashCode())) return;

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (currentFrameLayout == 0) {
            ft.add(frameTwo, f);
            currentFrameLayout = 1;
        } else {
            ft.add(frameOne, f);
            currentFrameLayout = 0;
        }
        ft.commit();

        commonCleaningUp(f, null, null);
        fromQueue();
    }

    /**
     * actionBefore receives the outgoing group, then the incoming one. From 0, flOne goes out and
     * the fragment enters flTwo. From 1 it enters flOne with flTwo outgoing, and from -1 it enters
     * flOne with no outgoing group.
     */
    private void changeDecorationForFragment(Fragment f, ContentChangeAnimation ccAnim, MhzSafeAction action) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (currentFrameLayout == 0) {
            currentFrameLayout = 1;
            ccAnim.actionBefore(flOne, flTwo);
            ft.add(frameTwo, f);
        } else {
            ViewGroup currentGroup = currentFrameLayout == -1 ? null : flTwo;
            currentFrameLayout = 0;
            ccAnim.actionBefore(currentGroup, flOne);
            ft.add(frameOne, f);
        }
        ccAnim.actionInit();
        ft.commit();
        // Completion is posted through flOne, so cleanup and the caller's action run on the UI
        // thread after the animation finishes. A change that restart began again (cdi is then a
        // new request) completes only through its new run.
        final ContentDecoratorItem started = cdi;
        // Animator values go to ccAnim.action and errors to errorLogger. The old content stays in
        // its frame until the completion cleanup, so both frames are filled while the animation
        // runs.
        SimpleValueAnimatorObservable.create(ccAnim.getDuration(), ccAnim.getOffset(), ccAnim.getInterpolator())
                .subscribe(ccAnim::action, errorLogger, () -> flOne.post(() -> {
                    if (cdi != started) return;
                    commonCleaningUp(f, null, null);
                    if (action != null) action.action();
                    if (log != null) log.function(TAG, "COMPLETED " + f.hashCode());
                    fromQueue();
                }));
    }

    public void addFragmentAnimated(Fragment f, boolean isForward, MhzSafeAction action) {
        // Chooses the default forward or backward animation.
        addFragmentAnimated(f, isForward ? defaultForwardAnimation : defaultBackwardAnimation, action);
    }

    public void addFragmentAnimated(Fragment f, ContentChangeAnimation ccAnim, MhzSafeAction action) {
        if (isContentChangeAnimatorBusy(new ContentDecoratorItem(f, ccAnim, action), "in queue : addFragmentAnimated " + f.hashCode())) return;
        // When the shown behavior asks for it, the change waits until that behavior calls back
        // from onBeforeDeleting. The animator stays busy meanwhile, so new requests are queued.
        if (currentBehavior != null && currentBehavior.isBeforeDeleting()) {
            currentBehavior.onBeforeDeleting(() -> changeDecorationForFragment(f, ccAnim, action));
        } else {
            changeDecorationForFragment(f, ccAnim, action);
        }
    }

    /**
     * The view counterpart of addFragment: it is added directly to the frame that is not shown,
     * and the change completes at once.
     */
    public void addView(View v) {
        if (isContentChangeAnimatorBusy(new ContentDecoratorItem(v, null, null), "in queue : addView " + v.hashCode())) return;

        if (currentFrameLayout == 0) {
            flTwo.addView(v);
            currentFrameLayout = 1;
        } else {
            flOne.addView(v);
            currentFrameLayout = 0;
        }

        commonCleaningUp(null, v, null);
        fromQueue();
    }

    /**
     * Uses the same frame switching as changeDecorationForFragment, with the view added directly
     * to the incoming frame.
     */
    private void changeDecorationForView(View v, ContentChangeAnimation ccAnim, MhzSafeAction action) {
        if (currentFrameLayout == 0) {
            currentFrameLayout = 1;
            ccAnim.actionBefore(flOne, flTwo);
            flTwo.addView(v);
        } else {
            ViewGroup currentGroup = currentFrameLayout == -1 ? null : flTwo;
            currentFrameLayout = 0;
            ccAnim.actionBefore(currentGroup, flOne);
            flOne.addView(v);
        }
        ccAnim.actionInit();
        final ContentDecoratorItem started = cdi;
        SimpleValueAnimatorObservable.create(ccAnim.getDuration(), ccAnim.getOffset(), ccAnim.getInterpolator())
                .subscribe(ccAnim::action, errorLogger, () -> flOne.post(() -> {
                    if (cdi != started) return;
                    commonCleaningUp(null, v, null);
                    if (action != null) action.action();
                    if (log != null) log.function(TAG, "COMPLETED " + v.hashCode());
                    fromQueue();
                }));
    }

    public void addViewAnimated(View v, boolean isForward, MhzSafeAction action) {
        addViewAnimated(v, isForward ? defaultForwardAnimation : defaultBackwardAnimation, action);
    }

    public void addViewAnimated(View v, ContentChangeAnimation ccAnim, MhzSafeAction action) {
        if (isContentChangeAnimatorBusy(new ContentDecoratorItem(v, ccAnim, action), "in queue : addViewAnimated " + v.hashCode())) return;

        if (log != null) log.function(TAG, "addViewAnimated : " + v.hashCode());
        if (currentBehavior != null && currentBehavior.isBeforeDeleting()) {
            currentBehavior.onBeforeDeleting(() -> changeDecorationForView(v, ccAnim, action));
        } else {
            changeDecorationForView(v, ccAnim, action);
        }
    }

    /**
     * Shows a first behavior in flOne at once. There is no busy check, animation, completion
     * action or cleanup of what the frames already hold. Because the index is set to 0, the next
     * change goes into flTwo.
     */
    public void addFirstContentChangeObject(ContentChangeBehavior behavior) {
        behavior.onBeforeAdding();
        currentFrameLayout = 0;
        flOne.addView(behavior.getBehaviorView());
        currentBehavior = behavior;
    }

    /**
     * The behavior path does more than the other add methods before the frame switch. It links the
     * new behavior to the shown one as its previous, may hide banners early, calls onBeforeAdding,
     * and waits on the outgoing behavior when needed.
     */
    public void addContentChangeObject(ContentChangeBehavior behavior, boolean isForward, MhzSafeAction action) {
        if (isContentChangeAnimatorBusy(new ContentDecoratorItem(behavior, isForward, action), "in queue : ADD CCB " + behavior.hashCode() + ", " + behavior.getBehaviorName())) return;

        if (log != null) log.function(TAG, "ADD CCB : " + behavior.hashCode() + ", " + behavior.getBehaviorName());

        // The add check is repeated here for direct calls. A rejected behavior runs its action and
        // advances the queue.
        boolean isCanAdd = behavior instanceof Fragment ? canAddFragment((Fragment) behavior) : canAddView(behavior.getBehaviorView());
        if (!isCanAdd) {
            if (action != null) action.action();
            fromQueue();
            return;
        }

        behavior.setPrevious(currentBehavior);

        // The flags form a bit mask. For example, flags 3 (1 | 2) hide banners here and show them
        // again once the change completes.
        if (ABM != null) if ((behavior.getAdBannerFlags() & ContentChangeBehavior.BANNER_HIDE_BEFORE_SCREEN_LOADING) != 0) ABM.showBanners(false);

        behavior.onBeforeAdding();

        if (currentBehavior != null && currentBehavior.isBeforeDeleting()) {
            currentBehavior.onBeforeDeleting(() -> changeDecorationForChangeObject(behavior, isForward, action));
        } else {
            changeDecorationForChangeObject(behavior, isForward, action);
        }
    }

    private void changeDecorationForChangeObject(ContentChangeBehavior behavior, boolean isForward, MhzSafeAction action) {
        // The behavior's own animation for this direction wins, and null falls back to the
        // matching default.
        ContentChangeAnimation ccAnim = behavior.getAnimation(isForward);
        if (ccAnim == null) ccAnim = isForward ? defaultForwardAnimation : defaultBackwardAnimation;

        if (behavior instanceof Fragment) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment fragment = (Fragment) behavior;
            if (currentFrameLayout == 0) {
                currentFrameLayout = 1;
                ccAnim.actionBefore(flOne, flTwo);
                ft.add(frameTwo, fragment);
            } else {
                ViewGroup currentGroup = currentFrameLayout == -1 ? null : flTwo;
                currentFrameLayout = 0;
                ccAnim.actionBefore(currentGroup, flOne);
                ft.add(frameOne, fragment);
            }
            ccAnim.actionInit();
            ft.commit();
        } else {
            View view = behavior.getBehaviorView();
            // ViewGroup.addView rejects a child that already has a parent, so the change ends
            // here. The error is reported, the try stops a throwing logger from breaking the flow,
            // and fromQueue moves on to the next item.
            if (view.getParent() != null) {
                if (log != null) log.function(TAG, behavior.getBehaviorName() + " has parent!!!");
                try {
                    errorLogger.action(new Exception(behavior.getBehaviorName() + " has parent!!!"));
                } catch (Throwable ignore) {}
                fromQueue();
                return;
            }
            if (currentFrameLayout == 0) {
                currentFrameLayout = 1;
                ccAnim.actionBefore(flOne, flTwo);
                flTwo.addView(view);
            } else {
                ViewGroup currentGroup = currentFrameLayout == -1 ? null : flTwo;
                currentFrameLayout = 0;
                ccAnim.actionBefore(currentGroup, flOne);
                flOne.addView(view);
            }
            ccAnim.actionInit();
        }

        // A zero-length animation skips the animator but still completes later on the UI thread,
        // like the animated path. Only the latest run of a restarted change completes.
        final ContentDecoratorItem started = cdi;
        Runnable completed = () -> { if (cdi == started) auxiliaryOnCompleted(behavior, action); };
        // For example, duration 0 with offset 0 posts the completion directly, while duration 0
        // with offset 100 still goes through the animator.
        if (ccAnim.getDuration() == 0 && ccAnim.getOffset() <= 0) {
            flOne.post(completed);
        } else {
            SimpleValueAnimatorObservable.create(ccAnim.getDuration(), ccAnim.getOffset(), ccAnim.getInterpolator())
                    .subscribe(ccAnim::action, errorLogger, () -> flOne.post(completed));
        }
    }

    /**
     * Makes the behavior the shown content and removes the old one, then finishes. If the behavior
     * asks for it, the action, banner handling and fromQueue wait for its onAfterAdding callback;
     * otherwise they run at once. With a banner manager, flag 4 calls showNextBanner and flag 2
     * shows banners.
     */
    private void auxiliaryOnCompleted(ContentChangeBehavior behavior, MhzSafeAction action) {
        commonCleaningUp(null, null, behavior);
        if (behavior.isAfterAdding()) {
            behavior.onAfterAdding(() -> {
                if (action != null) action.action();
                if (ABM != null) {
                    int flags = behavior.getAdBannerFlags();
                    if ((flags & ContentChangeBehavior.BANNER_NEED_FOR_NEXT) != 0) ABM.showNextBanner();
                    if ((flags & ContentChangeBehavior.BANNER_SHOW_AFTER_SCREEN_LOADED) != 0) ABM.showBanners(true);
                }
                if (log != null) log.function(TAG, "COMPLETED " + behavior.hashCode());
                fromQueue();
            });
        } else {
            if (action != null) action.action();
            if (ABM != null) {
                int flags = behavior.getAdBannerFlags();
                if ((flags & ContentChangeBehavior.BANNER_NEED_FOR_NEXT) != 0) ABM.showNextBanner();
                if ((flags & ContentChangeBehavior.BANNER_SHOW_AFTER_SCREEN_LOADED) != 0) ABM.showBanners(true);
            }
            if (log != null) log.function(TAG, "COMPLETED without afterAdding() " + behavior.hashCode());
            fromQueue();
        }
    }

    /**
     * Queues an arbitrary operation in the same order as content changes. The operation receives a
     * callback and must call it for later items to run; the callback then runs completed and
     * advances the queue.
     */
    public void runOperation(MhzSafeAction1<MhzSafeAction> operation, MhzSafeAction completed) {
        if (isContentChangeAnimatorBusy(new ContentDecoratorItem(operation, completed), "in queue : addOperation " + operation.hashCode())) return;

        if (log != null) log.function(TAG, "addOperation : " + operation.hashCode());
        operation.action(() -> {
            if (completed != null) completed.action();
            if (log != null) log.function(TAG, "COMPLETED OPERATION " + operation.hashCode());
            fromQueue();
        });
    }

    /**
     * A queued request whose item is dispatched by type in handleContentDecoratorItem. Behaviors
     * keep isForward and choose their animation when replayed. Fragments and views carry their
     * animation, and null means the change is not animated.
     */
    private static class ContentDecoratorItem {
        private final Object item;
        private final ContentChangeAnimation animation;
        private final MhzSafeAction action;
        private final boolean isForward;

        private ContentDecoratorItem(ContentChangeBehavior behavior, boolean isForward, MhzSafeAction action) {
            item = behavior;
            this.action = action;
            this.isForward = isForward;
            animation = null;
        }

        private ContentDecoratorItem(Object item, ContentChangeAnimation animation, MhzSafeAction action) {
            this.item = item;
            this.animation = animation;
            this.action = action;
            isForward = true;
        }

        private ContentDecoratorItem(MhzSafeAction1<MhzSafeAction> item, MhzSafeAction action) {
            this.item = item;
            animation = null;
            this.action = action;
            isForward = false;
        }
    }
}
