/*
 * Sends one request to the community server. A request collects parameters, files and options, and
 * start then records it in RUNNING under its tag and runs perform on a cached thread pool. perform
 * uses the preset error, or calls load for the reply text and parse for the envelope, turning any
 * exception into a KTError. It then posts to the main looper, where the tag is removed from
 * RUNNING and the listener is called unless the request was cancelled. cancel removes the request
 * from RUNNING and sets the flag that main-thread step checks.
 */
package com.kryptanium.net;

import android.os.Handler;
import android.os.Looper;

import com.elmetia.model.JsonParsable;
import com.elmetia.open.KTError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * One HTTP request to the community server. It runs on a background executor over
 * HttpURLConnection: GET with the parameters in the query string, or POST (http method 1),
 * form-encoded, or multipart when a file is attached. Null parameters and files are skipped. The
 * reply is the envelope {"code":0,"msg":"ok","data":{...}}; data is parsed into the success
 * object or class, or handed on as the raw JSONObject. The listener is called once on the main
 * thread, unless the request was cancelled.
 */
public class KTNetRequest {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    /**
     * Tags start at 1 and are unique within the process, in the order requests are created.
     */
    private static final AtomicInteger NEXT_TAG = new AtomicInteger(1);
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Requests by tag from start until completion or cancel; every access holds its monitor.
     */
    private static final Map<Integer, KTNetRequest> RUNNING = new HashMap<Integer, KTNetRequest>();

    private final int tag = NEXT_TAG.getAndIncrement();
    private final String url;
    private final KTNetRequestListener listener;
    /**
     * LinkedHashMap keeps insertion order, so parameters appear in the query or body in the order
     * added.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private final HashMap<String, Object> extras = new HashMap<String, Object>();
    private int httpMethod = METHOD_GET;
    private Class successClass;
    private Object successObject;
    private KTError presetError;
    /**
     * Volatile because cancel may set it on any thread while the main-thread callback reads it.
     */
    private volatile boolean cancelled;

