/*
 * Runs ReleaseUtil for real against the filesystem and pm2. It covers copying the bundled base
 * project for preview or release, writing the name and port into its pm2 file, starting it under
 * pm2, and parsing pm2's status table. All files go under BASE_PROJECT_PATH in a folder for
 * SITE_ID, which cleanUp removes after stopping the pm2 process and daemon.
 */
package com.garmetor.utils.releaseproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.io.FileUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ReleaseUtilTest {

    /**
     * Based on the process id, so two runs at once use different folders and pm2 names: pid 1234
     * gives 991234.
     */
    static final long SITE_ID = 990000L + ProcessHandle.current().pid();

    static final String NAME = "garmetor-test-" + SITE_ID;

    @AfterAll
    static void cleanUp() {
        String release = ReleaseUtil.BASE_PROJECT_PATH + "/" + SITE_ID + "/" + ReleaseUtil.RELEASE;
        // The pm2 commands run only when the release folder holds a pm2 binary; the site folder is
        // deleted either way.
        if (FileUtil.exist(release + "/node_modules/.bin/pm2")) {
            RuntimeUtil.execForStr(new File(release), "node_modules/.bin/pm2 delete " + NAME);
            RuntimeUtil.execForStr(new File(release), "node_modules/.bin/pm2 kill");
        }
        FileUtil.del(ReleaseUtil.BASE_PROJECT_PATH + "/" + SITE_ID);
    }

    @Test
    void previewCopyUnpacksTheBundledProject() {
        String path = ReleaseUtil.previewCopyBaseProject(SITE_ID);
        // The path ends with a slash so file names can be appended.
        assertEquals(ReleaseUtil.BASE_PROJECT_PATH + "/" + SITE_ID + "/preview/", path);
        assertTrue(FileUtil.exist(path + "package.json"));
        // A second call on the existing copy must return the same path within 60 seconds;
        // assertTimeoutPreemptively aborts it past that limit.
        assertEquals(path, assertTimeoutPreemptively(Duration.ofSeconds(60), () -> ReleaseUtil.previewCopyBaseProject(SITE_ID)));
    }

    @Test
    void releasedProjectStartsOnItsPortUnderPm2() throws Exception {
        String path = ReleaseUtil.copyBaseProject(SITE_ID);
        int port = freePort();
        ReleaseUtil.modifyPm2FilePort(path, port, NAME);
        // Reads the pm2 file back to check that the name and NODE_PORT were written.
        JSONObject pm2 = JSON.parseObject(FileUtil.readUtf8String(path + ReleaseUtil.PM2_JSON));
        assertEquals(NAME, pm2.getString("name"));
        assertEquals(port, pm2.getJSONObject("env").getIntValue("NODE_PORT"));

        ReleaseUtil.startupProject(path);
        String body = null;
        // Polls up to 50 times, stopping at the first body. Each GET gets 1000 ms, and each
        // failure is followed by 200 ms of sleep.
        for (int i = 0; i < 50 && body == null; i++) {
            try {
                body = HttpUtil.get("http://127.0.0.1:" + port, 1000);
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
        // The started project's page includes the port it runs on.
        assertTrue(body.contains(String.valueOf(port)));

        // --no-color keeps color codes out of the table lines.
        List<String> lines = Arrays.asList(RuntimeUtil.execForStr(new File(path), "node_modules/.bin/pm2 status --no-color").split("\n"));
        Pm2Data row = ReleaseUtil.pm2DataList(lines).stream().filter(d -> NAME.equals(d.getName())).findFirst().get();
        assertEquals("online", row.getStatus());

        try (ServerSocket taken = new ServerSocket(0)) {
            // A port held open by this socket is refused with RuntimeException.
            assertThrows(RuntimeException.class, () -> ReleaseUtil.modifyPm2FilePort(path, taken.getLocalPort(), NAME));
        }
    }

    @Test
    void pm2TableWithoutHeaderOrWithUnevenRowIsRefused() {
        String header = "│ id │ name │ status │";
        // Border lines are skipped, and the header names key the cells of each row.
        assertEquals("online", ReleaseUtil.pm2DataList(Arrays.asList("┌──┐", header, "│ 0  │ demo │ online │", "└──┘"))
                .get(0).getStatus());
        // A row with fewer cells than the header is refused, and so is a table whose first row
        // lacks the expected column names.
        assertThrows(RuntimeException.class, () -> ReleaseUtil.pm2DataList(Arrays.asList(header, "│ 0 │ demo │")));
        assertThrows(RuntimeException.class, () -> ReleaseUtil.pm2DataList(Arrays.asList("│ a │ b │", "│ 0 │ demo │")));
    }

    /**
     * Port 0 lets the system pick a free port; the socket is closed before the number is used.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
