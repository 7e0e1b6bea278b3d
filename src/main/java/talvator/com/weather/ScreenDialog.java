/*
 * Shows a dialog screen over the shared nature picture panel, with an optional title, text, custom
 * content view and up to two buttons. Callers configure it through chained setDialog,
 * setDialogContent, setScalableControls and setToolbarVisible calls, each returning this.
 * setWeatherInfo only chooses a button text colour from the theme, darkening it until a contrast
 * value is high enough. The adding strategies fade the main panel and toolbar in while the picture
 * animates. Each beforeDeletingFor method fades them out through stepBeforeDeletingRemoveInfo and
 * hands onFinishedRemoving to a picture animation that starts from the WORK_PLACE values.
 */
package talvator.com.weather;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Collection;
import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.BackgroundPanel;
import talvator.com.weather.changeweatherinfo.ScalableControl;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;

/**
 * Окно для показа диалогов.
 *
 * Данные диалога задаются одним из методов setDialog, например
 * setDialog(AdapterScreenNaturePicture.DialogData data)
 */
public class ScreenDialog extends AdapterScreenNaturePicture {
    /**
     * Layer 2 value used by buildInfoPNP and as the start of every exit animation's initLayer(2,
     * ...). Changing it moves both where the dialog shows the layer and where each exit begins.
     */
    public static final float WORK_PLACE_PANEL_DARK = -0.7f;
    /**
     * Season image position used by buildInfoPNP and as the start of the exit image moves, so the
     * two stay in step.
     */
    public static final int WORK_PLACE_SEASON_IMAGE = 6;

    //region конструктор

    public ScreenDialog(FragmentActivity activity, int layoutResId, ViewGroup parent, MhzSafeAction1<Throwable> onError) {
        // Title and text fonts scale against the h3 size, and both buttons against h4 with an
        // extra argument of 3. setScalableControls appends further entries to this same list.
        super(activity, layoutResId, parent, onError);
        buttonItems.put(0, R.id.ibDialogBack);
        panels.add(new BackgroundPanel(R.id.dialogSubstrateSecondPanel, 3));
        scalableControls.add(new ScalableControl(R.id.tvDialogTitle, R.dimen.font_size_header_h3));
        scalableControls.add(new ScalableControl(R.id.tvDialogText, R.dimen.font_size_header_h3));
        scalableControls.add(new ScalableControl(R.id.btnDialogButtonNegative,
                R.dimen.font_size_header_h4, 3));
        scalableControls.add(new ScalableControl(R.id.btnDialogButtonPositive,
                R.dimen.font_size_header_h4, 3));
    }

    /**
     * WORK_PLACE_PANEL_DARK and WORK_PLACE_SEASON_IMAGE appear here and also as the starting
     * values of the exit animations below.
     */
    @Override
    protected PanelNaturePicture.Info buildInfoPNP() {
        return new PanelNaturePicture.Info(
                new float[]{10f, 0, WORK_PLACE_PANEL_DARK,},
                new boolean[]{false, true, true,},
                WORK_PLACE_SEASON_IMAGE, true,
                23, 10, true, true, true);
    }

    //endregion конструктор

