/*
 * Downloads one document through a SOAP call on a background thread and hands the result to the
 * application's DocumentDownloader. The constructor reads the service URL, the request template
 * and the target folder from string resources. doInBackground posts the request and streams the
 * XML reply through a SAX parse whose DocumentParser handler is given a temporary file. It then
 * renames that file to the document's own name. onPostExecute runs on the main thread and reports
 * cancellation, failure or success; the URL, template and folder are static, so each new task
 * overwrites values all instances share.
 */
package com.welvibex.eTool.webservices;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * <h1>
 * Class <code>FileDownloaderTask</code>.
 * </h1>
 * The Digital Asset download task performs asynchronous I/O tasks on a pdf SOAP
 * requests.
 */
public class FileDownloaderTask extends AsyncTask<String, Void, File> {

    private final String LOG_TAG = getClass().getSimpleName();
    private static String urlDocumentWebService;
    private static String unformatedSoapRequest;
    public static String pdfDir;
    private Context context;
    private DocumentModel documentModel;
    private String tempFileName;
    private String fileNameWithExtension;

    public FileDownloaderTask(DocumentModel documentModel) {
        super();
        Logger.d(LOG_TAG, "FileDownloaderTask() constructor entry - idDocument= " + documentModel.getId());
        context = EToolApplication.getContext();
        this.documentModel = documentModel;
        fileNameWithExtension = documentModel.getFileName();
        // The temporary name is the full file name with Temp appended, so report.pdf is written as
        // report.pdfTemp in the same folder until the parse ends.
        tempFileName = fileNameWithExtension.concat("Temp");
        Logger.i(LOG_TAG, "doc id = " + documentModel.getFileId());
        urlDocumentWebService = context.getString(R.string.urlPrefix) + context.getString(R.string.urlSuffixBinarydataUrl);

        unformatedSoapRequest = context.getString(R.string.soapFileDownload);
        pdfDir = (String) TextUtils.concat(context.getString(R.string.externalRootDirectory),
                context.getString(R.string.pdfDirectory));



    }

    @Override
    protected File doInBackground(String... arg0) {
        Logger.d(LOG_TAG, "doInBackground() entry");
        return downloadSoapFile();
    }

    @Override
    protected void onPostExecute(File document) {
        Logger.d(LOG_TAG, "onPostExecute() entry");
        DocumentDownloader documentDownloader = EToolApplication.getDocumentDownloader();
        // Three outcomes reach the downloader: cancellation, a null file from any failure in
        // downloadSoapFile or storeInTempFile, or the finished file.
        if (isCancelled()) {
            documentDownloader.onCancelDownloaded(documentModel);
            Logger.i(LOG_TAG, "onPostExecute task isCancelled for " + documentModel.getId());
        } else if (document == null) {
            documentDownloader.onInterruptDownload(documentModel);
        } else {
            documentDownloader.onFinishedDownloaded(documentModel, document);
        }
    }

    /**
     * Returns the stored file, or null when the URL is malformed or any network or parsing step
     * fails; storeInTempFile reads the whole reply inside the try, so the finally block
     * disconnects only after parsing is over.
     */
    private File downloadSoapFile() {
        Logger.v(LOG_TAG, "downloadSoapFile() entry");
        HttpURLConnection urlConnection = null;
        try {
            /* forming th java.net.URL object */
            URL url = new URL(urlDocumentWebService);
            urlConnection = (HttpURLConnection) url.openConnection();

            setRequest(urlConnection);
            // An error status makes getInputStream throw an IOException, which ends in a null
            // result.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            return storeInTempFile(in);

        } catch (MalformedURLException e) {
            Logger.e(LOG_TAG, "MalformedURLException", e);
        } catch (IOException e) {
            Logger.e(LOG_TAG, "IOException", e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    private void setRequest(HttpURLConnection urlConnection) throws IOException {

        Logger.v(LOG_TAG, "setRequest() entry");

        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        // Zero asks for the default chunk size, so the body is streamed in chunks instead of being
        // buffered first.
        urlConnection.setChunkedStreamingMode(0);

        urlConnection.setRequestProperty(context.getString(R.string.connexionProperties), context.getString(R.string.connexionPropertiesValue));
        urlConnection.setRequestProperty(context.getString(R.string.contentTypeProperties), context.getString(R.string.contentTypePropertiesValue));

        // The template is filled with the document's file id and encoded with the platform default
        // charset; the length header counts these bytes, not characters.
        byte[] soapContentByte = String.format(unformatedSoapRequest, documentModel.getFileId()).getBytes();
        int contentLength = soapContentByte.length;
        urlConnection.setRequestProperty(context.getString(R.string.contentLengthProperties),
                String.valueOf(contentLength));

        OutputStream output = new BufferedOutputStream(urlConnection.getOutputStream());
        output.write(soapContentByte);
        output.flush();
        output.close();

        // getResponseCode forces the request to be sent and the status line to be read before this
        // method returns.
        Logger.d(LOG_TAG, "RESPONSE CODE :" + urlConnection.getResponseCode());
    }

    /**
     * Any parser or I/O failure is logged and turned into null; the temporary file is then left in
     * place, and buildTempFile reuses it on the next try because it only creates a missing file.
     */
    private File storeInTempFile(InputStream in) {
        try {
            File tempFile = buildTempFile();
            saxParseInput(in, tempFile);
            return moveTempToFinal(tempFile);
        } catch (ParserConfigurationException e) {
            Logger.e(LOG_TAG, "ParserConfigurationException", e);
        } catch (SAXException e) {
            Logger.e(LOG_TAG, "SAXException", e);
        } catch (IOException e) {
            Logger.e(LOG_TAG, "IOException", e);
        }
        return null;
    }

    private File moveTempToFinal(File tempFile) {
        File finalFile = new File(buildFileDirectory(), fileNameWithExtension);
        tempFile.renameTo(finalFile);
        return finalFile;

    }

    private File buildTempFile() throws IOException {
        File fileDirectory = buildFileDirectory();
        File documentFile = new File(fileDirectory, tempFileName);
        if (!documentFile.exists()) {
            documentFile.createNewFile();
        }
        return documentFile;
    }

    private File buildFileDirectory() {
        // getExternalFilesDir(null) is the app's own folder on external storage; buildTempFile and
        // moveTempToFinal both call this, so they resolve the same folder.
        File fileDirectory = new File(context.getExternalFilesDir(null), pdfDir);
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }
        return fileDirectory;
    }

    private void saxParseInput(InputStream in, File tempFile) throws ParserConfigurationException,
            SAXException,
            IOException {
        SAXParserFactory saxPF = SAXParserFactory.newInstance();
        saxPF.setNamespaceAware(true);
        SAXParser saxP = saxPF.newSAXParser();
        XMLReader xmlR = saxP.getXMLReader();
        DocumentParser myXMLHandler = new DocumentParser(tempFile);
        xmlR.setContentHandler(myXMLHandler);
        // Blocks until the whole stream has been read; DocumentParser, built on the temporary
        // file, receives the parse events.
        xmlR.parse(new InputSource(in));
    }

}
