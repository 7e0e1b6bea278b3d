/*
 * Fragment that inflates a given layout and acts as a base for app screens, supplying default
 * hooks for content-change animations, a nature-picture panel and theme data. The layout id and
 * error callback are fixed at construction; the inflated view is kept in screenView and returned
 * as the behavior view. Screens are chained through previous and next, and setPrevious links both
 * directions. Subclasses override buildInfoPNP or the hooks to change the defaults.
 */
package talvator.com.weather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import talvator.com.weather.changeweatherinfo.ChangeThemeListener;
import talvator.com.weather.changeweatherinfo.ThemeDataProvider;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeAnimation;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeBehavior;

public class AdapterScreenFragment extends Fragment
        implements ContentChangeBehavior, PanelNaturePicture.Client, ChangeThemeListener
{
    protected final MhzSafeAction1<Throwable> onError; //if you have not then set==null
    private final int layoutId;
    protected FragmentActivity activity;
    protected ThemeDataProvider TDP;
    protected View screenView;
    protected ContentChangeBehavior previous, next;
    private PanelNaturePicture PNP;
    private PanelNaturePicture.Info pnpInfo = null;

    public AdapterScreenFragment(@NonNull FragmentActivity activity,
                                 @LayoutRes final int layoutId,
                                 final MhzSafeAction1<Throwable> onError)
    {
        super();
        this.activity = activity;
        this.layoutId = layoutId;
        this.onError = onError;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; screenView stays null until this runs, so getBehaviorView returns null
        // before then.
        this.screenView = inflater.inflate(layoutId, container, false);
        return screenView;
    }

    public int getAdBannerFlags(){
        return 1;
    }

    public boolean isBeforeDeleting() {
        return false;
    }

    /**
     * Since isBeforeDeleting returns false, the given action runs at once instead of after a
     * pre-delete step; a null action is skipped.
     */
    public void onBeforeDeleting(@Nullable MhzSafeAction oldPositionsActions) {
        if(oldPositionsActions!=null)
            oldPositionsActions.action();
    }


    public void onBeforeAdding() {

    }

    public boolean isAfterAdding() {
        return false;
    }

    public void onAfterAdding(@Nullable MhzSafeAction newPositionsActions) {
        if(newPositionsActions!=null)
            newPositionsActions.action();
    }

    /**
     * The flag is ignored; the animation is built from the previous screen to this one, so it
     * relies on setPrevious having been called first.
     */
    public ContentChangeAnimation getAnimation(boolean onAddingOnDeleting) {
        ContentChangeAnimation ca = AdapterScreenNaturePicture.buildContentChangeAnimation(previous, this);
        return ca;
    }

    public String getBehaviorName() {
        return this.getClass().getSimpleName();
    }

    public View getBehaviorView() {
        return screenView;
    }

    public void setPrevious(ContentChangeBehavior ccb) {
        previous = ccb;
        // Setting previous also sets its next to this, keeping the chain two-way; passing null
        // clears only this side.
        if(previous!=null) previous.setNext(this);
    }

    public void setNext(ContentChangeBehavior ccb) {
        next = ccb;
    }

    public PanelNaturePicture.Info getInfo() {
        // Built on the first call and cached, so buildInfoPNP runs once per instance as long as it
        // returns non-null.
        if(pnpInfo==null) pnpInfo = buildInfoPNP();
        return pnpInfo;
    }

    @Override
    public final PanelNaturePicture getPanelNaturePicture() {
        return PNP;
    }

    @Override
    public void setPanelNaturePicture(final PanelNaturePicture PNP) {
        this.PNP = PNP;
    }

    @NonNull
    protected PanelNaturePicture.Info buildInfoPNP() {
        return PanelNaturePicture.Info.createDefault();
    }

    @Override
    public void setThemeDataProvider(final ThemeDataProvider TDP) {
        this.TDP = TDP;
    }
}
