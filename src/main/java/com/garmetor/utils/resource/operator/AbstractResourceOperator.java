/*
 * Provides the upload pipeline and default delete, copy, download and move for storage backends;
 * subclasses complete it with doUpload and doDelete and may override openClient and closeClient.
 * upload opens the client and applies the caller's customization. It then runs interceptor
 * preHandlers in order and calls doUpload only if none failed. postHandlers then run in reverse
 * for each interceptor whose preHandler completed, the client is closed, and any exception held by
 * the context is rethrown. Mark-based operations accept a Long id, resolved to a URL through the
 * configured IResourceStore, or a String URL or path, reduce it to a path starting with "/"
 * without a query, and delegate. Copy is download to a temp file then re-upload, and move is copy
 * then delete.
 */
package com.garmetor.utils.resource.operator;

import com.garmetor.utils.DownloadUtil;
import com.garmetor.utils.FileUtil;
import com.garmetor.utils.URLUtil;
import com.garmetor.utils.resource.Config;
import com.garmetor.utils.resource.ResourceUtil;
import com.garmetor.utils.resource.interceptor.ResourceInterceptor;
import com.garmetor.utils.resource.resolve.ResType;
import com.garmetor.utils.resource.store.IResourceStore;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * 资源操作抽象类
 * <p>
 * 提供默认实现
 *
 */
public abstract class AbstractResourceOperator implements ResourceOperator {

  private static final Logger log = LoggerFactory.getLogger(AbstractResourceOperator.class);

  @Override
  public UploadResult upload(Resource resource, Consumer<UploadContext> customize)
      throws IOException {
    UploadContext context = UploadContext.wrap(resource);
    // Declared outside the loops so that, after a preHandler failure, it records how far the
    // pre-processing got.
    int interceptorIdx = 0;
    UploadResult uploadResult = null;

    List<ResourceInterceptor> interceptors = context.getConfig().getInterceptors();
    try {
      // On an open failure closeClient is still tried so a partly opened client can be released,
      // and every exception, runtime ones included, is rethrown as IOException.
      openClient(context);
    } catch (Exception e) {
      if (log.isDebugEnabled()) {
        log.debug("资源上传开启客户端失败：{}", context.getResourceOperator().getClass());
      }
      context.setException(e);
      try {
        closeClient(context);
      } catch (Exception e1) {
        // 关闭客户端失败可忽略
      }
      IOException ioException;
      if (e instanceof IOException) {
        ioException = (IOException) e;
      } else {
        ioException = new IOException(e);
      }
      throw ioException;
    }
    try {
      if (customize != null) {
        // customize runs after the client is open and before any interceptor, so interceptors see
        // its changes, such as the dir set by doCopy.
        customize.accept(context);
      }
      try {
        for (; interceptorIdx < interceptors.size(); interceptorIdx++) {
          if (log.isDebugEnabled()) {
            log.debug("资源上传拦截器前置处理：idx {}, interceptor {}", interceptorIdx, interceptors.get(interceptorIdx).getClass());
          }
          // The first throwing preHandler ends the loop, leaving interceptorIdx at its index.
          interceptors.get(interceptorIdx).preHandler(context);
        }
      } catch (Exception e) {
        context.setException(e);
        log.warn("资源上传拦截器前置处理异常：" + interceptors.get(interceptorIdx).getClass().getName(), e);
      }
      // doUpload is skipped once any preHandler failed; after it, length and resType are taken
      // from the context, overriding whatever doUpload set.
      if (!context.hasException()) {
        try {
          uploadResult = doUpload(context);
          uploadResult.setLength(context.getContentLength());
          uploadResult.setResType(context.getAttach(UploadContext.RES_TYPE));
          context.setUploadResult(uploadResult);
          if (log.isDebugEnabled()) {
            log.debug("资源上传成功：文件名[{}],  实际上传名[{}]", resource.getFilename(), context.getFilename());
          }
        } catch (Exception e) {
          context.setException(e);
        }
      }
      // 后置处理从最后一个已执行前置处理的拦截器开始倒序执行
      interceptorIdx--;
      // Example with three interceptors: if all preHandlers succeed the index is 3 and becomes 2,
      // so all three postHandlers run; if index 1 throws, it becomes 0 and only interceptor 0 runs
      // postHandler.
      for (; interceptorIdx >= 0; interceptorIdx--) {
        try {
          if (log.isDebugEnabled()) {
            log.debug("资源上传拦截器后置处理：idx {}, interceptor {}", interceptorIdx, interceptors.get(interceptorIdx).getClass());
          }
          interceptors.get(interceptorIdx).postHandler(context);
        } catch (Exception e) {
          // A postHandler failure is recorded, but the loop continues so every earlier interceptor
          // still gets its postHandler.
          context.setException(e);
          log.warn("资源上传拦截器后置处理异常：" + interceptors.get(interceptorIdx).getClass().getName(), e);
        }
      }
      // IOException is rethrown as is, RuntimeException unchanged, and any other checked exception
      // wrapped in IOException.
      if (context.hasException()) {
        Exception e = context.getException();
        IOException ioException;
        if (e instanceof IOException) {
          ioException = (IOException) e;
        } else if (e instanceof RuntimeException) {
          throw (RuntimeException) e;
        } else {
          ioException = new IOException(e);
        }
        throw ioException;
      }
      if (log.isDebugEnabled()) {
        log.debug("上传结果：{}", uploadResult);
      }
      return uploadResult;
    } finally {
      // Reached on every path after a successful open, including an exception thrown by customize.
      closeClient(context);
    }
  }

