package com.dalnevia.vine4j.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

public class MyFileEntityTest {

    @Test
    public void theBodySentMatchesItsContentLengthAndCarriesTheFile() throws Exception {
        File file = File.createTempFile("upload", ".mp4");
        byte[] data = new byte[10000];
        new Random(1).nextBytes(data);
        Files.write(file.toPath(), data);
        MyFileEntity entity = new MyFileEntity(file, "video/mp4");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long[] heard = { 0 };
        new FileProgressEntity(entity, num -> heard[0] += num).writeTo(out);

        assertEquals(entity.getContentLength(), out.size());
        assertEquals(out.size(), heard[0]);
        String body = new String(out.toByteArray(), "ISO-8859-1");
        String delimiter = entity.getLines() + new String(entity.getMultipartBoundary());
        assertTrue(body.startsWith(delimiter + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
        assertTrue(body.endsWith("\r\n" + delimiter + "--\r\n"));
        assertEquals(new String(data, "ISO-8859-1"),
                body.substring(body.indexOf("\r\n\r\n") + 4, body.length() - delimiter.length() - 6));
    }
}
