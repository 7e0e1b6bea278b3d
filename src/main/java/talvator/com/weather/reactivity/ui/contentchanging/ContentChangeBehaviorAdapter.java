/*
 * Inflates a screen layout and links behaviours into a previous/next chain, acting as the base
 * implementation of ContentChangeBehavior. setPrevious registers this behaviour as the previous
 * one's next. It also picks an AddingStrategy by reflection, using a public method named after the
 * previous behaviour, and falls back to getDefaultAddingStrategy. That strategy drives
 * onBeforeAdding, onAfterAdding and getAnimation. On deletion, onBeforeDeleting dispatches by
 * reflection to beforeDeletingFor plus the next behaviour's name, falling back to
 * beforeDeletingForDefault. Views listed in hidingViewIds are made invisible before deletion and
 * visible again once adding has finished.
 */
package talvator.com.weather.reactivity.ui.contentchanging;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Method;

import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;

public class ContentChangeBehaviorAdapter implements ContentChangeBehavior {

    private static final boolean isDebug = false;
    private static final String TAG = "===== BehaviorAdapter";

    protected FragmentActivity  activity;
    protected ViewGroup root;
    protected MhzSafeAction1<Throwable> onError;

    public ContentChangeBehaviorAdapter(FragmentActivity activity, int idLayout, ViewGroup root,
                                        MhzSafeAction1<Throwable> actionOnError) {
        this.activity = activity;
        this.root = root;
        onError = actionOnError;
        // With attachToRoot false, root only supplies layout parameters; the inflated view is not
        // added to it here.
        screenView = activity.getLayoutInflater().inflate(idLayout, root, false);
    }

    protected View screenView = null;
    @Override
    public View getBehaviorView() {
        return screenView;
    }

    @Override
    public String getBehaviorName() {
        // The reflective lookups build method names from this value, so renaming a subclass
        // changes which methods match: a previous behaviour of class FooScreen is looked up as
        // getAddingStrategyAfterFooScreen.
        return this.getClass().getSimpleName();
    }

    protected ContentChangeBehavior previous = null;
    protected AddingStrategy addingStrategy = null;

    /**
     * Subclasses override this; with the base null, the adding hooks do nothing or finish at once.
     */
    public AddingStrategy getDefaultAddingStrategy() {
        return null;
    }

    @Override
    public void setPrevious(ContentChangeBehavior previousBehavior) {
        // The strategy is reset first so that one chosen for an earlier predecessor does not
        // survive a relink.
        previous = previousBehavior;
        addingStrategy = null;
        if (previousBehavior == null) {
            addingStrategy = getDefaultAddingStrategy();
        } else {
            previousBehavior.setNext(this);
            try {
                // Looks up a public "getAddingStrategyAfter<PreviousBehaviorName>" method on this class
                final Method method = getClass().getMethod("getAddingStrategyAfter" + previousBehavior.getBehaviorName());
                // getMethod finds only public no-argument methods. A missing method, a failing
                // call, or a return value that is not an AddingStrategy all land in the catch and
                // use the default.
                addingStrategy = (AddingStrategy)method.invoke(this);
            } catch (Exception e) {
                addingStrategy = getDefaultAddingStrategy();
            }
        }
    }

    private ContentChangeBehavior next = null;

    @Override
    public void setNext(ContentChangeBehavior nextBehavior) {
        next = nextBehavior;
    }

    @Override
    public int getAdBannerFlags() {
        return 1;
    }

    @Override
    public void onBeforeAdding() {
        if (addingStrategy != null) addingStrategy.onBeforeAdding();
    }

    /**
     * The default deletion hook finishes at once; subclasses override it to do work before calling
     * the action.
     */
    public void beforeDeletingForDefault(MhzSafeAction actionOnFinished) {
        if (actionOnFinished != null) actionOnFinished.action();
    }

    protected final ContentChangeBehavior getNext() {
        return next;
    }

    @Override
    public void onBeforeDeleting(MhzSafeAction actionOnFinished) {
        showHidingViews(false);
        if (next == null) {
            //TODO Здесь обработать настоящее удаление текущей страницы.
            if (actionOnFinished != null) actionOnFinished.action();
            return;
        }
        // If neither the matched method nor the default completes normally, actionOnFinished is
        // still called so the caller is not left waiting.
        try {
            // Looks up a public "beforeDeletingFor<NextBehaviorName>" method on this class
            final Method method = this.getClass().getMethod("beforeDeletingFor" + next.getBehaviorName(), MhzSafeAction.class);
            method.invoke(this, actionOnFinished);
        } catch (Exception e) {
            try {
                beforeDeletingForDefault(actionOnFinished);
            } catch (Exception ex) {
                if (actionOnFinished != null) actionOnFinished.action();
            }
        }
    }

    @Override
    public boolean isBeforeDeleting() {
        // Any non-null hidingViewIds counts, even an empty array.
        return (next != null || hidingViewIds != null);
    }

    @Override
    public void onAfterAdding(MhzSafeAction actionOnFinished) {
        if (hidingViewIds == null || hidingViewIds.length == 0) {
            if (addingStrategy != null && addingStrategy.isAfterAdding()) {
                addingStrategy.onAfterAdding(actionOnFinished);
            } else {
                actionOnFinished.action();
            }
        } else {
            if (addingStrategy != null && addingStrategy.isAfterAdding()) {
                addingStrategy.onAfterAdding(() -> {
                    actionOnFinished.action();
                    showHidingViews(true);
                });
            } else {
                actionOnFinished.action();
                showHidingViews(true);
            }
        }
    }

    @Override
    public boolean isAfterAdding() {
        // Querying also clears next, so a later onBeforeDeleting takes the no-next path.
        next = null;
        return ( (addingStrategy != null && addingStrategy.isAfterAdding()) || hidingViewIds != null);
    }

    @Override
    public ContentChangeAnimation getAnimation(boolean isAppearing) {
        return addingStrategy != null ? addingStrategy.getAnimation(isAppearing) : null;
    }

    /**
     * Subclasses set these ids; ids not found in screenView are skipped, and INVISIBLE keeps their
     * layout space.
     */
    protected int[] hidingViewIds = null;
    private void showHidingViews(boolean isShow) {
        if (hidingViewIds != null) {
            for (int i = 0; i < hidingViewIds.length; i++) {
                final View view = screenView.findViewById(hidingViewIds[i]);
                if (view != null) {
                    view.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }
}
