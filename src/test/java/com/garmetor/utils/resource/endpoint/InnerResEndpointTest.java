/*
 * Calls the /innerRes endpoints over HTTP as another service would. Files go to upload as
 * multipart parts, while cp, ur, mv and del take a JSON body with a marks array and, for copy and
 * move, a target dir. Each call carries a remote-auth-token header made from the request URL, and
 * tokenCheck shows which tokens are turned away with 404. Results are checked as files under the
 * local store location, and AfterEach deletes the per-run DIR.
 */
package com.garmetor.utils.resource.endpoint;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garmetor.example.ExampleApplication;
import com.garmetor.utils.JcEncryptUtil;
import com.garmetor.utils.resource.Config;
import com.garmetor.utils.resource.ResourceUtil;
import com.garmetor.utils.resource.operator.UploadResult;
import java.nio.file.*;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.*;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.LinkedMultiValueMap;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class InnerResEndpointTest {
    static final String DIR = "endpoint-" + System.nanoTime();
    @LocalServerPort
    int port;
    @Autowired
    TestRestTemplate rest;

    /**
     * The token is the encrypted request URL with its characters reversed.
     */
    static String token(String url) {
        return StringUtils.reverse(JcEncryptUtil.encrypt("REMOTE_AUTH_KEY_PLACEHOLDER", url));
    }

    static Path stored(String path) {
        return Paths.get(Config.getInstance().getLocal().getStoreLocation(), path);
    }

    ResponseEntity<String> call(String ep, String token, Object body) {
        HttpHeaders h = new HttpHeaders();
        // A null token leaves the header out entirely, so tokenCheck can test a missing header.
        if (token != null) h.set("remote-auth-token", token);
        return rest.postForEntity("/innerRes/" + ep, new HttpEntity<>(body, h), String.class);
    }

    ResponseEntity<String> call(String ep, Object body) {
        return call(ep, token("http://localhost:" + port + "/innerRes/" + ep), body);
    }

    /**
     * Fails the test on any non-200 status before reading the data array.
     */
    static JSONArray data(ResponseEntity<String> r) {
        assertThat(r.getStatusCode()).isEqualTo(HttpStatus.OK);
        return JSON.parseObject(r.getBody()).getJSONArray("data");
    }

    static LinkedMultiValueMap<String, Object> files(String... texts) {
        LinkedMultiValueMap<String, Object> m = new LinkedMultiValueMap<>();
        for (String t : texts)
            m.add("files", new ByteArrayResource(t.getBytes()) {
                public String getFilename() { return "f.txt"; }
            });
        return m;
    }

    UploadResult up() throws Exception {
        // Reuses the first multipart part as a plain Resource for a direct upload into DIR.
        return ResourceUtil.upload((Resource) files("abc").getFirst("files"), c -> c.setDir(DIR));
    }

    @AfterEach
    void clean() {
        FileSystemUtils.deleteRecursively(stored(DIR).toFile());
    }

    @Test
    void uploadTwo() throws Exception {
        JSONArray d = data(call("upload", files("one", "two")));
        assertThat(d).hasSize(2);
        // Results follow the part order, and the files sit outside DIR, so each one is deleted
        // here.
        for (int i = 0; i < 2; i++) {
            Path p = stored(d.getJSONObject(i).getString("path"));
            assertThat(p).hasContent(i == 0 ? "one" : "two");
            Files.delete(p);
        }
    }

    @Test
    void emptyFileRefused() {
        // An empty part fails on the server side with a 5xx status.
        assertThat(call("upload", files("")).getStatusCode().is5xxServerError()).isTrue();
    }

    @Test
    void copyMoveLookupDelete() throws Exception {
        UploadResult r = up();
        String cp = data(call("cp", Map.of("marks", new Object[]{r.getId()}, "dir", DIR + "/cp"))).getJSONObject(0).getString("path");
        assertThat(stored(cp)).hasContent("abc");
        assertThat(data(call("ur", Map.of("marks", new Object[]{r.getId()}))).getJSONObject(0).getString("url")).isEqualTo(r.getUrl());
        assertThat(data(call("ur", Map.of("marks", new Object[]{r.getUrl()}))).getJSONObject(0).getLong("id")).isEqualTo(r.getId());
        String mv = data(call("mv", Map.of("marks", new Object[]{r.getPath()}, "dir", DIR + "/mv"))).getJSONObject(0).getString("path");
        assertThat(stored(mv)).hasContent("abc");
        assertThat(stored(r.getPath())).doesNotExist();
        // del answers with one boolean per mark.
        assertThat(data(call("del", Map.of("marks", new Object[]{mv})))).containsExactly(true);
        assertThat(stored(mv)).doesNotExist();
    }

    @Test
    void tokenCheck() throws Exception {
        Map<String, Object> body = Map.of("marks", new Object[]{up().getId()});
        // A missing token, a malformed one and one signed for the del URL all get 404.
        assertThat(call("ur", null, body).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(call("ur", "abc", body).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(call("ur", token("http://localhost:" + port + "/innerRes/del"), body).getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        // A token signed for a different host but the same /innerRes/ur path is expected to pass.
        assertThat(data(call("ur", token("http://example/innerRes/ur"), body))).hasSize(1);
    }
}
