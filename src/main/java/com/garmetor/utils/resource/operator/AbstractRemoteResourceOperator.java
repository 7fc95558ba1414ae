/*
 * Handles upload, delete, copy, move and lookup of resources by sending HTTP requests to a remote
 * resource service, with subclasses supplying each endpoint URL and the RestTemplate. Every
 * request gets its headers from getDefaultHeader, which adds an auth token derived from the target
 * URL and the current Referer, then forwards the inbound servlet request's headers. The JSON reply
 * is read as a JcResult. A failure makes upload, copy and move throw IOException, delete return
 * false and the remote lookup throw RuntimeException. List data of field maps is turned into
 * UploadResult objects by convertMapsToResults, and single-mark calls return the first element.
 * Lookups prefer the configured resource store and fall back to the remote endpoint, and download
 * resolves its mark that way before fetching the stored URL.
 */
package com.garmetor.utils.resource.operator;

import com.alibaba.fastjson.JSONObject;
import com.garmetor.kit.JcResult;
import com.garmetor.utils.CollectionUtil;
import com.garmetor.utils.DownloadUtil;
import com.garmetor.utils.JcEncryptUtil;
import com.garmetor.utils.resource.Config;
import com.garmetor.utils.resource.endpoint.CopyDTO;
import com.garmetor.utils.resource.endpoint.DelDTO;
import com.garmetor.utils.resource.endpoint.GetUploadResultDTO;
import com.garmetor.utils.resource.endpoint.MoveDTO;
import com.garmetor.utils.resource.resolve.ResType;
import com.garmetor.utils.resource.store.IResourceStore;
import com.garmetor.utils.spring.WebUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 远程资源操作类
 *
 */
public abstract class AbstractRemoteResourceOperator implements ResourceOperator {

  private static final Logger log = LoggerFactory.getLogger(AbstractRemoteResourceOperator.class);

  /**
   * 上传资源到远程
   *
   * @param resource 传入的resource为(或封装为)org.springframework.core.io.Resource类型
   * @return 资源上传结果
   */
  @Override
  public UploadResult upload(
      @NotNull Resource resource, @Nullable Consumer<UploadContext> customize) throws IOException {
    // The URL is fetched before the headers because the auth token is computed from it, so the
    // token always matches the address actually posted to.
    String uploadUrl = this.getUploadUrl();
    HttpHeaders headers = this.getDefaultHeader(uploadUrl);
    // 定义请求体的类型
    headers.setContentType(MediaType.parseMediaType("multipart/form-data"));
    MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
    // The resource is sent as one multipart part named "files"; the service answers with a list,
    // and only its first entry is returned, so an empty list would make get(0) throw
    // IndexOutOfBoundsException.
    form.add("files", resource);
    HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity<>(form, headers);
    // 用postForEntity方法发送请求
    ResponseEntity<JcResult> responseEntity =
        this.getRestTemplate().postForEntity(uploadUrl, httpEntity, JcResult.class);
    JcResult jcResult = responseEntity.getBody();
    // A reported failure becomes an IOException carrying the service's message.
    if (!jcResult.success()) {
      throw new IOException(jcResult.getMessage());
    }
    List<Map<String, Object>> maps = (List<Map<String, Object>>) jcResult.getData();
    List<UploadResult> uploadResults = this.convertMapsToResults(maps);
    return uploadResults.get(0);
  }

  /**
   * 删除远程的指定资源
   *
   * <p>删除成功返回true，删除失败，返回false
   *
   * @param mark 具体值可参考 {@link UploadResult#getId()}
   */
  @Override
  public boolean delete(@NotNull Serializable mark) {
    String url = this.getDeleteUrl();
    DelDTO delDTO = new DelDTO();
    // A one-element mark list means the boolean reply list holds this mark's answer at index 0.
    delDTO.setMarks(Collections.singletonList(mark));
    HttpHeaders headers = this.getDefaultHeader(url);
    // 设置数据格式为json,确定好发送的数据类型
    headers.set("Content-Type", "application/json;charset=UTF-8");
    // The DTO is serialized by fastjson to a JSON string, so the body is sent verbatim under the
    // content type set above.
    HttpEntity<String> requestEntity =
        new HttpEntity<>(JSONObject.toJSONString(delDTO), headers);
    ResponseEntity<JcResult> resEntity =
        this.getRestTemplate().exchange(url, HttpMethod.POST, requestEntity, JcResult.class);
    JcResult jcResult = resEntity.getBody();
    // Unlike upload, copy and move, a service failure here is reported as false rather than
    // thrown.
    if (!jcResult.success()) {
      return false;
    }
    System.out.println(jcResult.getData());
    List<Boolean> booleans = (List<Boolean>) jcResult.getData();
    return booleans.get(0);
  }

