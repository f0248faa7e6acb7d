/*
 * Checks that PureSoapInputStream passes on exactly the SOAP envelope from the stream it wraps.
 * The first test reads a bare envelope byte by byte, then in bulk into a buffer that holds stale
 * bytes. The second wraps the envelope in junk, and the inner stream gives at most 11 bytes a
 * read.
 */
package com.welvibex.eTool.webservices;

import static org.junit.Assert.assertEquals;

import com.welvibex.eTool.parser.DomParser;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

/** The SOAP filter lets the service's answer through unchanged, however the parser reads it. */
public class PureSoapInputStreamTest {

    private static final String ANSWER = "<soap:Envelope><return>1</return></soap:Envelope>";

    @Test
    public void singleBytesThenAReusedBufferPassTheAnswerUnchanged() throws Exception {
        PureSoapInputStream in = new PureSoapInputStream(new ByteArrayInputStream(ANSWER.getBytes(StandardCharsets.UTF_8)));
        StringBuilder read = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // The cast to char is exact only because ANSWER is ASCII; these four reads take
            // "<soa".
            read.append((char) in.read());
        }
        // the buffer still holds an older answer past the bytes read now
        byte[] buffer = new byte[200];
        Arrays.fill(buffer, (byte) ' ');
        byte[] older = ANSWER.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(older, 0, buffer, 120, older.length);
        // Only 45 of the 49 bytes remain, so count must be exactly 45, and neither the filler
        // spaces nor the older copy at 120 may be returned.
        int count = in.read(buffer, 0, 100);
        read.append(new String(buffer, 0, count, StandardCharsets.UTF_8));
        assertEquals(ANSWER, read.toString());
    }

    /** Junk around the answer, over network reads of 11 bytes that split both tags, read at an offset. */
    @Test
    public void junkAroundTheAnswerIsCutWhereverTheReadsSplitIt() throws Exception {
        String junk = "HTTP junk: <p>header</p> and more\r\n";
        byte[] response = (junk + ANSWER + "\r\n<p>trailer</p>").getBytes(StandardCharsets.UTF_8);
        PureSoapInputStream in = new PureSoapInputStream(new FilterInputStream(new ByteArrayInputStream(response)) {
            @Override
            public int read(byte[] buffer, int offset, int count) throws IOException {
                // Capping bulk reads at 11 bytes splits both tags: the 35-byte junk puts the
                // opening tag at byte 35, inside the read of bytes 33 to 43, and the closing tag
                // at bytes 68 to 83, across reads ending at 76 and 87.
                return super.read(buffer, offset, Math.min(count, 11));
            }
        });
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        // Offset 5 checks that the stream writes where it is told; the loop ends at -1.
        for (int count; (count = in.read(buffer, 5, 50)) != -1; ) {
            read.write(buffer, 5, count);
        }
        // The parser rejects text before or after the root element, so this passes only if all the
        // junk was cut.
        assertEquals("1", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(read.toByteArray())).getDocumentElement().getTextContent());
    }
}
