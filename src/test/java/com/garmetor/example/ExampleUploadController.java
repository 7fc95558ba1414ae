/*
 * Accepts a multipart request with one or more "files" parts. It wraps each part in
 * MultipartFileResource and hands the whole list to ResourceUtil.upload in one call, returning the
 * results inside JcResult.ok. A GlobalRuntimeException is turned into a 400 response carrying the
 * error's code and message. Other exceptions, including IOException, are left to the default
 * handling.
 */
package com.garmetor.example;

import com.garmetor.exception.GlobalRuntimeException;
import com.garmetor.kit.JcResult;
import com.garmetor.lang.MultipartFileResource;
import com.garmetor.utils.resource.ResourceUtil;
import com.garmetor.utils.resource.operator.UploadResult;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * The host's own upload: multipart "files" through ResourceUtil; a refused file answers 400 with
 * the error's code and message.
 */
@RestController
public class ExampleUploadController {

    @PostMapping("/upload")
    public JcResult<List<UploadResult>> upload(@RequestParam("files") MultipartFile[] files) throws IOException {
        return JcResult.ok(ResourceUtil.upload(Stream.of(files).map(MultipartFileResource::new).collect(Collectors.toList())));
    }

    @ExceptionHandler(GlobalRuntimeException.class)
    public ResponseEntity<JcResult<Void>> refused(GlobalRuntimeException e) {
        JcResult<Void> result = new JcResult<>();
        result.setCode(e.getErr().getCode());
        result.setMessage(e.getMessage());
        return ResponseEntity.badRequest().body(result);
    }
}
