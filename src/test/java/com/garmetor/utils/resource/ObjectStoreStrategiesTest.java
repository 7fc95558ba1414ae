/*
 * Checks the three object-store strategies end to end against a separate Java process started in
 * start(). That process keeps each bucket as a directory under tmp/store, so the assertions read
 * objects straight from disk. Fresh config objects aimed at the process replace the shared ones;
 * stop() kills the process and puts back the original configs and strategy. job() runs upload,
 * rename-on-exist, copy, move, lookup, download and delete for one strategy, while the other tests
 * cover video covers, client thread cleanup on the Tencent path and failure reporting. Each test
 * sets the strategy it needs, since Config is shared across tests.
 */
package com.garmetor.utils.resource;

import static org.junit.jupiter.api.Assertions.*;

import com.garmetor.example.ExampleApplication;
import com.garmetor.utils.mediautil.Media;
import com.garmetor.utils.resource.interceptor.RenameOnExistInterceptor;
import com.garmetor.utils.resource.interceptor.ResourceInterceptor;
import com.garmetor.utils.resource.interceptor.VideoCoverInterceptor;
import com.garmetor.utils.resource.operator.UploadResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.FileSystemResource;

/** ALI_OSS, TENCENT_COS and QINIU_OSS against stubs/ObjectStoreStandIn (pom.xml maps the SDKs' hosts to it). */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ObjectStoreStrategiesTest {

    /**
     * Captured when the class loads so stop() can restore what the application was configured
     * with.
     */
    static final Config C = Config.getInstance();
    static final UploadStrategy STRATEGY = C.getStrategy();
    static final Config.AliOSSConfig ALI = C.getAliOss();
    static final Config.TencentCOSConfig COS = C.getTencentCos();
    static final Config.QiniuOssConfig QN = C.getQiniuOss();
    /**
     * Static because the BeforeAll method is static; every test in the class shares this
     * directory.
     */
    @TempDir
    static Path tmp;
    static Path store;
    static Process standIn;

    @BeforeAll
    static void start() throws Exception {
        store = Files.createDirectories(tmp.resolve("store"));
        // Bucket directories must exist before any upload; failuresAreReported relies on bucket
        // names that have no directory.
        for (String b : new String[]{"oss-bucket", "cos-1250000000", "qn-bucket"}) {
            Files.createDirectories(store.resolve(b));
        }
        Files.writeString(tmp.resolve("a.txt"), "hello");
        // Runs a single-file source program in a child JVM. Its stderr goes to
        // target/standin/standin.log, and start() throws IOException if that file cannot be
        // opened.
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ObjectStoreStandIn.java",
                store.toString(), "0", "443", System.getProperty("javax.net.ssl.trustStore"), "standin")
                .redirectError(new File("target/standin/standin.log")).start();
        String port = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine().replaceAll(".*:", "");
        C.setAliOss(new Config.AliOSSConfig());
        C.getAliOss().setEndpoint("http://127.0.0.1:" + port);
        C.getAliOss().setAccessKeyId("id");
        C.getAliOss().setAccessKeySecret("key");
        C.getAliOss().setUrlPrefix("https://oss-bucket.oss-cn-hangzhou.aliyuncs.com");
        C.setTencentCos(new Config.TencentCOSConfig());
        C.getTencentCos().setRegion("ap-guangzhou");
        C.getTencentCos().setSecretId("id");
        C.getTencentCos().setSecretKey("key");
        C.getTencentCos().setUrlPrefix("https://cos-1250000000.cos.ap-guangzhou.myqcloud.com");
        C.setQiniuOss(new Config.QiniuOssConfig());
        C.getQiniuOss().setAccessKey("id");
        C.getQiniuOss().setSecretKey("key");
        C.getQiniuOss().setUrlPrefix("https://qn-bucket.bkt.clouddn.com");
        buckets("oss-bucket", "cos-1250000000", "qn-bucket");
    }

    /**
     * Switches all three bucket names together, so one call can point every strategy at existing
     * or at missing buckets.
     */
    static void buckets(String ali, String cos, String qn) {
        C.getAliOss().setBucketName(ali);
        C.getTencentCos().setBucketName(cos);
        C.getQiniuOss().setBucketName(qn);
    }

    @AfterAll
    static void stop() {
        standIn.destroy();
        C.setStrategy(STRATEGY);
        C.setAliOss(ALI);
        C.setTencentCos(COS);
        C.setQiniuOss(QN);
    }

    @Test
    void aliOss() throws Exception {
        job(UploadStrategy.ALI_OSS, "oss-bucket");
    }

    @Test
    void tencentCos() throws Exception {
        job(UploadStrategy.TENCENT_COS, "cos-1250000000");
        // Counts client monitor threads before touching a missing object. Deleting a missing key
        // is expected to report true, and downloading it to throw IOException.
        long clients = cosClients();
        assertTrue(ResourceUtil.delete("/none/x.txt"));
        assertThrows(IOException.class, () -> ResourceUtil.download("/none/x.txt", tmp.toString()));
        // Waits up to 50 × 20 ms = 1 s for the count to drop back, then requires that no monitor
        // thread created by these calls survives.
        for (int i = 0; i < 50 && cosClients() > clients; i++) Thread.sleep(20);
        assertTrue(cosClients() <= clients);
    }

    static long cosClients() {
        // Matches on the thread's class simple name, not on the thread name.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getSimpleName().equals("IdleConnectionMonitorThread")).count();
    }

    @Test
    void videoCoverThroughTheSameStore() throws Exception {
        List<ResourceInterceptor> chain = C.getInterceptors();
        // Only the cover interceptor runs, so the duration and the cover come from it alone.
        C.setInterceptors(List.of(new VideoCoverInterceptor()));
        try {
            String[] buckets = {"oss-bucket", "cos-1250000000", "qn-bucket"};
            for (UploadStrategy s : new UploadStrategy[]{UploadStrategy.ALI_OSS, UploadStrategy.TENCENT_COS, UploadStrategy.QINIU_OSS}) {
                C.setStrategy(s);
                UploadResult v = ResourceUtil.upload(new FileSystemResource(Media.make(tmp.toFile(), "v.mp4")));
                assertEquals(4000L, v.getDuration(), s.name());
                String cover = v.getCoverUrl().substring(ResourceUtil.getUrlPrefix().length());
                // ordinal() - 2 indexes the buckets array, so this expects ALI_OSS, TENCENT_COS
                // and QINIU_OSS at ordinals 2, 3 and 4; reordering the enum breaks the lookup. The
                // cover path is the cover URL with the prefix cut off.
                assertTrue(Files.exists(store.resolve(buckets[s.ordinal() - 2] + cover)), s.name());
            }
        } finally {
            C.setInterceptors(chain);
        }
    }

    @Test
    void qiniuOss() throws Exception {
        job(UploadStrategy.QINIU_OSS, "qn-bucket");
    }

    void job(UploadStrategy s, String bucket) throws Exception {
        C.setStrategy(s);
        Path b = store.resolve(bucket);
        UploadResult up = ResourceUtil.upload(new FileSystemResource(tmp.resolve("a.txt")));
        // The key is a date folder followed by the stored filename.
        assertTrue(up.getPath().matches("/\\d{4}/\\d\\d/\\d\\d/" + up.getFilename()));
        assertEquals("hello", read(b, up.getPath()));
        assertEquals(ResourceUtil.getUrlPrefix() + up.getPath(), up.getUrl());
        List<ResourceInterceptor> chain = C.getInterceptors();
        C.setInterceptors(List.of(new RenameOnExistInterceptor()));
        String[] picked = new String[2];
        UploadResult free, again;
        try {
            // The callback sees the path chosen before storing; with nothing at that path, the
            // rename interceptor keeps it.
            free = ResourceUtil.upload(new FileSystemResource(tmp.resolve("a.txt")), c -> picked[0] = c.getPath());
            again = ResourceUtil.upload(new FileSystemResource(tmp.resolve("a.txt")), c -> {
                picked[1] = c.getPath();
                // Writing "taken" at the chosen path during the callback forces the rename
                // interceptor to pick another key, and the existing object must stay untouched.
                assertDoesNotThrow(() -> Files.writeString(b.resolve(picked[1].substring(1)), "taken"));
            });
        } finally {
            C.setInterceptors(chain);
        }
        assertEquals(picked[0], free.getPath());
        assertNotEquals(picked[1], again.getPath());
        assertEquals("taken", read(b, picked[1]));
        assertEquals("hello", read(b, again.getPath()));

        // A directory given without a leading slash still produces "/cp/...". The next two checks
        // ensure the copy leaves no file on the local disk, neither at the root nor in the temp
        // dir.
        UploadResult cp = ResourceUtil.copy(up.getUrl(), "cp");
        assertTrue(cp.getPath().startsWith("/cp/"));
        assertEquals("hello", read(b, cp.getPath()));
        assertFalse(new File("/cp" + up.getPath()).exists());
        assertFalse(new File(System.getProperty("java.io.tmpdir") + up.getPath()).exists());
        // A '#' in the directory must survive both the copy and a download by path.
        UploadResult hash = ResourceUtil.copy(up.getUrl(), "h#1");
        assertEquals("hello", Files.readString(ResourceUtil.download(hash.getPath(), tmp.resolve(s + "-h").toString()).toPath()));
        // The leading and trailing slashes in the target directory still yield a single "/mv/"
        // prefix.
        UploadResult mv = ResourceUtil.move(cp.getUrl(), "/mv/");
        assertTrue(mv.getPath().startsWith("/mv/"));
        assertEquals("hello", read(b, mv.getPath()));
        assertFalse(Files.exists(b.resolve(cp.getPath().substring(1))));

        assertEquals(mv.getPath(), ResourceUtil.getUploadResult(mv.getUrl()).getPath());
        File byUrl = ResourceUtil.download(mv.getUrl(), tmp.resolve(s + "-url").toString());
        File byPath = ResourceUtil.download(mv.getPath(), tmp.resolve(s.name()).toString());
        assertEquals("hello", Files.readString(byUrl.toPath()));
        assertEquals("hello", Files.readString(byPath.toPath()));

        assertTrue(ResourceUtil.delete(up.getUrl()));
        assertTrue(ResourceUtil.delete(again.getPath()));
        assertFalse(Files.exists(b.resolve(up.getPath().substring(1))));
        assertFalse(Files.exists(b.resolve(again.getPath().substring(1))));
    }

    static String read(Path bucket, String path) throws IOException {
        // The leading slash is dropped because resolving an absolute path would discard the bucket
        // directory.
        return Files.readString(bucket.resolve(path.substring(1)));
    }

    @Test
    void failuresAreReported() {
        for (UploadStrategy s : new UploadStrategy[]{UploadStrategy.ALI_OSS, UploadStrategy.TENCENT_COS, UploadStrategy.QINIU_OSS}) {
            C.setStrategy(s);
            // A missing object must surface as IOException under every strategy.
            assertThrows(IOException.class, () -> ResourceUtil.download("/none/x.txt", tmp.toString()));
        }
        // Buckets without directories make delete return false, unlike a missing key in an
        // existing bucket; the finally restores the real bucket names.
        buckets("gone", "gone-1250000000", "gone");
        try {
            for (UploadStrategy s : new UploadStrategy[]{UploadStrategy.ALI_OSS, UploadStrategy.TENCENT_COS, UploadStrategy.QINIU_OSS}) {
                C.setStrategy(s);
                assertFalse(ResourceUtil.delete("/2024/01/01/1.txt"), s.name());
            }
        } finally {
            buckets("oss-bucket", "cos-1250000000", "qn-bucket");
        }
    }
}
