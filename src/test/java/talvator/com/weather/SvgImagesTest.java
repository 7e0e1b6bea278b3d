package talvator.com.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

/** The app's SVG images (raw resources) come out at the size asked and in the theme's colours. */
public class SvgImagesTest extends AppHost {

    @Test
    public void weatherItemIconIsDrawnAtItsSizeInTheThemeTextColour() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
        // a black 48x48 drop (raw/ic_weather_item_humidity_2), drawn at 36 dp in the colour of the texts beside it
        Bitmap drop = ((BitmapDrawable) ((ImageView) activity.get().findViewById(R.id.ivNowHumidity)).getDrawable()).getBitmap();
        int size = app.getResources().getDimensionPixelSize(R.dimen.weather_icon_item_size_more);
        assertEquals(size, drop.getWidth());
        assertEquals(size, drop.getHeight());
        int text = ((TextView) activity.get().findViewById(R.id.tvNowHumidityLabel)).getCurrentTextColor();
        assertNotEquals(Color.BLACK, text | 0xff000000);
        assertEquals(text | 0xff000000, drop.getPixel(size / 2, size / 2));
        // the drop fills the square: its round bottom reaches row 40 of 48
        assertEquals(text | 0xff000000, drop.getPixel(size / 2, size * 39 / 48));
        assertEquals(0, Color.alpha(drop.getPixel(size / 2, size * 46 / 48)));
    }
}
