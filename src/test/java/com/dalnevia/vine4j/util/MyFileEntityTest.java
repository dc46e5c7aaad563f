/*
 * Writes a 10,000-byte random file through a FileProgressEntity and checks the multipart body. Its
 * size must equal the content length and the listener's total, it must open with headers naming
 * the file and close with the final delimiter, and the file's bytes must lie between.
 */
package com.dalnevia.vine4j.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Test;

public class MyFileEntityTest {

    @Test
    public void theBodySentMatchesItsContentLengthAndCarriesTheFile() throws Exception {
        // The é checks that the filename header carries the name's bytes in the platform's default
        // encoding.
        File file = File.createTempFile("upload-é", ".mp4");
        byte[] data = new byte[10000];
        new Random(1).nextBytes(data);
        try (FileOutputStream written = new FileOutputStream(file)) {
            written.write(data);
        }
        MyFileEntity entity = new MyFileEntity(file, "video/mp4");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long[] heard = { 0 };
        new FileProgressEntity(entity, num -> heard[0] += num).writeTo(out);

        assertEquals(entity.getContentLength(), out.size());
        assertEquals(out.size(), heard[0]);
        // ISO-8859-1 maps each byte to one char, so string lengths equal byte counts.
        String body = new String(out.toByteArray(), "ISO-8859-1");
        String delimiter = entity.getLines() + new String(entity.getMultipartBoundary());
        assertTrue(body.startsWith(delimiter + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + new String(file.getName().getBytes(), "ISO-8859-1") + "\"\r\nContent-Type: video/mp4\r\n\r\n"));
        assertTrue(body.endsWith("\r\n" + delimiter + "--\r\n"));
        assertEquals(new String(data, "ISO-8859-1"),
                body.substring(body.indexOf("\r\n\r\n") + 4, body.length() - delimiter.length() - 6));
    }
}
