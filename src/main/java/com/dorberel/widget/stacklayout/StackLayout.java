/*
 * Lays out its children as full-height panes that share the right edge, each starting at the
 * fraction of the width its LayoutParams names. onMeasure and onLayout both take a pane's left
 * edge from getPaneLeft, so the measured width and the laid-out bounds always agree. addView trims
 * the stack from the given index upward before inserting. Every generateLayoutParams path except
 * the one given an anchors list yields a single anchor at 0, which makes a pane cover the whole
 * width.
 */
package com.dorberel.widget.stacklayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A stack of panes. Each pane's left edge sits at its opening anchor, a fraction of the layout's
 * width taken from its anchors list, and it reaches the right edge, drawn over the panes below.
 * Adding a pane at an index first removes the panes at that index and above.
 */
public class StackLayout extends ViewGroup {

	public StackLayout(Context context) {
		super(context);
	}

	public StackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * fixed and bestWidthFromParent concern moving the panes, which nothing does here: no drag
	 * gesture.
	 */
	public LayoutParams generateLayoutParams(boolean fixed, boolean bestWidthFromParent) {
		return new LayoutParams("0.", 0);
	}

	public LayoutParams generateLayoutParams(boolean fixed, boolean bestWidthFromParent, String anchorsList,
			int anchorIndexForOpen) {
		return new LayoutParams(anchorsList, anchorIndexForOpen);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// A negative index, which addView(child) passes, appends without removing anything. With
		// three panes, adding at index 1 removes the panes at 2 and then 1, last first, so the new
		// pane becomes the second of two.
		if (index >= 0) {
			while (getChildCount() > index) {
				removeViewAt(getChildCount() - 1);
			}
		}
		super.addView(child, index, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The pane takes everything right of its anchor: with width 960 and anchor 0.5 it gets
			// left 480 and width 480.
			int paneWidth = width - getPaneLeft(child, width);
			child.measure(MeasureSpec.makeMeasureSpec(paneWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Coordinates are relative to this layout, so every pane's top is 0 and its right edge
			// is the layout's width.
			child.layout(getPaneLeft(child, width), 0, width, b - t);
		}
	}

	private int getPaneLeft(View child, int width) {
		LayoutParams params = (LayoutParams) child.getLayoutParams();
		// The cast truncates toward zero. An anchorIndexForOpen outside the anchors array throws
		// ArrayIndexOutOfBoundsException.
		return (int) (params.anchors[params.anchorIndexForOpen] * width);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return generateLayoutParams(false, false);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return generateLayoutParams(false, false);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Whatever p holds, the result is a single anchor at 0.
		return generateLayoutParams(false, false);
	}

	/**
	 * The anchors are fractions of the layout's width, written "0.;0.5;1.".
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public final float[] anchors;
		public final int anchorIndexForOpen;

		public LayoutParams(String anchorsList, int anchorIndexForOpen) {
			super(MATCH_PARENT, MATCH_PARENT);
			// split drops trailing empty strings, so "0.;0.5;" gives two anchors. A part that is
			// not a float throws NumberFormatException.
			String[] parts = anchorsList.split(";");
			anchors = new float[parts.length];
			for (int i = 0; i < parts.length; i++) {
				anchors[i] = Float.parseFloat(parts[i]);
			}
			this.anchorIndexForOpen = anchorIndexForOpen;
		}
	}
}
