/*
 * Groups documents by type label, and handles a tap on a document row through the shared
 * DocumentDownloader: a pending toast while it downloads, opening the local PDF once its file
 * exists, or else an analytics click, a status toast and a download request.
 */
package com.welvibex.eTool.util;

import android.content.Context;
import android.widget.Toast;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.model.DocTypeModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.webservices.DocumentDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocumentsHelper {

	/**
	 * Build a map of the list of documents get in parameter. The map is organized by type of documents.
	 */
	public static void buildListTypeOfDocuments(Map<String, List<DocumentModel>> documentsByTypes,
			List<DocumentModel> listDocuments) {
		// The caller's map is filled in place; clearing it first makes each call a full rebuild
		// rather than an append.
		documentsByTypes.clear();

		for (DocumentModel document : listDocuments) {
			if (document.getDocTypes() == null) {
				continue;
			}

			List<DocTypeModel> listType = document.getDocTypes();

			// A document with types labelled A and B is added under both keys; a label repeated in
			// its own type list adds it twice.
			for (DocTypeModel type : listType) {
				if (!documentsByTypes.containsKey(type.getLabel())) {
					List<DocumentModel> documents = new ArrayList<DocumentModel>();
					documents.add(document);
					documentsByTypes.put(type.getLabel(), documents);
				} else {
					List<DocumentModel> documents = documentsByTypes.get(type.getLabel());
					documents.add(document);
				}
			}
		}
	}

	public static void actionOnClickRowDocument(Context context, DocumentModel doc, String fromForXiti) {
		DocumentDownloader documentDownloader = EToolApplication.getDocumentDownloader();
		if (documentDownloader.isInDownload(doc.getId())) {
			Toast.makeText(context, context.getResources().getString(R.string.downloadPending),
					Toast.LENGTH_SHORT).show();
		} else if (documentDownloader.isAlreadyDownloaded(doc)) {
			FileUtil.openPdfDocument(context, doc.getTitle(), documentDownloader.getDownloadedDocument(doc));
		} else {
			// xiti log
			XitiUtil.markDownloadDoc(fromForXiti, doc.getFileName());

			String msg;
			// Offline, the downloader only queues the document and starts it when the connection
			// returns, so the toast differs but the request still goes through.
			if (documentDownloader.isInternetAvailable()) {
				msg = context.getResources().getString(R.string.startedDownload);
			} else {
				msg = context.getResources().getString(R.string.noInternetConnection);
			}
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

			documentDownloader.getPdfDocument(doc);
		}
	}
}
