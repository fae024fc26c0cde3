package fr.ixvetia.apps.time4reminder;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer indicator: three bars that turn into an arrow as the parameter goes from 0 to 1,
 * spinning half a turn. Flipped, it spins back the other way, so closing the drawer keeps the
 * direction of opening.
 */
public class DrawerArrowDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float half;
	private float parameter;
	private boolean flip;

	public DrawerArrowDrawable(Resources resources) {
		final float density = resources.getDisplayMetrics().density;
		half = 9 * density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void draw(Canvas canvas) {
		final Rect bounds = getBounds();
		final float p = parameter;
		final float gap = half * 2 / 3;
		canvas.save();
		canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
		if (flip) {
			canvas.scale(1, -1);
		}
		canvas.rotate(flip ? -180 * p : 180 * p);
		// The middle bar stays; the outer bars close on its right end into the arrow head.
		canvas.drawLine(-half, 0, half, 0, paint);
		for (int side = -1; side <= 1; side += 2) {
			canvas.drawLine(-half * (1 - p), side * (gap + (half * .7f - gap) * p), half, side * gap * (1 - p), paint);
		}
		canvas.restore();
	}

	public void setParameter(float parameter) {
		this.parameter = parameter;
		invalidateSelf();
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
		invalidateSelf();
	}

	public void setStrokeColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
