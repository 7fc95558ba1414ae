/*
 * Lambda type that works with an FFmpegFrameGrabber, returns a value, and may throw.
 */
package com.garmetor.utils.javacv;

import org.bytedeco.javacv.FFmpegFrameGrabber;

@FunctionalInterface
public interface FFmpegGrabFunction<T> {

  T grab(FFmpegFrameGrabber grabber) throws Exception;
}
