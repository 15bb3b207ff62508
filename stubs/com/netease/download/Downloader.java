/*
 * Stand-in for the download SDK: a small downloader that really fetches a URL (file: or http:)
 * into a file on a background thread and reports each chunk and the end to the listener.
 */
package com.netease.download;

import com.netease.download.listener.DownloadListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Downloader {
    private static DownloadListener sListener;

    public static void setListener(DownloadListener listener) {
        sListener = listener;
    }

    /** Starts the download and answers its thread. */
    public static Thread download(final String url, final String filePath, final String sessionId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url, filePath, sessionId);
            }
        }, "Downloader-" + sessionId);
        thread.start();
        return thread;
    }

    private static void fetch(String url, String filePath, String sessionId) {
        String fileName = new File(filePath).getName();
        long size = 0;
        long bytes = 0;
        String error = null;
        try {
            URLConnection conn = new URL(url).openConnection();
            size = conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(filePath)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    bytes += n;
                    JSONObject progress = info(size, bytes, fileName, filePath);
                    progress.put("progress", size > 0 ? String.valueOf(bytes * 100 / size) : "0");
                    sListener.onProgress(progress);
                }
            }
            if (size < 0)
                size = bytes;
            else if (bytes != size)
                error = "got " + bytes + " of " + size + " bytes";
        } catch (Exception e) {
            error = e.toString();
        }
        try {
            JSONObject finish = info(size, bytes, fileName, filePath);
            finish.put("code", error == null ? 0 : 1);
            finish.put("sessionid", sessionId);
            if (error != null)
                finish.put("error", error);
            sListener.onFinish(finish);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject info(long size, long bytes, String fileName, String filePath) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("size", size);
        info.put("bytes", bytes);
        info.put("filename", fileName);
        info.put("filepath", filePath);
        return info;
    }
}
