/*
 * A list row view that inflates document_row_layout into itself and shows one DocumentModel: its
 * title, a type-and-reference line, a formatted date, a readable file size, a bookmark icon, and
 * either a download-state icon or a progress spinner. setData must run before the bookmark icon is
 * clicked or getDocType is called, because both read mDocument. A bookmark click flips the
 * document's favorite flag, swaps the icon, sends a click tag through XitiUtil, and hands the
 * document to the data controller to save in the background.
 */
package com.welvibex.eTool.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.at.ATParams;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.controller.DataDocumentController;
import com.welvibex.eTool.model.DocTypeModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.XitiUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DocumentItemView extends RelativeLayout {

    public final String LOG_TAG = getClass().getSimpleName();

    private Context mContext;
    private DocumentModel mDocument;

    private ImageView mFavoriteIv;
    private TextView mTitleTV;
    private TextView mRefTV;
    private TextView mDateTV;
    private TextView mSizeTV;
    private ProgressBar downloadProgress;
    private ImageView downloadImageView;
    private TextView header;
    private DataDocumentController mDataController;

    /**
     * Constructor
     * 
     * @param context
     */
    public DocumentItemView(Context context) {
        super(context);
        Logger.d(LOG_TAG, "Create DocumentItemView()");
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated children directly to this view, which is why the
        // findViewById calls below can find them.
        mInflater.inflate(R.layout.document_row_layout, this, true);
        mTitleTV = (TextView) findViewById(R.id.document_title_tv);
        mRefTV = (TextView) findViewById(R.id.document_ref_tv);
        mDateTV = (TextView) findViewById(R.id.document_date_tv);
        mSizeTV = (TextView) findViewById(R.id.document_size_tv);
        downloadImageView = (ImageView) findViewById(R.id.document_downloadStateImage);
        downloadProgress = (ProgressBar) findViewById(R.id.document_downloadStateProgress);
        mFavoriteIv = (ImageView) findViewById(R.id.document_favorite_iv);
        header = (TextView) findViewById(R.id.rangeHeader);
        // The controller is fetched once per view and reused by every bookmark click.
        mDataController = EToolApplication.getDBManager().getDataDocumentController();
        mFavoriteIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // if it was already a favorite
                if (mDocument.isFavorite()) {
                    Logger.d(LOG_TAG, "onclick Favorite button entry => remove for favorite");
                    mFavoriteIv.setImageResource(R.drawable.icon_bookmark_small_default);
                    mDocument.setFavorite(false);
                    XitiUtil.markClick(XitiUtil.LEVEL_2_AUTRE,
                            String.format(XitiUtil.REMOVE_DOCUMENT_BOOKMARK_TAG, mDocument.getId()), ATParams.clicType.navigation);
                } else {
                    Logger.d(LOG_TAG, "onclick Favorite button entry => add to favorite");
                    mFavoriteIv.setImageResource(R.drawable.icon_bookmark_small_active);
                    mDocument.setFavorite(true);
                    XitiUtil.markClick(XitiUtil.LEVEL_2_AUTRE,
                            String.format(XitiUtil.ADD_DOCUMENT_BOOKMARK_TAG, mDocument.getId()), ATParams.clicType.navigation);
                }
                // This runs after the flag is changed in both branches, so the controller always
                // receives the new favorite value.
                mDataController.updateFavoriteDocumentInBackground(mDocument);
            }
        });
    }

    /**
     * Reads the input as milliseconds since the epoch and formats it in the device's default time
     * zone. A null input gives an empty string, while non-numeric text makes Long.parseLong throw
     * NumberFormatException.
     */
    private String formatDate(String valueToFormat) {
        String res = null;
        if (valueToFormat == null) {
            res = "";
        } else {
            long timeStamp = Long.parseLong(valueToFormat);
            Date date = new Date(timeStamp);
            // format the date to get : dd-MM-yyyy
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            res = formatter.format(date);
            Logger.v(LOG_TAG, "formatDate " + valueToFormat + " => " + res);
        }
        return res;
    }

    /**
     * Null or non-numeric input throws. The loop divides while the value is 1024 or more, so 1536
     * gives "1.5 kB" and 1048576 gives "1 MB".
     */
    private String convertSize(String valueToFormat) {
        float documentSize = Float.parseFloat(valueToFormat);
        int counter = 0;
        String unit = null;
        // The counter records how many times the value was divided by 1024, and the switch below
        // turns that count into a unit.
        while (documentSize >= 1024) {
            documentSize = documentSize / 1024;
            counter++;
        }
        switch (counter) {
            case 0:
                unit = "B";
                break;
            case 1:
                unit = "kB";
                break;
            case 2:
                unit = "MB";
                break;
            case 3:
                unit = "GB";
                break;
            default:
                unit = "B";
                break;
        }
        // The result has at most two decimals and drops trailing zeros, so 1.256 gives "1.26" and
        // 1.5 stays "1.5". The decimal separator follows the default locale.
        NumberFormat formater = new DecimalFormat(".##");
        String sizeFormattef = formater.format(documentSize);
        String res = sizeFormattef + " " + unit;
        Logger.v(LOG_TAG, "convertSize " + valueToFormat + " => " + res);

        return res;
    }

    /**
     * INVISIBLE keeps the icon's space, so the row layout does not shift. Nothing in this class
     * makes the icon visible again, so a reused view stays without it.
     */
    public void hideFavoriteStar() {
        mFavoriteIv.setVisibility(View.INVISIBLE);

    }

    /**
     * Every displayed field is overwritten on each call, because the adapter reuses the same view
     * for different documents.
     */
    public void setData(DocumentModel doc) {
        Logger.d(LOG_TAG, "setData() entry " + doc.toString());
        mDocument = doc;
        mTitleTV.setText(mDocument.getTitle());
        // The document_ref string is used as a format string, receiving the type label first and
        // the reference second.
        String reference = mContext.getResources().getString(R.string.document_ref);

        String type = getDocType();
        mRefTV.setText(String.format(reference, type, mDocument.getReference()));

        String dateToDisplay = formatDate(mDocument.getDocumentDate());
        mDateTV.setText(dateToDisplay);

        // A null or non-numeric file size makes convertSize throw, and the exception escapes
        // setData.
        String sizeToDisplay = convertSize(mDocument.getFileSize());
        mSizeTV.setText(sizeToDisplay);

        boolean isFavorite = mDocument.isFavorite();

        if (isFavorite) {
            mFavoriteIv.setImageResource(R.drawable.icon_bookmark_small_active);
        } else {
            mFavoriteIv.setImageResource(R.drawable.icon_bookmark_small_default);
        }

        // If getStatus returns null, the switch throws a NullPointerException.
        DocumentModel.DownloadState downloadState = mDocument.getStatus();
        switch (downloadState) {
            case downloadStateNull:
                downloadImageView.setImageResource(R.drawable.picto_doc_can_downloaded);
                downloadImageView.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.INVISIBLE);
                break;
            case downloadStateToBeDownloaded:
                downloadImageView.setImageResource(R.drawable.picto_redownload);
                downloadImageView.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.INVISIBLE);
                break;
            // Only the progress bar is shown here; the image resource is left as it was and simply
            // hidden.
            case downloadStateDownloading:
                downloadImageView.setVisibility(View.INVISIBLE);
                downloadProgress.setVisibility(View.VISIBLE);
                break;
            case downloadStateDownloaded:
                downloadImageView.setImageResource(R.drawable.picto_doc_downloaded);
                downloadImageView.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.INVISIBLE);
                break;
            // Any other state leaves both views exactly as the previous binding set them.
            default:
                break;

        }
    }

    /**
     * Returns the label of the first non-null entry in the document's type list. A null list, an
     * empty list, or a list containing only nulls gives "".
     */
    public String getDocType() {
        List<DocTypeModel> types = mDocument.getDocTypes();
        if (types != null) {
            Iterator<DocTypeModel> iterator = types.iterator();
            while (iterator.hasNext()) {
                DocTypeModel type = iterator.next();
                if (type != null) {
                    return type.getLabel();
                }
            }
        }
        return "";
    }

    /**
     * GONE removes the header from the layout entirely. This method sets only visibility, not the
     * header text.
     */
    public void showHeader(boolean showValue) {
        header.setVisibility(showValue ? View.VISIBLE : View.GONE);
    }
}
