/*
 * Filters a stream so that an XML parser sees only the SOAP envelope from a reply that wraps it in
 * other markup. Bytes before the opening tag are blanked to spaces or wrapped in an XML comment.
 * Bytes after the closing tag are padded into a comment, and reads after the closing tag report
 * end of stream. The two flags move one way, from searching to inside to finished, and testList
 * carries a partial tag match from one read to the next, first for the opening tag and then for
 * the closing one.
 */
package com.welvibex.eTool.webservices;

import com.welvibex.eTool.util.Logger;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * <h1>
 * Class <code>PureSoapInputStream</code>.
 * </h1>
 * The purpose of this class is to build a custom <code>InputStream</code> to return only the XML (soap) file
 * that looks like this :
 * {@code <soap:Envelop>
 * ...  
 * </soap:Envelop>
 * }
 * The tested response is a combination of the above string and some irrelevant XML (mostly HTML)
 * around.
 */
public class PureSoapInputStream extends FilterInputStream {

    private final String LOG_TAG = getClass().getSimpleName();

    private final String soapTagOpenString = "<soap:Envelope";
    private final String soapTagCloseString = "</soap:Envelope>";

    private byte[] soapTagOpen;
    private byte[] soapTagClose;
    private byte[] startComment;
    private byte[] endComment;

    /**
     * Bytes of the tag matched so far; its size is the index of the next byte expected, and it is
     * cleared on a mismatch and when the opening tag completes.
     */
    private ArrayList<Byte> testList = new ArrayList<Byte>();

    private boolean isEnteredSoap = false;
    private boolean isExitSoap = false;
    /**
     * Byte count of the current read; the search methods scan only this many bytes from the
     * offset.
     */
    private int superNbRead;

    protected PureSoapInputStream(InputStream in) {
        super(in);
        Logger.d(LOG_TAG, "PureSoapInputStream constructor");

        try {

            soapTagOpen = soapTagOpenString.getBytes("UTF-8");
            soapTagClose = soapTagCloseString.getBytes("UTF-8");

            startComment = "<!--".getBytes("UTF-8");
            endComment = "-->\n".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(LOG_TAG, "PureSoapInputStream init UnsupportedEncodingException", e);

        }
    }

    @Override
    public int read() throws IOException {
        Logger.i(LOG_TAG, "read()");
        int superRead = super.read();

        if (isEnteredSoap || superRead == soapTagOpen[0]) {
            byte[] byteHolder = new byte[] { (byte) superRead };
            Logger.i(LOG_TAG, "superRead int " + superRead + " superRead char " + new String(byteHolder));
        }
        // The JDK's XML parsers read the first bytes one at a time, so single bytes go through the
        // search of the opening tag too; junk before it becomes white space.
        if (!isEnteredSoap && superRead != -1) {
            superNbRead = 1;
            checkOfSoapStartPos(new byte[] { (byte) superRead }, 0);
            // A byte that extends a partial match is returned unchanged, and only bytes outside
            // any match become spaces; the closing tag is searched only by the three-argument
            // read.
            if (!isEnteredSoap && testList.isEmpty()) {
                superRead = ' ';
            }
        }
        return superRead;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        Logger.w(LOG_TAG, "NO protection against bad byte in this method read(byte[] buffer)");
        // FilterInputStream.read(byte[]) calls read(buffer, 0, buffer.length), which this class
        // overrides, so the filtering below still applies.
        return super.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        Logger.i(LOG_TAG, "read(byte[] buffer, int offset, int count)");
        int soapEndPos = -1;
        int soapStartPos = -1;
        superNbRead = fillBuffer(buffer, offset, count);

        Logger.i(LOG_TAG, "read superNbRead " + superNbRead + " offset " + offset + " count " + count);
        if (!isEnteredSoap) {
            // Example: 30 junk bytes ending in <soap leave testList at 5, so the else branch
            // cleans the first 25 bytes and keeps those 5 for the next read to complete.
            soapStartPos = checkOfSoapStartPos(buffer, offset);
            Logger.i(LOG_TAG, "soapStartPos " + soapStartPos);
            if (isEnteredSoap) {
                // When the match began in the previous read, soapStartPos is below offset and
                // nothing is blanked, since that junk was cleaned then.
                cleanStartBuffer(soapStartPos, buffer, offset);
            } else if (superNbRead > 0) {
                // All junk, but for the start of an opening tag that the next read may complete
                cleanStartBuffer(offset + superNbRead - testList.size(), buffer, offset);
            }
        }

        if (isExitSoap == false) {
            Logger.i(LOG_TAG, "searching isExitSoap ");
            if (isEnteredSoap) {

                // The search starts at offset, so an envelope that opens and closes within one
                // read is handled in a single call.
                soapEndPos = checkOfSoapEndPos(buffer, offset);
                Logger.i(LOG_TAG, "soapEndPos " + soapEndPos);
                if (isExitSoap) {

                    // The returned count stops after the closing tag, so the caller ignores the
                    // padding written beyond it.
                    cleanEndBuffer(buffer, soapEndPos);
                    // the number of bytes read up to the end of the closing tag
                    return soapEndPos - offset;
                }
            }
            return superNbRead;
        } else {
            Logger.i(LOG_TAG, "isExitSoap is already  done");

            // Every later call still reads from the wrapped stream first, then reports end of
            // stream.
            return -1;
        }

    }

