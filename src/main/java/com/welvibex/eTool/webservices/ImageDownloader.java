/*
 * Binds images to ImageViews, decoding them from files already on local storage or else starting a
 * SoapBitmapDownloaderTask. While a download runs, the view shows a DownloadedDrawable wrapping
 * its task, and that drawable is the only link between a view and its pending download.
 * cancelPotentialDownload reads it to stop a stale task when a view is reused for another image,
 * and the task checks it before writing its result.
 */
package com.welvibex.eTool.webservices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;

import java.io.File;

public class ImageDownloader {

    /**
     * Read once when the class loads, so the application context must exist before first use;
     * lookups only find files written by SoapBitmapDownloaderTask when this resource names the
     * same folder as its images directory.
     */
    private static String imageLocalDirectory = EToolApplication.getContext().getString(R.string.imageLocalDirectory);

    /**
     * Download the specified image from the Internet and binds it to the provided
     * {@link ImageView}. The binding is immediate if the image is found in the
     * cache and will be done asynchronously otherwise.
     * 
     * @param imageName The filename of the image to download.
     * @param imageView The {@link ImageView} to bind the downloaded image to.
     */
    public static void setImage(String imageName, ImageView imageView) {

        // decodeFile runs on the calling thread; a missing or undecodable file yields null and
        // falls through to a download.
        Bitmap imageBitmap = getBitmapFromCache(imageName);

        if (imageBitmap == null) {
            forceDownload(imageName, imageView);
        } else {
            // The return value is ignored: even when a task for the same name keeps running,
            // setting the bitmap replaces its DownloadedDrawable, so that task's onPostExecute no
            // longer finds itself on the view and drops its result.
            cancelPotentialDownload(imageName, imageView);
            imageView.setImageBitmap(imageBitmap);
        }
    }

    /**
     * @param imageName Name of the bitmap to search in the cache
     * @return Returns Look for the image in the local application cache
     */
    private static Bitmap getBitmapFromCache(String imageName) {
        String imagePath = getImagePath(imageName);
        return imagePath != null ? BitmapFactory.decodeFile(imagePath) : null;
    }

    /**
     * 
     * @param imageName Name of the image to look for
     * @return Returns null when image not found or the absolute path of the image file
     */
    public static String getImagePath(String imageName) {
        File imagesDir = new File(EToolApplication.getContext().getFilesDir(), imageLocalDirectory);

        // The name gets the downloader's extension, so logo is looked up as logo.JPG inside the
        // images folder.
        File imagePath = new File(imagesDir, imageName + SoapBitmapDownloaderTask.imageExtension);

        return imagePath.exists() ? imagePath.getAbsolutePath() : null;
    }

    /**
     * 
     * @param imageName Name of the image to download.
     * @param imageView The image view to bind the downloaded image to.
     */
    private static void forceDownload(String imageName, ImageView imageView) {
        // State sanity: url is guaranteed to never be null in
        // DownloadedDrawable and cache keys.
        if (imageName == null) {
            // Replacing the drawable also detaches any pending task from this view, so its result
            // is dropped.
            imageView.setImageDrawable(null);
            return;
        }

        // A false return means the same image is already downloading for this view, so no second
        // task is started.
        if (cancelPotentialDownload(imageName, imageView)) {
            SoapBitmapDownloaderTask task = new SoapBitmapDownloaderTask(imageView);
            DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
            imageView.setImageDrawable(downloadedDrawable);

            // The thread pool lets several views download at once instead of queuing on the serial
            // default executor.
            task.executeOnExecutor(SoapBitmapDownloaderTask.THREAD_POOL_EXECUTOR, imageName);
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no download in
     * progress on this image view.
     * Returns false if the download in progress deals with the same url. The download is not
     * stopped in that case.
     */
    private static boolean cancelPotentialDownload(String imageName, ImageView imageView) {
        SoapBitmapDownloaderTask soapBitmapDownloaderTask = getSoapBitmapDownloaderTask(imageView);

        if (soapBitmapDownloaderTask != null) {
            if (!soapBitmapDownloaderTask.isDownloading(imageName)) {
                soapBitmapDownloaderTask.cancel(true);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active download task (if any) associated with this imageView.
     *         null if there is no such task.
     */
    public static SoapBitmapDownloaderTask getSoapBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                return downloadedDrawable.getSoapBitmapDownloaderTask();
            }
        }
        return null;
    }

}
