/*
 * Builds a TabHost tab around a caller-inflated indicator view, which must contain R.id.titleTab
 * to receive the label resource; weight 1 lets tabs made here share spare row width evenly, and
 * every tab shows the shared tabcontent container.
 */
package com.welvibex.eTool.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.welvibex.eTool.R;

public class TabUtil {

	public static TabSpec initNewTab(TabHost tabHost, View indicator, String tag, int labelId) {
		((TextView) indicator.findViewById(R.id.titleTab)).setText(labelId);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		indicator.setLayoutParams(params);

		TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(indicator);
		tabSpec.setContent(android.R.id.tabcontent);
		return tabSpec;
	}

}
