package com.garmetor.lang;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.AbstractResource;
import org.springframework.web.multipart.MultipartFile;

/**
 * An uploaded file as a Spring {@link org.springframework.core.io.Resource}: its filename is the
 * original name and its length the upload's size.
 */
public class MultipartFileResource extends AbstractResource {

    private final MultipartFile multipartFile;

    public MultipartFileResource(MultipartFile multipartFile) {
        this.multipartFile = multipartFile;
    }

    @Override
    public String getFilename() {
        return multipartFile.getOriginalFilename();
    }

    @Override
    public long contentLength() {
        return multipartFile.getSize();
    }

    @Override
    public String getDescription() {
        return "MultipartFile resource [" + multipartFile.getName() + "]";
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return multipartFile.getInputStream();
    }
}
