/*
 * Forwards download progress and completion from the download library to native code by turning
 * each callback's JSON into a tagged string for NativeInterface.OnCustomCallback. Progress strings
 * start with DownloadProgress_ and finish strings with DownloadFinish_, each followed by an object
 * whose values are all quoted strings.
 */
package com.netease.g70nadaily;

import com.netease.download.listener.DownloadListener;
import com.netease.neox.NativeInterface;

import org.json.JSONException;
import org.json.JSONObject;

class OrbitDownloadListener implements DownloadListener{
    @Override
    public void onProgress(JSONObject progressInfo)
    {
        try {
            // get throws JSONException for any missing key, which is only printed, so no callback
            // is sent; the casts need size and bytes as Long.
            String progress = (String)progressInfo.get("progress");
            long totalSize = (Long)progressInfo.get("size");
            long progressBytes = (Long)progressInfo.get("bytes");
            String fileName = (String)progressInfo.get("filename");
            String filePath = (String)progressInfo.get("filepath");

            // For example, progress "50", 512 bytes of 1024 and file a.zip give
            // DownloadProgress_{"progress":"50", "bytes":"512", "size":"1024",
            // "fileName":"a.zip"}.
            NativeInterface.OnCustomCallback(String.format("DownloadProgress_{\"progress\":\"%s\", \"bytes\":\"%d\", \"size\":\"%d\", \"fileName\":\"%s\"}",
                        progress, progressBytes, totalSize, fileName));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish(JSONObject downloadInfo)
    {
        try {
            // code must be an Integer and sessionid must be present, while error is optional.
            int code = (Integer) downloadInfo.get("code");
            long totalSize = (Long)downloadInfo.get("size");
            long progressBytes = (Long)downloadInfo.get("bytes");
            String fileName = (String)downloadInfo.get("filename");
            String filePath = (String)downloadInfo.get("filepath");
            String errorStr = "";
            if(downloadInfo.has("error"))
                errorStr = (String)downloadInfo.get("error");

            String sessionId = (String)downloadInfo.get("sessionid");

            NativeInterface.OnCustomCallback(String.format("DownloadFinish_{\"code\":\"%d\", \"bytes\":\"%d\", \"size\":\"%d\", \"fileName\":\"%s\", \"sessionid\":\"%s\"}",
                        code, progressBytes, totalSize, fileName, sessionId));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