    /**
     * Установить данные для диалога.
     *
     * @param resIdTitle            идентификатор ресурса;
     *                              если нет (-1), то заголовок диалога скрывается
     * @param resIdText             идентификатор ресурса;
     *                              если нет (-1), то текст диалога не будет отображаться
     * @param resIdNegativeText     идентификатор ресурса;
     *                              если нет (-1), то кнопка не будет отображаться
     * @param negativeButtonClick   обработчик клика на отрицательной кнопке
     * @param resIdPositiveText     идентификатор ресурса;
     *                              если нет (-1), то кнопка не будет отображаться
     * @param positiveButtonClick   обработчик клика на положительной кнопке
     */
    public ScreenDialog setDialog(int resIdTitle, int resIdText,
                                  int resIdNegativeText, View.OnClickListener negativeButtonClick,
                                  int resIdPositiveText, View.OnClickListener positiveButtonClick) {
        // A title id of -1 hides the title. A real id only sets the text and leaves visibility
        // unchanged, so a title hidden by an earlier call stays hidden unless the DialogData
        // overload shows it again.
        if (resIdTitle != -1)
            ((TextView) screenView.findViewById(R.id.tvDialogTitle)).setText(resIdTitle);
        else screenView.findViewById(R.id.tvDialogTitle).setVisibility(View.GONE);
        TextView tvDialogText = (TextView) screenView.findViewById(R.id.tvDialogText);
        // Unlike the title, the text is made visible explicitly, so a later call with a real id
        // restores it.
        if (resIdText != -1) {
            tvDialogText.setText(resIdText);
            tvDialogText.setVisibility(View.VISIBLE);
        } else tvDialogText.setVisibility(View.GONE);
        Button btnDialogButtonNegative = (Button) screenView.findViewById(R.id.btnDialogButtonNegative);
        // A button is shown only when both its text id and its listener are given; if either is
        // missing it becomes GONE, and no branch here makes it visible again on a later call.
        if (resIdNegativeText != -1 && negativeButtonClick != null) {
            btnDialogButtonNegative.setText(resIdNegativeText);
            btnDialogButtonNegative.setOnClickListener(negativeButtonClick);
        } else btnDialogButtonNegative.setVisibility(View.GONE);
        Button btnDialogButtonPositive = (Button) screenView.findViewById(R.id.btnDialogButtonPositive);
        if (resIdPositiveText != -1 && positiveButtonClick != null) {
            btnDialogButtonPositive.setText(resIdPositiveText);
            btnDialogButtonPositive.setOnClickListener(positiveButtonClick);
        } else btnDialogButtonPositive.setVisibility(View.GONE);
        return this;
    }

