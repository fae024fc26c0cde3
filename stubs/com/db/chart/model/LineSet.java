/*
 * Stand-in for the com.db.chart chart library of the 1.x API, which no registry serves: a small
 * working replacement written from what OverviewFragment calls, with only those members.
 */
package com.db.chart.model;

/**
 * One line of a chart: a label and a value per entry, and how the line and its dots look.
 */
public class LineSet {

	public String[] labels = new String[0];
	public float[] values = new float[0];
	public boolean dots;
	public boolean smooth;
	public int dotsColor = 0xFF000000;
	public int dotsStrokeColor = 0xFF000000;
	public int lineColor = 0xFF000000;
	public float dotsRadius = 4;
	public float dotsStrokeThickness;
	public float lineThickness = 2;

	public void addPoints(String[] labels, float[] values) {
		this.labels = labels.clone();
		this.values = values.clone();
	}

	public LineSet setDots(boolean dots) {
		this.dots = dots;
		return this;
	}

	public LineSet setDotsColor(int color) {
		this.dotsColor = color;
		return this;
	}

	public LineSet setDotsRadius(float radius) {
		this.dotsRadius = radius;
		return this;
	}

	public LineSet setDotsStrokeThickness(float thickness) {
		this.dotsStrokeThickness = thickness;
		return this;
	}

	public LineSet setDotsStrokeColor(int color) {
		this.dotsStrokeColor = color;
		return this;
	}

	public LineSet setLineColor(int color) {
		this.lineColor = color;
		return this;
	}

	public LineSet setSmooth(boolean smooth) {
		this.smooth = smooth;
		return this;
	}

	public LineSet setLineThickness(float thickness) {
		this.lineThickness = thickness;
		return this;
	}
}