  /**
   * 复制远程文件到指定目录
   *
   * @param mark 具体值可参考{@link UploadResult#getId()} [url]
   * @param dir  存储目录
   * @return 资源上传结果
   */
  @Override
  public UploadResult copy(@NotNull Serializable mark, @NotNull String dir) throws IOException {
    String url = this.getCopyUrl();
    HttpHeaders headers = this.getDefaultHeader(url);
    headers.set("Content-Type", "application/json;charset=UTF-8");
    CopyDTO copyDTO = new CopyDTO();
    copyDTO.setMarks(Collections.singletonList(mark));
    copyDTO.setDir(dir);
    HttpEntity<String> requestEntity =
        new HttpEntity<>(JSONObject.toJSONString(copyDTO), headers);
    ResponseEntity<JcResult> resEntity =
        this.getRestTemplate().exchange(url, HttpMethod.POST, requestEntity, JcResult.class);
    JcResult jcResult = resEntity.getBody();
    if (!jcResult.success()) {
      throw new IOException(jcResult.getMessage());
    }
    // A successful reply with no data yields null here, whereas move casts the data without this
    // check.
    if (jcResult.getData() != null) {
      List<Map<String, Object>> maps = (List<Map<String, Object>>) jcResult.getData();
      List<UploadResult> uploadResults = this.convertMapsToResults(maps);
      return uploadResults.get(0);
    }
    return null;
  }

  /**
   * 移动远程文件到指定目录
   *
   * @param mark 具体值可参考{@link UploadResult#getId()} [id, url]
   * @param dir  存储目录
   * @return 资源上传结果
   */
  @Override
  public UploadResult move(@NotNull Serializable mark, @NotNull String dir) throws IOException {
    String url = this.getMoveUrl();
    HttpHeaders headers = this.getDefaultHeader(url);
    headers.set("Content-Type", "application/json;charset=UTF-8");
    MoveDTO moveDTO = new MoveDTO();
    moveDTO.setMarks(Collections.singletonList(mark));
    moveDTO.setDir(dir);
    HttpEntity<String> requestEntity =
        new HttpEntity<>(JSONObject.toJSONString(moveDTO), headers);
    ResponseEntity<JcResult> resEntity =
        this.getRestTemplate().exchange(url, HttpMethod.POST, requestEntity, JcResult.class);
    JcResult jcResult = resEntity.getBody();
    if (!jcResult.success()) {
      throw new IOException(jcResult.getMessage());
    }
    List<Map<String, Object>> maps = (List<Map<String, Object>>) jcResult.getData();
    List<UploadResult> uploadResults = this.convertMapsToResults(maps);
    return uploadResults.get(0);
  }

  /**
   * 从远程下载资源
   *
   * @param mark 具体值可参考{@link UploadResult#getId()} [url]
   * @param dir  文件存储目录, 以/ 开头, 以"/"结尾  例如  "/upload/"
   * @return 文件
   */
  @Override
  public File download(@NotNull Serializable mark, @NotNull String dir) {
    // The mark is first resolved to its stored info (resource store or remote service), and the
    // file is then fetched from that info's url into dir.
    UploadResult uploadResult = this.getUploadResult(mark);
    return DownloadUtil.download(uploadResult.getUrl(), dir);
  }

