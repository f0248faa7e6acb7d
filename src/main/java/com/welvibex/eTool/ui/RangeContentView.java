/*
 * Shows one range in a layout inflated into itself and switches a frame between a documents list
 * and a products web page. setRangeViewContentData must run before any button is used, since every
 * handler reads currentRange. The list view and its adapter are built once and swapped in and out
 * of the frame. The WebView is built on the first products click and reused after that. setData
 * keeps the full documents list so that refreshDocumentsListFromStart can restore it after
 * refreshDocumentsList has shown a subset.
 */
package com.welvibex.eTool.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.at.ATParams;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.XitiUtil;
import com.welvibex.eTool.webservices.ImageDownloader;

import java.util.List;

/**
 * Compound view that inflates catalog_range_contentview_layout into itself and shows one range:
 * its header with favorite, info and filter buttons, its detail, and either its documents list or
 * its products page.
 */
public class RangeContentView extends RelativeLayout {

    public final String LOG_TAG = this.getClass().getSimpleName();

    /**
     * Kept for building the WebView and reading resources after the constructor returns.
     */
    private Context mContext;
    private RangeModel currentRange;
    /**
     * The full list from setData; subsets passed to refreshDocumentsList never replace it.
     */
    private List<DocumentModel> documents;

    private TextView rangeHeaderView;
    private TextView rangeTitle;
    private ImageView rangeFavoriteButton;
    private View rangeDetailView;
    private ImageView rangeDetailViewImage;
    private TextView rangeDescription;
    private Button rangeFilterButton;
    private Button documentsButton;
    private Button productsButton;
    private FrameLayout documentsOrProductsContentView;

    private ListView documentsListView;
    private DocumentListAdapter documentsListAdapter;
    private WebView productsWebView;

