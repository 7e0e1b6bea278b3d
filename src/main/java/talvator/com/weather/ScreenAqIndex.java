/*
 * Builds the air-quality index screen and animates its entry and exit against the shared panel
 * picture. The constructor registers the back button, the decorated panel and the scalable header
 * texts, and sets the resting layer and image values. setWeatherInfo requires a theme in the
 * params map, draws the toggle and header, then calls setAdditionalInfo, which fills or refreshes
 * the horizontal index list. Each getAddingStrategyAfter… method builds an entry animation for one
 * previous screen, and each beforeDeletingFor… method runs the matching exit. Exits start from
 * layerDarkToPos and seasonPosition, which is the state the entries leave behind.
 */
package talvator.com.weather;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.DecorationPanelInfo;
import talvator.com.weather.changeweatherinfo.ScalableControl;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.AnimationHelper;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeAnimation;
import talvator.com.weather.reactivity.ui.contentchanging.LinearBottomCCA;

/**
 * Экран индекса качества воздуха: передаёт адаптеру списка данные о качестве воздуха
 * и управляет анимацией картинки погоды при переходах между этим экраном
 * и другими экранами
 * */
public class ScreenAqIndex extends AdapterScreenNaturePictureToggleButton {

    // тёмное значение слоя панели на этом экране
    public static final float WORK_PLACE_PANEL_DARK = -0.3F;
    // позиция пейзажа сезона на этом экране
    public static final int WORK_PLACE_SEASON_IMAGE = 7;

    // значения для трёхслойной панели:
    protected float layerLightFromPos; // светлое значение слоя, с которого начнется анимация
    protected float layerLightToPos; // светлое значение слоя, которым завершится анимация
    protected float layerDarkFromPos; // тёмное значение слоя, с которого - анимация
    /**
     * Every beforeDeletingFor… method except the menu exit starts layer 2 from this value, and the
     * interstitial entry ends there, so layer 2 continues from where the entry left it instead of
     * jumping.
     */
    protected float layerDarkToPos; // тёмное значение слоя, которым  - анимация
    /**
     * The image move starts here on every exit except the menu exit, and the interstitial entry
     * moves the image to it, so the picture stays continuous across both.
     */
    protected int seasonPosition; // позиция пейзажа сезона

    // флаг состояния текущей информации:
    protected boolean isNowInfo; // текущий или прогнозируемый
    // колбэк, использующийся для вызова диалогового окна индекса качества воздуха
    protected AdapterScreenNaturePicture.ShowDialogAction onShowDialog;

    /**
     * Only registers views and sets default values here; the content is filled later by
     * setWeatherInfo, which needs a theme.
     */
    public ScreenAqIndex(FragmentActivity activity, int screenType, final ViewGroup root, final MhzSafeAction1<Throwable> onExceptionWrapper) {
        super(activity, screenType, root, onExceptionWrapper);

        // иконка возврата
        buttonItems.put(0, R.id.ibAqiIndexBack);

        // панель, ограничивающая зону отображения информации о качестве воздуха
        this.decorationPanelInfos.add(new DecorationPanelInfo(6,
                R.id.aqIndexDecorPanel, R.dimen.panel_margin_and_three_quarters, R.dimen.banner_bottom_height, 0.625f, -1, true));

        // The first two controls pass an extra argument of 3 and the levels header does not, so
        // the levels header is built with the ScalableControl defaults.
        this.scalableControls.add(new ScalableControl(R.id.tvAqIndexHeader1, R.dimen.font_size_header_h2, 3));
        this.scalableControls.add(new ScalableControl(R.id.tvAqIndexHeader2, R.dimen.font_size_header_h3, 3));
        this.scalableControls.add(new ScalableControl(R.id.tvAqIndexLevelsHeader, R.dimen.font_size_header_h3));


        // Starts in the "now" state; this flag picks the second header string and is passed to the
        // list adapter on each refresh.
        this.isNowInfo = true;

        // значения слоёв панели для трёхслойной анимации
        layerLightFromPos = 1.0f;
        layerLightToPos = 0.7f;

        // The dark layer is set to go from -1.0 to the resting value of -0.3.
        layerDarkFromPos = -1.0f;
        layerDarkToPos = ScreenAqIndex.WORK_PLACE_PANEL_DARK;

        // позиция пейзажа сезона на начальном экране
        seasonPosition = ScreenAqIndex.WORK_PLACE_SEASON_IMAGE;
    }

