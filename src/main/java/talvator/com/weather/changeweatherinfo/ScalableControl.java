/*
 * Enlarges the text size, width or height of the listed controls inside a container when the
 * system font scale exceeds 1, but only on screens up to 6.4 inches diagonal. Each control pairs a
 * view id with a dimension resource and a scale mode, which can be combined with FLAG_WIDTH or
 * FLAG_HEIGHT. The mode picks the factor that is applied to the resource's pixel size.
 */
package talvator.com.weather.changeweatherinfo;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class ScalableControl
{
	public static final int FONT_SCALE_NORMAL = 1;
	/**
	 * Shares the value 1 with FONT_SCALE_NORMAL, so both, like any unknown mode, cap the factor at
	 * 1.5.
	 */
	public static final int FONT_SCALE_MAX_1_5 = 1;
	public static final int FONT_SCALE_MAX_1_4 = 2;
	public static final int FONT_SCALE_MAX_1_3 = 3;
	public static final int FONT_SCALE_HIDE_TEXT_ABOVE_1_25 = 4;
	public static final int FONT_SCALE_PROP_1_2 = 5;
	public static final int FONT_SCALE_PROP_1_3 = 6;
	public static final int FONT_SCALE_PROP_1_4 = 7;

	/**
	 * The flag bits sit above the mode values 1 to 7, and they are masked off before the mode is
	 * read.
	 */
	public static final int FLAG_WIDTH = 1 << 6; //The dimension resource sets the width of a non-text view
	public static final int FLAG_HEIGHT = 1 << 7; //The dimension resource sets the height of a non-text view

	private final int id;
	private final int fontSizeResId;
	private final int scaleCorrection;

	public ScalableControl(int id, int fontSizeResId, int scaleCorrection)
	{
		this.id = id;
		this.fontSizeResId = fontSizeResId;
		this.scaleCorrection = scaleCorrection;
	}

	public ScalableControl(int id, int fontSize)
	{
		this(id, fontSize, FONT_SCALE_MAX_1_5);
	}

	public static void applyScalingToControls(Context context, View containerView, ArrayList<ScalableControl> list)
	{
		if (containerView == null || list == null || list.isEmpty()) return;

		//Only screens with a diagonal up to 6.4 inches are scaled
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Example: a 1080x2340 px screen at 420 dpi measures about 2.57 by 5.57 inches, a diagonal
		// of about 6.14, so it is scaled.
		float xInches = metrics.widthPixels / metrics.xdpi;
		float yInches = metrics.heightPixels / metrics.ydpi;
		double diagonal = Math.sqrt(Math.pow(xInches, 2) + Math.pow(yInches, 2));
		if (diagonal > 6.4) return;

		Resources resources = context.getResources();
		float value = resources.getConfiguration().fontScale;

		// A font scale of 1 or less leaves every control unchanged; nothing is ever shrunk.
		if (value <= 1f) return;

		for (ScalableControl item : list)
		{
			View view = containerView.findViewById(item.id);
			if (view == null) continue;

			float koeff;
			// Example: FLAG_HEIGHT | FONT_SCALE_MAX_1_3, which is 128 + 3 = 131, yields mode 3.
			int scale = item.scaleCorrection & (~(FLAG_WIDTH | FLAG_HEIGHT));
			switch (scale)
			{
				case FONT_SCALE_NORMAL:
				default:
					koeff = Math.min(value, 1.5f); break;
				case FONT_SCALE_MAX_1_4:
					koeff = Math.min(value, 1.4f); break;
				case FONT_SCALE_MAX_1_3:
					koeff = Math.min(value, 1.3f); break;
				// At 1.25 or above the view is set to GONE with a factor of 1, and nothing here
				// makes it visible again.
				case FONT_SCALE_HIDE_TEXT_ABOVE_1_25:
					if (value < 1.25f) koeff = value;
					else
					{
						view.setVisibility(View.GONE);
						koeff = 1f;
					}
					break;
				case FONT_SCALE_PROP_1_2:
					// Proportional modes grow by a fraction of the excess scale, capped at 2. For
					// example, 1.5 gives 1 + 0.5 * 0.2 = 1.1, and 2.5 gives 1.2.
					koeff = 1 + (Math.min(value, 2f) - 1) * 0.2f; break;
				case FONT_SCALE_PROP_1_3:
					koeff = 1 + (Math.min(value, 2f) - 1) * 0.3f; break;
				case FONT_SCALE_PROP_1_4:
					koeff = 1 + (Math.min(value, 2f) - 1) * 0.4f; break;
			}

			if (!(view instanceof TextView))
			{
				// A non-text view with neither flag set gets its layout params reapplied without
				// change.
				ViewGroup.LayoutParams viewLp = view.getLayoutParams();

				if ((item.scaleCorrection & FLAG_WIDTH) == FLAG_WIDTH)
				{
					// Sizes come from the resource rather than the current layout, so repeated
					// calls never compound the factor.
					int width = resources.getDimensionPixelSize(item.fontSizeResId);
					viewLp.width = (int) (width * koeff);
				}
				else if ((item.scaleCorrection & FLAG_HEIGHT) == FLAG_HEIGHT)
				{
					int height = resources.getDimensionPixelSize(item.fontSizeResId);
					viewLp.height = (int) (height * koeff);
				}

				view.setLayoutParams(viewLp);
			}
			else
			{
				// The size is set in pixels, which TextView does not multiply by the font scale
				// again.
				float fontSize = resources.getDimensionPixelSize(item.fontSizeResId);
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * koeff);
			}
		}
	}
}
