/*
 * Holds one decoration image's layout and animation state together with its ImageView. The view is
 * either passed to the constructor or created by createImageView, which adds it to a FrameLayout
 * and sets gravity, size and translation from the Position. New data can be staged with
 * setNextDecorationImageData and later taken over by applyNextDecorationImageData, which relays
 * out the view only when the position changed. setCurAddTranslationX shifts the view left by a
 * clamped offset.
 */
package talvator.com.weather.changeweatherinfo;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import talvator.com.weather.reactivity.ui.AnimatorObservable;
import talvator.com.weather.reactivity.ui.Position;

public class DecorationImage
{
	public int imageId;
	public ImageView ivImage;
	public final int imageType;
	public Position position;
	public float angleWork;
	public float angleStart;
	public int animationType;
	public int imageGroup;
	public float koeffX, maxTranslationX;
	public float curAddTranslationX;
	/**
	 * -1 is the default for both pivots; staged data overwrites them.
	 */
	public float pivotX = -1, pivotY = -1;
	public AnimatorObservable observable;

	/**
	 * Only the position, angleWork, animationType, pivotX and pivotY fields of this object are
	 * ever taken over.
	 */
	private DecorationImage nextDecorationImageData;

	public DecorationImage(int imageId, int imageType, Position position, float angleWork, int animationType, int imageGroup)
	{
		this.imageId = imageId;
		this.ivImage = null;
		this.imageType = imageType;
		this.position = position;
		this.angleWork = angleWork;
		this.animationType = animationType;
		this.imageGroup = imageGroup;
	}

	/**
	 * With this constructor, imageId keeps its default of 0.
	 */
	public DecorationImage(ImageView ivImage, int imageType, Position position, float angleWork, int animationType, int imageGroup)
	{
		this.ivImage = ivImage;
		this.imageType = imageType;
		this.position = position;
		this.angleWork = angleWork;
		this.animationType = animationType;
		this.imageGroup = imageGroup;
	}

	public void setAngleStart(float angleStart)
	{
		this.angleStart = angleStart;
	}

	public void setAnimationType(int newType)
	{
		this.animationType = newType;
	}

	public void createImageView(Context context, FrameLayout panel)
	{
		panel.addView(ivImage = new ImageView(context));
		// The view has to be added first: addView gives it FrameLayout.LayoutParams, which makes
		// this cast valid and the params non-null.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivImage.getLayoutParams();
		// Combines the horizontal gravity (axis 0) and the vertical gravity (axis 1) into one flag
		// set.
		lp.gravity = Position.getGravity(position.originalGravityX, 0) | Position.getGravity(position.originalGravityY, 1);
		lp.width = (int) position.getWidth();
		lp.height = (int) position.getHeight();

		ivImage.setTranslationX(position.getTranslationX());
		ivImage.setTranslationY(position.getTranslationY());

		ivImage.setLayoutParams(lp);
	}

	public void setNextDecorationImageData(DecorationImage nextDecorationImageData)
	{
		this.nextDecorationImageData = nextDecorationImageData;
	}

	public boolean hasNextDecorationImageData()
	{
		return nextDecorationImageData != null;
	}

	//Takes over the pending data and relayouts the image if the positions differ
	public void applyNextDecorationImageData()
	{
		// Does nothing when nothing is staged.
		if (nextDecorationImageData == null) return;

		// Compared before overwriting, because the relayout below depends on the old position.
		boolean samePosition = Position.compare(this.position, nextDecorationImageData.position);
		this.position = nextDecorationImageData.position;
		this.angleWork = nextDecorationImageData.angleWork;
		this.animationType = nextDecorationImageData.animationType;
		this.pivotX = nextDecorationImageData.pivotX;
		this.pivotY = nextDecorationImageData.pivotY;

		if (!samePosition)
		{
			// ivImage must exist here, either from the constructor or from createImageView,
			// whenever the position changed.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivImage.getLayoutParams();
			lp.gravity = Position.getGravity(position.originalGravityX, 0) | Position.getGravity(position.originalGravityY, 1);
			lp.width = (int) position.getWidth();
			lp.height = (int) position.getHeight();

			ivImage.setTranslationX(position.getTranslationX());
			ivImage.setTranslationY(position.getTranslationY());

			ivImage.setLayoutParams(lp);
		}

		// Clearing the staged data makes a second call a no-op.
		nextDecorationImageData = null;
	}

	public void setCurAddTranslationX(float value)
	{
		// Example: with koeffX 0.5 and maxTranslationX 40, a value of 100 gives 50, which is
		// clamped to 40; a negative value clamps to 0.
		float newValue = value * koeffX;
		if (newValue > maxTranslationX) newValue = maxTranslationX;
		else if(newValue < 0f) newValue = 0f;

		this.curAddTranslationX = newValue;
		this.ivImage.setTranslationX(position.getTranslationX() - newValue);
	}
}
