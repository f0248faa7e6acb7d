package com.welvibex.eTool.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileUtil {
	
	/**
	 * A null file does nothing, and no analytics page is sent.
	 */
	public static void openPdfDocument(Context context, String idDocument, File document) {
		if (document != null) {
			Uri pdfUri = Uri.fromFile(document);

			Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
			pdfIntent.setDataAndType(pdfUri, "application/pdf");
			// setFlags replaces any flags already on the intent, leaving only
			// FLAG_ACTIVITY_CLEAR_TOP.
			pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(pdfIntent);

			// xiti
			XitiUtil.markPage(String.format(XitiUtil.DOCUMENT_OPEN, document.getName()));
		}

	}

}
