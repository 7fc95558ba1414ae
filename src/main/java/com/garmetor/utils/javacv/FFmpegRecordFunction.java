/*
 * Lambda type that works with an FFmpegFrameRecorder, returns nothing, and may throw.
 */
package com.garmetor.utils.javacv;

import org.bytedeco.javacv.FFmpegFrameRecorder;

@FunctionalInterface
public interface FFmpegRecordFunction {

  void record(FFmpegFrameRecorder recorder) throws Exception;
}
