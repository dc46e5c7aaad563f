/*
 * A client for Vine's API over HttpURLConnection in which every call is a POST. authenticate must
 * run first, or setKey be called, because the session key it stores is sent as a header on each
 * later request. Posting is three steps: upload the video, upload the thumbnail, then post the two
 * returned keys with a description. Each answer goes through answer, which reads the body, throws
 * on a refused call and returns the data object.
 */
package com.dalnevia.vine4j;

import com.dalnevia.vine4j.util.FileProgressEntity;
import com.dalnevia.vine4j.util.MyFileEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vine's API: sign in, upload a video and its thumbnail, and post them. Calls go to Vine's own
 * address, or to the one that the system property vine.api names. Each answer is JSON with
 * "success" and either "data" or the service's "error" message, which a refused call throws.
 */
public class VineService {
    /**
     * The base address used when the vine.api system property is unset.
     */
    public static final String API = "https://api.vineapp.com";

    private String userName;
    private String password;
    /**
     * Null until authenticate or setKey; requests carry it once it is set.
     */
    private String key;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** Signs in and returns the session key. */
    public String authenticate() throws IOException, JSONException {
        // Both fields are URL-encoded, so characters such as & cannot split the form.
        String form = "username=" + URLEncoder.encode(userName, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8");
        HttpURLConnection connection = open("/users/authenticate", "application/x-www-form-urlencoded");
        send(connection, form.getBytes("UTF-8"));
        // Kept so that the uploads and the post that follow carry the session.
        key = answer(connection).getString("key");
        return key;
    }

    /** Uploads the video and returns the key that post names it by. */
    public String uploadVideo(String path, long filename, FileProgressEntity.ProgressListener listener)
            throws IOException, JSONException {
        // The number names the file on the service: 12345 uploads to /upload/videos/12345.mp4.
        return upload("/upload/videos/" + filename + ".mp4", path, listener);
    }

    /** Uploads the thumbnail and returns the key that post names it by. */
    public String uploadThumbnail(String path, long filename, FileProgressEntity.ProgressListener listener)
            throws IOException, JSONException {
        // The thumbnail takes the video's name plus ".jpg", as in /upload/thumbs/12345.mp4.jpg.
        return upload("/upload/thumbs/" + filename + ".mp4.jpg", path, listener);
    }

    /** Sends the file as a multipart body; the listener hears its bytes as they go. */
    private String upload(String resource, String path, FileProgressEntity.ProgressListener listener)
            throws IOException, JSONException {
        MyFileEntity body = new MyFileEntity(new File(path), "application/octet-stream");
        // MyFileEntity's delimiter lines are "--" and the boundary.
        String boundary = body.getLines().substring(2) + new String(body.getMultipartBoundary());
        HttpURLConnection connection = open(resource, "multipart/form-data; boundary=" + boundary);
        // A fixed length streams the body without buffering it, so it must match the bytes writeTo
        // sends.
        connection.setFixedLengthStreamingMode(body.getContentLength());
        OutputStream out = connection.getOutputStream();
        // The wrapper reports bytes to the listener as they are written.
        new FileProgressEntity(body, listener).writeTo(out);
        out.close();
        return answer(connection).getString("key");
    }

    /** Posts the uploaded video and thumbnail with the description. */
    public void post(String videoKey, String thumbKey, String description) throws IOException, JSONException {
        // The keys are those returned by uploadVideo and uploadThumbnail.
        JSONObject post = new JSONObject().put("videoUrl", videoKey).put("thumbnailUrl", thumbKey)
                .put("description", description);
        HttpURLConnection connection = open("/posts", "application/json");
        send(connection, post.toString().getBytes("UTF-8"));
        // Called only to throw if the service refused the post; the data is not needed.
        answer(connection);
    }

    private HttpURLConnection open(String resource, String contentType) throws IOException {
        // The system property, when set, replaces the base address for every call.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("vine.api", API) + resource)
                .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        if (key != null) {
            // The session header is added only once a key exists, so authenticate itself goes
            // without one.
            connection.setRequestProperty("vine-session-id", key);
        }
        return connection;
    }

    private static void send(HttpURLConnection connection, byte[] body) throws IOException {
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
    }

    private static JSONObject answer(HttpURLConnection connection) throws IOException, JSONException {
        // At status 400 and above the error stream is read, so the service's own error message
        // reaches the caller.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 or 0.
        for (int count; (count = in.read(buffer)) > 0;) {
            text.write(buffer, 0, count);
        }
        in.close();
        JSONObject answer = new JSONObject(text.toString("UTF-8"));
        // A missing "success" counts as false, so the call throws.
        if (!answer.optBoolean("success")) {
            throw new IOException(answer.optString("error", "Vine refused the call."));
        }
        JSONObject data = answer.optJSONObject("data");
        // Returns an empty object in place of missing data, so a later getString throws
        // JSONException rather than NullPointerException.
        return data != null ? data : new JSONObject();
    }
}
