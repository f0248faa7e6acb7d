/*
 * Callbacks for a move's start, each offset change, and its destination index.
 */
package com.dorberel.widget.stacklayout;

public interface OnMoveListener {

	public void onStartMove();

	public void onEndMove(int dstIndex);

	public void onMove(int offset);
}
