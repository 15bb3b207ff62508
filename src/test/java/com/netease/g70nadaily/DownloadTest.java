/*
 * Checks the download path from file to engine log. Building Client in the setup step registers
 * the listener, Downloader copies a local file URI on its own thread, and the log must end with a
 * progress line at 100 followed by one DownloadFinish. A failing source must give only a finish
 * with code 1. Events built by hand that lack fields the downloader sends (filepath in progress,
 * sessionid in finish) must not be forwarded at all.
 */
package com.netease.g70nadaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.download.Downloader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void start() {
        // onCreate hands Downloader its listener. Without this step, the download thread would
        // report to no listener.
        Robolectric.buildActivity(Client.class).setup();
    }

    @Test
    public void downloadReportsProgressAndFinishToTheEngine() throws Exception {
        File source = dir.newFile("patch.bin");
        // 20000 zero bytes. If each read fills the 8192-byte buffer, progress reports 40, 81 and
        // 100 percent (819200 / 20000 = 40 with integer division).
        Files.write(source.toPath(), new byte[20000]);
        File target = new File(dir.getRoot(), "got.bin");

        // join ensures every progress and finish event has been issued before the log is read.
        Downloader.download(source.toURI().toString(), target.getPath(), "s1").join();

        List<String> said = ClientTest.engineSaid();
        assertEquals(20000, target.length());
        assertTrue(said.get(0).startsWith("OnCustomCallback DownloadProgress_{\"progress\":\""));
        assertEquals("OnCustomCallback DownloadProgress_{\"progress\":\"100\", \"bytes\":\"20000\", \"size\":\"20000\", \"fileName\":\"got.bin\"}",
                said.get(said.size() - 2));
        assertEquals("OnCustomCallback DownloadFinish_{\"code\":\"0\", \"bytes\":\"20000\", \"size\":\"20000\", \"fileName\":\"got.bin\", \"sessionid\":\"s1\"}",
                said.get(said.size() - 1));
    }

    @Test
    public void missingSourceFinishesWithAnError() throws Exception {
        File target = new File(dir.getRoot(), "got.bin");
        // The missing source fails before any byte is read, so no progress line appears, only a
        // finish with code 1.
        Downloader.download(new File(dir.getRoot(), "none.bin").toURI().toString(), target.getPath(), "s2").join();
        assertEquals(List.of("OnCustomCallback DownloadFinish_{\"code\":\"1\", \"bytes\":\"0\", \"size\":\"0\", \"fileName\":\"got.bin\", \"sessionid\":\"s2\"}"),
                ClientTest.engineSaid());
    }

    @Test
    public void eventWithoutAKeyIsNotForwarded() throws Exception {
        OrbitDownloadListener listener = new OrbitDownloadListener();
        listener.onProgress(new JSONObject().put("progress", "50").put("size", 2L).put("bytes", 1L).put("filename", "a.bin"));
        listener.onFinish(new JSONObject().put("code", 0).put("size", 2L).put("bytes", 2L).put("filename", "a.bin").put("filepath", "/a.bin"));
        assertTrue(ClientTest.engineSaid().isEmpty());
    }
}
