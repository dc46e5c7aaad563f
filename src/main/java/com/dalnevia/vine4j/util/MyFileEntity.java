/*
 * Streams one file as a single-part multipart/form-data body under the form field "file", wrapping
 * it in an opening boundary line, part headers and a closing boundary. The constructor picks a
 * random boundary once and then records the total length. getContentLength and writeTo must
 * therefore build the same framing bytes in the same order. getMultipartBoundary rereads the
 * stored boundary on each call, so the opening and closing lines carry the same boundary.
 */
package com.dalnevia.vine4j.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.util.EncodingUtils;

public class MyFileEntity extends BasicHttpEntity {
    public static final String MULTIPART_BOUNDARY = "http.method.multipart.boundary";
    String boundary;
    private File file;
    private String fileContentType;
    /**
     * Dash prefix for each boundary line; with the 12-character boundary a line is 30 dashes plus
     * 12 characters, 42 in all. Changing it through setLines alters both the computed length and
     * the written lines.
     */
    private String lines = "------------------------------";
    private byte[] multipartBoundary;
    private static byte[] MULTIPART_CHARS = EncodingUtils.getAsciiBytes("1234567890abcdefghijklmnopqrstuvwxyz");

    public MyFileEntity(File file, String contentType) {
        // The boundary, file and content type must all be set before setContentLength, because
        // getContentLength uses all three.
        generateMultipartBoundary();
        this.file = file;
        this.fileContentType = contentType;
        setContentLength(getContentLength());
    }

    private byte[] generateMultipartBoundary() {
        Random rand = new Random();
        // Twelve characters, each drawn at random from the 36 ASCII digits and lowercase letters.
        byte[] bytes = new byte[12];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)];
        }
        this.multipartBoundary = bytes;
        return bytes;
    }

    public byte[] getMultipartBoundary() {
        this.boundary = new String(this.multipartBoundary);
        return EncodingUtils.getAsciiBytes(this.boundary);
    }

    @Override
    public long getContentLength() {
        StringBuffer sb = new StringBuffer();
        // Mirrors writeTo: the opening boundary line, the two part headers and the blank line,
        // then the line break after the file, then the closing boundary with its trailing line
        // break.
        sb.append(this.lines + new String(getMultipartBoundary()) + "\r\n");
        sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + this.file.getName() + "\"\r\n");
        sb.append("Content-Type: " + this.fileContentType + "\r\n");
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append(this.lines + new String(getMultipartBoundary()) + "--");
        sb.append("\r\n");
        // File bytes plus the counted framing, in the bytes that writeTo sends.
        return this.file.length() + sb.toString().getBytes().length;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        outstream.write((this.lines + new String(getMultipartBoundary()) + "\r\n").getBytes());
        outstream.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + this.file.getName() + "\"\r\n").getBytes());
        outstream.write(("Content-Type: " + this.fileContentType + "\r\n").getBytes());
        outstream.write("\r\n".getBytes());
        byte[] buf = new byte[4096];
        // Copies the file in 4096-byte chunks; a read count of zero or less ends the copy and
        // writes the closing framing. The finally block closes the file even if a write fails.
        InputStream is = new FileInputStream(this.file);
        try {
            while (true) {
                int count = is.read(buf, 0, buf.length);
                if (count > 0) {
                    outstream.write(buf, 0, count);
                } else {
                    outstream.write("\r\n".getBytes());
                    outstream.write((this.lines + new String(getMultipartBoundary()) + "--").getBytes());
                    outstream.write("\r\n".getBytes());
                    outstream.flush();
                    return;
                }
            }
        } finally {
            is.close();
        }
    }

    public String getLines() {
        return this.lines;
    }

    public void setLines(String lines) {
        this.lines = lines;
    }
}
