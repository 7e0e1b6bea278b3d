/*
 * Drives the current-weather screen. The constructor registers this screen's buttons, icons, texts
 * and scalable blocks in collections inherited from AdapterScreenNaturePicture, then wires the
 * scroll and click listeners. Scrolling shrinks and fades the weekly-forecast strip and fades list
 * blocks near the viewport edges; on a first launch it also counts scroll events before recording
 * the launch through Subscription. Tapping a detail block scrolls to a cached pixel offset, while
 * the three radio images switch selectedRadioButton, which getForecastTimeType reports and an
 * optional listener hears about. The getAddingStrategyAfter methods build enter animations chosen
 * by the screen being left, and the beforeDeleting methods run their callback at once.
 */
package talvator.com.weather;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.BackgroundPanel;
import talvator.com.weather.changeweatherinfo.ScalableControl;
import talvator.com.weather.reactivity.MhzObservable;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.AnimationHelper;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeAnimation;
import talvator.com.weather.reactivity.ui.contentchanging.LinearAnyCCA;
import talvator.com.weather.reactivity.ui.contentchanging.LinearBottomCCA;
import talvator.com.weather.subscription.Subscription;

/**
 * Listens both to scroll changes of svNowItems and to clicks on the radio images and detail
 * blocks; a single onClick tells these apart by view id or by object identity.
 */
public class ScreenWeatherNow extends AdapterScreenNaturePicture implements ViewTreeObserver.OnScrollChangedListener, View.OnClickListener {

	// Содержит контейнер элемента, его позицию в списке и занимаемую им высоту
	static class ItemPair {
		/**
		 * Top-level view of one list block, as returned by findViewById for an id in the table
		 * inside initPositions.
		 */
		public final View container;
		/**
		 * Despite the note above, this is a pixel offset from the top of the scroll content, built
		 * as the running sum of earlier heights, not an index.
		 */
		public final int position;
		/**
		 * Measured view height plus the half_padding_vert gap, so consecutive positions differ by
		 * exactly this amount.
		 */
		public final int height;
		public ItemPair(View container, int position, int height) {
			this.container = container;
			this.position = position;
			this.height = height;
		}
	}


	/**
	 * Its getScrollY drives all fading and resizing in onScrollChanged.
	 */
	private final ScrollView svNowItems;              // Активная область scrollview
	private final ImageView ibNowForecastWeek;        // Кнопка показа недельного прогноза погоды
	private final FrameLayout flNowForecastWeek;      // View с кнопкой
	private final FrameLayout flEmptyCell;            // View с пустой кнопкой
	//--- Радиокнопки
	private final ImageView ivNowRbForecastNearest;   // Радиокнопка ближайшего прогноза
	private final ImageView ivNowRbForecastIn3Hours;  // Радиокнопка прогноза через 3 часа
	private final ImageView ivNowRbForecastIn6Hours;  // Радиокнопка прогноза через 6 часов
	//--- Позиции отображаемых кнопок
	private ItemPair[] itemContainerPositions;
	/**
	 * Guards initPositions so the offsets are measured once; nothing in this class resets it, so
	 * the first measurement stays in use.
	 */
	private boolean isPositionsInitialized;
	//--- Другие переменные
	private int selectedRadioButton;                  // 0 - ближайший период
	                                                  // 1 - 3 часа
	                                                  // 2 - 6 часов
	private boolean ignoreScrollLogging;              // Игнорировать запись логов по скроллу
	/**
	 * Once true, scroll events are no longer counted.
	 */
	private boolean alreadyScrollLogged;
	private int scrollEventCounter;                   // Счётчик событий скролла
	/**
	 * Read from the panel_margin dimension; twice this value is the scroll distance over which the
	 * weekly strip collapses to zero height.
	 */
	private final int originalOnePanelHeight;         // Исходная высота view с недельным прогнозом
	private final int originalButtonSize;             // Размер всплывающей кнопки
	/**
	 * Optional callback set through setOnRadioClick; onClick calls it only when the selected radio
	 * actually changes.
	 */
	private View.OnClickListener onRadioClick;
	/**
	 * Each flag records whether its loading spinner is showing; the shared animation is shut down
	 * only when both are false.
	 */
	private boolean isAqiLoading;
	private boolean isCityLoading;
	/**
	 * One frame animation shared by both spinners; it is non-null only while running, and both its
	 * completion handler and the hide path set it back to null so the next show builds a fresh
	 * one.
	 */
	private MhzObservable<Float> loadingAnimation;
	/**
	 * Theme taken from the weather info map in setWeatherInfo; while it is null, colours fall back
	 * to fixed literals.
	 */
	protected WeatherAppTheme WAT;


