package com.garmetor.utils.resource;

import cn.hutool.core.io.FileUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmetor.example.ExampleApplication;
import com.garmetor.example.MemoryResourceStore;
import com.garmetor.utils.resource.operator.AbstractRemoteResourceOperator;
import com.garmetor.utils.resource.operator.UploadResult;
import com.garmetor.utils.resource.resolve.ResType;
import com.garmetor.utils.resource.store.IResourceStore;
import com.garmetor.utils.resource.store.PathSuffixResourceStore;
import com.garmetor.utils.resource.store.RemoteResourceStore;
import com.garmetor.utils.resource.store.ResourceCacheStore;
import java.io.File;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.cloud.client.DefaultServiceInstance;
import org.springframework.cloud.client.discovery.simple.SimpleDiscoveryProperties;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.client.HttpServerErrorException;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RemoteResourceTest {
    @LocalServerPort
    int port;
    @Autowired
    TestRestTemplate rest;
    @Autowired
    SimpleDiscoveryProperties discovery;
    @Autowired
    StringRedisTemplate redis;
    final Config c = Config.getInstance();
    UploadStrategy st;
    UrlSpliceStrategy sp;
    String pre, host, sid;
    int rp;

    @BeforeEach
    void set() {
        st = c.getStrategy();
        sp = c.getUrlSpliceStrategy();
        pre = c.getLocal().getUrlPrefix();
        host = c.getRemote().getHost();
        rp = c.getRemote().getPort();
        sid = c.getRpc().getServiceId();
        c.getLocal().setUrlPrefix("http://127.0.0.1:" + port);
        c.getRemote().setHost("127.0.0.1");
        c.getRemote().setPort(port);
    }

    @AfterEach
    void restore() {
        c.setStrategy(st);
        c.setUrlSpliceStrategy(sp);
        c.getLocal().setUrlPrefix(pre);
        c.getRemote().setHost(host);
        c.getRemote().setPort(rp);
        c.getRpc().setServiceId(sid);
    }

    @Test
    void remote() throws Exception {
        jobs(UploadStrategy.REMOTE);
    }

    @Test
    void rpc() throws Exception {
        // Registers this server as the only instance of service "example" in the simple discovery
        // map; the finally removes it so other tests see no such service.
        discovery.getInstances().put("example", List.of(new DefaultServiceInstance("example-1", "example", "127.0.0.1", port, false)));
        try {
            c.getRpc().setServiceId("example");
            jobs(UploadStrategy.RPC);
        } finally {
            discovery.getInstances().remove("example");
        }
    }

    void jobs(UploadStrategy s) throws Exception {
        // Both strategies are expected to hand out an AbstractRemoteResourceOperator, which
        // exposes the batch lookup getRemoteUploadResults.
        AbstractRemoteResourceOperator op = (AbstractRemoteResourceOperator) s.getUploader();
        String dir = c.getLocal().getStoreLocation();
        UploadResult up = op.upload(new ByteArrayResource("hi".getBytes()) {
            public String getFilename() {
                return "a.txt";
            }
        });
        File f = new File(dir + up.getPath());
        assertTrue(f.exists());
        // Results keep the request order, and the unknown id 77 yields null in slot 1 rather than
        // being dropped.
        List<UploadResult> both = op.getRemoteUploadResults(List.of(up.getId(), 77L));
        UploadResult got = both.get(0);
        assertNull(both.get(1));
        assertEquals(up.getId(), got.getId());
        assertEquals(up.getUrl(), got.getUrl());
        UploadResult cp = op.copy(up.getId(), "/remote-cp");
        // The copy is moved by its URL, so the copy's file must vanish while the moved file keeps
        // the text.
        UploadResult mv = op.move(cp.getUrl(), "/remote-mv");
        assertFalse(new File(dir + cp.getPath()).exists());
        assertEquals("hi", FileUtil.readUtf8String(dir + mv.getPath()));
        // The strategy flag keeps the REMOTE and RPC download folders apart.
        File tmp = FileUtil.mkdir(FileUtil.getTmpDirPath() + "/remote-dl" + s.getFlag());
        assertEquals("hi", FileUtil.readUtf8String(op.download(up.getId(), tmp.getPath())));
        FileUtil.del(tmp);
        // The non-short-circuit & makes both deletes run even if the first returns false.
        assertTrue(op.delete(up.getId()) & op.delete(mv.getPath()));
        assertFalse(f.exists());
        // An unknown id fails on the server and reaches the caller as a 5xx
        // HttpServerErrorException.
        assertThrows(HttpServerErrorException.class, () -> op.copy(-1L, "/remote-cp"));
        // The copy and move targets sit outside any per-test directory, so they are removed by
        // hand.
        FileUtil.del(dir + "/remote-cp");
        FileUtil.del(dir + "/remote-mv");
    }

    @Test
    void remoteStore() {
        UploadResult r = saved(ResType.DOC);
        RemoteResourceStore store = new RemoteResourceStore();
        // Until the strategy is REMOTE, the store refuses lookups with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> store.getUploadResultById(r.getId()));
        c.setStrategy(UploadStrategy.REMOTE);
        assertEquals(r.getUrl(), store.getUploadResultById(r.getId()).getUrl());
        // Wrapping the remote store in the cache still resolves path and URL marks to the same id.
        ResourceCacheStore cached = new ResourceCacheStore(store, redis);
        assertEquals(r.getId(), cached.getUploadResults(List.of(r.getPath())).get(0).getId());
        assertEquals(r.getId(), cached.getUploadResults(List.of(r.getUrl())).get(0).getId());
        c.getResourceStore().remove(r.getId());
        IResourceStore own = c.getResourceStore();
        // The server side reads the same Config, so swapping in a store that answers id lists with
        // nothing makes the remote lookup come back null.
        c.setResourceStore(new MemoryResourceStore() {
            public List<UploadResult> getUploadResultByIds(List<Long> ids) {
                return List.of();
            }
        });
        try {
            assertNull(store.getUploadResultById(r.getId()));
        } finally {
            c.setResourceStore(own);
        }
    }

    @Test
    void pathSuffixStore() {
        String ftp = c.getFtp().getUrlPrefix();
        c.getFtp().setUrlPrefix("http://ftp");
        c.setUrlSpliceStrategy(UrlSpliceStrategy.DYNAMIC);
        PathSuffixResourceStore store = new PathSuffixResourceStore();
        UploadResult r = new UploadResult();
        r.setPath("/a.txt");
        r.setStoreType(2);
        // save appends the store type to the path: "/a.txt" with type 2 becomes "/a.txt?rt=2".
        store.save(r);
        assertEquals("/a.txt?rt=2", r.getPath());
        // Under DYNAMIC, the rt=2 suffix picks the FTP prefix and is dropped from the URL.
        assertEquals("http://ftp/a.txt", store.getUploadResultByPath(r.getPath()).getUrl());
        // Any other query, such as v=2, is not a store-type suffix: the local prefix is used and
        // the path is kept whole.
        assertEquals(c.getLocal().getUrlPrefix() + "/a.txt?v=2", store.getUploadResultByPath("/a.txt?v=2").getUrl());
        c.setUrlSpliceStrategy(UrlSpliceStrategy.FOLLOW_UPLOAD_STRATEGY);
        // FOLLOW_UPLOAD_STRATEGY ignores the suffix and keeps it in the URL under the local
        // prefix.
        assertEquals(c.getLocal().getUrlPrefix() + "/a.txt?rt=2", store.getUploadResultByPath(r.getPath()).getUrl());
        c.getFtp().setUrlPrefix(ftp);
    }

    @Test
    void cacheStore() {
        MemoryResourceStore below = new MemoryResourceStore();
        ResourceCacheStore store = new ResourceCacheStore(below, redis);
        UploadResult a = saved(below, ResType.IMG), b = saved(below, ResType.IMG);
        // Cache entries are stored under "RESOURCE:" plus the id.
        String key = "RESOURCE:" + a.getId();
        try {
            String url = a.getUrl();
            assertEquals(url, store.getUploadResultById(a.getId()).getUrl());
            // The first read fills the cache entry with a lifetime of more than 3500 seconds.
            assertTrue(redis.getExpire(key) > 3500);
            // Changing the record in the store below does not reach readers while the cached copy
            // lives.
            a.setUrl("new");
            assertEquals(url, store.getUploadResultById(a.getId()).getUrl());
            // A batch read caches every record it finds, here b as well.
            assertEquals(url, store.getUploadResultByIds(List.of(a.getId(), b.getId())).get(0).getUrl());
            assertNotNull(redis.opsForValue().get("RESOURCE:" + b.getId()));
            // Unknown ids give null in both single and batch reads, and must not leave a
            // "RESOURCE:null" key.
            assertNull(store.getUploadResultById(77L));
            assertNull(store.getUploadResultByIds(List.of(a.getId(), 77L)).get(1));
            assertFalse(redis.hasKey("RESOURCE:null"));
            assertEquals(b.getPath(), store.getUploadResults(List.of(b.getPath())).get(0).getPath());
            assertEquals(b.getPath(), store.getUploadResultByUrl(b.getUrl()).getPath());
            // A corrupt cached value is skipped, and the record below, with its changed URL, is
            // read instead.
            redis.opsForValue().set(key, "{bad");
            assertEquals("new", store.getUploadResultById(a.getId()).getUrl());
        } finally {
            redis.delete(List.of(key, "RESOURCE:" + b.getId()));
        }
    }

    @Test
    void res() {
        UploadResult a = saved(ResType.VIDEO), b = saved(ResType.IMG);
        // The ids are joined with a comma. The records are removed right after the call, before
        // any assertion can fail.
        JSONObject d = JSON.parseObject(rest.getForObject("/example/res?ids=" + a.getId() + "," + b.getId(), String.class))
                .getJSONObject("data");
        c.getResourceStore().remove(a.getId());
        c.getResourceStore().remove(b.getId());
        // The nested res object carries a formatted duration, 61000 ms as "01:01", while the
        // top-level duration stays in raw milliseconds.
        assertEquals("01:01", d.getJSONObject("res").getString("duration"));
        assertEquals(a.getUrl(), d.getString("url"));
        assertEquals("c.jpg", d.getString("cover"));
        assertEquals(9L, d.getLong("length"));
        assertEquals(61000L, d.getLong("duration"));
        // The image record, second in the list, gets no coverUrl key.
        assertFalse(d.getJSONArray("list").getJSONObject(1).containsKey("coverUrl"));
        assertEquals(List.of(a.getFilename(), b.getFilename()), d.getJSONArray("names"));
        assertEquals(b.getUrl(), d.getJSONObject("item").getJSONArray("res").get(1));
        assertEquals(a.getUrl(), d.getJSONObject("items").getJSONObject("a").getJSONArray("res").get(0));
        assertEquals(b.getUrl(), d.getJSONArray("nodes").getJSONObject(0).getJSONArray("children").getJSONObject(0).get("res"));
    }

    UploadResult saved(ResType t) {
        return saved(c.getResourceStore(), t);
    }

    static UploadResult saved(IResourceStore store, ResType t) {
        // The URL, path and filename are all built from the type's string form; cover, duration
        // and length feed the /example/res checks.
        UploadResult r = new UploadResult("http://h/" + t + ".x", "/" + t + ".x", t + ".x");
        r.setResType(t);
        r.setCoverUrl("c.jpg");
        r.setDuration(61000L);
        r.setLength(9L);
        store.save(r);
        return r;
    }
}
