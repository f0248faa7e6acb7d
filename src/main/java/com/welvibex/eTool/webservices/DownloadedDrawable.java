package com.welvibex.eTool.webservices;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;

import java.lang.ref.WeakReference;

/**
 * Bitmap Drawable which will retrieve an image thanks to soap service.
 */
public class DownloadedDrawable extends BitmapDrawable {
	/**
	 * Both statics load when the class loads, so the application context must already be
	 * available.
	 */
	private static Resources defaultResources = EToolApplication.getContext().getResources();
	public static BitmapDrawable defaultImage = (BitmapDrawable) EToolApplication.getContext().getResources()
			.getDrawable(R.drawable.empty_product_image);
	private final WeakReference<SoapBitmapDownloaderTask> soapBitmapDownloaderTaskReference;

	/**
	 * Every instance starts with the shared placeholder bitmap until the download replaces it.
	 */
	public DownloadedDrawable(SoapBitmapDownloaderTask soapBitmapDownloaderTask) {
		// Bitmap associe au drawable au début du téléchargement
		super(defaultResources, defaultImage.getBitmap());
		// A weak reference, so this drawable does not keep a finished or dropped task alive.
		soapBitmapDownloaderTaskReference = new WeakReference<SoapBitmapDownloaderTask>(soapBitmapDownloaderTask);
	}

	/**
	 * @return The task which is used to retrieve the bitmap associated to this drawable. That task is responsible to
	 *         manage the cancel.
	 */
	public SoapBitmapDownloaderTask getSoapBitmapDownloaderTask() {
		// Returns null once the task has been garbage-collected.
		return soapBitmapDownloaderTaskReference.get();
	}

}