    private int fillBuffer(byte[] buffer, int offset, int count) throws IOException {
        return super.read(buffer, offset, count);

    }

    /**
     * Searches the soap opening tag from offset and marks the soap part as entered when found. A
     * match begun at the end of the previous read goes on here.
     * 
     * @return the position of the opening tag, before offset when it began in the previous read,
     *         -1 when not found
     */
    private int checkOfSoapStartPos(byte[] buffer, int offset) {
        if ((buffer == null) || (superNbRead <= 0))
            return -1;
        Logger.i(LOG_TAG, "checkOfSoapStartPos offset " + offset);

        // Only the bytes read this time; the rest of a reused buffer holds older data.
        int bufferSize = offset + superNbRead;
        for (int i = offset; i < bufferSize; i++) {
            byte currentByte = buffer[i];
            if (currentByte == soapTagOpen[testList.size()]) {
                testList.add(Byte.valueOf(currentByte));
            } else {
                testList.clear();
            }
            if (testList.size() == soapTagOpen.length) {
                isEnteredSoap = true;
                // the search of the closing tag starts afresh
                testList.clear();

                // Example: the 14-byte tag with its last byte at index 20 starts at 7; a match
                // carried over from the previous read can give a value below offset, even a
                // negative one.
                return i - soapTagOpen.length + 1;
            }
        }

        return -1;
    }

    /**
     * Searches the soap closing tag from offset and marks the soap part as exited when found. A
     * match begun at the end of the previous read goes on here.
     * 
     * @return the position just after the closing tag, -1 when not found
     */
    private int checkOfSoapEndPos(byte[] buffer, int offset) {
        if ((buffer == null) || (superNbRead <= 0))
            return -1;

        // Only the bytes read this time; the rest of a reused buffer holds older data.
        int bufferSize = offset + superNbRead;
        for (int i = offset; i < bufferSize; i++) {
            byte currentByte = buffer[i];
            if (currentByte == soapTagClose[testList.size()]) {
                testList.add(Byte.valueOf(currentByte));
            } else {
                testList.clear();
            }
            if (testList.size() == soapTagClose.length) {
                Logger.i(LOG_TAG, "soap CLose tag found");
                isExitSoap = true;

                return i + 1;
            }
        }

        return -1;
    }

    private void cleanStartBuffer(int soapStartPos, byte[] buffer, int offset) {
        // A comment needs four bytes of opener plus four of closer, so more than eight junk bytes
        // are required; at eight or fewer the junk becomes spaces.
        if (soapStartPos - offset <= startComment.length + endComment.length) {
            // too little junk to hold a comment: it becomes white space
            for (int i = offset; i < soapStartPos; i++) {
                buffer[i] = ' ';
            }
            return;

        } else {
            // fill beginning of the buffer with startComment
            for (int i = offset, startCommentCursor = 0; i < offset + startComment.length; i++, startCommentCursor++) {
                // Example: with the tag 20 bytes after offset, bytes 0 to 3 become <!-- and bytes
                // 16 to 19 become -->\n, leaving the junk between them inside the comment.
                buffer[i] = startComment[startCommentCursor];
            }

            // fill end of the buffer with endComment
            for (int i = soapStartPos - 1, endCommentCursor = endComment.length - 1; i > soapStartPos - 1
                    - endComment.length; i--, endCommentCursor--) {
                buffer[i] = endComment[endCommentCursor];
            }
        }
    }

    private void cleanEndBuffer(byte[] buffer, int soapEndPos) {
        Logger.i(LOG_TAG, "cleanEndBuffer soapEndPos" + soapEndPos);

        int bufferSize = buffer.length;
        // Padding runs from the end of the closing tag to the end of the array; with eight bytes
        // or fewer left nothing is changed.
        if (bufferSize - soapEndPos <= startComment.length + endComment.length) {
            return;

        } else {
            // fill beginning of the buffer with startComment

            int startCommentMaxPos = soapEndPos + startComment.length;
            for (int i = soapEndPos, startCommentCursor = 0; i < startCommentMaxPos; i++, startCommentCursor++) {
                buffer[i] = startComment[startCommentCursor];
            }
            // fill other characters
            int endCommentMinPos = bufferSize - 1 - endComment.length + 1;
            // Example: with a 100-byte array and the tag ending at 60, bytes 60 to 63 hold the
            // opener, 64 to 95 the filler and 96 to 99 the closer.
            for (int i = startCommentMaxPos; i < endCommentMinPos; i++) {
                buffer[i] = 'a';
            }
            // fill end of the buffer with endComment
            for (int i = bufferSize - 1, endCommentCursor = endComment.length - 1; i > endCommentMinPos
                    - 1; i--, endCommentCursor--) {
                buffer[i] = endComment[endCommentCursor];
            }
        }
    }

}