  protected void openClient(UploadContext context) throws IOException {
  }

  protected void closeClient(UploadContext context) throws IOException {
  }

  /**
   * The result must be non-null, since upload calls setLength on it.
   */
  protected abstract UploadResult doUpload(UploadContext uploadContext) throws IOException;


  @Override
  public boolean delete(Serializable mark) {
    Config config = Config.getInstance();
    IResourceStore resourceStore = config.getResourceStore();
    // A Long is treated as a store id and replaced by the stored URL; a String starting with
    // "http" is reduced to its path, and only a path starting with "/" is accepted, anything else
    // ending in IllegalArgumentException.
    if (mark instanceof Long) {
      mark = getUrlById(resourceStore, (Long) mark);
    }
    if (mark instanceof String) {
      String strMark = (String) mark;
      if (strMark.startsWith("http")) {
        strMark = URLUtil.getPath(strMark);
      }
      if (strMark.startsWith("/")) {
        boolean delete;
        // Without a resource store, only the stored file is deleted.
        if (resourceStore != null) {
          // The store record is removed before the file, so it is already gone when doDelete then
          // fails.
          resourceStore.remove(strMark);
        }
        try {
          delete = doDelete(clearPath(strMark));
        } catch (IOException e) {
          log.info("删除资源[{}]失败", mark, e);
          return false;
        }
        return delete;
      }
    }
    throw new IllegalArgumentException("无法根据mark[" + mark + "]删除资源");
  }

  /**
   * 删除资源
   */
  protected abstract boolean doDelete(String path) throws IOException;

  @Override
  public UploadResult copy(Serializable mark, String dir) throws IOException {
    Config config = Config.getInstance();
    IResourceStore resourceStore = config.getResourceStore();
    if (mark instanceof Long) {
      mark = getUrlById(resourceStore, (Long) mark);
    }
    if (mark instanceof String) {
      String strMark = (String) mark;
      if (strMark.startsWith("http")) {
        strMark = URLUtil.getPath(strMark);
      }
      if (strMark.startsWith("/")) {
        return doCopy(clearPath(strMark), unifyDir(dir));
      }
    }
    throw new IllegalArgumentException("无法根据mark[" + mark + "]复制资源");
  }

