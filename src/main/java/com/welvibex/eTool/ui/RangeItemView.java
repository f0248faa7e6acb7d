/*
 * Displays one range row: it inflates range_row_layout into itself, setData writes the range's
 * name and description into their text views, and showHeader shows or removes the header line.
 */
package com.welvibex.eTool.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvibex.eTool.R;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;

public class RangeItemView extends RelativeLayout {

    public final String LOG_TAG = this.getClass().getSimpleName();
    /**
     * Holds the last range passed to setData.
     */
    private RangeModel rangeModel;
    private TextView name, description, header;

    public RangeItemView(Context context) {
        super(context);
        Logger.d(LOG_TAG, "RangeItemView()");

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.range_row_layout, this, true);

        name = (TextView) findViewById(R.id.rangeName);
        description = (TextView) findViewById(R.id.rangeDescription);
        header = (TextView) findViewById(R.id.rangeHeader);
    }

    /**
     * Keeps the range and fills the name and description; the header text stays as the layout
     * defines it.
     */
    public void setData(RangeModel range) {
        rangeModel = range;
        name.setText(range.getName());
        description.setText(range.getDescription());
    }

    /**
     * GONE removes the header's space, so rows without a header take less height.
     */
    public void showHeader(boolean showValue) {
        header.setVisibility(showValue ? View.VISIBLE : View.GONE);
    }
}
