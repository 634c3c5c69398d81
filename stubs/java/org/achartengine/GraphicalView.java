/*
 * Stand-in for AChartEngine's GraphicalView: draws each series as lines and dots between the
 * renderer's axis bounds, inside its margins, and picks the point nearest the last touch.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX = -1, touchY = -1;

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	private float screenX(double x) {
		int[] m = renderer.getMargins();
		return (float) (m[1] + (x - renderer.getXAxisMin()) / (renderer.getXAxisMax() - renderer.getXAxisMin()) * (getWidth() - m[1] - m[3]));
	}

	private float screenY(double y) {
		int[] m = renderer.getMargins();
		return (float) (getHeight() - m[2] - (y - renderer.getYAxisMin()) / (renderer.getYAxisMax() - renderer.getYAxisMin()) * (getHeight() - m[0] - m[2]));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the plot area, lines and dots are drawn, unlike AChartEngine, which also draws the
		// axes, labels, grid and legend the renderer asks for.
		int[] m = renderer.getMargins();
		canvas.drawColor(renderer.getMarginsColor());
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRect(m[1], m[0], getWidth() - m[3], getHeight() - m[2], paint);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			paint.setColor(renderer.getColor(s));
			paint.setStrokeWidth(renderer.getLineWidth(s));
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = screenX(series.getX(i)), y = screenY(series.getY(i));
				if (i > 0)
					canvas.drawLine(screenX(series.getX(i - 1)), screenY(series.getY(i - 1)), x, y, paint);
				canvas.drawCircle(x, y, renderer.getPointSize(), paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch is only recorded here, unlike AChartEngine's view, which also pans and zooms
		// when the renderer allows it.
		touchX = event.getX();
		touchY = event.getY();
		return super.onTouchEvent(event);
	}

	public SeriesSelection getCurrentSeriesAndPoint() {
		SeriesSelection nearest = null;
		double best = renderer.getSelectableBuffer();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double distance = Math.hypot(screenX(series.getX(i)) - touchX, screenY(series.getY(i)) - touchY);
				if (distance <= best) {
					best = distance;
					nearest = new SeriesSelection(s, series.getX(i), series.getY(i));
				}
			}
		}
		return nearest;
	}
}
