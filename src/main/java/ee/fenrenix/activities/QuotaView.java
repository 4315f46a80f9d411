/*
 * Draws a quota ring. A pie is split at twelve o'clock into a light gray sector for the available
 * share and a brand-colored sector for the rest. A disc in the background color then covers the
 * middle, leaving a ring 16 dp wide. setAvailableQuotaPercentage stores the ratio and invalidates
 * the view, so onDraw repaints with the new value.
 */
package ee.fenrenix.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ee.fenrenix.R;
import ee.fenrenix.utils.Util;

public class QuotaView extends View {

	Util util = new Util();

	float availableQuotaRatio;
	int ringWidth;

	Paint usedSpacePaint = new Paint();
	Paint unusedSpacePaint = new Paint();
	Paint backgroundPaint = new Paint();

	public QuotaView(Context context) {
		super(context);

		init();
	}

	public QuotaView(Context context, AttributeSet attributes) {
		super(context, attributes);

		init();
	}

	public QuotaView(Context context, AttributeSet attributes, int defStyle) {
		super(context, attributes, defStyle);

		init();
	}

	private void init() {
		usedSpacePaint.setAntiAlias(true);
		usedSpacePaint.setStyle(Paint.Style.FILL);
		usedSpacePaint.setColor(getResources().getColor(R.color.brandTertiary));

		unusedSpacePaint.setAntiAlias(true);
		unusedSpacePaint.setStyle(Paint.Style.FILL);
		unusedSpacePaint.setColor(Color.LTGRAY);

		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(getResources().getColor(R.color.subHeaderBackground));

		ringWidth = util.dpToPx(getContext(), 16);
	}

	public void setAvailableQuotaPercentage(int percentage) {
		// 25 gives 0.25; values outside 0–100 are not clamped.
		availableQuotaRatio = percentage / 100f;
		invalidate();
	}

	public int getAvailableQuotaPercentage() {
		return (int) (availableQuotaRatio * 100);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF rectf = new RectF(0, 0, getWidth(), getHeight());
		// At 25% the gray sector spans 90°, from 270° (the top) clockwise to three o'clock; brand
		// color fills the remaining 270°.
		float unusedSector = 360f * availableQuotaRatio;
		canvas.drawArc(rectf, 270, unusedSector, true, unusedSpacePaint);
		canvas.drawArc(rectf, 270 + unusedSector, 360f - unusedSector, true, usedSpacePaint);
		// Both the centre and the radius use the width, so the ring lines up when the view is
		// square.
		canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2 - ringWidth, backgroundPaint);
	}

}
