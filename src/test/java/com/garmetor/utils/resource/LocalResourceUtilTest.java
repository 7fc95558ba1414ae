/*
 * Drives ResourceUtil end to end against local disk storage (store type 1) inside a Spring Boot
 * server on a random port. Stored bytes are read back through stored(), which joins a path onto
 * the local store location. Uploads made with up() go under the per-run DIR, which AfterEach
 * deletes; uploads without a directory land in the date folder, and each test removes those
 * itself. BeforeEach puts the real port into the shared URL prefix so URL marks point at this
 * server. AfterEach puts the old prefix back because Config is one process-wide instance.
 */
package com.garmetor.utils.resource;

import static org.assertj.core.api.Assertions.*;

import com.garmetor.example.ExampleApplication;
import com.garmetor.utils.resource.dto.ResourceDto;
import com.garmetor.utils.resource.operator.UploadResult;
import com.garmetor.utils.resource.store.IResourceStore;
import java.io.File;
import java.io.Serializable;
import java.nio.file.*;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.util.FileSystemUtils;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LocalResourceUtilTest {
    static final Config.LocalConfig LOCAL = Config.getInstance().getLocal();
    /**
     * nanoTime keeps each run's directory distinct, so leftovers from an earlier run can neither
     * satisfy nor break the assertions.
     */
    static final String DIR = "local-" + System.nanoTime();
    @LocalServerPort
    int port;
    String oldPrefix;
    @TempDir
    Path tmp;

    /**
     * ByteArrayResource reports no filename of its own, so it is overridden here; the upload takes
     * the original name and the extension from it.
     */
    static Resource res(String name, String text) {
        return new ByteArrayResource(text.getBytes()) {
            public String getFilename() { return name; }
        };
    }

    static UploadResult up(String text) throws Exception {
        return ResourceUtil.upload(res("a.txt", text), c -> c.setDir(DIR));
    }

    /**
     * Stored paths begin with "/", and Paths.get joins them as children: location "/data" and path
     * "/x/1.txt" give "/data/x/1.txt".
     */
    static Path stored(String path) {
        return Paths.get(LOCAL.getStoreLocation(), path);
    }

    @BeforeEach
    void prefix() {
        oldPrefix = LOCAL.getUrlPrefix();
        LOCAL.setUrlPrefix(oldPrefix.replace(":0", ":" + port));
    }

    @AfterEach
    void restore() {
        LOCAL.setUrlPrefix(oldPrefix);
        FileSystemUtils.deleteRecursively(stored(DIR).toFile());
    }

    @Test
    void uploadOneUnderDateDir() throws Exception {
        UploadResult r = ResourceUtil.upload(res("Photo.png", "png"));
        try {
            String day = LocalDate.now().format(DateTimeFormatter.ofPattern("/yyyy/MM/dd/"));
            // The slashes are escaped for the regex, and the name must be digits plus the
            // lower-case extension, so the path reads /yyyy/MM/dd/<digits>.png for today.
            assertThat(r.getPath()).matches(day.replace("/", "\\/") + "\\d+\\.png");
            assertThat(r.getUrl()).isEqualTo(ResourceUtil.getUrlPrefix() + r.getPath());
            assertThat(r.getOriFilename()).isEqualTo("Photo.png");
            assertThat(r.getLength()).isEqualTo(3L);
            assertThat(r.getStoreType()).isEqualTo(ResourceUtil.getStoreType()).isEqualTo(1);
            assertThat(stored(r.getPath())).hasContent("png");
        } finally {
            Files.deleteIfExists(stored(r.getPath()));
        }
    }

    @Test
    void uploadSeveralWithDir() throws Exception {
        List<UploadResult> rs = ResourceUtil.upload(new Resource[]{res("a.txt", "1"), res("b.txt", "2")});
        // These land in the date folder, not DIR, so they are deleted at once; the results keep
        // their paths for the assertions below.
        rs.forEach(r -> ResourceUtil.delete(r.getPath()));
        assertThat(rs).extracting(UploadResult::getPath).doesNotHaveDuplicates().hasSize(2);
        assertThat(up("x").getPath()).startsWith("/" + DIR + "/");
    }

    @Test
    void lookupByIdUrlAndPath() throws Exception {
        UploadResult r = up("x");
        assertThat(ResourceUtil.getUploadResult(r.getId()).getPath()).isEqualTo(r.getPath());
        assertThat(ResourceUtil.getUploadResult(r.getUrl()).getId()).isEqualTo(r.getId());
        assertThat(ResourceUtil.getUploadResult(r.getPath()).getId()).isEqualTo(r.getId());
        // Each mark kind is wrapped in a one-element list and must resolve to the same single
        // record.
        for (List<?> marks : List.of(List.of(r.getId()), List.of(r.getUrl()), List.of(r.getPath())))
            assertThat(ResourceUtil.getUploadResult((List<Serializable>) marks)).extracting(UploadResult::getId).containsExactly(r.getId());
        // Id, path and URL marks must all map to the one access URL.
        assertThat(ResourceUtil.accessUrl(r.getId(), r.getPath(), r.getUrl())).containsOnly(r.getUrl());
    }

    @Test
    void deleteByPathAndByStoreType() throws Exception {
        UploadResult a = up("a"), b = up("b");
        assertThat(ResourceUtil.delete(a.getPath())).isTrue();
        assertThat(stored(a.getPath())).doesNotExist();
        assertThat(ResourceUtil.getUploadResult(a.getPath())).isNull();
        ResourceDto dto = new ResourceDto();
        // The URL serves as the mask here, paired with the store type.
        dto.setMask(b.getUrl());
        dto.setStoreType(b.getStoreType());
        assertThat(ResourceUtil.deleteByResStoreType(dto)).isTrue();
        assertThat(stored(b.getPath())).doesNotExist();
        UploadResult c = up("c");
        IResourceStore store = Config.getInstance().getResourceStore();
        // Clearing the resource store shows that delete by path still removes the file without a
        // record lookup; the finally puts the shared store back for the other tests.
        Config.getInstance().setResourceStore(null);
        try {
            assertThat(ResourceUtil.delete(c.getPath())).isTrue();
        } finally {
            Config.getInstance().setResourceStore(store);
        }
        assertThat(stored(c.getPath())).doesNotExist();
    }

    @Test
    void copyByIdMoveByUrl() throws Exception {
        UploadResult r = up("abc");
        UploadResult c = ResourceUtil.copy(r.getId(), DIR + "/cp");
        assertThat(stored(c.getPath())).hasContent("abc");
        assertThat(stored(r.getPath())).exists();
        UploadResult m = ResourceUtil.move(r.getUrl(), DIR + "/mv");
        assertThat(m.getPath()).startsWith("/" + DIR + "/mv/");
        assertThat(stored(m.getPath())).hasContent("abc");
        assertThat(stored(r.getPath())).doesNotExist();
    }

    @Test
    void downloadByIdAndPath() throws Exception {
        UploadResult r = up("abc");
        File byId = ResourceUtil.download(r.getId(), tmp.resolve("id").toString());
        File byPath = ResourceUtil.download(r.getPath(), tmp.resolve("p").toString());
        assertThat(byId).hasContent("abc");
        assertThat(byPath).hasContent("abc");
    }

    @Test
    void unknownMarkRefused() {
        // A string without a leading slash, a negative id and an Integer rather than Long id in a
        // list are all refused as unknown marks.
        assertThatIllegalArgumentException().isThrownBy(() -> ResourceUtil.delete("no-slash"));
        assertThatIllegalArgumentException().isThrownBy(() -> ResourceUtil.copy(-1L, DIR));
        assertThatIllegalArgumentException().isThrownBy(() -> ResourceUtil.getUploadResult(List.of(1)));
    }
}
