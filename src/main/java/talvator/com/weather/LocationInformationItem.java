/*
 * Draws one card that shows one of four location views, chosen by drawType: the coordinates, a
 * reverse-geocoded address, up to five nearest settlements, or a small map with the user, the
 * settlements and a line to the selected one. The caller fills the public fields and then lets the
 * view draw. Localised strings and pixel sizes sit in static fields shared by every instance.
 * init() reloads them only when the configuration locale differs from the one last loaded. onDraw
 * rebuilds the shared SVG icons when they are missing or their tint has changed, and works out all
 * layout from the view's current width and height. onTouch works out the info-button area again
 * and calls clickListener at most once per 500 ms.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.larvalabs.svgandroid.SVG;

import java.util.ArrayList;
import java.util.Locale;

import talvator.com.weather.helpers.DrawTextHelper;

/*
 * Элемент отображения информации о местоположении (географические координаты, обратное
 * геокодирование, ближайшие населенные пункты, населенный пункт)
 *
 */
public class LocationInformationItem extends RecyclerViewItem implements View.OnTouchListener {

	/**
	 * Shared by every instance and loaded on first use or when the locale changes. Later instances
	 * with the same locale reuse them.
	 */
	private static Locale stringsLocale;
	private static String strGeographicalCoordinates = null;
	private static String strReverseGeoCoding = null;
	private static String strNearestSettlements = null;
	private static String strKmFromGeoCenter = null;
	private static String strDistance = null;
	private static String strLatitude = null;
	private static String strLongitude = null;
	private static String strDeterminationTime = null;
	/**
	 * Pixel sizes taken from R.dimen.single_size. A map pin is drawn at 85% of that size, and the
	 * active pin and the info button at full size.
	 */
	private static int sizeInfoHelp = 0;
	private static int sizeMapIcon = 0;
	private static int sizeMapIconActive = 0;
	/**
	 * init() never resets the icons, so they stay shared across locale changes. The two tinted
	 * icons are rebuilt whenever the colour recorded below differs from the colour wanted now.
	 */
	private static SVG svgInfoHelp = null;
	private static SVG svgMapHuman = null;
	private static SVG svgMapPlace = null;
	private static SVG svgMapPlaceActive = null;
	/**
	 * The tint each cached icon was built with. Because the icons are static, instances with
	 * different colorInfoButton values rebuild svgInfoHelp each time they draw in turn.
	 */
	private static int colorInfoHelp = 0;
	private static int colorMapPlace = 0;

	// Тип элемента:
	// 0. Географические координаты
	// 1. Обратное геокодирование
	// 2. Список ближайших населенных пунктов
	// 3. Выбранный населенный пункт на карте с расстоянием до него
	public static final int DRAW_GEO_COORDINATES =  0;
	public static final int DRAW_REVERSE_GEO_CODING = 1;
	public static final int DRAW_NEAREST_SETTLEMENTS = 2;
	public static final int DRAW_SETTLEMENTS= 3;
	/**
	 * Any value other than the four constants leaves onDraw drawing only the two background bands.
	 */
	private int drawType = DRAW_GEO_COORDINATES;

	// Цвет кнопки "инфо" (операций с выбранным населенным пунктом)
	public int colorInfoButton = 0xFF003366;

	/**
	 * The user's own position. Mode 0 prints it as text, and mode 3 includes it in the map bounds
	 * and draws the human icon there.
	 */
	public double latitude = 0;
	public double longitude = 0;
	public Weather.WeatherAddress weatherAddress = null;
	// Массив географических местоположений
	public ArrayList<GeoInfo> arrGI = null;
	// Текущее местоположение
	public int geoIndex = 0;
	// Строка с датой и временем определения координат
	public String strGeoReceiptTime = null;
	// Обработчик нажатия на кнопку
	public View.OnClickListener clickListener = null;

	/**
	 * Reused by each oval drawn in mode 3, so no rectangle is allocated on every draw.
	 */
	private final RectF r = new RectF();
	
	public LocationInformationItem(Context context) {
		super(context);
		init();
	}