	/**
	 * The base constructor must run first, because screenView, activity and the panels,
	 * buttonItems, iconItems, textItems and scalableControls collections used below all come from
	 * AdapterScreenNaturePicture.
	 */
	public ScreenWeatherNow(FragmentActivity activity, int mainFrameId, ViewGroup vgScreens, MhzSafeAction1<Throwable> onError) {
		super(activity, mainFrameId, vgScreens, onError);
		Resources r = activity.getResources();

		//--- Панели
		panels.add(new BackgroundPanel(R.id.nowItemPanel, 2));
		//--- Элементы с кнопками (это реально все кнопки на экране)
		buttonItems.put(2, R.id.ibNowUvIndex);
		buttonItems.put(3, R.id.ibNowDewPoint);
		buttonItems.put(10, R.id.ibNowBackFromAnotherCity);
		buttonItems.put(21, R.id.ibNowAqIndex);
		buttonItems.put(22, R.id.ibNowKpIndex);
		buttonItems.put(27, R.id.ibNowDataProvider);
		buttonItems.put(26, R.id.ibNowForecastWeek);
		buttonItems.put(1, R.id.ibNowMenu);                             // Основное меню
		buttonItems.put(11, R.id.ibNowWeatherForecast);               // Экран Погода на другом городе
		buttonItems.put(12, R.id.ibNetworkError);                    // Ошибка сети
		buttonItems.put(14, R.id.ibLocationError);                  // Ошибка геолокации
		buttonItems.put(24, R.id.ibNewRelease);                        // Уведомление про новую версию
		//--- Элементы с изображениями
		iconItems.put(R.raw.ic_weather_item_humidity_2, R.id.ivNowHumidity);
		iconItems.put(R.raw.ic_weather_item_overcast, R.id.ivNowOvercast);
		iconItems.put(R.raw.ic_weather_item_sunrise, R.id.ivNowSunrise);
		iconItems.put(R.raw.ic_weather_item_sunset, R.id.ivNowSunset);
		iconItems.put(R.id.weather_item_wind, R.id.ivNowWind);
		iconItems.put(R.raw.ic_weather_item_pressure, R.id.ivNowPressure);
		iconItems.put(R.raw.ic_weather_item_feels_like, R.id.ivNowFeelsLike);
		//--- Элементы SCALABLETEXTVIEW
		textItems.add(new Pair<>(21, R.id.tvNowTemperature));         // Температура воздуха
		textItems.add(new Pair<>(1, R.id.tvNowCity));                    // Главный текст. Обычно это город
		textItems.add(new Pair<>(4, R.id.stvNowWeatherCondition));    // Текстовый прогноз (облачно, дождь и т.д.)
		textItems.add(new Pair<>(3, R.id.tvNowFeelsLikeValue));          // Ощущается как
		textItems.add(new Pair<>(30, R.id.tvNowFeelsLikeUnits));    // Единицы измерения "ощущается"
		textItems.add(new Pair<>(5, R.id.stvNowInformationTime));  // Сообщение о времени обновления
		textItems.add(new Pair<>(22, R.id.tvNowWindWhole));               // Ветер целая часть
		textItems.add(new Pair<>(23, R.id.tvNowWindFractional));        // Ветер после запятой
		textItems.add(new Pair<>(7, R.id.tvNowWindUnits));               // Ветер единицы измерения
		textItems.add(new Pair<>(32, R.id.tvNowWindLabel));         // Название ветра
		textItems.add(new Pair<>(29, R.id.tvNowHumidity));                   // Влажность
		textItems.add(new Pair<>(28, R.id.tvNowOvercast));                    // Облачность
		textItems.add(new Pair<>(24, R.id.tvNowUvIndexWhole));         // Ультрафиолет целая часть
		textItems.add(new Pair<>(25, R.id.tvNowUvIndexFractional));  // Ультрафиолет после запятой
		textItems.add(new Pair<>(26, R.id.tvNowDewPointWhole));          // Точка росы
		textItems.add(new Pair<>(27, R.id.tvNowDewPointFractional));   // Точка росы после запятой
		textItems.add(new Pair<>(12, R.id.tvNowSunrise));
		textItems.add(new Pair<>(13, R.id.tvNowSunset));
		textItems.add(new Pair<>(14, R.id.tvNowPressure));
		textItems.add(new Pair<>(15, R.id.tvNowPressureUnits));
		textItems.add(new Pair<>(17, R.id.tvNowAqIndex));                         // Индекс качества воздуха
		textItems.add(new Pair<>(18, R.id.tvNowAqIndexValue));                         // Значение индекса качества воздуха
		textItems.add(new Pair<>(20, R.id.tvNowKpIndexValue));
		textItems.add(new Pair<>(31, R.id.stvNowDataProvider));    // Поставщик данных
		//--- Текстовые элементы
		textIds = new ArrayList<>();
		textIds.add(R.id.tvNowTemperature);               // Температура воздуха
		textIds.add(R.id.tvNowDegree);                    // Градусы
		textIds.add(R.id.tvNowKpIndexTitle);
		textIds.add(R.id.tvNowKpIndexValue);
		textIds.add(R.id.tvNowUvIndexLabel);              // Ультрафиолетовый индекс
		textIds.add(R.id.tvNowUvIndexWhole);              // Ультрафиолетовый индекс целая часть
		textIds.add(R.id.tvNowUvIndexFractional);              // Ультрафиолетовый индекс дробная часть
		textIds.add(R.id.tvNowWindLabel);                 // "Ветер"
		textIds.add(R.id.tvNowWindWhole);                 // Ветер целая часть
		textIds.add(R.id.tvNowWindFractional);                 // Ветер дробная часть
		textIds.add(R.id.tvNowWindUnits);                 // Ветер единицы измерения
		textIds.add(R.id.tvNowDewPointLabel);             // Точка росы
		textIds.add(R.id.tvNowDewPointWhole);             // Точка росы целая часть
		textIds.add(R.id.tvNowDewPointFractional);             // Точка росы дробная часть
		textIds.add(R.id.tvNowOvercastLabel);             // Облачность
		textIds.add(R.id.tvNowOvercast);                  // Облачность целая часть
		textIds.add(R.id.tvNowOvercastUnits);                  // Облачность единицы измерения
		textIds.add(R.id.tvNowSunriseLabel);              // Восход солнца
		textIds.add(R.id.tvNowSunrise);                   // Восход солнца. Время
		textIds.add(R.id.tvNowSunsetLabel);               // Закат
		textIds.add(R.id.tvNowSunset);                    // Закат. Время
		textIds.add(R.id.tvNowHumidityLabel);             // Влажность
		textIds.add(R.id.tvNowHumidity);                  // Влажность целая часть
		textIds.add(R.id.tvNowHumidityUnits);                  // Влажность единицы измерения
		textIds.add(R.id.tvNowPressureLabel);             // Давление
		textIds.add(R.id.tvNowPressure);                  // Давление целая часть
		textIds.add(R.id.tvNowPressureUnits);                  // Давление единицы измерения
		textIds.add(R.id.tvNowAqIndexValue);            // Значение индекса качества воздуха
		textIds.add(R.id.tvNowAqIndex);   // Индекс качества воздуха
		textIds.add(R.id.tvNowFeelsLikeLabel);            // "Ощущается как"
		textIds.add(R.id.tvNowFeelsLikeValue);                 // "Ощущается как" градусы
		textIds.add(R.id.tvNowFeelsLikeUnits);                 // "Ощущается как" единицы измерения
		//--- Новые элементы
		textIds.add(R.id.stvNowForecastType);             // Период прогноза
		textIds.add(R.id.stvNowWeatherCondition);         // Текстовый прогноз (облачно, дождь и т.д.)
		textIds.add(R.id.stvNowDataProviderLabel);        // Поставщик данных
		textIds.add(R.id.stvNowDataProvider);             // Поставщик данных
		textIds.add(R.id.stvNowChangeDataProvider);       // Поменять поставщика данных
		textIds.add(R.id.stvNowInformationTimeLabel);
		textIds.add(R.id.stvNowInformationTime);          // Сообщение о времени обновления
		textIds.add(R.id.stvNowWeatherForecast);          // Текст "Погода на другом городе"
		//--- Контролы, масштабируемые при повороте экрана
		scalableControls.add(new ScalableControl(R.id.llNowNearestForecast, R.dimen.panel_margin_double_and_half, 69));
		scalableControls.add(new ScalableControl(R.id.llNowFeelsLike, R.dimen.panel_margin_double_and_half, 69));
		scalableControls.add(new ScalableControl(R.id.llNowWind, R.dimen.panel_margin_double_and_half, 69));
		scalableControls.add(new ScalableControl(R.id.llNowHumidity, R.dimen.panel_margin_double_and_half, 69));
		scalableControls.add(new ScalableControl(R.id.llNowOvercast, R.dimen.panel_margin_double_and_half, 69));
		scalableControls.add(new ScalableControl(R.id.llNowPressure, R.dimen.panel_margin_double_and_half, 69));
		scalableControls.add(new ScalableControl(R.id.llNowUvIndex, R.dimen.panel_margin_double_and_half, 69));
		scalableControls.add(new ScalableControl(R.id.llNowKpIndex, R.dimen.panel_margin_double_and_half, 69));
		scalableControls.add(new ScalableControl(R.id.llNowAqIndex, R.dimen.panel_margin_double_and_half, 69));
		scalableControls.add(new ScalableControl(R.id.llNowDewPoint, R.dimen.panel_margin_double_and_half, 69));
		scalableControls.add(new ScalableControl(R.id.llNowSunrise, R.dimen.panel_margin_double_and_half, 69));
		scalableControls.add(new ScalableControl(R.id.llNowSunset, R.dimen.panel_margin_double_and_half, 69));
		scalableControls.add(new ScalableControl(R.id.llNowDataProvider, R.dimen.panel_margin_double_and_half, 69));
		scalableControls.add(new ScalableControl(R.id.llNowInformationTime, R.dimen.panel_margin_double_and_half, 69));
		//--- Назначение всех прочих нужных элементов
		this.svNowItems = (ScrollView) screenView.findViewById(R.id.svNowItems);
		this.ibNowForecastWeek = (ImageView) screenView.findViewById(R.id.ibNowForecastWeek);
		this.flNowForecastWeek = (FrameLayout) screenView.findViewById(R.id.flNowForecastWeek);
		this.flEmptyCell = (FrameLayout) screenView.findViewById(R.id.flEmptyCell);
		// Позиции элементов списка ещё не вычислены
		this.isPositionsInitialized = false;
		// Флаг показывает какая радиокнопка выбрана
		this.selectedRadioButton = 0;
		// Запись логов по скроллу включена
		this.ignoreScrollLogging = false;
		// Исходные размеры view с недельным прогнозом и кнопки, для пересчёта их при скролле
		this.originalOnePanelHeight = r.getDimensionPixelSize(R.dimen.panel_margin);
		// Both sizes are read in pixels, so the later arithmetic in onScrollChanged is integer
		// pixel math.
		this.originalButtonSize = r.getDimensionPixelSize(R.dimen.button_item_size);
		// Событие скроллинга
		svNowItems.getViewTreeObserver().addOnScrollChangedListener(this);
		// Слушатель скролла снимается при отсоединении от окна и возвращается при присоединении
		svNowItems.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// Removing before adding keeps at most one registration on the observer of the
				// window just attached, even if the constructor's registration is still present
				// there.
				v.getViewTreeObserver().removeOnScrollChangedListener(ScreenWeatherNow.this);
				v.getViewTreeObserver().addOnScrollChangedListener(ScreenWeatherNow.this);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// While the scroll view is off-window no scroll callbacks arrive;
				// onViewAttachedToWindow restores the listener.
				v.getViewTreeObserver().removeOnScrollChangedListener(ScreenWeatherNow.this);
			}
		});
		// Инициализируем созданные радиокнопки
		this.ivNowRbForecastNearest = (ImageView) screenView.findViewById(R.id.ivNowRbForecastNearest);
		this.ivNowRbForecastIn3Hours = (ImageView) screenView.findViewById(R.id.ivNowRbForecastIn3Hours);
		this.ivNowRbForecastIn6Hours = (ImageView) screenView.findViewById(R.id.ivNowRbForecastIn6Hours);
		// Назначаем радиокнопкам слушатели
		ivNowRbForecastNearest.setOnClickListener(this);
		ivNowRbForecastIn3Hours.setOnClickListener(this);
		ivNowRbForecastIn6Hours.setOnClickListener(this);
		// Назначаем кнопкам слушатели
		int[] itemIds = new int[] {R.id.llNowFeelsLike, R.id.llNowWind, R.id.llNowHumidity, R.id.llNowOvercast,
				R.id.llNowPressure, R.id.llNowUvIndex, R.id.llNowKpIndex, R.id.llNowAqIndex,
				R.id.llNowDewPoint, R.id.llNowSunrise, R.id.llNowSunset};
		// The nearest-forecast, data-provider and information-time blocks are not in this list, so
		// they get no click listener; ids missing from the layout are skipped by the null check.
		for (int id : itemIds) {
			View v = screenView.findViewById(id);
			if (v != null) v.setOnClickListener(this);
		}

		// Counting is enabled only when Subscription reports a first launch; otherwise the logging
		// branch in onScrollChanged is off from the start.
		this.alreadyScrollLogged = !Subscription.isUserFirstLaunch();
	}

	/**
	 * Returns a new constant configuration on every call; none of the arguments depend on this
	 * screen's state.
	 */
	@Override
	protected PanelNaturePicture.Info buildInfoPNP() {
		return new PanelNaturePicture.Info(new float[] {0, 10, 10}, new boolean[] {true, false, false}, 4,
			true, 21, 10, false, false, false);
	}

	/**
	 * Returns this so the call can be chained after construction.
	 */
	public ScreenWeatherNow setOnRadioClick(View.OnClickListener onRadioClick) {
		this.onRadioClick = onRadioClick;
		return this;
	}

	/**
	 * Заполняет массив позиций элементов списка
	 */
	private void initPositions() {
		// Offsets are cumulative: with a half_padding_vert of 8 and heights 100, 200 and 50, the
		// entries get positions 0, 108 and 316, each stored height including the gap. Heights are
		// read at the first call, so the result depends on layout having already happened; later
		// calls return at once.
		if (!isPositionsInitialized) {
			int sectionDistanceFromTitle = activity.getResources().getDimensionPixelSize(R.dimen.half_padding_vert); // Отступ между элементами
			int[] itemIds = new int[] {
				R.id.flNowEmpty,
				R.id.llNowNearestForecast,
				R.id.llNowFeelsLike,
				R.id.llNowWind,
				R.id.llNowHumidity,
				R.id.llNowOvercast,
				R.id.llNowPressure,
				R.id.llNowUvIndex,
				R.id.llNowKpIndex,
				R.id.llNowAqIndex,
				R.id.llNowDewPoint,
				R.id.llNowSunrise,
				R.id.llNowSunset,
				R.id.llNowDataProvider,
				R.id.llNowInformationTime
			};
			// Array index follows itemIds order: slot 0 is the flNowEmpty spacer and slot 1 the
			// nearest-forecast block, which onClick relies on when it maps a tapped block to an
			// index.
			itemContainerPositions = new ItemPair[itemIds.length];
			// Назначаем каждой кнопке необходимую позицию
			for (int i = 0, currentPosition = 0; i < itemIds.length; ++i) {
				View itemContainer = screenView.findViewById(itemIds[i]);
				// getHeight is zero for a view not yet laid out, and that zero would then be
				// carried into every later offset.
				int height = itemContainer.getHeight() + sectionDistanceFromTitle;
				itemContainerPositions[i] = new ItemPair(itemContainer, currentPosition, height);
				currentPosition += height;
			}
			isPositionsInitialized = true;
		}
	}

	/**
	 * Обработчик события прокрутки scrollView
	 * Переназначает положение и размер кнопки для прогноза погоды на неделю
	 */
	@Override
	public void onScrollChanged() {
		// Запись лога, что пользователь скроллил
		if (!ignoreScrollLogging && !alreadyScrollLogged) {
			// Counted only while the adding-strategy animations are not suppressing it; the sixth
			// counted event sets alreadyScrollLogged and saves the first-launch state through
			// Subscription, so the save happens once.
			++scrollEventCounter;
			if (scrollEventCounter > 5) {
				alreadyScrollLogged = true;
				Subscription.saveUserFirstLaunch(activity);
			}
		}
		// Блок с недельным прогнозом
		int scrollViewPosition = svNowItems.getScrollY();
		int scrollViewHeight = svNowItems.getHeight();
		if ((scrollViewPosition > 0) && (scrollViewPosition < originalOnePanelHeight * 2)) {

			// Скрываем кнопку "Прогноз на неделю" по мере прокрутки
			int buttonItemOpacity = originalButtonSize - (originalButtonSize * scrollViewPosition / (originalOnePanelHeight * 2));
			// Alpha works out to 1 - scrollY / (2 * panel height), but integer division happens
			// first, so it falls in coarse steps.
			ibNowForecastWeek.setAlpha((float) buttonItemOpacity / originalButtonSize);
			// The button disappears once it has lost at least a third of its value, well before
			// the strip reaches zero height.
			if (buttonItemOpacity <= originalButtonSize * 2 / 3) {
				ibNowForecastWeek.setVisibility(View.INVISIBLE);
			} else {
				ibNowForecastWeek.setVisibility(View.VISIBLE);
			}
			// Уменьшаем view с прогнозом вместе с кнопкой по мере прокрутки
			int flNowForecastWeekHeight = originalOnePanelHeight - (originalOnePanelHeight * scrollViewPosition / (originalOnePanelHeight*2));
			ViewGroup.LayoutParams lp = flNowForecastWeek.getLayoutParams();
			lp.height = flNowForecastWeekHeight;
			flNowForecastWeek.setLayoutParams(lp);
			// Both frames receive the same LayoutParams object, so the empty cell always mirrors
			// the strip's height.
			flEmptyCell.setLayoutParams(lp);

		} else if (scrollViewPosition >= originalOnePanelHeight * 2) {
			// Показываем view прогноза уже совсем пустым
			ViewGroup.LayoutParams lp = flNowForecastWeek.getLayoutParams();
			// Past the collapse range the strip is pinned to zero height; the button's alpha and
			// visibility stay as the last partial step left them.
			lp.height = 0;
			flNowForecastWeek.setLayoutParams(lp);
			flEmptyCell.setLayoutParams(lp);

		} else if (scrollViewPosition == 0){
			// Показываем кнопку
			ibNowForecastWeek.setAlpha(1.0f);
			ibNowForecastWeek.setVisibility(View.VISIBLE);
			// Показываем view прогноза
			ViewGroup.LayoutParams lp = flNowForecastWeek.getLayoutParams();
			lp.height = originalOnePanelHeight;
			flNowForecastWeek.setLayoutParams(lp);
			flEmptyCell.setLayoutParams(lp);
		}
		// Called on every scroll, but it measures only on the first call.
		initPositions();
		// Затемняем элементы у краёв видимой области
		if (itemContainerPositions != null) {
			for (ItemPair item : itemContainerPositions) {
				// A block whose top has scrolled above the viewport is hidden completely.
				if (item.position < scrollViewPosition) {
					item.container.setAlpha(0.0f);
				} else if (item.position - item.height * 1.2 < scrollViewPosition) {
					float opacity = (float)(item.position - scrollViewPosition) / item.height;
					item.container.setAlpha(opacity);
				} else if ((item.position < scrollViewPosition + scrollViewHeight) && (item.position + item.height > scrollViewPosition + scrollViewHeight)) {
					float opacity = (float)(scrollViewPosition + scrollViewHeight - item.position) / item.height;
					item.container.setAlpha(opacity);
				} else {
					// A block fully inside the window, or entirely below it, is shown opaque.
					item.container.setAlpha(1.0f);
				}
			}
		}
	}

	/**
	 * Обработчик нажатий
	 * @param view     Нажатый элемент
	 */
	@Override
	public void onClick(View view) {
		// Detail blocks are resolved first and only scroll the list; any other view falls through
		// to the radio handling below. Indices 1 to 11 pick itemContainerPositions entries, so a
		// feels-like tap targets slot 1, the nearest-forecast block above it.
		int itemIndex;
		if (view.getId() == R.id.llNowFeelsLike) {
			itemIndex = 1;
		} else if (view.getId() == R.id.llNowWind) {
			itemIndex = 2;
		} else if (view.getId() == R.id.llNowHumidity) {
			itemIndex = 3;
		} else if (view.getId() == R.id.llNowOvercast) {
			itemIndex = 4;
		} else if (view.getId() == R.id.llNowPressure) {
			itemIndex = 5;
		} else if (view.getId() == R.id.llNowUvIndex) {
			itemIndex = 6;

		} else if (view.getId() == R.id.llNowKpIndex) {
			itemIndex = 7;
		} else if (view.getId() == R.id.llNowAqIndex) {
			itemIndex = 8;
		} else if (view.getId() == R.id.llNowDewPoint) {
			itemIndex = 9;
		} else if (view.getId() == R.id.llNowSunrise) {
			itemIndex = 10;

		} else if (view.getId() == R.id.llNowSunset) {
			itemIndex = 11;
		} else itemIndex = -1;

		if (itemIndex != -1) {
			// Without measured positions the list just moves 150 dp further down; with them it
			// scrolls to the stored top offset of the chosen entry.
			if(itemContainerPositions == null) {
				svNowItems.smoothScrollBy(0, (int) AnimationHelper.dpToPx(150));
			} else {
				svNowItems.smoothScrollTo(0, (int) itemContainerPositions[itemIndex].position);
			}
			return;
		}

		// Looked up on every click that reaches this point; its text changes only when the
		// selection moves.
		CustomScalableTextView stvForecastType = (CustomScalableTextView) screenView.findViewById(R.id.stvNowForecastType);
		Resources r = activity.getResources();
		// Captured before selectedRadioButton is updated, so it is the image that must lose the
		// filled icon.
		ImageView currentRadioButton = selectedRadioButton == 0 ? ivNowRbForecastNearest : (
				(selectedRadioButton == 1) ? ivNowRbForecastIn3Hours : ivNowRbForecastIn6Hours );
		// Stays null when the tapped radio is already selected or the view is not a radio, which
		// skips both the redraw and the callback.
		ImageView newRadioButton = null;
		if (view == ivNowRbForecastNearest) {
			if (selectedRadioButton != 0) {
				stvForecastType.setText(r.getString(R.string.weather_label_forecast_nearest));
				newRadioButton = ivNowRbForecastNearest;
				selectedRadioButton = 0;
			}
		} else if (view == ivNowRbForecastIn3Hours) {
			if (selectedRadioButton != 1) {
				stvForecastType.setText(r.getString(R.string.weather_label_forecast_in_3_hours));
				newRadioButton = ivNowRbForecastIn3Hours;
				selectedRadioButton = 1;
			}
		} else if (view == ivNowRbForecastIn6Hours) {
			if (selectedRadioButton != 2) {
				stvForecastType.setText(r.getString(R.string.weather_label_forecast_in_6_hours));
				newRadioButton = ivNowRbForecastIn6Hours;
				selectedRadioButton = 2;
			}
		}

		if (newRadioButton != null) {
			int mrb = activity.getResources().getDimensionPixelSize(R.dimen.button_item_margin);
			// Without a theme the radios are drawn in a fixed grey literal; setWeatherInfo uses
			// the same fallback, so both paths draw alike.
			int color = WAT != null ? WAT.colorCustomRadio : 0xFFC0C0C0;
			// The old image is redrawn empty before the new one is drawn filled.
			WeatherAppTheme.setImage(activity, R.raw.ic_button_item_rb, currentRadioButton, color, mrb, mrb);
			WeatherAppTheme.setImage(activity, R.raw.ic_button_item_rb_on, newRadioButton, color, mrb, mrb);
		}

		// The listener receives the tapped radio view, and getForecastTimeType already returns the
		// new index when it runs.
		if (newRadioButton != null && onRadioClick != null) {
			onRadioClick.onClick(view);
		}
	}


	/**
	 * A missing theme key sets WAT to null rather than keeping the previous theme. All three
	 * radios are then redrawn so exactly one shows the filled icon, matching selectedRadioButton.
	 */
	@Override
	public void setWeatherInfo(HashMap<String, Object> weatherInfo) {
		WAT = weatherInfo.containsKey("key_weather_app_theme") ?
				(WeatherAppTheme) weatherInfo.get("key_weather_app_theme") :
				null;
		int mrb = activity.getResources().getDimensionPixelSize(R.dimen.button_item_margin);
		int color = WAT != null ? WAT.colorCustomRadio : 0xFFC0C0C0;
		WeatherAppTheme.setImage(activity, selectedRadioButton == 0 ? R.raw.ic_button_item_rb_on : R.raw.ic_button_item_rb,
				ivNowRbForecastNearest, color, mrb, mrb);
		WeatherAppTheme.setImage(activity, selectedRadioButton == 1 ? R.raw.ic_button_item_rb_on : R.raw.ic_button_item_rb,
				ivNowRbForecastIn3Hours, color, mrb, mrb);
		WeatherAppTheme.setImage(activity, selectedRadioButton == 2 ? R.raw.ic_button_item_rb_on : R.raw.ic_button_item_rb,
				ivNowRbForecastIn6Hours, color, mrb, mrb);
	}

	/**
	 * True when the flag shares any bit with the mask 0x16: flags 2 and 4 give true, while flags 1
	 * and 8 give false since both AND with 0x16 to 0.
	 */
	@Override
	public boolean hasAdditionalInfo(int flag) {
		return ((flag & 0x16) != 0);
	}
	/**
	 * Constant value, independent of the screen state.
	 */
	@Override
	public int getAdBannerFlags() {
		return 7;
	}

	/**
	 * The 2 bit of the flag controls the flNowAqIndexLoading spinner and the 4 and 8 bits (mask
	 * 0xc) the city spinner, so one call can toggle both. Showing starts one shared frame
	 * animation if none is running; hiding clears the matching flag and stops the animation once
	 * neither spinner is active.
	 */
	@Override
	public void showWaitPanelForAdditionalInfo(boolean show, int flag) {
		View
		llNowAqInfoContainer = screenView.findViewById(R.id.llNowAqInfoContainer),
		flNowAqIndexLoading = screenView.findViewById(R.id.flNowAqIndexLoading);
		final ImageView
		ivNowAqIndexLoading = (ImageView) screenView.findViewById(R.id.ivNowAqIndexLoading);
		View
		llNowCity = screenView.findViewById(R.id.llNowCity),
		flNowCityLoading = screenView.findViewById(R.id.flNowCityLoading);
		final ImageView
		ivNowCityLoading = (ImageView) screenView.findViewById(R.id.ivNowCityLoading);

		if (show) {
			// Flag 6 shows both spinners, since 6 & 2 and 6 & 0xc are both non-zero; flag 2 shows
			// only this one.
			if ((flag & 2) != 0) {
				isAqiLoading = true;
				llNowAqInfoContainer.setVisibility(View.GONE);
				flNowAqIndexLoading.setVisibility(View.VISIBLE);
			}
			if ((flag & 0xc) != 0) {
				isCityLoading = true;
				// INVISIBLE keeps the city row's space, while the Aq container collapses with
				// GONE.
				llNowCity.setVisibility(View.INVISIBLE);
				flNowCityLoading.setVisibility(View.VISIBLE);
			}
			// An animation that is already running is reused, so a second show request neither
			// starts another animation nor rebuilds the bitmaps.
			if (loadingAnimation == null) {
				Resources r = activity.getResources();
				int size = r.getDimensionPixelSize(R.dimen.button_item_double_size);
				// Stroke width is a fifteenth of the bitmap size, in integer pixels.
				int brushSize = size / 15;
				int color = WAT != null ? WAT.colorFirstPanelBackground : 0xFF003060;
				final Bitmap[] bitmaps = new Bitmap[] {
					WeatherAppTheme.rawSvgToBitmap(activity, R.raw.loading_bar_00, color, size, brushSize),
					WeatherAppTheme.rawSvgToBitmap(activity, R.raw.loading_bar_01, color, size, brushSize),
					WeatherAppTheme.rawSvgToBitmap(activity, R.raw.loading_bar_02, color, size, brushSize),
					WeatherAppTheme.rawSvgToBitmap(activity, R.raw.loading_bar_03, color, size, brushSize)
				};
				// The four frames are rendered once per animation and captured by the lambdas
				// below.
				loadingAnimation = SimpleValueAnimatorObservable.create(8000, 0, new LinearInterpolator())
				.subscribe(value -> {
					// The value is scaled by 64 and wrapped over the four frames: value 0.02 gives
					// 1 and frame 1, value 0.5 gives 32 and frame 0.
					int index = (int) (value * 64) % bitmaps.length;
					// Each spinner updates only while its flag is set, so a hidden spinner stops
					// changing even though the shared animation keeps running.
					if (isAqiLoading) {
						ivNowAqIndexLoading.setImageBitmap(bitmaps[index]);
					}
					if (isCityLoading) {
						ivNowCityLoading.setImageBitmap(bitmaps[index]);
					}
				}, () -> {
					// When the animation completes by itself, every spinner still flagged is
					// swapped back to its content, but the flags are left unchanged.
					if (isAqiLoading) {
						llNowAqInfoContainer.setVisibility(View.VISIBLE);
						flNowAqIndexLoading.setVisibility(View.GONE);
					}
					if (isCityLoading) {
						llNowCity.setVisibility(View.VISIBLE);
						flNowCityLoading.setVisibility(View.GONE);
					}
					// Clearing the reference lets the next show request build a new animation.
					loadingAnimation = null;
				});
			}

		} else {
			if ((flag & 2) != 0) {
				isAqiLoading = false;
				llNowAqInfoContainer.setVisibility(View.VISIBLE);
				flNowAqIndexLoading.setVisibility(View.GONE);
			}
			if ((flag & 0xc) != 0) {
				isCityLoading = false;
				llNowCity.setVisibility(View.VISIBLE);
				flNowCityLoading.setVisibility(View.GONE);
			}
			// Shutdown waits until both flags are false, so hiding one spinner keeps the other
			// animating.
			if (!isAqiLoading && !isCityLoading && loadingAnimation != null) {
				loadingAnimation.shutdown();
				loadingAnimation = null;
			}
		}
	}

	/**
	 * Reports the radio index 0, 1 or 2 kept by onClick; it starts at 0.
	 */
	@Override
	public int getForecastTimeType() {
		return selectedRadioButton;
	}

	/**
	 * These toggles each show or hide one button and do nothing when the layout lacks the view.
	 */
	@Override
	public void setLocationError(boolean show) {
		View v = screenView.findViewById(R.id.ibLocationError);
		if (v != null) v.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * GONE removes the button from layout while it is hidden.
	 */
	@Override
	public void setNetworkError(boolean show) {
		View v = screenView.findViewById(R.id.ibNetworkError);
		if (v != null) v.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setNewReleaseVersion(boolean show) {
		View v = screenView.findViewById(R.id.ibNewRelease);
		if (v != null) v.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isWeatherSurfaceResponsible() {
		return true;
	}

	/**
	 * Enter animation after the start screen. Before adding, setLayerVisible gets false for layer
	 * 1 and true for layer 0, and the content is made transparent. On a first launch the list
	 * first jumps to the last block's offset, fades in over 400, then scrolls back to the top over
	 * 1400; otherwise it fades in while sliding up from 150 dp.
	 */
	public AddingStrategy getAddingStrategyAfterScreenStart() {
		return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
			@Override
			public void onBeforeAdding() {
				ScreenWeatherNow.this.getPanelNaturePicture()
				.setLayerVisible(1, false, false)
				.setLayerVisible(0, true, true);

				// Content starts at zero alpha so that onAfterAdding can fade it in.
				screenView.findViewById(R.id.nowContentContainer).setAlpha(0);
			}

			@Override
			public void onAfterAdding(MhzSafeAction action) {
				View cont = screenView.findViewById(R.id.nowContentContainer);
				ScrollView svNowItems = (ScrollView) screenView.findViewById(R.id.svNowItems);

				if (Subscription.isUserFirstLaunch()) {
					initPositions();
					int lastPos;
					if (itemContainerPositions != null) {
						// The last entry is the information-time block, so the intro begins
						// scrolled to the bottom of the list.
						lastPos = itemContainerPositions[itemContainerPositions.length-1].position;
					} else {
						// Fallback of three quarters of the screen height, used when no offsets
						// are cached.
						lastPos = (int) (ScreenWeatherNow.this.height * 0.75f);
					}
					// Suppresses scroll counting while the code itself moves the list, so only
					// user scrolls reach the count of six.
					ignoreScrollLogging = true;
					svNowItems.setScrollY(lastPos);
					SimpleValueAnimatorObservable.create(400, -1)
					.subscribe(
						cont::setAlpha
						, ScreenWeatherNow.this.onError::action
						, () -> {
							SimpleValueAnimatorObservable.create(1400, 200)
							.subscribe(
								value -> {
									// Scroll goes linearly from lastPos to 0: with lastPos 1200,
									// value 0.25 sets 900.
									svNowItems.setScrollY((int) ((float)lastPos * (1f - value)));
								}
								, ScreenWeatherNow.this.onError::action
								, () -> {
									// Counting resumes before the completion action is handed
									// back.
									ignoreScrollLogging = false;
									action.action();
								}
							);

						});

				} else {
					// Short path: 150 dp converted to pixels, the same distance onClick uses when
					// offsets are missing.
					int lastPos = (int) AnimationHelper.dpToPx(150);
					ignoreScrollLogging = true;
					SimpleValueAnimatorObservable.create(400, -1)
					.subscribe(value -> {
						cont.setAlpha(value);
						// Fade and scroll share one value, so at value 0.5 the content is half
						// opaque and 75 dp from the top.
						svNowItems.setScrollY((int) (lastPos * (1f - value)));

					}, ScreenWeatherNow.this.onError::action, () -> {
						// Here the completion action runs before counting resumes, the reverse of
						// the first-launch path.
						action.action();
						ignoreScrollLogging = false;
					});
				}
			}
		};
	}

	/**
	 * Same intro as after the start screen, except the content's horizontal translation is reset,
	 * and the layer calls move into onAfterAdding: setLayerVisible gets true for layer 0 and false
	 * for layer 2.
	 */
	public AddingStrategy getAddingStrategyAfterScreenWaitWeather() {
		return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
			@Override
			public void onBeforeAdding() {
				View contentContainer = screenView.findViewById(R.id.nowContentContainer);
				contentContainer.setAlpha(0f);
				// Resetting translation clears any horizontal offset left by a slide strategy.
				contentContainer.setTranslationX(0f);
			}

			@Override
			public void onAfterAdding(MhzSafeAction action) {
				ScreenWeatherNow.this.getPanelNaturePicture()
				.setLayerVisible(0, true, true)
				.setLayerVisible(2, false, false);

				View cont = screenView.findViewById(R.id.nowContentContainer);
				ScrollView svNowItems = (ScrollView) screenView.findViewById(R.id.svNowItems);

				if (Subscription.isUserFirstLaunch()) {
					initPositions();
					int lastPos;
					if (itemContainerPositions != null) {
						lastPos = itemContainerPositions[itemContainerPositions.length-1].position;
					} else {
						lastPos = (int) (ScreenWeatherNow.this.height * 0.75f);
					}
					ignoreScrollLogging = true;
					svNowItems.setScrollY(lastPos);
					SimpleValueAnimatorObservable.create(400, -1)
					.subscribe(
						cont::setAlpha
						, ScreenWeatherNow.this.onError::action
						, () -> {
							SimpleValueAnimatorObservable.create(1400, 200)
							.subscribe(
								value -> {
									svNowItems.setScrollY((int) ((float)lastPos * (1f - value)));
								}
								, ScreenWeatherNow.this.onError::action
								, () -> {
									ignoreScrollLogging = false;
									action.action();
								}
							);

						});

				} else {
					int lastPos = (int) AnimationHelper.dpToPx(150);
					ignoreScrollLogging = true;
					SimpleValueAnimatorObservable.create(400, -1)
					.subscribe(value -> {
						cont.setAlpha(value);
						svNowItems.setScrollY((int) (lastPos * (1f - value)));

					}, ScreenWeatherNow.this.onError::action, () -> {
						action.action();
						ignoreScrollLogging = false;
					});
				}
			}
		};
	}

	/**
	 * Without a previous screen the default strategy is used. Otherwise every picture layer is
	 * initialised with 500 and -1, layer 2 starting from the dark-panel offset that ScreenMenuMain
	 * computes for this screen's width.
	 */
	public AddingStrategy getAddingStrategyAfterScreenMenuMain() {
		if (previous == null) return getDefaultAddingStrategy();
		return new AddingStrategy(activity, screenView, getPrevView()) {
			@Override
			public ContentChangeAnimation getAnimation(boolean back) {
				return new LinearAnyCCA(500, -1, 34, () -> {
					float darkPanelOffsetX = ScreenMenuMain.getDarkPanelOffsetX(activity, ScreenWeatherNow.this.width);
					ScreenWeatherNow.this.getPanelNaturePicture()
					.initLayer(2, darkPanelOffsetX, darkPanelOffsetX + 1, 500, -1)
					.setLayerVisible(2, true, false)
					.setLayerTextAlpha(2, 1, 0)
					.initLayer(1, 0, 1, 500, -1)
					.setLayerVisible(1, true, false)
					.setLayerTextAlpha(1, 1, 0)
					.initLayer(0, -1, 0, 500, -1)
					.setLayerVisible(0, true, true)
					.setSeasonImageMoveDurData(0, 4, 500, -1)
					.animate(null);
				});
			}
		};
	}
	/**
	 * Plain 300 fade of the content with no picture-layer calls; several other screens reuse it
	 * through the delegating methods below.
	 */
	public AddingStrategy getAddingStrategyAfterScreenMenuSection() {
		return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
			@Override
			public void onBeforeAdding() {
				View contentContainer = screenView.findViewById(R.id.nowContentContainer);
				contentContainer.setAlpha(0f);
				contentContainer.setTranslationX(0f);
			}
			@Override
			public void onAfterAdding(MhzSafeAction action) {
				View cont = screenView.findViewById(R.id.nowContentContainer);
				// The given completion action is called when the fade ends, and errors go to the
				// screen's onError.
				SimpleValueAnimatorObservable.create(300)
				.subscribe(cont::setAlpha, ScreenWeatherNow.this.onError::action, action::action);
			}
		};
	}
	/**
	 * Without a previous screen the default strategy is used. Otherwise the content enters from
	 * the left while the leaving view slides right and fades, both driven by one 500 linear value.
	 */
	public AddingStrategy getAddingStrategyAfterScreenListDialog() {
		return previous != null ?
			new AddingStrategy(activity, screenView, getPrevView()) {
				private View cont;
				@Override
				public void onBeforeAdding() {
					cont = screenView.findViewById(R.id.nowContentContainer);
					cont.setAlpha(0f);
					// Starting at minus the full width matches action at value 0, so the first
					// frame shows no jump.
					cont.setTranslationX(-ScreenWeatherNow.this.width);
				}
				@Override
				public ContentChangeAnimation getAnimation(boolean back) {
					return new LinearBottomCCA(500, -1) {
						@Override
						public void actionInit() {
							int duration = getDuration();
							int offset = getOffset();
							ScreenWeatherNow.this.getPanelNaturePicture()
							.initLayer(2, 0.7f, 1, duration, offset)
							.setLayerVisible(2, true, false)
							.setLayerTextAlpha(2, 1, 0)
							.initLayer(1, 0, 1, duration, offset)
							.setLayerVisible(1, true, false)
							.setLayerTextAlpha(1, 1, 0)
							.initLayer(0, -1, 0, duration, offset)
							.setLayerVisible(0, true, true)
							.setSeasonImageMoveDurData(1, 4, duration, offset)
							.animate(null);
						}

						@Override
						public void action(float value) {
							if (disappearingView != null) {
								// The leaving view may be null; then only the new content moves.
								disappearingView.setTranslationX(width * value);
								disappearingView.setAlpha(1 - value);
							}
							// With width 1000 and value 0.25 the content sits at -750 with alpha
							// 0.25, and the leaving view at 250 with alpha 0.75.
							cont.setTranslationX(width * (value - 1));
							cont.setAlpha(value);
						}
					};
				}
			}
		:
			getDefaultAddingStrategy();
	}

	/**
	 * Shares the fade used after section menus.
	 */
	public AddingStrategy getAddingStrategyAfterScreenKpIndexAbout() {
		return getAddingStrategyAfterScreenMenuSection();
	}

	/**
	 * Mirror of the list-dialog slide: the content enters from the right and the leaving view
	 * moves left, with layer arguments of opposite sign and separate image move and duration
	 * calls.
	 */
	public AddingStrategy getAddingStrategyAfterScreenUvIndex() {
		if (previous != null) {
			return new AddingStrategy(activity, screenView, getPrevView()) {
				private View cont;
				@Override
				public void onBeforeAdding() {
					cont = screenView.findViewById(R.id.nowContentContainer);
					cont.setAlpha(0f);
					// A positive width places the content off the right edge, matching width * (1
					// - value) at value 0.
					cont.setTranslationX(ScreenWeatherNow.this.width);
				}

				@Override
				public ContentChangeAnimation getAnimation(boolean back) {
					return new LinearBottomCCA(500, -1) {

						@Override
						public void actionInit() {
							int duration = getDuration();
							int offset = getOffset();
							ScreenWeatherNow.this.getPanelNaturePicture()
							.initLayer(2, -0.3f, -1, duration, offset)
							.setLayerVisible(2, true, false)
							.setLayerTextAlpha(2, 1, 0)
							.initLayer(1, 0, -1, duration, offset)
							.setLayerVisible(1, true, false)
							.setLayerTextAlpha(1, 1, 0)
							.initLayer(0, 1, 0, duration, offset)
							.setLayerVisible(0, true, true)
							.setImageMoveData(0, 7, 4)
							.setImageDurationData(0, duration, offset)
							.animate(null);
						}

						@Override
						public void action(float value) {
							if (disappearingView != null) {
								disappearingView.setTranslationX(-width * value);
								disappearingView.setAlpha(1 - value);
							}
							// With width 1000 and value 0.4 the content is at 600 and the leaving
							// view at -400 with alpha 0.6.
							cont.setTranslationX(width * (1 - value));
							cont.setAlpha(value);
						}
					};
				}
			};
		} else {
			return getDefaultAddingStrategy();
		}
	}
	/**
	 * Same slide direction as after the list dialog, content from the left; layer 2 gets 0.3 where
	 * the list dialog uses 0.7, and setImageMoveData with setImageDurationData replaces
	 * setSeasonImageMoveDurData.
	 */
	public AddingStrategy getAddingStrategyAfterScreenDewPoint() {
		if (previous != null) {
			return new AddingStrategy(activity, screenView, getPrevView()) {
				private View cont;
				@Override
				public void onBeforeAdding() {
					cont = screenView.findViewById(R.id.nowContentContainer);
					cont.setAlpha(0f);
					cont.setTranslationX(-ScreenWeatherNow.this.width);
				}

				@Override
				public ContentChangeAnimation getAnimation(boolean back) {
					return new LinearBottomCCA(500, -1) {

						@Override
						public void actionInit() {
							int duration = getDuration();
							int offset = getOffset();
							ScreenWeatherNow.this.getPanelNaturePicture()
							.initLayer(2, 0.3f, 1, duration, offset)
							.setLayerVisible(2, true, false)
							.setLayerTextAlpha(2, 1, 0)
							.initLayer(1, 0, 1, duration, offset)
							.setLayerVisible(1, true, false)
							.setLayerTextAlpha(1, 1, 0)
							.initLayer(0, -1, 0, duration, offset)
							.setLayerVisible(0, true, true)
							.setImageMoveData(0, 1, 4)
							.setImageDurationData(0, duration, offset)
							.animate(null);
						}

						@Override
						public void action(float value) {
							if (disappearingView != null) {
								disappearingView.setTranslationX(width * value);
								disappearingView.setAlpha(1 - value);
							}
							cont.setTranslationX(width * (value - 1));
							cont.setAlpha(value);
						}
					};
				}
			};
		} else {
			return getDefaultAddingStrategy();
		}
	}
	/**
	 * Reuses the dew-point slide.
	 */
	public AddingStrategy getAddingStrategyAfterScreenWeatherDailyForecast() {
		return getAddingStrategyAfterScreenDewPoint();
	}
	/**
	 * Reuses the section fade, as do the two Aq screens below.
	 */
	public AddingStrategy getAddingStrategyAfterScreenWeatherForecast() {
		return getAddingStrategyAfterScreenMenuSection();
	}
	public AddingStrategy getAddingStrategyAfterScreenAqIndex() {
		return getAddingStrategyAfterScreenMenuSection();
	}
	public AddingStrategy getAddingStrategyAfterScreenAqIndexForecast() {
		return getAddingStrategyAfterScreenMenuSection();
	}

	/**
	 * There is nothing to undo before removal for any of these targets, so each beforeDeleting
	 * method runs the continuation at once and accepts a null callback.
	 */
	public void beforeDeletingForScreenMenuMain(MhzSafeAction action) {
		if (action != null) action.action();
	}

	public void beforeDeletingForScreenUvIndex(MhzSafeAction action) {
		if (action != null) action.action();
	}
	public void beforeDeletingForScreenDewPoint(MhzSafeAction action) {
		if (action != null) action.action();
	}
	public void beforeDeletingForScreenWeatherDailyForecast(MhzSafeAction action) {
		if (action != null) action.action();
	}
	public void beforeDeletingForScreenAqIndex(MhzSafeAction action) {
		if (action != null) action.action();
	}

	public void beforeDeletingForScreenListDialog(MhzSafeAction action) {
		if (action != null) action.action();
	}
}