  public UploadResult doCopy(String path, String dir) throws IOException {
    // The resource is downloaded to the temp directory and re-uploaded through upload, so
    // interceptors and doUpload run as for a fresh upload, and the temp file is deleted whether or
    // not that succeeds.
    File file = doDownload(path, FileUtil.getTmpDirPath());
    try {
      Resource resource = new FileSystemResource(file);
      return upload(resource, context -> context.setDir(dir));
    } finally {
      // 删除下载到本地的临时文件
      FileUtil.del(file);
    }
  }

  @Override
  public File download(Serializable mark, String dir) throws IOException {
    Config config = Config.getInstance();
    IResourceStore resourceStore = config.getResourceStore();
    if (mark instanceof Long) {
      mark = getUrlById(resourceStore, (Long) mark);
    }
    if (mark instanceof String) {
      String strMark = (String) mark;
      if (strMark.startsWith("http")) {
        // An http mark is downloaded straight from its own URL rather than through
        // ResourceUtil.accessUrl.
        return DownloadUtil.download(strMark, dir);
      }
      if (strMark.startsWith("/")) {
        return doDownload(clearPath(strMark), dir);
      }
    }
    throw new IllegalArgumentException("无法根据mark[" + mark + "]下载资源");
  }

  public File doDownload(String path, String dir) throws IOException {
    return DownloadUtil.download(ResourceUtil.accessUrl(path), dir);
  }

  @Override
  public UploadResult move(Serializable mark, String dir) throws IOException {
    Config config = Config.getInstance();
    IResourceStore resourceStore = config.getResourceStore();
    if (mark instanceof Long) {
      mark = getUrlById(resourceStore, (Long) mark);
    }
    if (mark instanceof String) {
      String strMark = (String) mark;
      if (strMark.startsWith("http")) {
        strMark = URLUtil.getPath(strMark);
      }
      if (strMark.startsWith("/")) {
        return doMove(clearPath(strMark), unifyDir(dir));
      }
    }
    throw new IllegalArgumentException("无法根据mark[" + mark + "]移动资源");
  }

  public UploadResult doMove(String path, String dir) throws IOException {
    // The copy is made first, so if the delete then fails the copy remains and IOException is
    // thrown.
    UploadResult uploadResult = doCopy(path, dir);
    if (!doDelete(path)) {
      throw new IOException("移动资源[" + path + "]时删除原资源失败");
    }
    return uploadResult;
  }

  public boolean exist(UploadContext context) throws IOException {
    // By default no resource is reported as existing.
    return false;
  }


  public String getAlias(String originFileName, Long siteId, Long groupId, Integer originType)
      throws IOException {
    Config config = Config.getInstance();
    IResourceStore resourceStore = config.getResourceStore();
    // Requires a resource store in Config; the alias comes entirely from it.
    return resourceStore.getAlias(originFileName, siteId, groupId, originType);
  }

  /**
   * Without a store, or when the store has no record for the id, an IllegalArgumentException is
   * thrown instead of returning null.
   */
  private String getUrlById(IResourceStore resourceStore, Long id) {
    if (resourceStore == null) {
      throw new IllegalArgumentException("未配置资源库，无法根据id查找资源");
    }
    UploadResult uploadResult =
        resourceStore.getUploadResultById(id);
    if (uploadResult == null) {
      throw new IllegalArgumentException("资源库中找不到资源：id [" + id + "]");
    }
    return uploadResult.getUrl();
  }

  /**
   * Cuts off the query, so "/a/b.png?v=2" becomes "/a/b.png"; a path without "?" is returned
   * unchanged.
   */
  private String clearPath(String path) {
    int questionMarkIndex = path.indexOf('?');
    if (questionMarkIndex != -1) {
      return path.substring(0, questionMarkIndex);
    }
    return path;
  }

  private String unifyDir(String dir) {
    // Each run of backslashes becomes one "/" and a leading and trailing "/" are ensured, so
    // "upload\img" becomes "/upload/img/"; repeated forward slashes are kept.
    dir = dir.replaceAll("\\\\+", "/");
    if (!dir.startsWith("/")) {
      dir = "/" + dir;
    }
    if (!dir.endsWith("/")) {
      dir += "/";
    }
    return dir;
  }

}