	public LocationInformationItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LocationInformationItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	/**
	 * All three constructors call this. It registers the touch handler on every instance before
	 * the locale check can return early.
	 */
	private void init() {

		// Устанавливаем параметры
		setOnTouchListener(this);
		Resources res = getContext().getResources();
		Locale locale = res.getConfiguration().locale;
		// On the first call stringsLocale is null, equals() is false, and everything loads. A
		// later instance with the same locale skips reloading.
		if (locale.equals(stringsLocale)) {
			return;
		}
		strGeographicalCoordinates = res.getString(R.string.navigation_geographical_coordinates);
		strReverseGeoCoding = res.getString(R.string.navigation_reverse_geo_coding);
		strNearestSettlements = res.getString(R.string.navigation_nearest_settlements);
		strKmFromGeoCenter = res.getString(R.string.units_km);
		strDistance = res.getString(R.string.navigation_distance);
		strLatitude = res.getString(R.string.navigation_latitude);
		strLongitude = res.getString(R.string.navigation_longitude);
		strDeterminationTime = res.getString(R.string.navigation_determination_time);
		sizeInfoHelp = res.getDimensionPixelSize(R.dimen.single_size);
		// For example, a single_size of 40 px gives map pins of (int)(40 * 0.85) = 34 px.
		sizeMapIcon = (int)(res.getDimensionPixelSize(R.dimen.single_size) * 0.85);
		sizeMapIconActive = res.getDimensionPixelSize(R.dimen.single_size);
		stringsLocale = locale;
	}
	
	public void setDrawType(int drawType) {
		this.drawType = drawType;
	}
	
