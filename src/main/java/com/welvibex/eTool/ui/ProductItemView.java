/*
 * Displays one product row: it inflates product_row_layout into itself, setData writes the
 * product's id and description into their text views, and showHeader shows or removes the header
 * line.
 */
package com.welvibex.eTool.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvibex.eTool.R;
import com.welvibex.eTool.model.ProductModel;
import com.welvibex.eTool.util.Logger;

public class ProductItemView extends RelativeLayout {

    public final String LOG_TAG = this.getClass().getSimpleName();
    /**
     * Holds the last product passed to setData.
     */
    private ProductModel productModel;
    private TextView id, description, header;


    public ProductItemView(Context context) {
        super(context);
        Logger.d(LOG_TAG, "ProductItemView()");

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.product_row_layout, this, true);

        id = (TextView) findViewById(R.id.productId);
        description = (TextView) findViewById(R.id.productDescription);
        header = (TextView) findViewById(R.id.productHeader);

    }

    /**
     * Keeps the product and fills the id and description; the header text stays as the layout
     * defines it.
     */
    public void setData(ProductModel product) {
        productModel = product;
        id.setText(product.getId());
        description.setText(product.getProductDescription());
    }

    /**
     * GONE removes the header's space, so rows without a header take less height.
     */
    public void showHeader(boolean showValue) {
        header.setVisibility(showValue ? View.VISIBLE : View.GONE);
    }
}
