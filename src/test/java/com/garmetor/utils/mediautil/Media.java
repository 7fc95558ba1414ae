/*
 * Writes a small media file with JavaCV's FFmpegFrameRecorder and returns it. A name ending in
 * .mp4 gets 96 by 64 MPEG-4 video of 20 frames at 5 fps, which is 4 seconds. Any other name gets
 * one channel of audio, 8000 samples at 8000 Hz, which is 1 second.
 */
package com.garmetor.utils.mediautil;

import java.io.File;
import java.nio.ShortBuffer;

import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import static org.bytedeco.ffmpeg.global.avcodec.AV_CODEC_ID_MPEG4;

/** Makes test media: a 4 s mp4 at 5 fps, or 1 s of audio. */
public class Media {

    public static File make(File dir, String name) throws Exception {
        File f = new File(dir, name);
        boolean video = name.endsWith(".mp4");
        // Audio gets width and height 0, and video gets no audio channel.
        try (FFmpegFrameRecorder r = new FFmpegFrameRecorder(f, video ? 96 : 0, video ? 64 : 0, video ? 0 : 1)) {
            if (video) {
                r.setVideoCodec(AV_CODEC_ID_MPEG4);
                r.setFrameRate(5);
            } else {
                r.setSampleRate(8000);
            }
            r.start();
            if (video) {
                // The same frame object is recorded 20 times.
                Frame frame = new Frame(96, 64, Frame.DEPTH_UBYTE, 3);
                for (int i = 0; i < 20; i++) {
                    r.record(frame);
                }
            } else {
                // ShortBuffer.allocate gives zeros, so the second of audio is silent.
                r.recordSamples(8000, 1, ShortBuffer.allocate(8000));
            }
        }
        // try-with-resources has already closed the recorder here, which finishes the file.
        return f;
    }
}
