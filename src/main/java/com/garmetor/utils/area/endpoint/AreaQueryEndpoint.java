/*
 * Serves POST /innerArea/detail for other services. A call passes only if its remote-auth-token
 * header decrypts to the URL it was made on; its area marks are then turned into Long where
 * numeric and resolved through AreaUtil. check must run first, because when it fails it has
 * already sent a 404 on the response. fixMarks rewrites the request's own list before the lookup.
 */
package com.garmetor.utils.area.endpoint;

import com.garmetor.kit.JcResult;
import com.garmetor.utils.CollectionUtil;
import com.garmetor.utils.JcEncryptUtil;
import com.garmetor.utils.area.AreaUtil;
import com.garmetor.utils.area.operator.AreaResult;
import com.garmetor.utils.spring.SpringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 内部区域信息查询接口
 *
 */
@ApiIgnore
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@RestController
public class AreaQueryEndpoint {
    private static final Logger log = LoggerFactory.getLogger(AreaQueryEndpoint.class);

    @PostMapping(value = "/innerArea/detail")
    public JcResult<List<AreaResult>> getUploadResult(HttpServletRequest request, HttpServletResponse response, @RequestBody @Valid GetAreaResultDTO dto) throws IOException {
        long t3 = System.currentTimeMillis();
        // On a failed check the 404 has already been sent, so no lookup is made.
        if (!check(request, response)) return JcResult.ok();
        if (CollectionUtil.isEmpty(dto.getMarks())) return JcResult.ok(Collections.emptyList());
        // The list is rewritten in place so that every numeric mark reaches AreaUtil as a Long.
        fixMarks(dto.getMarks());
        log.debug("查询区域：{}", dto);
        List<AreaResult> areaResult = AreaUtil.getAreaResult(dto.getMarks());
        log.debug("查询结果：{}", areaResult);
        long t4 = System.currentTimeMillis();
        System.out.println("t4-t3->" + (t4 - t3));
        return JcResult.ok(areaResult);
    }

    private static boolean check(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String authToken = request.getHeader("remote-auth-token");
        String requestUrl = request.getRequestURL().toString();
        String serviceRequestUrl = requestUrl.replaceAll("//(.*?)/", "//" + SpringUtil.getApplicationName() + "/");
        // A missing header, or a token that fails to decrypt, falls through to the 404 just like a
        // wrong one.
        try {
            String decrypt = JcEncryptUtil.decrypt("REMOTE_AUTH_KEY_PLACEHOLDER", StringUtils.reverse(authToken));
            if (requestUrl.equalsIgnoreCase(decrypt) || serviceRequestUrl.equalsIgnoreCase(decrypt)) return true;
        } catch (Exception ignored) {
        }
        response.sendError(HttpStatus.NOT_FOUND.value());
        return false;
    }

    /**
     * Replaces each numeric mark that is not already a Long with its longValue: Integer 3 becomes
     * 3L and BigDecimal 2.9 becomes 2L. Strings and other values stay as they are. The list must
     * be modifiable, because set is called on it.
     */
    private static void fixMarks(List<? extends Serializable> marks) {
        List<Serializable> ms = (List<Serializable>) marks;
        for (int i = 0; i < ms.size(); i++) {
            Serializable serializable = ms.get(i);
            if (serializable instanceof Number && !(serializable instanceof Long)) {
                Number number = (Number) serializable;
                ms.set(i, number.longValue());
            }
        }
    }

}