  /**
   * 通过标识符查询资源存储信息
   *
   * @param mark 具体值可参考{@link UploadResult#getId()} [url]
   * @return 资源存储信息
   */
  public UploadResult getUploadResult(Serializable mark) {
    // A null mark returns null without consulting the store or the service.
    if (mark == null) {
      return null;
    }
    List<UploadResult> uploadResults = this.getUploadResults(Collections.singletonList(mark));
    return uploadResults.get(0);
  }

  /**
   * 通过标识符批量查询资源存储信息
   *
   * @param marks 具体值可参考{@link UploadResult#getId()} [url]
   */
  public List<UploadResult> getUploadResults(List<? extends Serializable> marks) {
    // A resource store held by Config takes precedence, and the remote endpoint is queried only
    // when none is configured.
    IResourceStore resourceStore = Config.getInstance().getResourceStore();
    if (resourceStore != null) {
      return resourceStore.getUploadResults(marks);
    }
    return getRemoteUploadResults(marks);
  }

  /**
   * 远程-通过标识符批量查询资源存储信息
   *
   * @param marks 具体值可参考{@link UploadResult#getId()} [url]
   */
  public List<UploadResult> getRemoteUploadResults(List<? extends Serializable> marks) {
    // An empty mark list returns the immutable Collections.emptyList() without any request.
    if (CollectionUtil.isEmpty(marks)) {
      return Collections.emptyList();
    }
    String url = this.getUploadResultUrl();
    HttpHeaders headers = this.getDefaultHeader(url);
    headers.set("Content-Type", "application/json;charset=UTF-8");
    GetUploadResultDTO uploadResultDTO = new GetUploadResultDTO();
    uploadResultDTO.setMarks(marks);
    log.info("参数 ");
    HttpEntity<String> requestEntity =
        new HttpEntity<>(JSONObject.toJSONString(uploadResultDTO), headers);
    ResponseEntity<JcResult> resEntity =
        this.getRestTemplate().exchange(url, HttpMethod.POST, requestEntity, JcResult.class);
    JcResult jcResult = resEntity.getBody();
    log.debug("查询Infra: 参数:{}  结果:{}", uploadResultDTO, jcResult);
    if (!jcResult.success()) {
      // RuntimeException is used because this method declares no checked exception.
      throw new RuntimeException(jcResult.getMessage());
    }
    List<Map<String, Object>> maps = (List<Map<String, Object>>) jcResult.getData();
    // Results keep the order of the service's list, one per map, and a null map stays a null
    // entry.
    return this.convertMapsToResults(maps);
  }

  /**
   * Any exception from WebUtil.currReferer yields an empty Referer, so header building never fails
   * on this step.
   */
  private String getReferer() {
    String referer;
    try {
      referer = WebUtil.currReferer();
    } catch (Exception e) {
      // 获取不到referer时使用空串
      referer = "";
    }
    return referer;
  }

  /**
   * The token and Referer are added before the inbound headers, and Spring's HttpHeaders matches
   * names case-insensitively, so an inbound Referer or remote-auth-token is skipped and the
   * computed values win.
   */
  private HttpHeaders getDefaultHeader(String url) {
    HttpHeaders headers = new HttpHeaders();
    headers.add("remote-auth-token", getRemoteAuth(url));
    headers.add("Referer", getReferer());

    // Outside a request-bound thread this is null, and only the token and Referer are sent.
    ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
    if (attributes != null) {
      HttpServletRequest request = attributes.getRequest();
      // 获取请求头
      Enumeration<String> headerNames = request.getHeaderNames();
      while (headerNames.hasMoreElements()) {
        String headerName = headerNames.nextElement();
        if (headers.containsKey(headerName) || isRequestBoundHeader(headerName)) {
          continue;
        }
        // getHeader returns only the first value, so a multi-valued inbound header is forwarded
        // with its first value alone.
        headers.add(headerName, request.getHeader(headerName));
      }
    }
    return headers;
  }

