/*
 * Callback telling how many items a filter pass or tab switch yields.
 */
package com.welvibex.eTool.ui;

public interface MultiTypeAdapterListener {
	public void onDataFiltered(int sizeOfList);
}
