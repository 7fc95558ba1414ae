/*
 * Resolves area marks to AreaResult objects. It uses an IAreaStore configured in AreaConfig if
 * there is one, and otherwise POSTs the marks to another service's /innerArea/detail endpoint,
 * whose URL and RestTemplate subclasses supply. The request carries a remote-auth-token built by
 * encrypting that exact URL, which the receiving endpoint decrypts and compares with the URL it
 * was called on. When a request is bound to the thread, that request's headers are forwarded too.
 * The reply's data is read as generic maps and converted field by field.
 */
package com.garmetor.utils.area.operator;

import com.alibaba.fastjson.JSONObject;
import com.garmetor.kit.JcResult;
import com.garmetor.utils.CollectionUtil;
import com.garmetor.utils.JcEncryptUtil;
import com.garmetor.utils.area.AreaConfig;
import com.garmetor.utils.area.endpoint.GetAreaResultDTO;
import com.garmetor.utils.area.store.IAreaStore;
import com.garmetor.utils.spring.WebUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public abstract class AbstractRemoteAreaOperator implements AreaOperator {
    private static final Logger log = LoggerFactory.getLogger(AbstractRemoteAreaOperator.class);

    /**
     * 获取区域结果的地址
     *
     * @return area result url
     */
    protected abstract String getAreaResultUrl();

    protected abstract RestTemplate getRestTemplate();

    /**
     * A null mark gives null, while a mark with no result gives an empty AreaResult rather than
     * null. Otherwise the first result is taken, since only one mark was sent.
     */
    public AreaResult getAreaResult(Serializable mark) {
        if (mark == null) {
            return null;
        }
        List<AreaResult> areaResults = getAreaResults(Collections.singletonList(mark));
        if (CollectionUtil.isEmpty(areaResults)) {
            return AreaResult.EmptyAreaResult();
        }
        return areaResults.get(0);
    }

    /**
     * A configured local store takes precedence; the remote call is made only when AreaConfig
     * holds no store.
     */
    public List<AreaResult> getAreaResults(List<? extends Serializable> marks) {
        IAreaStore areaStore = AreaConfig.getInstance().getAreaStore();
        if (areaStore != null) {
            return areaStore.getUploadResults(marks);
        }
        return getRemoteAreaResults(marks);
    }

    /**
     * An empty list returns an empty list without any HTTP call.
     */
    public List<AreaResult> getRemoteAreaResults(List<? extends Serializable> marks) {
        if (CollectionUtil.isEmpty(marks)) {
            return Collections.emptyList();
        }
        String url = getAreaResultUrl();
        HttpHeaders headers = getDefaultHeader(url);
        // Content-Type is set here because getDefaultHeader does not copy the incoming request's
        // own Content-Type.
        headers.set("Content-Type","application/json;charset=UTF-8");
        headers.set("Feign-Request","feign");
        GetAreaResultDTO getAreaResultDTO = new GetAreaResultDTO();
        getAreaResultDTO.setMarks(marks);
        log.info("参数 ");
        // The DTO is serialized with fastjson into the JSON body that the endpoint reads back as
        // GetAreaResultDTO.
        HttpEntity<String> requestEntity = new HttpEntity(JSONObject.toJSONString(getAreaResultDTO), headers);
        ResponseEntity<JcResult> resEntity = getRestTemplate().exchange(url, HttpMethod.POST, requestEntity, JcResult.class);
        JcResult jcResult = resEntity.getBody();
        log.debug("查询Infra: 参数:{}  结果:{}", getAreaResultDTO, jcResult);
        // A failed result is raised as a RuntimeException carrying the remote message, instead of
        // being returned as a list.
        if (!jcResult.success()) {
            throw new RuntimeException(jcResult.getMessage());
        }
        // JcResult is requested without a type argument, so its data arrives as a list of generic
        // maps rather than as AreaResult objects.
        List<Map<String, Object>> maps = (List<Map<String, Object>>) jcResult.getData();
        return convertMapsToResults(maps);
    }

    /**
     * The auth token and Referer are added first, so an incoming header with the same name is
     * skipped and cannot override them. Each copied header carries only its first value, since
     * getHeader returns just that one.
     */
    private HttpHeaders getDefaultHeader(String url) {
        HttpHeaders headers = new HttpHeaders();
        headers.add("remote-auth-token", getRemoteAuth(url));
        headers.add("Referer", getReferer());
        // Outside a request-bound thread there are no attributes, and then only the two headers
        // above are sent.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attributes != null) {
            HttpServletRequest request = attributes.getRequest();
            Enumeration<String> headerNames = request.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String headerName = headerNames.nextElement();
                // This call's own headers, and those that describe the incoming request itself, are not passed on.
                if (headers.containsKey(headerName) || isRequestBoundHeader(headerName)) {
                    continue;
                }
                headers.add(headerName, request.getHeader(headerName));
            }
        }
        return headers;
    }

    private boolean isRequestBoundHeader(String headerName) {
        return HttpHeaders.HOST.equalsIgnoreCase(headerName)
                || HttpHeaders.CONTENT_LENGTH.equalsIgnoreCase(headerName)
                || HttpHeaders.CONTENT_TYPE.equalsIgnoreCase(headerName)
                || HttpHeaders.TRANSFER_ENCODING.equalsIgnoreCase(headerName)
                || HttpHeaders.CONNECTION.equalsIgnoreCase(headerName);
    }

    /**
     * Encrypts the exact URL with the shared key string and reverses the text.
     * AreaQueryEndpoint.check undoes both steps, so the token is valid only for that URL.
     */
    private String getRemoteAuth(String url) {
        return StringUtils.reverse(JcEncryptUtil.encrypt("REMOTE_AUTH_KEY_PLACEHOLDER", url));
    }

    /**
     * Any failure to read the current Referer sends an empty header instead of failing the lookup.
     */
    private String getReferer() {
        try {
            return WebUtil.currReferer();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Example: {id: 42, name: X, code: "", nodeIds: [1, 5, 42]} gives id 42L, name X, code left
     * unset because it is blank, and nodeIds [1L, 5L, 42L].
     */
    private List<AreaResult> convertMapsToResults(List<Map<String, Object>> maps) {
        List<AreaResult> results = maps.stream().map(m -> {
            AreaResult areaResult = new AreaResult();
            // The id is read through toString, so Integer, Long and numeric-string forms all
            // parse.
            String id = m.get("id").toString();
            if (StringUtils.isNotBlank(id)) {
                areaResult.setId(Long.parseLong(id));
            }
            String name = (String) m.get("name");
            if (StringUtils.isNotBlank(name)) {
                areaResult.setName(name);
            }
            String code = (String) m.get("code");
            if (StringUtils.isNotBlank(code)) {
                areaResult.setCode(code);
            }
            String fullPathName = (String) m.get("fullPathName");
            if (StringUtils.isNotBlank(fullPathName)) {
                areaResult.setFullPathName(fullPathName);
            }
            Object nodeIds = m.get("nodeIds");
            if (nodeIds instanceof Collection) {
                // JSON numbers come back as Integer where they fit: taken as Long, as the id is.
                areaResult.setNodeIds(((Collection<?>) nodeIds).stream().map(n -> Long.parseLong(n.toString())).collect(Collectors.toList()));
            }
            return areaResult;
        }).collect(Collectors.toList());
        return results;
    }

}
