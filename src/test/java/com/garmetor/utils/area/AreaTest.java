/*
 * Runs the example application on a random port and checks the area pieces end to end. These are
 * the /innerArea/detail endpoint and its token, RPCAreaOperator calling that endpoint through
 * service discovery, RemoteAreaStore, AreaCacheStore over Redis, and area fields in the JSON of
 * /example/area. AreaConfig is one shared instance, so each test saves its store and operator
 * first and puts them back afterwards. Cleanup also removes the discovery entry and the cached
 * keys.
 */
package com.garmetor.utils.area;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmetor.example.ExampleApplication;
import com.garmetor.example.MemoryAreaStore;
import com.garmetor.utils.JcEncryptUtil;
import com.garmetor.utils.area.operator.AreaOperator;
import com.garmetor.utils.area.operator.AreaResult;
import com.garmetor.utils.area.operator.RPCAreaOperator;
import com.garmetor.utils.area.store.AreaCacheStore;
import com.garmetor.utils.area.store.IAreaStore;
import com.garmetor.utils.area.store.RemoteAreaStore;
import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.cloud.client.DefaultServiceInstance;
import org.springframework.cloud.client.discovery.simple.SimpleDiscoveryProperties;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.*;

import java.util.*;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AreaTest {
    @LocalServerPort
    int port;
    @Autowired
    TestRestTemplate rest;
    @Autowired
    SimpleDiscoveryProperties discovery;
    @Autowired
    StringRedisTemplate redis;
    final AreaConfig conf = AreaConfig.getInstance();
    IAreaStore store;
    AreaOperator op;
    /**
     * These are the keys the cache writes, "AREA:" followed by the id; the 999 key is for the id
     * no area has.
     */
    final List<String> keys = Arrays.asList("AREA:440000", "AREA:440300", "AREA:440305", "AREA:999");

    @BeforeEach
    void save() {
        store = conf.getAreaStore();
        op = conf.getAreaOperator();
    }

    @AfterEach
    void restore() {
        conf.setAreaStore(store);
        conf.setAreaOperator(op);
        discovery.getInstances().remove("example");
        // Otherwise, keys left over from one test would be cache hits in the next.
        redis.delete(keys);
    }

    static List<Long> ids(List<AreaResult> rs) {
        return rs.stream().map(AreaResult::getId).collect(Collectors.toList());
    }

    ResponseEntity<JSONObject> detail(String token) {
        HttpHeaders h = new HttpHeaders();
        h.setContentType(MediaType.APPLICATION_JSON);
        h.set("remote-auth-token", token);
        // Asks for one known id and one unknown id.
        return rest.postForEntity("/innerArea/detail", new HttpEntity<>("{\"marks\":[440305,12345678901]}", h), JSONObject.class);
    }

    @Test
    void endpointServesValidTokenOnly() {
        String url = rest.getRootUri() + "/innerArea/detail";
        // A valid token is the reversed output of JcEncryptUtil.encrypt over the full request URL.
        // The unknown id is left out of data, hence a size of one.
        ResponseEntity<JSONObject> ok = detail(StringUtils.reverse(JcEncryptUtil.encrypt("REMOTE_AUTH_KEY_PLACEHOLDER", url)));
        assertEquals("广东省/深圳市/南山区", ok.getBody().getJSONArray("data").getJSONObject(0).getString("fullPathName"));
        assertEquals(1, ok.getBody().getJSONArray("data").size());
        // A wrong token, or one made for another URL, gets 404.
        assertEquals(404, detail("x").getStatusCodeValue());
        assertEquals(404, detail(StringUtils.reverse(JcEncryptUtil.encrypt("REMOTE_AUTH_KEY_PLACEHOLDER", url + "x"))).getStatusCodeValue());
    }

    @Test
    void rpcOperatorAndRemoteStore() {
        // Registers this very server as the "example" service, so the operator's calls come back
        // to /innerArea/detail here.
        discovery.getInstances().put("example", List.of(new DefaultServiceInstance("e", "example", "127.0.0.1", port, false)));
        RPCAreaOperator rpc = new RPCAreaOperator();
        List<AreaResult> rs = rpc.getRemoteAreaResults(List.of(440300L, 440305L));
        assertEquals(List.of(440300L, 440305L), ids(rs));
        // Results come in the requested order, and nodeIds runs from the top-level area down to
        // the area itself.
        assertEquals(List.of(440000L, 440300L), rs.get(0).getNodeIds());
        assertEquals("深圳市", rs.get(0).getName());
        assertTrue(rpc.getRemoteAreaResults(List.of()).isEmpty());
        RemoteAreaStore remote = new RemoteAreaStore();
        // While AreaConfig holds a different operator, the store throws IllegalStateException. It
        // reads the operator on each call, so setting it afterwards works on the same instance.
        assertThrows(IllegalStateException.class, () -> remote.getAreaResultById(440000L));
        conf.setAreaOperator(rpc);
        assertEquals("广东省", remote.getAreaResultById(440000L).getName());
        // An unknown id gives null.
        assertNull(remote.getAreaResultById(999L));
        assertEquals(List.of(440305L), ids(AreaUtil.getAreaResult(List.of(440305L))));
    }

    @Test
    void cacheStoreAsksBelowOnlyForMisses() {
        redis.delete(keys);
        IAreaStore below = spy(new MemoryAreaStore());
        AreaCacheStore cache = new AreaCacheStore(below, redis);
        // Both ids are misses, so they are fetched with one getAreaResultByIds call and cached
        // with about an hour to live. getExpire returns seconds, and the lower bound leaves time
        // for the calls in between.
        assertEquals(List.of(440000L, 440305L), ids(cache.getAreaResultByIds(List.of(440000L, 440305L))));
        long ttl = redis.getExpire("AREA:440305");
        assertTrue(ttl > 3500 && ttl <= 3600);
        // Both ids are now cached, so the result follows the new order and the store below is not
        // asked again.
        assertEquals("南山区", cache.getAreaResultByIds(List.of(440305L, 440000L)).get(0).getName());
        verify(below, times(1)).getAreaResultByIds(any());
        // 440000 is a hit, and the single miss is fetched with getAreaResultById rather than the
        // batch method.
        assertEquals(List.of(440000L, 440300L), ids(cache.getAreaResultByIds(List.of(440000L, 440300L))));
        verify(below).getAreaResultById(440300L);
        // An id the store below doesn't know is left out of the list, and the single lookup gives
        // null. The batch method has still run only once.
        assertTrue(cache.getAreaResultByIds(List.of(999L)).isEmpty());
        assertNull(cache.getAreaResultById(999L));
        verify(below, times(1)).getAreaResultByIds(any());
        // With two misses the batch method is used, and its nulls are passed back as they are.
        doReturn(Arrays.asList(null, null)).when(below).getAreaResultByIds(List.of(998L, 999L));
        assertEquals(Arrays.asList(null, null), cache.getAreaResultByIds(List.of(998L, 999L)));
    }

    @Test
    void areaFieldsWrittenAsAreaData() {
        // Requests one id plus a list that includes the unknown 999.
        JSONObject d = JSON.parseObject(rest.getForObject("/example/area?id=440305&ids=440000,999", String.class)).getJSONObject("data");
        JSONObject a = d.getJSONObject("area");
        assertEquals("440305", a.getString("id"));
        assertEquals("南山区", a.getString("name"));
        assertEquals("440305", a.getString("code"));
        assertEquals("广东省/深圳市/南山区", a.getString("filename"));
        // nodeIds holds the ids from the top level down to the area, and filename holds the full
        // path of names.
        assertEquals("[440000,440300,440305]", a.getString("nodeIds"));
        assertEquals("南山区", d.getString("name"));
        assertEquals("广东省/深圳市/南山区", d.getString("path"));
        assertEquals("[440000,440300,440305]", d.getString("nodeIds"));
        assertEquals("广东省", d.getJSONArray("areas").getJSONObject(0).getString("filename"));
        // Lists keep one slot per input id, with null for the unknown one.
        assertEquals("[\"广东省\",null]", d.getString("names"));
        assertEquals("[\"广东省\",null]", d.getString("paths"));
        assertEquals("[[440000],null]", d.getString("nodeIdsList"));
        assertNull(d.getJSONArray("areas").get(1));
    }
}
