/*
 * Stand-in for the download SDK's listener interface: the two events that the SDK reports.
 */
package com.netease.download.listener;

import org.json.JSONObject;

public interface DownloadListener {
    void onProgress(JSONObject progressInfo);

    void onFinish(JSONObject downloadInfo);
}