	public int getDrawType() {
		return drawType;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		float width = getWidth();
		float height = getHeight();
		// Skips drawing before layout, when one side is still zero. This also keeps the sizes
		// derived from the width from collapsing to nothing.
		if (width == 0 || height == 0) {
			return;
		}

		// Коэффициент масштабирования
		float scCoef = getScaleCoefficient();

		// Обновляем векторные изображения
		if (svgInfoHelp == null || colorInfoHelp != colorInfoButton) {
			// The info icon is shared, so it is rebuilt when this instance's button colour differs
			// from the colour the cached copy was built with.
			svgInfoHelp = WeatherAppTheme.getWeatherItemIconSvg(getContext(),
					R.raw.aqi_help_inverse, colorInfoButton);
			colorInfoHelp = colorInfoButton;
		}
		// The human icon and the active pin use fixed colours, so each is built once per process.
		if (svgMapHuman == null) {
			svgMapHuman = WeatherAppTheme.getWeatherItemIconSvg(getContext(),
					R.raw.ic_map_human, 0xFFF2B73A);
		}
		// Plain pins take the inherited first background colour and follow it when it changes.
		if (svgMapPlace == null || colorMapPlace != colorBgOne) {
			svgMapPlace = WeatherAppTheme.getWeatherItemIconSvg(getContext(),
					R.raw.ic_map_place, colorBgOne);
			colorMapPlace = colorBgOne;
		}
		if (svgMapPlaceActive == null) {
			svgMapPlaceActive = WeatherAppTheme.getWeatherItemIconSvg(getContext(),
					R.raw.ic_map_place, 0xFFFF4081);
		}

		// Размеры шрифтов в разных режимах
		float fontSizeH3 = resFontSizeH3 * scCoef;
		float fontSizeH4 = resFontSizeH4 * scCoef;

		// Относительные величины для шрифта H3
		float h3ysc = 0.25f;

		// Отступ сверху и высота заголовка
		float bgHeight = width * 0.17f;
		// The title band holds two lines of H3 text with 30% spacing, so an H3 size of 20 px gives
		// a height of 52 px.
		float titleHeight = fontSizeH3 * 2 * 1.3f;

		// Параметры для кнопки-помощи
		float btnSize = sizeInfoHelp;
		float btnPadding = btnSize * 1.3f;
		// The bottom strip is tall enough for both the title-sized text and the padded button.
		// With sizeInfoHelp 40, btnPadding is 52, and max(52, 52) = 52.
		float btnAreaHeight = Math.max(titleHeight, btnPadding);

		// Параметры для текста описания
		float dtX = width * 0.05f;
		float dtWidth = width * 0.9f;
		float dtY = bgHeight + titleHeight;
		// The data area is what is left between the title and the bottom strip. With a 400 x 600
		// view: 600 - 68 - 52 - 52 = 428.
		float dtHeight = height - bgHeight - btnAreaHeight - titleHeight;

		// Рисуем фон заголовка и области данных
		P.setColor(colorBgOne);
		// The title band starts at bgHeight, and this method draws nothing above it.
		canvas.drawRect(0, bgHeight, width, dtY, P);
		P.setColor(colorBgTwo);
		canvas.drawRect(0, dtY, width, dtY + dtHeight, P);
		
		switch (drawType) {
		case DRAW_GEO_COORDINATES:

			// Рисуем заголовок
			P.setColor(0xFFFFFFFF);
			DrawTextHelper.calcAndDrawLongText(strGeographicalCoordinates, 0, bgHeight,
					width, titleHeight - fontSizeH3 * h3ysc,
					fontSizeH3, resInterLine2dp, 4, 0, 6, P, canvas);

			// The area is split into three equal rows. Latitude and longitude use the first two;
			// the receipt time goes in the bottom strip, not in the third row.
			float dataHeight = dtHeight / 3;
			
			// Рисуем текущие координаты и время их определения
			P.setColor(colorText);
			DrawTextHelper.calcAndDrawTextsInOneColumn(new DrawTextHelper.TextData[]{
							new DrawTextHelper.TextData(fontSizeH4, fontSizeH4 * h3ysc, strLatitude, grP),
							new DrawTextHelper.TextData(fontSizeH3, fontSizeH3 * h3ysc, String.valueOf(latitude), P)},
					dtX, dtY, dtWidth, dataHeight, 0, 0, 0, 0, canvas);
			DrawTextHelper.calcAndDrawTextsInOneColumn(new DrawTextHelper.TextData[]{
							new DrawTextHelper.TextData(fontSizeH4, fontSizeH4 * h3ysc, strLongitude, grP),
							new DrawTextHelper.TextData(fontSizeH3, fontSizeH3 * h3ysc, String.valueOf(longitude), P)},
					dtX, dtY + dataHeight, dtWidth, dataHeight, 0, 0, 0, 0, canvas);

			// Modes 0, 1 and 2 draw the receipt time the same way: a grey label over H3 text,
			// filling the bottom strip.
			if (strGeoReceiptTime != null) {
				DrawTextHelper.calcAndDrawTextsInOneColumn(new DrawTextHelper.TextData[]{
								new DrawTextHelper.TextData(fontSizeH4, fontSizeH4 * h3ysc, strDeterminationTime, grP),
								new DrawTextHelper.TextData(fontSizeH3, fontSizeH3 * h3ysc, strGeoReceiptTime, P)},
						dtX, height - btnAreaHeight, dtWidth, btnAreaHeight - fontSizeH3 * h3ysc, 0, 0, 0, 0, canvas);
			}
			break;
		case DRAW_REVERSE_GEO_CODING:
			
			// With no address, or one that reports itself empty, only the backgrounds remain.
			if (weatherAddress == null || weatherAddress.isEmpty()) break;

			// Рисуем заголовок
			P.setColor(0xFFFFFFFF);
			DrawTextHelper.calcAndDrawLongText(strReverseGeoCoding, 0, bgHeight,
					width, titleHeight - fontSizeH3 * h3ysc,
					fontSizeH3, resInterLine2dp, 4, 0, 6, P, canvas);

			// Рисуем строки адреса
			dataHeight = dtHeight / 3;
			// Rows pack upward, so empty parts leave no gaps. With an empty cityName, subLocality
			// is drawn at dtY. The last line does not advance currentY because nothing follows it.
			float currentY = dtY;
			if (!weatherAddress.cityName.isEmpty()) {
				P.setColor(colorText);
				DrawTextHelper.calcAndDrawLongText(weatherAddress.cityName, dtX, currentY,
						dtWidth, dataHeight - fontSizeH4 * h3ysc,
						fontSizeH4, resInterLine2dp, 0, 0, 6, P, canvas);
				currentY += dataHeight;
			}
			if (!weatherAddress.subLocality.isEmpty()) {
				P.setColor(COLOR_ALT_INT);
				DrawTextHelper.calcAndDrawLongText(weatherAddress.subLocality, dtX, currentY,
						dtWidth, dataHeight - fontSizeH4 * h3ysc,
						fontSizeH4, resInterLine2dp, 0, 0, 6, P, canvas);
				currentY += dataHeight;
			}
			if (!weatherAddress.thoroughFare.isEmpty()) {
				P.setColor(colorText);
				DrawTextHelper.calcAndDrawLongText(weatherAddress.thoroughFare, dtX, currentY,
						dtWidth, dataHeight - fontSizeH4 * h3ysc,
						fontSizeH4, resInterLine2dp, 0, 0, 6, P, canvas);
			}

			if (strGeoReceiptTime != null) {
				DrawTextHelper.calcAndDrawTextsInOneColumn(new DrawTextHelper.TextData[]{
								new DrawTextHelper.TextData(fontSizeH4, fontSizeH4 * h3ysc, strDeterminationTime, grP),
								new DrawTextHelper.TextData(fontSizeH3, fontSizeH3 * h3ysc, strGeoReceiptTime, P)},
						dtX, height - btnAreaHeight, dtWidth, btnAreaHeight - fontSizeH3 * h3ysc, 0, 0, 0, 0, canvas);
			}
			break;
		case DRAW_NEAREST_SETTLEMENTS:

			if (arrGI == null || arrGI.isEmpty()) break;

			// Рисуем заголовок
			P.setColor(0xFFFFFFFF);
			DrawTextHelper.calcAndDrawLongText(strNearestSettlements, 0, bgHeight,
					width, titleHeight - fontSizeH3 * h3ysc,
					fontSizeH3, resInterLine2dp, 4, 0, 6, P, canvas);

			// Рисуем список ближайших населенных пунктов
			int numRecordsForDraw = 5;
			dataHeight = dtHeight / numRecordsForDraw;
			int numRecords = Math.min(arrGI.size(), numRecordsForDraw);
			currentY = dtY;
			P.setColor(COLOR_ALT_INT);
			for (int i=0; i<numRecords; ++i) {
				GeoInfo geoInfo = arrGI.get(i);
				DrawTextHelper.calcAndDrawText((i+1) + ". " + geoInfo.getCity(),
						dtX, currentY, dtWidth, dataHeight - fontSizeH4 * h3ysc,
						0, fontSizeH4, resInterLine2dp, 0, P, canvas,
						1, 3);
				
				currentY += dataHeight;
			}

			// Рисуем время определения координат
			P.setColor(colorText);
			if (strGeoReceiptTime != null) {
				DrawTextHelper.calcAndDrawTextsInOneColumn(new DrawTextHelper.TextData[]{
								new DrawTextHelper.TextData(fontSizeH4, fontSizeH4 * h3ysc, strDeterminationTime, grP),
								new DrawTextHelper.TextData(fontSizeH3, fontSizeH3 * h3ysc, strGeoReceiptTime, P)},
						dtX, height - btnAreaHeight, dtWidth, btnAreaHeight - fontSizeH3 * h3ysc, 0, 0, 0, 0, canvas);
			}

			break;
		case DRAW_SETTLEMENTS:

			// Guards the lookup below. A geoIndex outside the list, or a null list, leaves only
			// the backgrounds.
			if (arrGI == null || geoIndex < 0 || geoIndex >= arrGI.size()) break;

			// Получаем текущий населенный пункт
			GeoInfo curGeoInfo = arrGI.get(geoIndex);

			// Отображаем название города
			P.setColor(0xFFFFFFFF);
			DrawTextHelper.calcAndDrawText(curGeoInfo.getCity(), 0, bgHeight,
					width, titleHeight - fontSizeH3 * h3ysc,
					8, fontSizeH3, resInterLine2dp, 4, P, canvas,
					3, 3);

			// Отображаем расстояние до выбранного объекта
			P.setColor(colorText);
			DrawTextHelper.calcAndDrawTextsInOneColumn(new DrawTextHelper.TextData[]{
							new DrawTextHelper.TextData(fontSizeH4, fontSizeH4 * h3ysc, strDistance, grP),
							new DrawTextHelper.TextData(fontSizeH3, fontSizeH3 * h3ysc, curGeoInfo.addDistanceToCity(strKmFromGeoCenter, false), P)},
					0, height - btnAreaHeight, width - btnSize * 1.3f, btnAreaHeight - fontSizeH3 * h3ysc, 0, 0, 0, 0, canvas);

			// Рисуем кнопку "инфо"
			float btnX = width - btnPadding;
			float btnY = height - btnAreaHeight;
			// The button fills the bottom-right cell of btnPadding x btnAreaHeight. onTouch tests
			// this same rectangle.
			DrawTextHelper.drawSwgIconInArea(svgInfoHelp, btnX, btnY, btnPadding, btnAreaHeight,
					(int) btnSize, 0, 0, P, canvas);

			// Параметры карты
			float lineWidth = width * 0.02f;
			float iconPadding = width * 0.03f;
			// The map is a square limited first by the data height, leaving room for a pin and
			// padding above it, then by the width. Example width 400, dtHeight 428, pin 34,
			// padding 12: 400 → 428 - 58 = 370 → 400 - 47.6 = 352.4, so mapX = 23.8.
			float mapSize = Math.min(width, dtHeight);
			if (mapSize + sizeMapIcon + iconPadding * 2 > dtHeight) {
				mapSize = dtHeight - (sizeMapIcon + iconPadding * 2);
			}
			if (mapSize + sizeMapIcon * 1.4f > width) {
				mapSize = width - sizeMapIcon * 1.4f;
			}
			float mapX = (width - mapSize) * 0.5f;
			float mapY = bgHeight + titleHeight + sizeMapIcon + iconPadding;

			// Находим границы отображаемых местоположений
			double upLat = latitude;
			double downLat = latitude;
			double leftLon = longitude;
			double rightLon = longitude;
			for (GeoInfo geoInfo : arrGI) {
				double cLat = geoInfo.getLat();
				if (downLat > cLat) { downLat = cLat; }
				if (upLat < cLat) { upLat = cLat; }
				double cLon = geoInfo.getLon();
				if (leftLon > cLon) { leftLon = cLon; }
				if (rightLon < cLon) { rightLon = cLon; }
			}
			float deltaLat = (float)(upLat - downLat);
			float deltaLon = (float)(rightLon - leftLon);
			float maxDelta = Math.max(deltaLat, deltaLon);
			// kMap is pixels per degree, the same on both axes. When all points coincide it is 0,
			// and each point lands on the square's lower-left corner.
			float kMap = maxDelta > 0 ? mapSize / maxDelta : 0;
			// The shorter axis is centred. For deltaLat 0.1, deltaLon 0.2 and mapSize 352.4, kMap
			// is 1762, and the points move up by 0.1 * 1762 / 2 = 88.1 px.
			if (deltaLat > deltaLon) {
				mapX += (deltaLat - deltaLon) * kMap / 2;
			}
			else {
				mapY -= (deltaLon - deltaLat) * kMap / 2;
			}

			// Рисуем расположения
			P.setColor(colorInfoButton);
			float x, y;
			for (GeoInfo geoInfo : arrGI) {
				x = mapX + (float) (geoInfo.getLon() - leftLon) * kMap;
				// Latitude grows upward while screen y grows downward, so it is subtracted from
				// the square's bottom edge.
				y = mapY + mapSize - (float) (geoInfo.getLat() - downLat) * kMap;
				// Compared by reference. Only the exact object at geoIndex gets the larger active
				// pin, and it gets no dot.
				if (curGeoInfo != geoInfo) {
					DrawTextHelper.drawSwgIconInArea(svgMapPlace, x - sizeMapIcon * 0.5f, y - sizeMapIcon - lineWidth / 1.5f,
							sizeMapIcon, sizeMapIcon, sizeMapIcon, 0, 0, P, canvas);
					r.set(x - lineWidth / 1.5f, y - lineWidth / 1.5f, x + lineWidth / 1.5f, y + lineWidth / 1.5f);
					canvas.drawOval(r, P);
				}
				else {
					DrawTextHelper.drawSwgIconInArea(svgMapPlaceActive, x - sizeMapIconActive * 0.5f, y - sizeMapIconActive - lineWidth,
							sizeMapIconActive, sizeMapIconActive, sizeMapIconActive, 0, 0, P, canvas);
				}
			}

			// Рисуем человечка!
			x = mapX + (float)(longitude - leftLon) * kMap;
			y = mapY + mapSize - (float)(latitude - downLat) * kMap;
			DrawTextHelper.drawSwgIconInArea(svgMapHuman, x - sizeMapIcon * 0.5f, y - sizeMapIcon - iconPadding,
					sizeMapIcon, sizeMapIcon, sizeMapIcon, 0, 0, P, canvas);

			// Рисуем путь до выбранной точки
			// Обводка
			P.setColor(colorBgTwo);
			P.setStrokeWidth(lineWidth);
			canvas.drawLine(x, y,
					mapX + (float) (curGeoInfo.getLon() - leftLon) * kMap,
					mapY + mapSize - (float) (curGeoInfo.getLat() - downLat) * kMap, P);
			// Сам путь
			P.setColor(0xFFFF4081);
			P.setStrokeWidth(lineWidth / 2);
			canvas.drawLine(x, y,
					mapX + (float)(curGeoInfo.getLon() - leftLon) * kMap,
					mapY + mapSize - (float)(curGeoInfo.getLat() - downLat) * kMap, P);

			// Рисуем точки
			P.setStrokeWidth(1);
			// Точка на расстоянии
			float pointX = mapX + (float)(curGeoInfo.getLon() - leftLon) * kMap;
			float pointY = mapY + mapSize - (float)(curGeoInfo.getLat() - downLat) * kMap;
			r.set(pointX - lineWidth, pointY - lineWidth, pointX + lineWidth, pointY + lineWidth);
			canvas.drawOval(r, P);
			// Местоположение: обводка
			r.set(x - iconPadding, y - iconPadding, x + iconPadding, y + iconPadding);
			canvas.drawOval(r, P);
			// Местоположение: сама точка
			P.setColor(colorBgTwo);
			r.set(x - lineWidth, y - lineWidth, x + lineWidth, y + lineWidth);
			canvas.drawOval(r, P);

			break;
		}
	}

