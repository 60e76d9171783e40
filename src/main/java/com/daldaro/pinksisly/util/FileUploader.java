package com.daldaro.pinksisly.util;

import android.app.Activity;
import android.os.Handler;

import com.daldaro.pinksisly.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads images picked in the gallery to the shop server (a multipart POST), for the shop's
 * upload pages ("powerapp://powerappUpload?...") and the Barotalk chat.
 * The page's parameters are kept under the fixed keys below (getCount / getKey / put); every
 * upload sends them with all files queued so far. The queue is emptied by the caller once the
 * page has been told (getUploadFiles().clear()).
 * The server's answer goes to the handler as message 1 (obj = the answer text): JSON with result,
 * msg (URL-encoded), file_name and fileobj_name for upload pages, plain text for Barotalk.
 * When the activity is the MainActivity, its page state is FILE_UPLOAD while sending and
 * COMPLETE when the answer is handed over.
 */
public class FileUploader {

    /** The shop's upload page. */
    public static final String UPLOAD_PATH = "list/API/powerapp_upload.html";

    /** The parameter names an upload page passes (in its powerapp://powerappUpload query). */
    private static final String[] KEYS = { "isBaroTalk", "host", "fileobj_name", "mode", "auth_code", "user_no", "no" };

    private static final int TIMEOUT_MS = 30000;

    /** One queued file: where it came from and the bytes to send. */
    public static class UploadFile {
        public final String path;
        public final byte[] data;

        UploadFile(String path, byte[] data) {
            this.path = path;
            this.data = data;
        }
    }

    private final Activity activity;
    /**
     * Insertion order keeps the fields in KEYS order; keys set through put that are not in KEYS
     * are appended and sent too.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<UploadFile> uploadFiles = new ArrayList<>();

    public FileUploader(Activity activity) {
        this.activity = activity;
        for (String key : KEYS) {
            // Every key starts null, so a key the page never set is left out of the request.
            params.put(key, null);
        }
    }

    /** Number of parameter keys. */
    public int getCount() {
        return KEYS.length;
    }

    /** The parameter key at index (0 .. getCount() - 1). */
    public String getKey(int index) {
        return KEYS[index];
    }

    /** Sets a parameter; a null value is not sent. */
    public void put(String key, String value) {
        // A null key is ignored; putting a null value removes that field from the next upload.
        if (key != null) {
            params.put(key, value);
        }
    }

    /** The files queued for upload (sent again with every upload until cleared). */
    public List<UploadFile> getUploadFiles() {
        return uploadFiles;
    }

    /**
     * Queues the file (bytes read from path) and sends the parameters with every queued file on a
     * background thread; the answer arrives at handler as message 1.
     */
    public void upload(byte[] bytes, String path, final Handler handler) {
        // Empty input queues nothing, changes no page state, and the handler never hears anything.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        // The list is shared with callers that clear it, so it is only touched under its own lock.
        synchronized (uploadFiles) {
            uploadFiles.add(new UploadFile(path, bytes));
        }
        setPageState(MainActivity.PageState.FILE_UPLOAD);

        final String url = DrawerHelper.join(AppConfig.baseUrl, UPLOAD_PATH);
        // Copied now, so a put after this call affects only the next upload.
        final Map<String, String> fields = new LinkedHashMap<>(params);
        final List<UploadFile> files;
        synchronized (uploadFiles) {
            // The thread sends this copy, so files added or a clear after this point do not change
            // this request; earlier queued files are included and sent again.
            files = new ArrayList<>(uploadFiles);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = send(url, fields, files);
                if (answer == null) {
                    // A failure still reaches the handler as message 1, always in the JSON form of
                    // an upload page, so the page always hears back.
                    answer = failureAnswer(fields.get("fileobj_name"));
                }
                final String result = answer;
                // Page state and handler message are delivered on the UI thread, state first.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setPageState(MainActivity.PageState.COMPLETE);
                        if (handler != null) {
                            handler.obtainMessage(1, result).sendToTarget();
                        }
                    }
                });
            }
        }, "FileUploader").start();
    }

    private void setPageState(MainActivity.PageState state) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setState(state);
        }
    }

    /** The multipart POST; the answer text, or null when the upload failed. */
    private static String send(String url, Map<String, String> fields, List<UploadFile> files) {
        // The boundary must not occur in any field value or file bytes.
        String boundary = "----PowerAppUpload" + System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (field.getValue() == null) {
                    continue;
                }
                write(body, "--" + boundary + "\r\n");
                write(body, "Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n");
                // Values are written as raw UTF-8, not URL-encoded.
                write(body, field.getValue() + "\r\n");
            }
            for (UploadFile file : files) {
                // Only the last part of the path is sent; with no path the name is "upload.jpg"
                // whatever the bytes are.
                String name = file.path == null ? "upload.jpg" : new File(file.path).getName();
                write(body, "--" + boundary + "\r\n");
                // Quotes are removed so a name cannot end the quoted filename value early.
                write(body, "Content-Disposition: form-data; name=\"upfile\"; filename=\"" + name.replace("\"", "") + "\"\r\n");
                write(body, "Content-Type: " + contentType(file.data) + "\r\n\r\n");
                body.write(file.data);
                write(body, "\r\n");
            }
            // The closing boundary ends with "--".
            write(body, "--" + boundary + "--\r\n");
            // The whole body is built in memory so its exact length is known; memory use grows
            // with every queued file.
            byte[] data = body.toByteArray();

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            AppUtils.log(AppUtils.LogLevel.INFO, "FileUploader " + url + " (" + files.size() + " files) -> " + status);
            if (status < 200 || status >= 300) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return DrawerHelper.readText(in, DrawerHelper.charsetOf(connection.getContentType()));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "FileUploader failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The answer handed on when the server could not be reached: the page's own failure form. */
    private static String failureAnswer(String fileobjName) {
        try {
            JSONObject json = new JSONObject();
            json.put("result", "false");
            json.put("msg", URLEncoder.encode("파일 업로드에 실패했습니다. 잠시 후 다시 시도해 주세요.", "UTF-8"));
            json.put("file_name", "");
            json.put("fileobj_name", fileobjName == null ? "" : fileobjName);
            return json.toString();
        } catch (Exception e) {
            // Used only if building the JSON fails: the same keys, with an empty message.
            return "{\"result\":\"false\",\"msg\":\"\",\"file_name\":\"\",\"fileobj_name\":\"\"}";
        }
    }

    private static String contentType(byte[] data) {
        // A JPEG starts with FF D8 and a PNG with 0x89 "PNG"; anything else, or a file of 2 bytes
        // or less, is sent as octet-stream.
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        return "application/octet-stream";
    }

    private static void write(ByteArrayOutputStream out, String text) throws java.io.IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
