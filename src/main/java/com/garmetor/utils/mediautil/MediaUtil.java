package com.garmetor.utils.mediautil;

import com.garmetor.utils.javacv.FFmpegGrabFunction;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;

/**
 * Audio and video helpers over JavaCV's FFmpegFrameGrabber.
 */
public class MediaUtil {

    private MediaUtil() {
    }

    /**
     * 获取音频元数据
     *
     * @param file the audio file
     * @return its meta data, the duration in milliseconds
     * @throws Exception when FFmpeg can not open or read the file
     */
    public static MusicMetaInfo getMusicMetaInfo(File file) throws Exception {
        return grab(file, grabber -> {
            MusicMetaInfo info = new MusicMetaInfo();
            info.setDuration(toMillis(grabber.getLengthInTime()));
            return info;
        });
    }

    /**
     * 获取视频元数据
     *
     * @param file the video file
     * @return its meta data, the duration in milliseconds
     * @throws Exception when FFmpeg can not open or read the file
     */
    public static VideoMetaInfo getVideoMetaInfo(File file) throws Exception {
        return grab(file, grabber -> {
            VideoMetaInfo info = new VideoMetaInfo();
            info.setDuration(toMillis(grabber.getLengthInTime()));
            return info;
        });
    }

    /**
     * 截取视频封面：the frame at atMillis is written as a JPEG to jpgPath.
     * A null atMillis, or one past the end of the video, takes the first frame.
     *
     * @param video    the video file
     * @param jpgPath  where the JPEG is written (missing parent directories are made)
     * @param atMillis the position of the frame, in milliseconds
     * @return the JPEG file
     * @throws Exception when FFmpeg can not read a frame or the image can not be written
     */
    public static File cutVideoCover(File video, String jpgPath, Long atMillis) throws Exception {
        File jpg = new File(jpgPath);
        return grab(video, grabber -> {
            long at = atMillis == null ? 0L : atMillis * 1000L;
            long length = grabber.getLengthInTime();
            if (at > 0 && length > 0 && at < length) {
                grabber.setTimestamp(at);
            }
            Frame frame = grabber.grabImage();
            if (frame != null) {
                // The grabber gives BGR24 but counts the channels from the padded line stride.
                frame.imageChannels = 3;
            }
            BufferedImage image;
            try (Java2DFrameConverter converter = new Java2DFrameConverter()) {
                image = frame == null ? null : converter.convert(frame);
            }
            if (image == null) {
                throw new IOException("No video frame to cut a cover from: " + video);
            }
            File dir = jpg.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Can not create directory " + dir);
            }
            if (!ImageIO.write(image, "jpg", jpg)) {
                throw new IOException("No JPEG writer for the cover image");
            }
            return jpg;
        });
    }

    /**
     * Opens the file with a started grabber, applies the function and closes the grabber.
     */
    private static <T> T grab(File file, FFmpegGrabFunction<T> function) throws Exception {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(file)) {
            grabber.start();
            return function.grab(grabber);
        }
    }

    /**
     * FFmpeg gives the length in microseconds.
     */
    private static Long toMillis(long micros) {
        return micros / 1000L;
    }
}