    /**
     * The third layer value equals WORK_PLACE_PANEL_DARK, so the panel picture is built already in
     * the dark state that this screen's transitions animate from and to.
     */
    @Override
    protected PanelNaturePicture.Info buildInfoPNP() {

        return new PanelNaturePicture.Info(new float[]{10.0f, 0.0f, ScreenAqIndex.WORK_PLACE_PANEL_DARK},
                new boolean[]{false, true, true},
                7, true,
                21, 10, true, false,
                true);
    }

    /**
     * Returns this so the call can be chained after the constructor; the callback only reaches the
     * adapter on the next setAdditionalInfo call, because that is where it is handed over.
     */
    public ScreenAqIndex setOnShowDialog(AdapterScreenNaturePicture.ShowDialogAction onShowDialog) {
        this.onShowDialog = onShowDialog;
        return this;
    }

    /**
     * Fills the screen in a fixed order: theme, toggle button, header background, header text,
     * then the list. The list is always filled with day index 0.
     */
    @Override
    public void setWeatherInfo(final HashMap<String, Object> params) {

        // получаем сведения о цветовой схеме текущего приложения:
        this.WAT = params.containsKey("key_weather_app_theme") ? (WeatherAppTheme) params.get("key_weather_app_theme") : null;
        // Without a theme nothing is drawn and setAdditionalInfo is not called, because the
        // toggle, header and adapter all need WAT.
        if (this.WAT == null) return;

        // рисуем кнопку переключения времени:
        drawToggleButton();
        // инициализируем нажатие на кнопку
        initToggleButton();

        // инициализация фона шапки экрана:
        this.initHeaderBackground(R.id.aqIndexHeader);

        ((TextView) this.screenView.findViewById(R.id.tvAqIndexHeader2))
                .setText(this.isNowInfo ? R.string.aqi_header_2_now : R.string.aqi_header_2_forecast);

        // получаем из сведений нужные для работы экрана дополнительные данные
        this.setAdditionalInfo(params, 0);
    }

    /**
     * dayIndex is not read here; the whole list comes from the AirQualityInfo stored under
     * "key_aqi".
     */
    @Override
    public void setAdditionalInfo(final HashMap<String, Object> params, final int dayIndex) {

        final AirQualityInfo info = params.containsKey("key_aqi") ? (AirQualityInfo) params.get("key_aqi") : null;

        // A missing entry returns before any visibility change, so the toggle button and the inset
        // keep whatever state the last valid call gave them.
        if (info == null) return;


        // кнопка переключения времени:
        final ImageView toggleButton = (ImageView) this.screenView.findViewById(this.getToggleButtonId());
        // разделитель, заменяющий кнопку переключения:
        final View headerInset = this.screenView.findViewById(R.id.vAqiHeaderInset);

        // если это не ежедневный прогноз,
        if (!info.isDailyForecast) {

            // убираем кнопку переключения времени:
            toggleButton.setVisibility(View.GONE);
            // отображаем разделитель:
            headerInset.setVisibility(View.VISIBLE);

        } else {

            // отображаем кнопку переключения
            toggleButton.setVisibility(View.VISIBLE);
            // убираем разделитель:
            headerInset.setVisibility(View.GONE);
        }

        // A new horizontal LinearLayoutManager is set on every call, which replaces the previous
        // one even when the adapter is reused.
        final RecyclerView list = (RecyclerView) screenView.findViewById(R.id.rvAqIndexList);
        // определяем компоновщик для будущего адаптера:
        final LinearLayoutManager llmIndexes = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        // задаём компоновщик для визуального списка:
        list.setLayoutManager(llmIndexes);

        // The adapter is created only once; later calls re-initialise the same instance and call
        // notifyDataSetChanged, so a changed isNowInfo, theme or callback reaches the existing
        // rows.
        if (list.getAdapter() == null) {
            // создаём адаптер, передаём через конструктор необходимые данные, и устанавливаем его:
            list.setAdapter(new AirQualityRecyclerAdapter(info, activity, WAT, isNowInfo, root, onShowDialog));
        } else {
            final AirQualityRecyclerAdapter qaiAdapter = (AirQualityRecyclerAdapter) list.getAdapter();
            qaiAdapter.init(info, activity, WAT, isNowInfo, root, onShowDialog);
            // оповещаем адаптер об изменении набора данных:
            qaiAdapter.notifyDataSetChanged();
        }
    }

