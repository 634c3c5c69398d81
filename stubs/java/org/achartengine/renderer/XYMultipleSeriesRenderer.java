/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer: keeps what the stand-in chart draws and
 * picks points by (margins, axis bounds, colours, point size, selectable buffer) and ignores the
 * rest.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private int[] margins = { 20, 30, 10, 20 };
	private double xMin, xMax, yMin, yMax;
	private int marginsColor = Color.WHITE;
	private int gridColor = Color.LTGRAY;
	private float pointSize = 3;
	private int selectableBuffer = 15;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getColor(int index) {
		return renderers.get(index).color;
	}

	public float getLineWidth(int index) {
		return renderers.get(index).lineWidth;
	}

	/** top, left, bottom, right */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	/**
	 * Axis bounds never set stay 0 in this stub, while AChartEngine starts them unset and then
	 * fits each axis to the data.
	 */
	public void setXAxisMin(double min) {
		xMin = min;
	}

	public double getXAxisMin() {
		return xMin;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public double getXAxisMax() {
		return xMax;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	public double getYAxisMax() {
		return yMax;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setSelectableBuffer(int buffer) {
		selectableBuffer = buffer;
	}

	public int getSelectableBuffer() {
		return selectableBuffer;
	}

	/**
	 * This setter and every one below it stores nothing in this stub. AChartEngine keeps each
	 * value and uses it when it draws the chart or handles clicks.
	 */
	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setShowGridX(boolean show) {
	}

	public void setShowAxes(boolean show) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setChartTitleTextSize(float size) {
	}

	public void setShowLabels(boolean show) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setAxisTitleTextSize(float size) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setYLabelsColor(int index, int color) {
	}

	public void setLabelsColor(int color) {
	}

	public void setClickEnabled(boolean enabled) {
	}
}
