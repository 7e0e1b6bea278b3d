/*
 * Places a column of decorative images down the right side of a panel. The entry method works out
 * the panel size, falling back to the display size, and finds the container. Only for location 6,
 * it turns dimension offsets and the panel's verticalDivider into a vertical band. Images sized to
 * a quarter of the width fill that band, cycling three drawables, with rotation stepping evenly
 * from a start angle to an end angle. putIntoCollection matches images by id and updates an
 * existing entry in place, so calling again over the same list changes images rather than adding
 * views.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import talvator.com.weather.changeweatherinfo.DecorationImage;
import talvator.com.weather.changeweatherinfo.DecorationPanelInfo;
import talvator.com.weather.reactivity.ui.Position;

public class PanelDecorationStatic {

    /**
     * Position takes its arguments in a different order from this method (timeControl, alpha,
     * size, position, topOffset, rightPos), so take care when editing either side.
     */
    private static DecorationImage createDecorationStaticImage(int id, int timeControl, float size, float alpha,
                                                             int position, float rightPos, float topOffset,
                                                             float angle, int drawable, int group) {
        Position positionData = new Position(timeControl, alpha, size, position, topOffset, rightPos);
        DecorationImage decorationImage = new DecorationImage(id, 1, positionData, angle, drawable, group);
        return decorationImage;
    }

    /**
     * Linear search by imageId. On the first match it copies the new data and group into the
     * existing image and drops the new object without creating a view. With no match it creates
     * the image's view in the container and adds the image to the list.
     */
    private static void putIntoCollection(Context context, FrameLayout container, DecorationImage decorationImage,
                                   ArrayList<DecorationImage> decorationImagesCollection) {
        boolean isExisting = false;
        for (DecorationImage currentDecorationImage : decorationImagesCollection) {
            if (currentDecorationImage.imageId == decorationImage.imageId) {
                isExisting = true;
                currentDecorationImage.setNextDecorationImageData(decorationImage);
                currentDecorationImage.imageGroup = decorationImage.imageGroup;
                break;
            }
        }
        if (!isExisting) {
            decorationImage.createImageView(context, container);
            decorationImagesCollection.add(decorationImage);
        }
    }


    public static void createDecorationStaticImages(Context context, float width, float height, int panelMode,
                                                    DecorationPanelInfo decorationPanelInfo, View workingView,
                                                    ArrayList<DecorationImage> decorationStaticImages) {
        Resources resources;

        resources = context.getResources();

        // Fall back to the display size when no size is given
        if ((width == 0) || (height == 0)) {
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            width = (float) displayMetrics.widthPixels;
            height = (float) displayMetrics.heightPixels;
        }

        FrameLayout container = workingView.findViewById(decorationPanelInfo.parentContainer);

        // Mode 0 widens the width by 10% and turns from 290 to 250 degrees; other modes turn from
        // 300 to 230. A location other than 6 adds no images.
        if (panelMode == 0) {
            if (decorationPanelInfo.location == 6)
                createDecorationStaticImagesForRightSide(context,
                        decorationPanelInfo, container, width*1.1f, height,
                        290.0f, 250.0f, decorationStaticImages);
        } else {
            if (decorationPanelInfo.location == 6)
                createDecorationStaticImagesForRightSide(context,
                        decorationPanelInfo, container, width, height,
                        300.0f, 230.0f, decorationStaticImages);
        }
    }


    public static float getSideDecorationImageSize(Context context, float screenWidth) {
        float size;
        if (screenWidth == 0) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = (float) displayMetrics.widthPixels;
        }
        // Example: a width of 1080 px gives 270 px images. A width of 0 means the display width is
        // used.
        size = 0.25f*screenWidth;
        return size;
    }


    private static void createDecorationStaticImagesForRightSide(Context context, DecorationPanelInfo decorationPanelInfo,
                                                                 FrameLayout container, float screenWidth, float screenHeight,
                                                                 float angleStart, float angleEnd,
                                                                 ArrayList<DecorationImage> decorationStaticImages) {
        int topOffset, bottomOffset;
        float rightPanelStartY, rightPanelRange, rightPanelHeight;
        
        Resources resources = context.getResources();

        topOffset = resources.getDimensionPixelSize(decorationPanelInfo.resIdTopOffset);
        bottomOffset = resources.getDimensionPixelSize(decorationPanelInfo.resIdBottomOffset);
        // Example: height 2000, top 200, bottom 100, divider 0.5 give range 1700 and band 850.
        // When not above, the band starts at 1050 and ends at 1900, which is height minus bottom.
        rightPanelRange = screenHeight - topOffset - bottomOffset;
        rightPanelHeight = decorationPanelInfo.verticalDivider*rightPanelRange;

        if (decorationPanelInfo.isAbove) {
            // When above, the band starts at 0.75×top, inside the top offset, and gains 0.2×top in
            // height. With the example numbers it starts at 150 and is 890 tall.
            rightPanelHeight += 0.2f*topOffset;
            rightPanelStartY = 0.75f*topOffset;
        } else {
            rightPanelStartY = topOffset + rightPanelRange*(1f - decorationPanelInfo.verticalDivider);
        }
        createDecorationStaticImagesForRightSide(context,
                container, screenWidth, rightPanelStartY, rightPanelHeight,
                angleStart, angleEnd, decorationStaticImages);
    }


    private static void createDecorationStaticImagesForRightSide(Context context, FrameLayout container,
                                                         float screenWidth,
                                                         float topY, float panelHeight,
                                                         float angleStart, float angleEnd,
                                                         ArrayList<DecorationImage> decorationStaticImages) {
        int imageId, index;
        int drawableResources[];
        float rightPos, size, alpha, cellHeight, angleStep, step;
        int count;

        size = getSideDecorationImageSize(context, screenWidth);
        rightPos = size;

        // Example: size 270 gives alpha 108 and a pitch of 162; an 850 px band gives round(5.25) =
        // 5 images in 170 px cells.
        alpha = 0.4f*size;
        count = Math.round(panelHeight/(0.6f*size));
        cellHeight = panelHeight/count;

        // Spreads the turn across the images so the first gets angleStart and the last angleEnd,
        // e.g. (250−290)/4 = −10 gives 290, 280 … 250. With one image only angleStart is used.
        // With zero images the float division makes cellHeight infinite, but the loop never runs.
        angleStep = angleEnd - angleStart;
        if (count > 1)
            angleStep = angleStep/(count - 1);

        drawableResources = new int[3];
        drawableResources[0] = 3;
        drawableResources[1] = 1;
        drawableResources[2] = 2;

        // Ids run consecutively from 30, so a repeat call updates the same images. If the count
        // shrinks, images with higher ids stay in the list unchanged.
        imageId = 30;

        for (int i = 0; i < count; i++) {
            // Drawables cycle 3, 1, 2 down the column.
            index = i % 3;
            step = i;
            DecorationImage currentImage = createDecorationStaticImage(imageId + i,
                    2, size, alpha, 1,
                    rightPos, topY + cellHeight*step, angleStart + step*angleStep, drawableResources[index],
                    3);
            putIntoCollection(context, container, currentImage, decorationStaticImages);
        }
    }


}
