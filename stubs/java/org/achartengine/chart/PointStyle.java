/*
 * Stand-in for AChartEngine's PointStyle (points are drawn as dots).
 */
package org.achartengine.chart;

public enum PointStyle {
	POINT, CIRCLE, DIAMOND
}
