package com.welvibex.eTool.webservices;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The SOAP filter lets the service's answer through unchanged, however the parser reads it. */
public class PureSoapInputStreamTest {

    private static final String ANSWER = "<soap:Envelope><return>1</return></soap:Envelope>";

    @Test
    public void singleBytesThenAReusedBufferPassTheAnswerUnchanged() throws Exception {
        PureSoapInputStream in = new PureSoapInputStream(new ByteArrayInputStream(ANSWER.getBytes(StandardCharsets.UTF_8)));
        StringBuilder read = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            read.append((char) in.read());
        }
        // the buffer still holds an older answer past the bytes read now
        byte[] buffer = new byte[200];
        Arrays.fill(buffer, (byte) ' ');
        byte[] older = ANSWER.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(older, 0, buffer, 120, older.length);
        int count = in.read(buffer, 0, 100);
        read.append(new String(buffer, 0, count, StandardCharsets.UTF_8));
        assertEquals(ANSWER, read.toString());
    }
}
