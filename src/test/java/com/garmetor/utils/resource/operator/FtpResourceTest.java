/*
 * Runs ResourceUtil and FastDfsResourceOperator against an embedded Apache FtpServer and a JDK
 * HttpServer, both on loopback and free ports. start() builds both servers once for the class. The
 * FTP user's home is the temp root and each session begins in /home/ftp, while the HTTP server
 * serves files from root/home/ftp/res. reset() points the shared Config singleton at the FTP
 * strategy before each test, and stop() puts back the settings it saw first. Tests check stored
 * bytes straight on disk through disk().
 */
package com.garmetor.utils.resource.operator;

import static org.junit.jupiter.api.Assertions.*;

import com.garmetor.example.ExampleApplication;
import com.garmetor.utils.FileUtil;
import com.garmetor.utils.resource.Config;
import com.garmetor.utils.resource.ResourceUtil;
import com.garmetor.utils.resource.UploadStrategy;
import com.garmetor.utils.resource.interceptor.ResourceInterceptor;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.List;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.*;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.FileSystemResource;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class FtpResourceTest {
    @TempDir
    static Path root;
    /**
     * Both a dirPrefix of "res" and one of "/home/ftp/res" lead here, and the HTTP server treats
     * it as its document root.
     */
    static Path res;
    static DefaultFtpServer server;
    static HttpServer http;
    static UploadStrategy oldStrategy;
    static Config.FtpConfig oldFtp;
    /**
     * The one FtpConfig shared by all tests; tests change its password and dirPrefix, and reset()
     * sets them back.
     */
    static Config.FtpConfig ftp = new Config.FtpConfig();

    @BeforeAll
    static void start() throws Exception {
        res = Files.createDirectories(root.resolve("home/ftp/res"));
        FtpServerFactory f = new FtpServerFactory();
        ListenerFactory l = new ListenerFactory();
        l.setServerAddress("127.0.0.1");
        // Port 0 only gets a real port when the listener binds, so the port is read back after
        // server.start().
        l.setPort(0);
        f.addListener("default", l.createListener());
        BaseUser u = new BaseUser();
        u.setName("u");
        u.setPassword("p");
        // The FTP root "/" is the temp dir, so FTP path /home/ftp/res is the same folder as res.
        u.setHomeDirectory(root.toString());
        // Without WritePermission the server refuses the store, delete and rename commands the
        // operators send.
        u.setAuthorities(List.of(new WritePermission()));
        f.getUserManager().save(u);
        f.setFileSystem(user -> {
            FileSystemView v = new NativeFileSystemFactory().createFileSystemView(user);
            // Runs for every session, so relative paths such as "res/..." resolve under /home/ftp.
            v.changeWorkingDirectory("/home/ftp");
            return v;
        });
        server = (DefaultFtpServer) f.createServer();
        server.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            // Drops the leading slash and resolves under res, so a request for /cp/x.txt reads
            // res/cp/x.txt.
            byte[] b = Files.readAllBytes(res.resolve(x.getRequestURI().getPath().substring(1)));
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        http.start();
        ftp.setHost("127.0.0.1");
        // Has to follow server.start(), because the listener's port is 0 until then.
        ftp.setPort(server.getListener("default").getPort());
        ftp.setUsername("u");
        // The URL prefix is the HTTP server, so accessUrl and download by id go over HTTP rather
        // than FTP.
        ftp.setUrlPrefix("http://127.0.0.1:" + http.getAddress().getPort());
    }

    @BeforeEach
    void reset() {
        Config c = Config.getInstance();
        // The original strategy and FTP config are captured on the first call, before this method
        // replaces them.
        if (oldFtp == null) {
            oldStrategy = c.getStrategy();
            oldFtp = c.getFtp();
        }
        c.setStrategy(UploadStrategy.FTP);
        c.setFtp(ftp);
        // Undoes the bad password from failedLoginAndClose and the prefix that delete sets.
        ftp.setPassword("p");
        ftp.setDirPrefix("res");
    }

    @AfterAll
    static void stop() {
        Config.getInstance().setStrategy(oldStrategy);
        Config.getInstance().setFtp(oldFtp);
        server.stop();
        http.stop(0);
    }

    static FileSystemResource file(String name) {
        // Writes "hi <name>" under root, so tests can see the exact bytes arrive. A nested name
        // such as "home/ftp/res/..." puts the file straight into the FTP folder.
        return new FileSystemResource(FileUtil.writeUtf8String("hi " + name, root.resolve(name).toFile()));
    }

    static Path disk(UploadResult r) {
        // Paths start with "/", so "/cp/x.txt" maps to res/cp/x.txt.
        return res.resolve(r.getPath().substring(1));
    }

    @Test
    void uploadAndLookup() throws Exception {
        UploadResult r = ResourceUtil.upload(file("a.txt"));
        assertEquals("hi a.txt", Files.readString(disk(r)));
        // The stored path is three numeric folders of 4, 2 and 2 digits, then a numeric name that
        // keeps the .txt extension.
        assertTrue(r.getPath().matches("/\\d{4}/\\d\\d/\\d\\d/\\d+\\.txt"));
        assertEquals(2, r.getStoreType());
        assertEquals(ftp.getUrlPrefix() + r.getPath(), ResourceUtil.accessUrl(r.getId()));
        assertEquals("a.txt", ResourceUtil.getUploadResult(r.getPath()).getOriFilename());
    }

    @ParameterizedTest
    @ValueSource(strings = {"res", "/home/ftp/res"})
    void delete(String prefix) throws Exception {
        ftp.setDirPrefix(prefix);
        UploadResult r = ResourceUtil.upload(file("d.txt"));
        assertTrue(Files.exists(disk(r)));
        assertTrue(ResourceUtil.delete(r.getUrl()));
        assertFalse(Files.exists(disk(r)));
        // Delete by URL also drops the record, so a lookup by id gives null.
        assertNull(ResourceUtil.getUploadResult(r.getId()));
    }

    @Test
    void copyMoveDownload() throws Exception {
        UploadResult r = ResourceUtil.upload(file("c.txt"));
        UploadResult cp = ResourceUtil.copy(r.getId(), "cp");
        // Copy keeps the filename and puts it under the folder it is given.
        assertEquals("/cp/" + r.getFilename(), cp.getPath());
        assertEquals("hi c.txt", Files.readString(disk(cp)));
        assertFalse(FileUtil.file(FileUtil.getTmpDir(), r.getFilename()).exists());
        UploadResult mv = ResourceUtil.move(cp.getPath(), "mv");
        assertTrue(Files.exists(disk(mv)));
        assertFalse(Files.exists(disk(cp)));
        File viaFtp = ResourceUtil.download(mv.getPath());
        // Without a target folder, download writes into java.io.tmpdir under the stored filename.
        assertEquals(new File(System.getProperty("java.io.tmpdir"), mv.getFilename()), viaFtp);
        assertEquals("hi c.txt", Files.readString(viaFtp.toPath()));
        viaFtp.delete();
        File viaHttp = ResourceUtil.download(r.getId(), root.resolve("dl").toString());
        assertEquals("hi c.txt", Files.readString(viaHttp.toPath()));
    }

    @Test
    void renameOnExist() throws Exception {
        // A one-element array lets the anonymous interceptor hand back a value.
        String[] taken = new String[1];
        // Inserted at index 1, after the first interceptor. The context already has a path when
        // preHandler runs there.
        UploadResult r = ResourceUtil.upload(file("e.txt"), c -> c.getConfig().getInterceptors().add(1,
                new ResourceInterceptor() {
                    public void preHandler(UploadContext x) {
                        // Puts a file exactly where the upload is about to write, so the target
                        // already exists. The asserts show the upload then takes another name and
                        // records "e_1.txt" as its original name.
                        file("home/ftp/res" + x.getPath());
                        taken[0] = x.getFilename();
                    }
                }));
        assertNotEquals(taken[0], r.getFilename());
        assertEquals("e_1.txt", r.getOriFilename());
        assertEquals("hi e.txt", Files.readString(disk(r)));
    }

    @Test
    void failedLoginAndClose() throws Exception {
        FtpStatistics st = server.getServerContext().getFtpStatistics();
        ResourceUtil.upload(file("x.txt"));
        // Polls for at most 50 × 20 ms = 1 s, since the server may see the connection close a
        // little after upload returns.
        for (int i = 0; i < 50 && st.getCurrentConnectionNumber() > 0; i++) Thread.sleep(20);
        assertEquals(0, st.getCurrentConnectionNumber());
        ftp.setPassword("bad");
        // With the wrong password the login fails and upload surfaces an IOException.
        assertThrows(IOException.class, () -> ResourceUtil.upload(file("x.txt")));
    }

    @Test
    void fastDfs() throws Exception {
        FastDfsResourceOperator op = new FastDfsResourceOperator();
        UploadContext[] ctx = new UploadContext[1];
        // The callback keeps the UploadContext, so exist() can later ask about the same stored
        // file.
        UploadResult r = op.upload(file("f.txt"), c -> ctx[0] = c);
        assertEquals("hi f.txt", Files.readString(disk(r)));
        UploadResult cp = op.copy(r.getPath(), "fc");
        assertEquals("hi f.txt", Files.readString(disk(cp)));
        File dl = op.download(cp.getPath(), root.resolve("fd").toString());
        assertEquals("hi f.txt", Files.readString(dl.toPath()));
        // exist() is called between openClient and closeClient on the same context.
        op.openClient(ctx[0]);
        assertTrue(op.exist(ctx[0]));
        assertTrue(op.delete(r.getPath()));
        assertFalse(op.exist(ctx[0]));
        op.closeClient(ctx[0]);
        assertFalse(Files.exists(disk(r)));
        assertFalse(FileUtil.file(FileUtil.getTmpDir(), r.getFilename()).exists());
    }
}
