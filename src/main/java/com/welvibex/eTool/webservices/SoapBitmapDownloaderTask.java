/*
 * Fetches one image through a SOAP call on a background thread and shows it in an ImageView.
 * doInBackground posts the request with the image name and parses the reply as a DOM. It
 * base64-decodes the text of the first return element, writes it under the images folder, then
 * decodes that file back into a bitmap, using the shared default image when nothing readable
 * results. The view is held weakly, and onPostExecute only sets the bitmap while the view's
 * DownloadedDrawable still points to this task; the service URL and request template are read once
 * in a static block when the class loads.
 */
package com.welvibex.eTool.webservices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <h1>
 * Class <code>SoapBitmapDownloaderTask</code>. 
 * </h1>
 * The Digital Asset download task performs asynchronous I/O tasks on a bitmap SOAP requests.
 */
public class SoapBitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

    private final String TAG = getClass().getSimpleName();
    private static String urlImageWebService;
    private static String unformatedSoapRequest;
    private String imageName;
    /**
     * Weak so that a pending download does not keep a discarded view alive.
     */
    private WeakReference<ImageView> imageViewReference;

   /**
    * Shared with ImageDownloader, which looks up cached files under the same name and extension.
    */
   public static final String imageExtension = ".JPG"; 

    static {
        Context context = EToolApplication.getContext();

        urlImageWebService = context.getString(R.string.urlPrefix)
                + context.getString(R.string.urlSuffixBinarydataUrl);
        unformatedSoapRequest = context.getString(R.string.soapImageDownload);

    }

    public SoapBitmapDownloaderTask(ImageView imageView) {
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

        /**
     * @param params params[0] is the string name of the file to download
     * @return a bitmap image
     */
    @Override
    protected Bitmap doInBackground(String... params) {
        // Set only here, on the background thread, so isDownloading returns false until the task
        // has actually started.
        imageName = params[0];
        return downloadSoapBitmap();
    }

    private Bitmap downloadSoapBitmap() {
        /* Open a connection to that URL. */
        HttpURLConnection urlConnection = null;
        try {
            /* forming th java.net.URL object */
            URL url = new URL(urlImageWebService);
            urlConnection = (HttpURLConnection) url.openConnection();
            
            setRequest(urlConnection);
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            // Parse and write failures are handled inside parseSoapImageResponse, so the file
            // decoded next may also be one left by an earlier download of the same name.
            parseSoapImageResponse(in);
            Bitmap bitmap = getBitmap();
            // No picture stored, or an unreadable one, after a failed parse or write
            return bitmap != null ? bitmap : getDefaultImage();
        } catch (MalformedURLException e) {
            Log.i(TAG, "MalformedURLException");
        } catch (IOException e) {
            Log.i(TAG, "IOException: " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // A malformed URL or a failed connection still ends in the default image rather than null.
        return getDefaultImage();
    }
    private Bitmap getDefaultImage() {
        return DownloadedDrawable.defaultImage.getBitmap();

    }

    /**
     * @return the saved bitmap
     */
    private Bitmap getBitmap() {
        File imagesDir = new File(EToolApplication.getContext().getFilesDir(), "/images/");
        File image = new File(imagesDir, imageName + imageExtension);

        return BitmapFactory.decodeFile(image.getAbsolutePath());
    }

    private void setRequest(HttpURLConnection urlConnection) throws IOException {

        // Build SOAP Request data
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        // Zero selects the default chunk size, so the body streams without being buffered first.
        urlConnection.setChunkedStreamingMode(0);

        urlConnection.setRequestProperty(EToolApplication.getContext().getString(R.string.connexionProperties), 
                                         EToolApplication.getContext().getString(R.string.connexionPropertiesValue));

        // The template is filled with the image name; the length header counts the encoded bytes.
        byte[] soapContentByte = String.format(unformatedSoapRequest, imageName).getBytes();
        int contentLength = soapContentByte.length;
        urlConnection.setRequestProperty(EToolApplication.getContext().getString(R.string.contentLengthProperties),
                                         String.valueOf(contentLength));

        OutputStream output = new BufferedOutputStream(urlConnection.getOutputStream());
        output.write(soapContentByte);
        output.flush();
        // No status is read here; getInputStream in downloadSoapBitmap sends the request and waits
        // for the reply.
        output.close();

    }

    private void parseSoapImageResponse(InputStream soapStreamResponse) {
        byte[] imageByte;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
            Document doc = documentBuilder.parse(soapStreamResponse);

            // normalize merges adjacent text nodes, so the base64 text sits in one piece.
            doc.getDocumentElement().normalize();

            // The factory is not namespace aware, so the match is on the tag name as written; only
            // the first match is used, and no match leaves nothing stored.
            NodeList nList = doc.getElementsByTagName("return");
            if (nList.getLength() > 0) {

                imageByte = Base64.decode(nList.item(0)
                        .getTextContent(), Base64.DEFAULT);
                storeImage(imageByte);
            }

        } catch (ParserConfigurationException e) {
            Log.i(TAG, "ParserConfigurationException");
        } catch (SAXException e) {
            Log.i(TAG, "SAXException");
        } catch (IOException e) {
            Log.i(TAG, "IOException: " + e);
        }
    }

    // store the image in the local images directory
    private void storeImage(byte[] imageByte) {
        File imagesDir = new File(EToolApplication.getContext().getFilesDir(), "/images/");
        imagesDir.mkdirs();
        // Any failure, such as opening or closing the stream, is dropped silently; getBitmap then
        // finds either no file or whatever was written.
        try {
            File image = new File(imagesDir, imageName + imageExtension);

            // createNewFile does nothing for an existing file, and the output stream truncates it,
            // so a new download replaces the old bytes.
            image.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(image);
            try {
                outputStream.write(imageByte);
            } catch (IOException e) {
                // A partly written picture is not kept in the cache.
                image.delete();
            } finally {
                outputStream.close();
            }

        } catch (Exception e) {
        }
    }


    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
            // A cancelled task clears the view if the view still belongs to it.
            bitmap = null;
            Log.i(TAG, "onPostExecute task isCancelled for " + imageName);
        }
        if (imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            // If the view was collected, get returns null, the lookup returns null and the else
            // branch only logs.
            SoapBitmapDownloaderTask bitmapDownloaderTask = ImageDownloader.getSoapBitmapDownloaderTask(imageView);
            // Change bitmap only if this process is still associated with it
            if (this == bitmapDownloaderTask) {
                imageView.setImageBitmap(bitmap);
            } else {
                Log.i(TAG, "onPostExecute task is not the same for " + imageName);
            }
        } else {
            Log.i(TAG, "onPostExecute lost imageViewReference for " + imageName);

        }
    }

    /**
     * Returns the name of the image being downloaded by this SoapBitmapDownloaderTask.
     * 
     * @return Returns the String image name
     */
    public String getImageName() {
        return imageName;
    }

    /**
     * Returns true if the current download deals with the same url. 
     * @return Returns true when imageName is being downloaded, false otherwise.
     */
    public boolean isDownloading(String imageName) {
        String currentDownloadName = getImageName();
        // A null name, before doInBackground runs, never matches.
        return currentDownloadName != null && currentDownloadName.equals(imageName);
    }

}
