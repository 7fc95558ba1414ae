/*
 * Runs uploads through the interceptor chain with the local store moved into a per-test temp
 * folder, so stored() can read the results from dir/store. use() replaces the shared chain.
 * restore() puts back the old chain and store location and drops the Redis key "ST_SZ:SZ", which
 * holds the upload limits. The tests cover the full chain on image, video, audio and text files,
 * including leftover temp files; size and type limits driven by that key; and call order,
 * rename-on-exist and the store-ignore flag.
 */
package com.garmetor.utils.resource.interceptor;

import com.garmetor.example.ExampleApplication;
import com.garmetor.exception.GlobalRuntimeException;
import com.garmetor.exception.error.CoreErrs;
import com.garmetor.utils.FileUtil;
import com.garmetor.utils.mediautil.Media;
import com.garmetor.utils.resource.Config;
import com.garmetor.utils.resource.ResourceUtil;
import com.garmetor.utils.resource.operator.UploadContext;
import com.garmetor.utils.resource.operator.UploadResult;
import com.garmetor.utils.resource.resolve.ResType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.FileSystemResource;
import org.springframework.data.redis.core.StringRedisTemplate;

import static org.junit.jupiter.api.Assertions.*;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class InterceptorsTest {
    @TempDir
    File dir;
    @Autowired
    StringRedisTemplate redis;
    Config config = Config.getInstance();
    List<ResourceInterceptor> oldInterceptors;
    String oldStore;

    @BeforeEach
    void setUp() {
        oldInterceptors = config.getInterceptors();
        oldStore = config.getLocal().getStoreLocation();
        config.getLocal().setStoreLocation(dir.getPath() + "/store");
    }

    @AfterEach
    void restore() {
        config.setInterceptors(oldInterceptors);
        config.getLocal().setStoreLocation(oldStore);
        redis.delete("ST_SZ:SZ");
    }

    void use(ResourceInterceptor... interceptors) {
        config.setInterceptors(Arrays.asList(interceptors));
    }

    void useAll() {
        // The full chain runs in this order, since use() keeps the order it is given.
        use(new ResourceTypeInterceptor(), new ValidResourceInterceptor(), new RenameOnExistInterceptor(), new ResourceStoreInterceptor(),
                new AudioResourceInterceptor(), new VideoCoverInterceptor(), new ImageWatermarkInterceptor());
    }

    UploadResult up(String name, String content) throws Exception {
        File f = new File(dir, name);
        FileUtil.writeUtf8String(content, f);
        return ResourceUtil.upload(new FileSystemResource(f));
    }

    File stored(String path) {
        return new File(dir, "store" + path);
    }

    /**
     * Collects the names of digit-named media files in the temp dir and its "atermark" subfolder;
     * a missing subfolder lists null and counts as empty. Comparing two snapshots shows whether
     * the interceptors removed their intermediate files.
     */
    static Set<String> tmpFiles() {
        File tmp = FileUtil.getTmpDir();
        return Stream.concat(Stream.of(tmp.list()), Stream.of(Optional.ofNullable(new File(tmp, "atermark").list()).orElse(new String[0])))
                .filter(n -> n.matches("\\d+\\.(mp4|wav|png|jpg)")).collect(Collectors.toSet());
    }

    @Test
    void mediaThroughAllInterceptors() throws Exception {
        useAll();
        Set<String> tmp = tmpFiles();
        File png = new File(dir, "P.PNG");
        // A 40 × 30 black PNG, written under an upper-case extension.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        UploadResult pic = ResourceUtil.upload(new FileSystemResource(png));
        assertEquals(ResType.IMG, pic.getResType());
        // The extension in the original name is lower-cased, "P.PNG" to "P.png".
        assertEquals("P.png", pic.getOriFilename());
        // The stored bytes differ from the source, and the reported length matches the stored
        // file, so the image is rewritten before it is stored.
        assertEquals(pic.getLength(), stored(pic.getPath()).length());
        assertFalse(Arrays.equals(FileUtil.readBytes(png), FileUtil.readBytes(stored(pic.getPath()))));
        assertNotNull(config.getResourceStore().getUploadResultById(pic.getId()));

        UploadResult video = ResourceUtil.upload(new FileSystemResource(Media.make(dir, "v.mp4")));
        assertEquals(ResType.VIDEO, video.getResType());
        assertEquals(4000L, video.getDuration());
        // The cover path is the cover URL minus the prefix; 0xFF 0xD8 is the JPEG start-of-image
        // marker.
        byte[] cover = FileUtil.readBytes(stored(video.getCoverUrl().substring(ResourceUtil.getUrlPrefix().length())));
        assertEquals((byte) 0xFF, cover[0]);
        assertEquals((byte) 0xD8, cover[1]);

        UploadResult audio = ResourceUtil.upload(new FileSystemResource(Media.make(dir, "a.wav")));
        assertEquals(ResType.AUDIO, audio.getResType());
        assertEquals(1000L, audio.getDuration());
        assertEquals(ResType.DOC, up("t.TXT", "text").getResType());

        // Files with a media extension but text content must fail, and even then no temp file may
        // be left behind.
        for (String bad : new String[]{"b.mp4", "b.wav", "b.png"}) {
            assertThrows(Exception.class, () -> up(bad, "not media"));
        }
        assertEquals(tmp, tmpFiles());
    }

    @Test
    void limitsAndAttachCtlType() throws Exception {
        use(new ValidResourceInterceptor());
        // Single quotes are swapped for double quotes to make valid JSON, and %d fills
        // attachCtlType. Every type allows 4 bytes, so "1234" passes and "12345" fails with
        // UPLOAD_TOO_LARGE.
        String conf = "{'allowPicTypes':['jpg'],'maxPicSize':4,'allowDocTypes':['txt'],'maxDocSize':4,'allowVideoTypes':['mp4'],"
                + "'maxVideoSize':4,'allowAudioTypes':['mp3'],'maxAudioSize':4,'attachCtlType':%d,'attachCtlTypes':['zip'],'maxAttachSize':4}";
        redis.opsForValue().set("ST_SZ:SZ", String.format(conf, 2).replace('\'', '"'));
        for (String s : new String[]{"jpg", "txt", "mp4", "mp3", "zip"}) {
            assertNotNull(up("a." + s, "1234"));
            assertEquals(CoreErrs.UPLOAD_TOO_LARGE, assertThrows(GlobalRuntimeException.class, () -> up("a." + s, "12345")).getErr());
        }
        // With attachCtlType 2, only the listed zip counts as an attachment, so exe and a name
        // with no extension fail validation.
        assertEquals(CoreErrs.UPLOAD_VALID_ERR, assertThrows(GlobalRuntimeException.class, () -> up("a.exe", "1")).getErr());
        assertEquals(CoreErrs.UPLOAD_VALID_ERR, assertThrows(GlobalRuntimeException.class, () -> up("noext", "1")).getErr());
        // With attachCtlType 1, the exe is accepted and the zip is refused.
        redis.opsForValue().set("ST_SZ:SZ", String.format(conf, 1).replace('\'', '"'));
        assertNotNull(up("a.exe", "1"));
        assertEquals(CoreErrs.UPLOAD_VALID_ERR, assertThrows(GlobalRuntimeException.class, () -> up("a.zip", "1")).getErr());
    }

    @Test
    void orderRenameAndStoreIgnore() throws Exception {
        List<String> calls = new ArrayList<>();
        // Records "<" on pre-handling and ">" on post-handling under its own name.
        class Rec implements ResourceInterceptor {
            final String n;
            Rec(String n) {
                this.n = n;
            }
            public void preHandler(UploadContext c) {
                calls.add(n + "<");
            }
            public void postHandler(UploadContext c) {
                calls.add(n + ">");
            }
        }
        use(new Rec("a"), new Rec("b"), new RenameOnExistInterceptor(), new ResourceStoreInterceptor());
        File f = new File(dir, "x.txt");
        FileUtil.writeUtf8String("new", f);
        String[] taken = new String[1];
        // The callback learns the chosen path and writes "old" there, so the rename interceptor
        // has to pick another path.
        UploadResult r = ResourceUtil.upload(new FileSystemResource(f), c -> {
            taken[0] = c.getPath();
            FileUtil.writeUtf8String("old", stored(taken[0]));
        });
        // Pre-handlers run in chain order and post-handlers in reverse order.
        assertEquals(Arrays.asList("a<", "b<", "b>", "a>"), calls);
        assertNotEquals(taken[0], r.getPath());
        assertEquals("old", FileUtil.readUtf8String(stored(taken[0])));
        assertNotNull(r.getId());
        // The RESOURCE_STORE_IGNORE flag makes the store interceptor skip saving, so no id is
        // assigned.
        assertNull(ResourceUtil.upload(new FileSystemResource(f), c -> c.putAttachFlag(UploadContext.RESOURCE_STORE_IGNORE)).getId());
    }
}
