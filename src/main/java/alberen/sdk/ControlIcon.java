/*
 * Draws the ad screens' control icons in code, so they need no bundled images. Each enum constant
 * carries a fill color, and getDrawable wraps the constant in an IconDrawable that picks its shape
 * by constant in draw, scaling the white stroke by screen density.
 */
package alberen.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The icons of the ad screens' controls, drawn in code: a cross to close, a speaker (struck
 * through when muted), the "Ad" mark, and the red disc behind the seconds left.
 */
public enum ControlIcon {
	/**
	 * Colors are ARGB ints; RedTimeRemaining has no branch in draw, so it shows only its filled
	 * disc.
	 */
	Close(Color.DKGRAY), Logo(0xFF1565C0), Mute(0xFF616161), UnMute(0xFF2E7D32), RedTimeRemaining(0xFFC62828);

	private final int color;

	ControlIcon(int color) {
		this.color = color;
	}

	public Drawable getDrawable(Context context) {
		// Density scales only the stroke width; shapes follow the drawable's bounds.
		return new IconDrawable(this, context.getResources().getDisplayMetrics().density);
	}

	private static class IconDrawable extends Drawable {
		private final ControlIcon icon;
		private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

		IconDrawable(ControlIcon icon, float density) {
			this.icon = icon;
			fill.setColor(icon.color);
			line.setColor(Color.WHITE);
			// A 2 dp stroke, e.g. 6 px at density 3.0.
			line.setStrokeWidth(2 * density);
			line.setStyle(Paint.Style.STROKE);
			line.setStrokeCap(Paint.Cap.ROUND);
			// Center alignment matters only for the Logo text, which copies this paint.
			line.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			// r is half the shorter side, so the disc fits a non-square bound.
			float cx = b.exactCenterX(), cy = b.exactCenterY(), r = Math.min(b.width(), b.height()) / 2f;
			if (icon == Logo) {
				canvas.drawRoundRect(b.left, b.top, b.right, b.bottom, r / 3, r / 3, fill);
				// A copy keeps the white color and center alignment without turning the shared
				// stroke paint into fill.
				Paint text = new Paint(line);
				text.setStyle(Paint.Style.FILL);
				text.setTextSize(b.height() * 0.6f);
				// Moves the baseline so the text's middle sits on cy, e.g. ascent -20 and descent
				// 5 put the baseline at cy + 7.5.
				canvas.drawText("Ad", cx, cy - (text.ascent() + text.descent()) / 2, text);
				return;
			}
			canvas.drawCircle(cx, cy, r, fill);
			// The cross and speaker span 45% of the radius on each side of the center.
			float d = r * 0.45f;
			if (icon == Close) {
				canvas.drawLine(cx - d, cy - d, cx + d, cy + d, line);
				canvas.drawLine(cx - d, cy + d, cx + d, cy - d, line);
			} else if (icon == Mute || icon == UnMute) {
				// A six-point outline: the rectangular back of the speaker, then the cone widening
				// to twice its height on the right.
				Path speaker = new Path();
				speaker.moveTo(cx - d, cy - d / 2);
				speaker.lineTo(cx - d / 3, cy - d / 2);
				speaker.lineTo(cx + d / 3, cy - d);
				speaker.lineTo(cx + d / 3, cy + d);
				speaker.lineTo(cx - d / 3, cy + d / 2);
				speaker.lineTo(cx - d, cy + d / 2);
				speaker.close();
				canvas.drawPath(speaker, line);
				// Muted gets a diagonal stroke across the speaker; unmuted gets one short vertical
				// stroke to its right.
				if (icon == Mute) {
					canvas.drawLine(cx - d, cy - d, cx + d, cy + d, line);
				} else {
					canvas.drawLine(cx + d * 0.7f, cy - d / 2, cx + d * 0.7f, cy + d / 2, line);
				}
			}
		}

		@Override
		public int getIntrinsicWidth() {
			// Sizes in pixels, not dp; a view that sets its own bounds, as AdActivity does,
			// ignores them.
			return icon == Logo ? 60 : 40;
		}

		@Override
		public int getIntrinsicHeight() {
			return icon == Logo ? 24 : 40;
		}

		/**
		 * Alpha and color filter go to both paints, so fill and strokes fade together.
		 */
		@Override
		public void setAlpha(int alpha) {
			fill.setAlpha(alpha);
			line.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			fill.setColorFilter(colorFilter);
			line.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