    /**
     * Добавить произвольное содержимое в диалог.
     * Функция ничего не проверяет, а просто заменяет содержимое на view. Поэтому важно её вызывать правильно.
     */
    public ScreenDialog setDialogContent(View content) {
        FrameLayout flDialogContentContainer = (FrameLayout) screenView.findViewById(R.id.dialogContentContainer);
        flDialogContentContainer.removeAllViews();
        flDialogContentContainer.addView(content);
        flDialogContentContainer.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Задать настройки контроля для шрифтов в диалоге
     */
    public ScreenDialog setScalableControls(Collection<ScalableControl> scalableControls) {
        // Entries are appended to the list the constructor filled, so passing the same collection
        // twice registers its controls twice.
        this.scalableControls.addAll(scalableControls);
        return this;
    }

    /**
     * Установить диалог соответственно преднастроенным данным
     *
     * @param alertDialogData данные диалога
     */
    public ScreenDialog setDialog(AdapterScreenNaturePicture.DialogData alertDialogData) {
        // Null data leaves the dialog unchanged. Title and text ids are passed as -1, which hides
        // both; the title is shown again below only if the data carries one, while the text view
        // stays hidden and the content container is used instead.
        if (alertDialogData != null) {
            setDialog(-1, -1,
                    alertDialogData.resIdNegativeButtonText, alertDialogData.negativeFunc,
                    alertDialogData.resIdPositiveButtonText, alertDialogData.positiveFunc);
            setDialogContent(alertDialogData.content);
            if (alertDialogData.title != null) {
                TextView tvDialogTitle = (TextView) screenView.findViewById(R.id.tvDialogTitle);
                tvDialogTitle.setText(alertDialogData.title);
                tvDialogTitle.setVisibility(View.VISIBLE);
            }
            if (alertDialogData.scalableControls != null)
                setScalableControls(alertDialogData.scalableControls);
        }
        return this;
    }

    /**
     * Показать кнопку "назад" тулбара
     */
    public ScreenDialog setToolbarVisible() {
        View ibDialogBack = screenView.findViewById(R.id.ibDialogBack);
        // The back button is null-checked, so a layout without that view is tolerated.
        if(ibDialogBack != null)
            ibDialogBack.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public void setWeatherInfo(HashMap<String, Object> data) {
        // Only the theme key is read here; a null theme ends the method early.
        if (data.containsKey("key_weather_app_theme")) {
            WeatherAppTheme weatherAppTheme = (WeatherAppTheme) data.get("key_weather_app_theme");
            if (weatherAppTheme == null)
                return;
            // затемнять цвет текста кнопок, пока контраст не станет достаточным
            int textColor = weatherAppTheme.colorButtonBackground;
            // i caps the loop. The break on i is checked after each darkening, so at most 21
            // darkening steps run.
            int i = 0;
            while (true) {
                // The contrast value is a fixed constant divided by a weighted channel sum (0.2126
                // red, 0.7152 green, 0.0722 blue) plus 0.05, so darker colours give larger values.
                // Example: white (255,255,255) gives 248.90039 / 255.05 ≈ 0.98, which is below 3,
                // so the loop continues.
                float contrast = 248.90039F / (Color.red(textColor) * 0.2126F
                        + Color.green(textColor) * 0.7152F + Color.blue(textColor) * 0.0722F + 0.05F);
                // changeIntColorBy receives minus a tenth of each channel, truncated, before the
                // contrast check, so the colour is changed once even when it already passed.
                // Example: (80,80,80) gives 248.90039 / 80.05 ≈ 3.11 and stops after one step with
                // minus 8 per channel.
                textColor = WeatherAppTheme.changeIntColorBy(textColor,
                        -(int) (0.1 * Color.red(textColor)),
                        -(int) (0.1 * Color.green(textColor)),
                        -(int) (0.1 * Color.blue(textColor)));
                if (contrast >= 3.0)
                    break;
                if (i++ >= 20)
                    break;
            }
            // Both buttons get the same colour whether or not they are currently shown.
            Button btnDialogButtonNegative = (Button) screenView.findViewById(R.id.btnDialogButtonNegative);
            btnDialogButtonNegative.setTextColor(textColor);

            Button btnDialogButtonPositive = (Button) screenView.findViewById(R.id.btnDialogButtonPositive);
            btnDialogButtonPositive.setTextColor(textColor);
        }
    }

    //region анимации между экранами

    public AddingStrategy getAddingStrategyAfterScreenAqIndex() {
        // Panel and toolbar start transparent and fade in together, with onScreenAdded as the
        // subscription's last callback. The picture animation runs alongside with a null
        // completion, so it never gates onScreenAdded.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
            @Override
            public void onBeforeAdding() {
                setAlphaToZero(new int[]{R.id.dialogMainPanel, R.id.llToolBar});
            }

            @Override
            public void onAfterAdding(MhzSafeAction onScreenAdded) {
                View dialogMainPanel = screenView.findViewById(R.id.dialogMainPanel);
                View llToolBar = screenView.findViewById(R.id.llToolBar);
                SimpleValueAnimatorObservable.create(300)
                        .subscribe(value -> {
                                    dialogMainPanel.setAlpha(value);
                                    llToolBar.setAlpha(value);
                                }, onError::action,
                                onScreenAdded::action
                        );
                // TODO: шум не всплывает снизу
                getPanelNaturePicture()
                        .startFDI()
                        .setImageVisible(1, false)
                        .moveImageToPosition(1, 23)
                        .setBI_AD(0, 1f, 300, -1)
                        .animate(null);
            }
        };
    }

    /**
     * Reuses the air quality index entry unchanged.
     */
    public AddingStrategy getAddingStrategyAfterScreenAqIndexForecast() {
        return getAddingStrategyAfterScreenAqIndex();
    }

    public AddingStrategy getAddingStrategyAfterScreenMenuMain() {
        // Same fade as the air quality entry, but the picture chain here skips startFDI.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
            @Override
            public void onBeforeAdding() {
                setAlphaToZero(new int[]{R.id.dialogMainPanel, R.id.llToolBar});
            }

            @Override
            public void onAfterAdding(MhzSafeAction onScreenAdded) {
                View dialogMainPanel = screenView.findViewById(R.id.dialogMainPanel);
                View llToolBar = screenView.findViewById(R.id.llToolBar);
                SimpleValueAnimatorObservable.create(300)
                        .subscribe(value -> {
                                    dialogMainPanel.setAlpha(value);
                                    llToolBar.setAlpha(value);
                                }, onError::action,
                                onScreenAdded::action);
                // TODO: шум не всплывает снизу
                getPanelNaturePicture()
                        .setImageVisible(1, false)
                        .moveImageToPosition(1, 23)
                        .setBI_AD(0, 1f, 300, -1)
                        .animate(null);
            }
        };
    }