    public RangeContentView(Context context) {
        super(context);
        Logger.d(LOG_TAG, "RangeContentView constructor entry()");
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view with true makes the layout's views children of this RelativeLayout,
        // which the findViewById calls below rely on.
        inflater.inflate(R.layout.catalog_range_contentview_layout, this, true);

        rangeHeaderView = (TextView) findViewById(R.id.rangeHeaderView);
        rangeTitle = (TextView) findViewById(R.id.rangeTitle);
        rangeFavoriteButton = (ImageView) findViewById(R.id.rangeFavoriteButton);
        rangeDetailView = findViewById(R.id.rangeDetailView);
        rangeDetailViewImage = (ImageView) findViewById(R.id.rangeDetailViewImage);
        rangeDescription = (TextView) findViewById(R.id.rangeDescription);
        rangeFilterButton = (Button) findViewById(R.id.rangeFilterButton);
        documentsButton = (Button) findViewById(R.id.documentsButton);
        productsButton = (Button) findViewById(R.id.productsButton);
        documentsOrProductsContentView = (FrameLayout) findViewById(R.id.documentsOrProductsContentView);

        // Built in code rather than inflated; it is attached only when showContent puts it in the
        // frame.
        documentsListView = new ListView(context);
        documentsListAdapter = new DocumentListAdapter(context);
        documentsListView.setAdapter(documentsListAdapter);

        rangeFavoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is chosen from the state before the toggle, so a click on a favorite
                // range records a removal. The tag is a format string that takes the range id.
                String tag = currentRange.isFavorite() ? XitiUtil.REMOVE_RANGE_BOOKMARK_TAG : XitiUtil.ADD_RANGE_BOOKMARK_TAG;
                currentRange.setFavorite(!currentRange.isFavorite());
                showFavoriteState();
                XitiUtil.markClick(XitiUtil.LEVEL_2_AUTRE, String.format(tag, currentRange.getId()), ATParams.clicType.navigation);
                // Stores the new favorite flag in the background after the icon has already been
                // updated.
                EToolApplication.getDBManager().getDataRangeController().updateFavoriteRangeInBackground(currentRange);
            }
        });

        findViewById(R.id.rangeInfoButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each opening reloads the picture and the presentation, so the detail reflects
                // whichever range is current.
                if (rangeDetailView.getVisibility() == View.VISIBLE) {
                    rangeDetailView.setVisibility(View.GONE);
                } else {
                    ImageDownloader.setImage(currentRange.getPictureId(), rangeDetailViewImage);
                    rangeDescription.setText(currentRange.getPresentation());
                    rangeDetailView.setVisibility(View.VISIBLE);
                    XitiUtil.markPage(XitiUtil.RANGE_DETAIL_SHOWN);
                }
            }
        });

        documentsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDocuments();
                XitiUtil.markPage(XitiUtil.RANGE_DOCUMENTS_SHOWN);
            }
        });

        productsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showProducts();
                XitiUtil.markPage(XitiUtil.RANGE_PRODUCTS_SHOWN);
            }
        });
    }

    public void setOnClickFilterButtonListerner(final OnClickListener onClickFilterButton) {
        rangeFilterButton.setOnClickListener(onClickFilterButton);
    }

    public void setDocumentsListItemClickListener(AdapterView.OnItemClickListener listener) {
        documentsListView.setOnItemClickListener(listener);
    }

    /**
     * Shows the range's name under the caller's title, with the detail closed and the documents
     * list in front.
     */
    public void setRangeViewContentData(RangeModel range, String title) {
        currentRange = range;
        rangeHeaderView.setText(title);
        rangeTitle.setText(range.getName());
        showFavoriteState();
        // Closing the detail here keeps the previous range's open presentation from showing under
        // the new title.
        rangeDetailView.setVisibility(View.GONE);
        showDocuments();
    }

    /**
     * The kept field and the adapter get the same list object.
     */
    public void setData(List<DocumentModel> listData) {
        documents = listData;
        documentsListAdapter.setNewList(listData);
    }

    public RangeModel getCurrentRange() {
        return currentRange;
    }

    public DocumentListAdapter getListAdapter() {
        return documentsListAdapter;
    }

    public void refreshDocumentsList(List<DocumentModel> subset) {
        documentsListAdapter.setNewList(subset);
    }

    public void refreshDocumentsListFromStart() {
        documentsListAdapter.setNewList(documents);
    }

    private void showFavoriteState() {
        rangeFavoriteButton.setImageResource(currentRange.isFavorite() ? R.drawable.icon_bookmark_big_active
                : R.drawable.icon_bookmark_big_default);
    }

    private void showDocuments() {
        documentsButton.setSelected(true);
        productsButton.setSelected(false);
        // Filtering applies only to documents, so the filter button shows here and is hidden for
        // products while keeping its space.
        rangeFilterButton.setVisibility(View.VISIBLE);
        showContent(documentsListView);
    }

    private void showProducts() {
        documentsButton.setSelected(false);
        productsButton.setSelected(true);
        rangeFilterButton.setVisibility(View.INVISIBLE);
        // Created only once. Later visits reuse it but still reload the current range's products
        // URL, so a change of range loads the new page.
        if (productsWebView == null) {
            productsWebView = new WebView(mContext);
            productsWebView.getSettings().setJavaScriptEnabled(true);
            productsWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // On a load error the page is replaced by the noDataWebview format filled with
                    // the no-data message, loaded with the htmlTypeUTF8 MIME type.
                    Resources r = mContext.getResources();
                    String noProductsHtmlPage = String.format(r.getString(R.string.noDataWebview),
                            r.getString(R.string.error_no_data_found));
                    view.loadData(noProductsHtmlPage, r.getString(R.string.htmlTypeUTF8), null);
                }
            });
        }
        productsWebView.loadUrl(currentRange.getProductsURL());
        showContent(productsWebView);
    }

    private void showContent(View view) {
        // Old content is removed and the view added only when the view is not already in the
        // frame, so repeated clicks on the same button neither re-add nor reset it.
        if (view.getParent() != documentsOrProductsContentView) {
            documentsOrProductsContentView.removeAllViews();
            documentsOrProductsContentView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