	// Признак что можно обрабатывать нажатие на кнопку
	private long lastTimeBtnClick = 0;
	/**
	 * The time is updated only when a touch is accepted, so events within 500 ms of an accepted
	 * one are ignored.
	 */
	private boolean isNeedHandleButtonClick() {
		long curTime = System.currentTimeMillis();
		boolean result = curTime - lastTimeBtnClick > 500;
		if (result) { lastTimeBtnClick = curTime; }
		return result;
	}

	/**
	 * Every event kind goes through the throttle. An ACTION_UP that arrives within 500 ms of an
	 * accepted ACTION_DOWN returns false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {

		// Обрабатываем нажатие только если прошло достаточно времени
		if (!isNeedHandleButtonClick()) return false;

		if (clickListener != null && drawType == DRAW_SETTLEMENTS) {
			// Проверяем координаты нажатия
			float x = motionEvent.getX();
			float y = motionEvent.getY();
			float width = getWidth();
			float height = getHeight();
			float btnSize = sizeInfoHelp;
			// Repeats onDraw's title and strip sizes, so the hit area matches the drawn button
			// only while both stay in step.
			float titleHeight = resFontSizeH3 * getScaleCoefficient() * 2 * 1.3f;
			float btnAreaHeight = Math.max(titleHeight, btnSize * 1.3f);
			// The hit area is the bottom-right cell, btnSize * 1.3 wide and btnAreaHeight tall.
			// Any other point returns false.
			if (y > height - btnAreaHeight && x > width - btnSize * 1.3f) {
				clickListener.onClick(v);
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