    /**
     * Reuses the air quality index entry unchanged.
     */
    public AddingStrategy getAddingStrategyAfterScreenListDialog() {
        return getAddingStrategyAfterScreenAqIndex();
    }

    /**
     * Стандартный шаг, выполняемый перед удалением экрана.
     * 1. удаление информации на экране (плавное исчезновение) - только для ScreenDialog.
     */
    private void stepBeforeDeletingRemoveInfo() {
        // Fade-out shared by every beforeDeletingFor method. It has no completion callback, so
        // callers tie onFinishedRemoving to their picture animation instead. onError is checked
        // because a method reference on a null receiver throws as soon as it is evaluated.
        final View dialogMainPanel = screenView.findViewById(R.id.dialogMainPanel);
        final View llToolBar = screenView.findViewById(R.id.llToolBar);
        SimpleValueAnimatorObservable.create(300, -1)
                .subscribe(value -> {
                            dialogMainPanel.setAlpha(1 - value);
                            llToolBar.setAlpha(1 - value);
                        },
                        onError != null ? onError::action : null,
                        null);
    }

    public void beforeDeletingForScreenWaitWeather(MhzSafeAction onFinishedRemoving) {
        stepBeforeDeletingRemoveInfo();
        // The season image moves from WORK_PLACE_SEASON_IMAGE to position 2 and the dark layer
        // from WORK_PLACE_PANEL_DARK to .7, both created with 500 against the fade's 300.
        getPanelNaturePicture()
                .setImageMoveData(0, WORK_PLACE_SEASON_IMAGE, 2)
                .setImageDurationData(0, 500, -1)
                .initLayer(1, 0, 0, 0, -1)
                .initLayer(2, WORK_PLACE_PANEL_DARK, .7f, 500, -1)
                .setLayerTextAlpha(2, 1f, 1f)
                .stopFDI()
                .setBI_MD(21, 500, -1)
                .animate(onFinishedRemoving);
    }

    public void beforeDeletingForScreenStart(MhzSafeAction onFinishedRemoving) {
        stepBeforeDeletingRemoveInfo();
        // This is the only exit that also sets layers 0 and 1 and fades the season image alpha
        // from 1 to 0; the dark layer goes to -1 and is hidden.
        getPanelNaturePicture()
                .initLayer(0, 0, 0, 0, 0)
                .setLayerVisible(0, true, true)
                .initLayer(1, 0, 0, 0, 0)
                .setLayerVisible(1, true, true)
                .setLayerTextAlpha(1, 1f, 0f)
                .initLayer(2, WORK_PLACE_PANEL_DARK, -1f, 500, -1)
                .setLayerVisible(2, true, false)
                .setImageMoveData(0, WORK_PLACE_SEASON_IMAGE, 4)
                .setImageAlphaData(0, 1f, 0f)
                .setImageDurationData(0, 500, -1)
                .stopFDI()
                .setBI_MD(21, 500, -1)
                .animate(onFinishedRemoving);
    }