    public KTNetRequest(String url, KTNetRequestListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public int getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getParameter(String name) {
        return params.get(name);
    }

    public void addParameter(String name, String value) {
        // A null value is skipped, so any earlier value under that name stays. Adding a name again
        // replaces the value but keeps its original position.
        if (value != null) {
            params.put(name, value);
        }
    }

    public void addParameter(String name, int value) {
        // Numbers are sent as String.valueOf text; a double 1.0 is sent as "1.0".
        params.put(name, String.valueOf(value));
    }

    public void addParameter(String name, long value) {
        params.put(name, String.valueOf(value));
    }

    public void addParameter(String name, double value) {
        params.put(name, String.valueOf(value));
    }

    public void addFile(String name, byte[] data) {
        if (data != null) {
            files.put(name, data);
        }
    }

    public void setHttpMethod(int method) {
        this.httpMethod = method;
    }

    public void setSuccessClass(Class clazz) {
        this.successClass = clazz;
    }

    public void setSuccessObject(Object object) {
        this.successObject = object;
    }

    public void putExtra(String key, boolean value) {
        extras.put(key, value);
    }

    public boolean getBooleanExtra(String key) {
        // A missing key or a non-Boolean value reads as false.
        return Boolean.TRUE.equals(extras.get(key));
    }

    /**
     * Makes the request fail with this error instead of going out, e.g. when it needs a
     * logged-in user and there is none.
     */
    public void failWith(KTError error) {
        this.presetError = error;
    }

    /** Queues the request and returns its tag at once. */
    public int start() {
        synchronized (RUNNING) {
            // Registered before queueing, so a cancel straight after start finds the request.
            RUNNING.put(tag, this);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                perform();
            }
        });
        return tag;
    }

    /** The callback of the request with this tag is dropped and its connection closed. */
    public static void cancel(int tag) {
        KTNetRequest request;
        synchronized (RUNNING) {
            request = RUNNING.remove(tag);
        }
        if (request != null) {
            request.cancelled = true;
        }
    }

    private void perform() {
        Object result = null;
        // A preset error skips load and parse entirely, but the listener is still called on the
        // main thread.
        KTError error = presetError;
        if (error == null) {
            try {
                result = parse(new JSONObject(load()));
            } catch (KTErrorException e) {
                error = e.error;
            } catch (Exception e) {
                // Any other failure (I/O, JSON, cast or instantiation) becomes code -1; a null
                // message becomes the text "null".
                error = new KTError(-1, String.valueOf(e.getMessage()));
            }
        }
        final Object finalResult = result;
        final KTError finalError = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (RUNNING) {
                    // Removed here as well, so finished requests do not stay in RUNNING.
                    RUNNING.remove(tag);
                }
                // Checked on the main thread, so a cancel made before this runs drops the result
                // even if the reply already arrived.
                if (cancelled || listener == null) {
                    return;
                }
                if (finalError == null) {
                    listener.onNetRequestComplete(KTNetRequest.this, true, finalResult, null);
                } else {
                    listener.onNetRequestComplete(KTNetRequest.this, false, null, finalError);
                }
            }
        });
    }

    private String load() throws Exception {
        String query = encodeParams();
        boolean post = httpMethod == METHOD_POST;
        String target = url;
        if (!post && query.length() > 0) {
            target = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            // Timeouts in milliseconds: 15 s to connect and 30 s to read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                byte[] body;
                // Without files the body is the same encoded string a GET would put in the query.
                if (files.isEmpty()) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    body = query.getBytes("UTF-8");
                } else {
                    // Derived from nanoTime so the boundary is unlikely to appear inside the
                    // parts.
                    String boundary = "----kt" + System.nanoTime();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipart(boundary);
                }
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            // For a status of 400 or more the error stream is read, so an envelope sent with an
            // error status can still be parsed. With no stream at all, the HTTP status becomes the
            // error code.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new KTErrorException(new KTError(status, conn.getResponseMessage()));
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            // In finally, so the connection is released on errors too.
            conn.disconnect();
        }
    }

    private String encodeParams() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder uses form encoding, so "a b" is sent as "a+b" and "&" as "%26".
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private byte[] multipart(String boundary) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Each text part is a boundary line, a Content-Disposition header, a blank line, the
            // value and a CRLF.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
            out.write(e.getValue().getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            // File parts get the field name plus ".jpg" as filename and the image/jpeg type,
            // whatever the bytes hold.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + e.getKey()
                    + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            out.write(e.getValue());
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter is the boundary followed by "--".
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private Object parse(JSONObject envelope) throws Exception {
        // A missing code reads as -1 and fails; {"code":3,"msg":"x"} becomes KTError(3, "x").
        int code = envelope.optInt("code", -1);
        if (code != 0) {
            throw new KTErrorException(new KTError(code, envelope.optString("msg")));
        }
        JSONObject data = envelope.optJSONObject("data");
        // Missing or non-object data is treated as an empty object, so fromJSON still runs.
        if (data == null) {
            data = new JSONObject();
        }
        // A success object wins over a success class; it is filled in place, and the same instance
        // is passed to the listener.
        if (successObject != null) {
            ((JsonParsable) successObject).fromJSON(data, null);
            return successObject;
        }
        if (successClass != null) {
            // Needs an accessible no-argument constructor; if it fails, perform reports the error
            // with code -1.
            JsonParsable parsed = (JsonParsable) successClass.newInstance();
            parsed.fromJSON(data, null);
            return parsed;
        }
        return data;
    }

    /**
     * Carries a server or HTTP KTError out of load and parse, so perform can tell it from other
     * exceptions.
     */
    private static class KTErrorException extends Exception {
        final KTError error;

        KTErrorException(KTError error) {
            this.error = error;
        }
    }
}