  /**
   * Host, Content-Length, Content-Type, Transfer-Encoding and Connection describe the inbound
   * request's own connection and body; forwarding them would clash with the outgoing request, for
   * example an inbound Content-Length not matching the new JSON body.
   */
  private boolean isRequestBoundHeader(String headerName) {
    return HttpHeaders.HOST.equalsIgnoreCase(headerName)
        || HttpHeaders.CONTENT_LENGTH.equalsIgnoreCase(headerName)
        || HttpHeaders.CONTENT_TYPE.equalsIgnoreCase(headerName)
        || HttpHeaders.TRANSFER_ENCODING.equalsIgnoreCase(headerName)
        || HttpHeaders.CONNECTION.equalsIgnoreCase(headerName);
  }

  /**
   * Each field is copied only when present with a usable value. Example:
   * {"id":"12","storeType":3,"length":2048.0,"resType":"Q"} gives id 12, storeType 3, length 2048,
   * and leaves resType unset if "Q" matches no ResType constant.
   */
  private List<UploadResult> convertMapsToResults(List<Map<String, Object>> maps) {
    return maps.stream().map(m -> {
      if (m == null) {
        return null;
      }
      UploadResult uploadResult = new UploadResult();
      // Objects.toString accepts both numeric and string ids, but Long.parseLong throws
      // NumberFormatException on text like "12.0".
      String id = Objects.toString(m.get("id"), null);
      if (StringUtils.isNotBlank(id)) {
        uploadResult.setId(Long.parseLong(id));
      }
      // These fields are cast to String, so a non-string value throws ClassCastException.
      String path = (String) m.get("path");
      if (StringUtils.isNotBlank(path)) {
        uploadResult.setPath(path);
      }
      String url = (String) m.get("url");
      if (StringUtils.isNotBlank(url)) {
        uploadResult.setUrl(url);
      }
      String coverUrl = (String) m.get("coverUrl");
      if (StringUtils.isNotBlank(coverUrl)) {
        uploadResult.setCoverUrl(coverUrl);
      }
      String filename = (String) m.get("filename");
      if (StringUtils.isNotBlank(filename)) {
        uploadResult.setFilename(filename);
      }
      String oriFilename = (String) m.get("oriFilename");
      if (StringUtils.isNotBlank(oriFilename)) {
        uploadResult.setOriFilename(oriFilename);
      }
      Object storeType = m.get("storeType");
      // Only an Integer is accepted; a value of any other type, such as Long, leaves storeType
      // unset.
      if (storeType instanceof Integer) {
        uploadResult.setStoreType((Integer) storeType);
      }
      Object duration = m.get("duration");
      // Any Number is accepted and truncated by longValue, so 1.9 becomes 1.
      if (duration instanceof Number) {
        Number number = (Number) duration;
        uploadResult.setDuration(number.longValue());
      }
      Object length = m.get("length");
      if (length instanceof Number) {
        Number number = (Number) length;
        uploadResult.setLength(number.longValue());
      }
      Object resTypeObj = m.get("resType");
      if (resTypeObj != null) {
        try {
          // valueOf needs the exact constant name, and any mismatch is swallowed below.
          ResType resType = ResType.valueOf(resTypeObj.toString());
          uploadResult.setResType(resType);
        } catch (Exception e) {
          // 无法识别的资源类型忽略
        }
      }
      return uploadResult;
    }).collect(Collectors.toList());
  }

  /**
   * 获取远程获取资源授权Token
   * 对请求地址加密后将结果取反
   *
   * @param url 请求地址
   */
  private String getRemoteAuth(String url) {
    // The URL is encrypted with JcEncryptUtil under a constant key and the resulting string is
    // reversed, so each endpoint gets a different token.
    return StringUtils.reverse(JcEncryptUtil.encrypt("REMOTE_AUTH_KEY_PLACEHOLDER", url));
  }

  /**
   * Each endpoint URL is read once per call and serves both as the request target and as the input
   * of its auth token.
   */
  protected abstract String getUploadUrl();

  protected abstract String getCopyUrl();

  protected abstract String getDeleteUrl();

  protected abstract String getMoveUrl();

  protected abstract String getUploadResultUrl();

  /**
   * Every request in this class goes through the RestTemplate returned here, fetched anew on each
   * call.
   */
  protected abstract RestTemplate getRestTemplate();
}