    public void beforeDeletingForScreenAqIndex(MhzSafeAction onFinishedRemoving) {
        stepBeforeDeletingRemoveInfo();
        // The dark layer goes to -.3 and the season image to 7, with 0 as the last argument where
        // most exits pass -1.
        getPanelNaturePicture()
                .initLayer(2, WORK_PLACE_PANEL_DARK, -.3f, 500, 0)
                .setLayerVisible(2, true, true)
                .setSeasonImageMoveDurData(WORK_PLACE_SEASON_IMAGE, 7, 500, 0)
                .stopFDI()
                .setBI_MD(21, 500, 0)
                .animate(onFinishedRemoving);
    }

    public void beforeDeletingForScreenAqIndexForecast(MhzSafeAction onFinishedRemoving) {
        stepBeforeDeletingRemoveInfo();
        // Same chain as the list dialog exit: the dark layer goes to .7 and the season image to
        // position 1.
        getPanelNaturePicture()
                .initLayer(2, WORK_PLACE_PANEL_DARK, .7f, 500, -1)
                .setLayerVisible(2, true, true)
                .setSeasonImageMoveDurData(WORK_PLACE_SEASON_IMAGE, 1, 500, -1)
                .stopFDI()
                .setBI_MD(21, 500, -1)
                .animate(onFinishedRemoving);
    }

    public void beforeDeletingForScreenInterstitial(MhzSafeAction onFinishedRemoving) {
        stepBeforeDeletingRemoveInfo();
        // Same as the wait-weather exit except that the season image moves to 4 instead of 2.
        getPanelNaturePicture()
                .setImageMoveData(0, WORK_PLACE_SEASON_IMAGE, 4)
                .setImageDurationData(0, 500, -1)
                .initLayer(1, 0, 0, 0, -1)
                .initLayer(2, WORK_PLACE_PANEL_DARK, .7f, 500, -1)
                .setLayerTextAlpha(2, 1f, 1f)
                .stopFDI()
                .setBI_MD(21, 500, -1)
                .animate(onFinishedRemoving);
    }

    public void beforeDeletingForScreenListDialog(MhzSafeAction onFinishedRemoving) {
        stepBeforeDeletingRemoveInfo();
        // Same chain as the air quality forecast exit.
        getPanelNaturePicture()
                .initLayer(2, WORK_PLACE_PANEL_DARK, .7f, 500, -1)
                .setLayerVisible(2, true, true)
                .setSeasonImageMoveDurData(WORK_PLACE_SEASON_IMAGE, 1, 500, -1)
                .stopFDI()
                .setBI_MD(21, 500, -1)
                .animate(onFinishedRemoving);
    }

    public void beforeDeletingForScreenSelectCountry(MhzSafeAction onFinishedRemoving) {
        stepBeforeDeletingRemoveInfo();
        // Like the list dialog exit, but without stopFDI and with 0 as the last argument.
        getPanelNaturePicture()
                .initLayer(2, WORK_PLACE_PANEL_DARK, .7f, 500, 0)
                .setLayerVisible(2, true, true)
                .setSeasonImageMoveDurData(WORK_PLACE_SEASON_IMAGE, 1, 500, 0)
                .setBI_MD(21, 500, 0)
                .animate(onFinishedRemoving);
    }

    public void beforeDeletingForScreenMenuMain(MhzSafeAction onFinishedRemoving) {
        stepBeforeDeletingRemoveInfo();
        // The dark layer's target is computed by ScreenMenuMain.getDarkPanelOffsetX from the
        // activity and the screen width rather than fixed; this chain also skips stopFDI.
        getPanelNaturePicture()
                .initLayer(2, WORK_PLACE_PANEL_DARK, ScreenMenuMain.getDarkPanelOffsetX(activity, width), 500, 0)
                .setLayerVisible(2, true, true)
                .setSeasonImageMoveDurData(WORK_PLACE_SEASON_IMAGE, 0, 500, 0)
                .setBI_MD(21, 500, 0)
                .animate(onFinishedRemoving);
    }

    //endregion анимации между экранами
}
