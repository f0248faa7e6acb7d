/*
 * Exposes methods to JavaScript running in a WebView, acting on the given EditorialFragment. One
 * method forwards a tab index to the fragment. openPdf copies a PDF from the app's pdfFiles assets
 * into a directory under the app's external files folder and checks that the resulting path stays
 * inside that directory. It then asks another app to display the file; failures show a toast.
 */
package com.welvibex.eTool.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.welvibex.eTool.R;
import com.welvibex.eTool.fragment.EditorialFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WebViewJsInterface {

    static final String TAG = "WebViewJsInterface";
    private EditorialFragment editorialFragment;

    public WebViewJsInterface(EditorialFragment editorialFragment) {
        this.editorialFragment = editorialFragment;
    }

    @JavascriptInterface
    public void setJSInterfaceCurrentTab(int i) {
        // The index from the page is passed on unchanged.
        editorialFragment.setCurrentTabIndex(i);
    }

    @JavascriptInterface
    public void openPdf(String file) {
        try {
            Log.i(TAG, "openPdf from android");
            // Any IOException from the copy, including a name that resolves outside the PDF
            // directory, ends in the toast below.
            File productFile = copyFromAssetToAll(file);
            sendIntent(productFile);
        } catch (IOException e) {
            Toast.makeText(editorialFragment.getActivity(), "No PDF readable from asset with file path : " + file, Toast.LENGTH_SHORT).show();

        }
    }

    private File copyFromAssetToAll(String filename) throws IOException {
        // The directory name joins two string resources and is resolved relative to
        // getExternalFilesDir(null).
        String pdfDir = (String) TextUtils.concat(editorialFragment.getString(R.string.externalRootDirectory), editorialFragment.getString(R.string.pdfDirectory));
        File pdfDirectory = new File(editorialFragment.getActivity().getExternalFilesDir(null), pdfDir);
        if (!pdfDirectory.exists()) {
            pdfDirectory.mkdirs();
        }
        File pdfForAllFile = new File(pdfDirectory, filename);
        // A name such as "../other.pdf" resolves above the PDF directory and is refused before
        // anything is read or written.
        if (!isInsideDirectory(pdfDirectory, pdfForAllFile)) {
            throw new IOException("File path outside of pdf directory: " + filename);
        }
        // An existing copy is reused as it is, so the asset is copied only the first time; a copy
        // that fails is removed, so the next call copies again.
        if (!pdfForAllFile.exists()) {
            // Opened before the try, so a missing asset throws before any file is created.
            FileInputStream in = editorialFragment.getActivity().getAssets().openFd("pdfFiles/" + filename).createInputStream();
            FileOutputStream out = null;
            try {
                pdfForAllFile.createNewFile();
                out = new FileOutputStream(pdfForAllFile);
                byte[] buff = new byte[1024];
                int len;
                // Copies up to 1024 bytes per pass until read returns -1 at the end of the stream.
                while ((len = in.read(buff)) > 0) {
                    out.write(buff, 0, len);
                }
            } catch (IOException e) {
                pdfForAllFile.delete();
                throw e;
            } finally {
                // The input is always closed; the output only if its stream was opened.
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        }
        return pdfForAllFile;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The trailing
     * separator stops a sibling from matching by prefix: for the directory /x/pdf, the file
     * /x/pdfOld/a.pdf fails because it does not start with "/x/pdf/".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        if (!directoryPath.endsWith(File.separator)) {
            directoryPath = directoryPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(directoryPath);
    }

    private void sendIntent(File pdfForAllFile) {
        // Does nothing when the file is missing.
        if (pdfForAllFile.exists()) {
            Log.i(TAG, "sendIntent for pdf from android");
            Uri pdfUri = Uri.fromFile(pdfForAllFile);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(pdfUri, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                editorialFragment.getActivity().startActivity(pdfIntent);

            } catch (ActivityNotFoundException e) {
                Toast.makeText(editorialFragment.getActivity(), "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