    /**
     * setAdditionalInfo uses this id to find the toggle that it hides for non-daily forecasts.
     */
    @Override
    protected int getToggleButtonId() {
        return R.id.ivAqIndexNowToggle;
    }

    /**
     * The value 7 has bit 2 set, so hasAdditionalInfo(7) returns true.
     */
    @Override
    public int getAdBannerFlags() {
        return 7;
    }

    // события при добавлении экрана после других экранов:

    public AddingStrategy getAddingStrategyAfterScreenAqIndexForecast() {

        // Returning from the forecast screen only the decor panel and the info container are
        // hidden and faded back; the picture layers are not touched here.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {

            @Override
            public void onBeforeAdding() {

                // устанавливаем начальные значения 0:
                setAlphaToZero(new int[]{R.id.aqIndexDecorPanel, R.id.aqIndexInfoContainer});

            }

            @Override
            public void onAfterAdding(final MhzSafeAction actionOnEnd) {

                // плавное появление дополнительной информации
                final View decorPanel = screenView.findViewById(R.id.aqIndexDecorPanel);
                final View infoContainer = screenView.findViewById(R.id.aqIndexInfoContainer);

                // One subscription drives both views, so they stay at the same alpha; actionOnEnd
                // goes in as the third subscribe argument, the end callback of the transition.
                SimpleValueAnimatorObservable.create(300, -1).subscribe(animatedValue -> {
                    decorPanel.setAlpha(animatedValue);
                    infoContainer.setAlpha(animatedValue);
                }, null, actionOnEnd::action);
            }
        };
    }

    /**
     * Used after the interstitial: the whole index container is hidden and faded in while the
     * picture layers move into this screen's resting state.
     */
    public AddingStrategy getAddingStrategyAfterScreenInterstitial() {

        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {

            @Override
            public void onBeforeAdding() {

                // устанавливаем начальные значения 0:
                screenView.findViewById(R.id.aqIndexContainer).setAlpha(0.0f);

            }

            @Override
            public void onAfterAdding(final MhzSafeAction actionOnEnd) {

                final View indexContainer = screenView.findViewById(R.id.aqIndexContainer);

                // Only this fade is given actionOnEnd; the panel picture below is animated with
                // null, so the transition is reported done when the container fade ends, whatever
                // the state of the layers.
                SimpleValueAnimatorObservable.create(400, 400).subscribe(indexContainer::setAlpha,
                        null,
                        actionOnEnd::action);

                // передвижение слоя
                ScreenAqIndex.this.getPanelNaturePicture().initLayer(1,
                        0.0f, 0.0f, 0, 0)
                        .initLayer(2,
                                0.7f, ScreenAqIndex.this.layerDarkToPos,
                                500, 300)
                        .setImageMoveData(0,
                                4, ScreenAqIndex.this.seasonPosition)
                        .setImageDurationData(0,
                                500, 300)
                        .animate(null);
            }
        };

    }

    /**
     * After a dialog closes, only the container alpha is animated, because the dialog exit
     * (beforeDeletingForScreenDialog) leaves the container at 0.
     */
    public AddingStrategy getAddingStrategyAfterScreenDialog() {
        return new AdapterAddingStrategyInstantTopCCA(this.activity, this.screenView, this.getPrevView()) {
            @Override
            public void onBeforeAdding() {
                // до момента отображения устанавливаем альфу дополнительной информации на 0
                setAlphaToZero(R.id.aqIndexContainer);
            }

            @Override
            public void onAfterAdding(final MhzSafeAction actionOnEnd) {
                final View indexContainer = screenView.findViewById(R.id.aqIndexContainer);

                SimpleValueAnimatorObservable.create(300, -1).subscribe(indexContainer::setAlpha,
                        null,
                        actionOnEnd::action);
            }
        };
    }

    /**
     * Before adding, the row weight and the inset margin are set back to 1.25 and the full
     * quadro_padding. These are the values that beforeDeletingForScreenAqIndexAbout shrank to 0
     * when leaving for the About screen.
     */
    public AddingStrategy getAddingStrategyAfterScreenAqIndexAbout() {

        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {

            @Override
            public void onBeforeAdding() {

                // устанавливаем начальные значения 0:
                setAlphaToZero(new int[]{R.id.aqIndexDecorPanel, R.id.aqIndexInfoContainer, R.id.aqIndexToolbar});

                // принимаем начальные значения для анимации свойств макета:
                final LinearLayout flRowOne = (LinearLayout) screenView.findViewById(R.id.flRowOne);
                final View stubFlashButton = screenView.findViewById(R.id.aqIndexInsetsArea);

                // getDimensionPixelSize returns an int in pixels; it is kept as a float and cast
                // back when the margin is set.
                final float dpFlashButtonMargin = activity.getResources().getDimensionPixelSize(R.dimen.quadro_padding);

                // устанавливаем в исходные позиции рассматриваемые свойства макета:
                AnimationHelper.setLinearLayoutWeight(flRowOne, 1.25f);
                AnimationHelper.setMarginLayout(stubFlashButton, -1, (int) dpFlashButtonMargin, -1, -1);
            }

            // Only the alpha is animated back; the weight and margin are already restored in
            // onBeforeAdding and stay fixed during the fade.
            @Override
            public void onAfterAdding(final MhzSafeAction actionOnEnd) {

                // плавное появление дополнительной информации
                final View decorPanel = screenView.findViewById(R.id.aqIndexDecorPanel);
                final View infoContainer = screenView.findViewById(R.id.aqIndexInfoContainer);
                final View toolbar = screenView.findViewById(R.id.aqIndexToolbar);

                // The decor panel, info container and toolbar share one subscription, so all three
                // fade in at the same alpha.
                SimpleValueAnimatorObservable.create(300, -1)
                        .subscribe(animatedValue -> {
                            decorPanel.setAlpha(animatedValue);
                            infoContainer.setAlpha(animatedValue);
                            toolbar.setAlpha(animatedValue);
                        }, null, actionOnEnd::action);

            }
        };
    }

    /**
     * With no previous screen there is nothing to slide out, so the default strategy is used
     * instead of the custom animation below.
     */
    public AddingStrategy getAddingStrategyAfterScreenWeatherNow() {

        if (this.previous == null) {
            return getDefaultAddingStrategy();
        } else {

            // The work is split in two. getAnimation slides in the info and button containers and
            // slides out disappearingView. onAfterAdding then fades in the panel, toolbar and
            // header.
            return new AddingStrategy(activity, screenView, getPrevView()) {

                // анимируемые элементы экрана:
                private View aqIndexInfoContainer;
                private View aqIndexButtonContainer;
                private View aqIndexToolbar;
                private View aqIndexHeader; // заголовок
                private View aqIndexDecorPanel;

                // The views are looked up once here and kept in fields, so getAnimation and
                // onAfterAdding must run after this method or they will dereference null.
                @Override
                public void onBeforeAdding() {
                    // получаем анимируемые элементы:
                    this.aqIndexInfoContainer = screenView.findViewById(R.id.aqIndexInfoContainer);
                    this.aqIndexButtonContainer = screenView.findViewById(R.id.aqIndexButtonContainer);
                    this.aqIndexToolbar = screenView.findViewById(R.id.aqIndexToolbar);
                    this.aqIndexHeader = screenView.findViewById(R.id.aqIndexHeader);

                    this.aqIndexDecorPanel = screenView.findViewById(R.id.aqIndexDecorPanel);

                    // до начала анимации устанавливаем прозрачность 0 и сдвиг на ширину экрана:
                    this.aqIndexInfoContainer.setAlpha(0.0f);
                    this.aqIndexButtonContainer.setAlpha(0.0f);
                    this.aqIndexToolbar.setAlpha(0.0f);
                    this.aqIndexHeader.setAlpha(0.0f);
                    this.aqIndexDecorPanel.setAlpha(0.0f);

                    // A shift of -width puts both containers one screen width to the left;
                    // action() brings them back to 0.
                    this.aqIndexInfoContainer.setTranslationX(-ScreenAqIndex.this.width);
                    this.aqIndexButtonContainer.setTranslationX(-ScreenAqIndex.this.width);
                }

                // Runs after the slide, since isAfterAdding returns true. Here actionOnEnd goes in
                // as the second subscribe argument, unlike the three-argument calls in the other
                // strategies.
                @Override
                public void onAfterAdding(final MhzSafeAction actionOnEnd) {

                    // финальная фаза появления содержимого и фона
                    SimpleValueAnimatorObservable.create(300, -1).subscribe(animatedValue -> {
                        aqIndexDecorPanel.setAlpha(animatedValue);
                        aqIndexToolbar.setAlpha(animatedValue);
                        aqIndexHeader.setAlpha(animatedValue);
                    }, actionOnEnd::action);
                }

                // forward is not read; the same slide is built for either direction.
                @Override
                public ContentChangeAnimation getAnimation(final boolean forward) {
                    return new LinearBottomCCA(500, -1) {
                        @Override
                        public void actionInit() {

                            // The panel layers use this animation's own timing values, so the
                            // picture moves in step with the slide driven by action().
                            final int panelLayerDuration = getDuration();
                            final int panelInnerDuration = getOffset();

                            // проявляем слой 2:
                            ScreenAqIndex.this.getPanelNaturePicture().initLayer(2,
                                    -1.0f, ScreenAqIndex.WORK_PLACE_PANEL_DARK,
                                    panelLayerDuration, panelInnerDuration)
                                    .setLayerVisible(2, true, true)
                                    .setLayerTextAlpha(2, 0.0f, 1.0f)

                                    // проявляем слой 1:
                                    .initLayer(1,
                                            -1.0f, 0.0f,
                                            panelLayerDuration, panelInnerDuration)
                                    .setLayerVisible(1, true, true)
                                    .setLayerTextAlpha(1, 0.0f, 1.0f)

                                    // прячем слой 0 и сдвигаем картинку
                                    .setLayerVisible(0, true, false)
                                    .setImageMoveData(0,
                                            4, ScreenAqIndex.WORK_PLACE_SEASON_IMAGE)
                                    .setImageDurationData(0, panelLayerDuration, panelInnerDuration)
                                    .animate(null);
                        }

                        @Override
                        public void action(final float animatedValue) {

                            // disappearingView can be null, for example when no outgoing view was
                            // passed, so it is moved only when present.
                            if (disappearingView != null) {
                                // сдвиг и прозрачность исходящего подэкрана:
                                disappearingView.setTranslationX(width * animatedValue);
                                disappearingView.setAlpha(1.0f - animatedValue);
                            }

                            // перемещение по оси Х для появляющихся элементов
                            aqIndexInfoContainer.setTranslationX(width * (animatedValue - 1.0f));
                            // If animatedValue runs from 0 to 1, the offset goes from -width to 0;
                            // with a 1080-pixel width, a value of 0.5 gives -540 and alpha 0.5.
                            aqIndexButtonContainer.setTranslationX((animatedValue - 1.0f) * width);

                            // прозрачность для появляющихся элементов
                            aqIndexInfoContainer.setAlpha(animatedValue);
                            aqIndexButtonContainer.setAlpha(animatedValue);
                        }
                    };
                }

                // Returning true makes the caller run onAfterAdding, the second phase with the
                // panel, toolbar and header fade.
                @Override
                public boolean isAfterAdding() {
                    return true;
                }
            };
        }
    }

    // события перед удалением экрана при переходе на другие экраны:
    public void beforeDeletingForScreenAqIndexForecast(MhzSafeAction afterEnd) {

        final View decorPanel = screenView.findViewById(R.id.aqIndexDecorPanel);
        final View infoContainer = screenView.findViewById(R.id.aqIndexInfoContainer);

        // This fade, the colour animation and the panel animation all run for 500. Only the panel
        // animation gets afterEnd, so the exit is reported when the picture finishes.
        SimpleValueAnimatorObservable.create(500, -1).subscribe(animatedValue -> {
            decorPanel.setAlpha(1.0f - animatedValue);
            infoContainer.setAlpha(1.0f - animatedValue);
        }, null, null);

        final TextView tvLauAqIndexLevelsHeader = (TextView) screenView.findViewById(R.id.tvAqIndexLevelsHeader);

        // The levels header text moves from the panel text colour to the general text colour, so
        // that it matches the forecast screen's background once the panel fades.
        final ValueAnimator animColorTextLevelsHeader = ValueAnimator.ofObject(new ArgbEvaluator(), WAT.colorPanelText,
                WAT.colorText);
        animColorTextLevelsHeader.setDuration(500);

        animColorTextLevelsHeader.addUpdateListener(animator -> tvLauAqIndexLevelsHeader.setTextColor((Integer) animator.getAnimatedValue()));
        animColorTextLevelsHeader.start();
        // передвигаем слои панели:

        getPanelNaturePicture().initLayer(1,
                0.0f, 0.0f, 0, 0)

                .setLayerVisible(1, true, true)
                .initLayer(2,
                        layerDarkToPos, 0.7f,
                        500, -1)
                .setLayerVisible(2, true, true)
                .setImageMoveData(0,
                        seasonPosition, 1)
                .setImageDurationData(0,
                        500, -1)
                .animate(afterEnd);
    }

    /**
     * Exits toward a dialog. The container fades to 0, which getAddingStrategyAfterScreenDialog
     * later reverses. Layer 2 darkens from layerDarkToPos to -0.7 and the image moves to position
     * 6.
     */
    public void beforeDeletingForScreenDialog(final MhzSafeAction actionOnEnd) {

        final View indexContainer = screenView.findViewById(R.id.aqIndexContainer);

        // The null completion means the caller is told only through the panel animation's
        // actionOnEnd.
        SimpleValueAnimatorObservable.create(500, -1).subscribe(animatedValue -> indexContainer.setAlpha(1.0f - animatedValue), null, null);

        getPanelNaturePicture().initLayer(1,
                0.0f, 0.0f, 0, 0)
                .setLayerVisible(1, true, true)
                .initLayer(2,
                        layerDarkToPos, -0.7f,
                        500, -1).setLayerVisible(2, true, true)
                .setImageMoveData(0,
                        seasonPosition, 6)
                .setImageDurationData(0,
                        500, -1)

                .animate(actionOnEnd);
    }

    /**
     * The row weight and margin collapse together with the fade. At 0.5 the weight is 0.625 and
     * the margin is half of quadro_padding; at 1 both reach 0.
     */
    public void beforeDeletingForScreenAqIndexAbout(MhzSafeAction aboutScreenExit) {

        // плавное исчезновение дополнительной информации о качестве воздуха
        final View decorPanel = screenView.findViewById(R.id.aqIndexDecorPanel);
        final View infoContainer = screenView.findViewById(R.id.aqIndexInfoContainer);
        final View toolbar = screenView.findViewById(R.id.aqIndexToolbar);

        final LinearLayout flRowOne = (LinearLayout) screenView.findViewById(R.id.flRowOne);
        final View stubFlashButton = screenView.findViewById(R.id.aqIndexInsetsArea);

        final float dpFlashButtonMargin = activity.getResources().getDimensionPixelSize(R.dimen.quadro_padding);

        SimpleValueAnimatorObservable.create(550, -1)
                .subscribe(animatedValue -> {
                    decorPanel.setAlpha(1.0f - animatedValue);
                    infoContainer.setAlpha(1.0f - animatedValue);
                    toolbar.setAlpha(1.0f - animatedValue);

                    // меняем вес и отступ:
                    AnimationHelper.setLinearLayoutWeight(flRowOne, (1.0f - animatedValue) * 1.25f);
                    // The float product is truncated to int on each frame, so the margin reaches
                    // exactly 0 only at the last value.
                    AnimationHelper.setMarginLayout(stubFlashButton, -1, (int) (dpFlashButtonMargin * (1.0f - animatedValue)), -1, -1);
                }, null, null);


        // создаём все значения анимации объекта:
        getPanelNaturePicture().initLayer(1,
                0.0f, 0.0f, 0, 0)
                .setLayerVisible(1, true, true)
                .initLayer(2,
                        layerDarkToPos, 0.3f,
                        550, -1).setLayerVisible(2, true, true)
                .setImageMoveData(0,
                        seasonPosition, 1)
                .setImageDurationData(0,
                        550, -1)
                .animate(aboutScreenExit);

    }

    /**
     * Reverses this screen's panel state for the weather-now screen: layer 0 is shown again and
     * layers 1 and 2 are hidden.
     */
    public void beforeDeletingForScreenWeatherNow(MhzSafeAction weatherScreenExit) { // возврат панели в исходный вид

        final View indexContainer = screenView.findViewById(R.id.aqIndexContainer);
        // The single-argument create and subscribe register no completion; weatherScreenExit is
        // tied only to the panel animation below.
        SimpleValueAnimatorObservable.create(300)
                .subscribe(animatedValue -> indexContainer.setAlpha(1.0f - animatedValue));


        // все значения анимации объекта:
        getPanelNaturePicture()
                .setImageMoveData(0,
                        seasonPosition, 4)
                .setImageDurationData(0,
                        500, -1)
                .initLayer(2,
                        layerDarkToPos,
                        1.0f,
                        500, -1)
                .setLayerTextAlpha(2, 1.0f, 0.0f)
                .setLayerVisible(2, true, false)

                .initLayer(1,
                        0.0f, 1.0f,
                        500, -1)

                .setLayerTextAlpha(1, 1.0f, 0.0f)
                .setLayerVisible(1, true, false)

                .initLayer(0,
                        -1.0f,
                        0.0f,
                        500, -1)

                .setLayerVisible(0, true, true)
                .animate(weatherScreenExit);
    }

    /**
     * Unlike the other exits, this one does not set layers by hand; it hands the current and next
     * panel infos to prepareTransition.
     */
    public void beforeDeletingForScreenMenuSection(MhzSafeAction menuScreenExit) {

        // плавное исчезновение дополнительной инфы о качестве воздуха:
        final View indexContainer = screenView.findViewById(R.id.aqIndexContainer);

        SimpleValueAnimatorObservable.create(400, -1).subscribe(animatedValue -> indexContainer.setAlpha(1.0f - animatedValue), null, null);

        // переход картинки к состоянию следующего экрана
        getPanelNaturePicture().prepareTransition(this.getInfo(), this.extractNextInfo(),
                400, -1,
                400, -1);
        // prepareTransition only sets values up, so animate must be called after it to start the
        // move and later report menuScreenExit.
        getPanelNaturePicture().animate(menuScreenExit);
    }

    @Override
    public boolean hasAdditionalInfo(int flags) {
        // Only bit 2 is checked: 7 & 2 = 2 gives true, and 5 & 2 = 0 gives false.
        return (flags & 2) != 0;
    }

}
