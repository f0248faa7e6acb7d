package com.welvibex.eTool.webservices;

import android.util.Base64;

import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.TagParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser used to for pdf content (with base64 coding) of the document. This parser will decode the base64 encoded
 * string and write it down in the requested temporary file. An instance is needed for each document to not make mixes.
 * 
 */
public class DocumentParser extends DefaultHandler {

	/**
	 * One instance per document, because the base64 leftover and the target file are per-instance
	 * state.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * Holds up to three base64 characters that did not fill a complete group of four and wait for
	 * the next chunk.
	 */
	private ArrayList<Byte> previousNotDecoded;

	private File tempFile;

	/*******************************************************************************
	 * Constructor of the document parser
	 */
	public DocumentParser(File tempFile) {
		this.tempFile = tempFile;
		previousNotDecoded = new ArrayList<Byte>();
	}

	/*******************************************************************************
	 * When the parser encounters the start of an element, it calls this method
	 * 
	 * @param uri
	 *            = is the Namespace URI, or the empty string if the element has no Namespace URI or if Namespace
	 *            processing is not being performed.
	 * @param localName
	 *            = is the local name (without prefix), or the empty string if Namespace processing is not being
	 *            performed.
	 * @param qName
	 *            the qualified name (with prefix), or the empty string if qualified names are not available.
	 * @param attributes
	 *            is the attributes attached to the element
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if (localName.equals(TagParser.RETURN_TAG)) {
			Logger.i(TAG, "startElement " + TagParser.RETURN_TAG);
			// Opening without append truncates the file, so the chunks appended for this element
			// start from an empty file.
			try {
				// on vide le fichier temporaire
				new FileOutputStream(tempFile).close();
			} catch (FileNotFoundException e) {
				Logger.e(TAG, "FileNotFoundException", e);
			} catch (IOException e) {
				Logger.e(TAG, "IOException", e);
			}
		}

	}

	/*******************************************************************************
	 * When the parser encounters the end of an element, it calls this method
	 * 
	 * @param uri
	 *            = is the Namespace URI, or the empty string if the element has no Namespace URI or if Namespace
	 *            processing is not being performed.
	 * @param localName
	 *            = is the local name (without prefix), or the empty string if Namespace processing is not being
	 *            performed.
	 * @param qName
	 *            the qualified name (with prefix), or the empty string if qualified names are not available.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// Characters still held back are flushed when the element closes, since no further
		// characters call will come.
		if (localName.equals(TagParser.RETURN_TAG)) {
			Logger.i(TAG, "endElement " + TagParser.RETURN_TAG);
			// on decode et ecrit le reste du bloc (trop petit pour etre ecrit par le "characters")
			if (!previousNotDecoded.isEmpty()) {
				decodeAndWriteEnd();
			}
		}

	}

	/*******************************************************************************
	 * Decode the remaining characters and write them to the temporary file
	 */
	private void decodeAndWriteEnd() throws SAXException {
		int remainLength = previousNotDecoded.size();
		if (remainLength != 0) {

			byte[] toDecode = new byte[remainLength];
			for (int i = 0; i < remainLength; i++) {
				toDecode[i] = previousNotDecoded.get(i);
			}

			decodeAndWrite(toDecode);
		}
	}

	/*******************************************************************************
	 * Decode and fill the content of the file with the base64 encoded characters given has a parameter
	 * 
	 * @param toDecode
	 *            = array characters encoded in base64
	 */
	private void decodeAndWrite(final byte[] toDecode) throws SAXException {
		byte[] decoded;

		// Receives a length that is a multiple of four, except for the final flush of leftovers.
		decoded = Base64.decode(toDecode, Base64.DEFAULT);

		FileOutputStream fos;
		try {
			// Opens in append mode, so each chunk adds to what startElement truncated.
			fos = new FileOutputStream(tempFile, true);
			try {
				fos.write(decoded);
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			Logger.e(TAG, "FileNotFoundException", e);
			// A chunk that cannot be written ends the parse, so the download is not taken as done.
			throw new SAXException(e);
		} catch (IOException e) {
			Logger.e(TAG, "IOException", e);
			throw new SAXException(e);
		}
	}

	/*******************************************************************************
	 * When the parser encounters plain text (not XML elements), it calls this method which decodes it and appends it
	 * to the temporary file.
	 * 
	 * @param newArrivedContent
	 *            = The characters received.
	 * @param start
	 *            = The start position in the array.
	 * @param length
	 *            = The number of characters to read from the array.
	 */
	@Override
	public void characters(char[] newArrivedContent, int start, int length) throws SAXException {

		// construire le tableau dernier dernier reste + ce reçu du flux - le rest par rapport a 4
		byte[] toDecode = getContentToDecode(newArrivedContent, start, length);

		// decode and write
		decodeAndWrite(toDecode);
	}

	/*******************************************************************************
	 * Get the content to decode. That has to be a data array multiple of 4 to avoid "=" in the middle of the result
	 * 
	 * @param newArrivedContent
	 *            = array characters encoded in base64
	 * @param start
	 *            = The start position in the array.
	 * @param incomingLength
	 *            = The number of characters to read from the array.
	 * 
	 * @return result array to decode with nb character multiple of 4
	 */
	private byte[] getContentToDecode(char[] newArrivedContent, int start, int incomingLength) {

		// Worked example: 2 held-back characters plus 7 incoming give 9. Then 9 % 4 = 1 character
		// is held back, and the 2 old plus the first 6 new characters, 8 in total, are returned to
		// decode.
		int remainSize = previousNotDecoded.size();

		// construire le tableau : ancien reste + ce reçu du flux - le rest par rapport a 4
		int totalDataLength = remainSize + incomingLength;

		int newRemainLength = totalDataLength % 4;

		// limit up to calculate
		int limitForNewContent = incomingLength - newRemainLength;

		// SAX may split the text anywhere. Decoding only whole groups of four keeps padding and
		// partial groups out of the middle of the file.
		byte[] result = new byte[totalDataLength - newRemainLength];

		// Old leftovers go first in the result, ahead of the new characters.
		if (remainSize != 0) {
			for (int i = 0; i < remainSize; i++) {
				result[i] = previousNotDecoded.get(i);
			}

			previousNotDecoded.clear();
		}

		if (newRemainLength != 0) {
			for (int i = limitForNewContent; i < incomingLength; i++) {
				// Characters are narrowed to bytes, which keeps base64 text unchanged because it
				// is ASCII.
				previousNotDecoded.add((byte) newArrivedContent[start + i]);
			}
		}

		for (int i = 0; i < limitForNewContent; i++) {
			result[i + remainSize] = (byte) newArrivedContent[start + i];
		}

		return result;
	}
}
