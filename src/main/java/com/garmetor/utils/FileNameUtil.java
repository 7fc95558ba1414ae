/*
 * Extends hutool's FileNameUtil with case-insensitive checks of a bare suffix against fixed image,
 * video and audio lists, and with suffix replacement built on mainName.
 */
package com.garmetor.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The project's {@link cn.hutool.core.io.file.FileNameUtil}, with media checks by suffix.
 */
public class FileNameUtil extends cn.hutool.core.io.file.FileNameUtil {

    /**
     * Entries are lower case and carry no dot, so callers pass "jpg" rather than ".jpg". The
     * checks lower-case their input before matching.
     */
    private static final Set<String> IMG_SUFFIXES = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp"));

    private static final Set<String> VIDEO_SUFFIXES = new HashSet<>(Arrays.asList(
            "mp4", "avi", "mov", "wmv", "flv", "mkv", "webm", "mpg", "mpeg", "3gp", "m4v"));

    private static final Set<String> AUDIO_SUFFIXES = new HashSet<>(Arrays.asList(
            "mp3", "wav", "aac", "flac", "ogg", "m4a", "wma", "amr"));

    public static boolean isImg(String suffix) {
        // A null suffix answers false instead of throwing, and "PNG" matches through toLowerCase.
        return suffix != null && IMG_SUFFIXES.contains(suffix.toLowerCase());
    }

    public static boolean isVideo(String suffix) {
        return suffix != null && VIDEO_SUFFIXES.contains(suffix.toLowerCase());
    }

    public static boolean isAudio(String suffix) {
        return suffix != null && AUDIO_SUFFIXES.contains(suffix.toLowerCase());
    }

    /**
     * "a.jpeg" with "jpg" gives "a.jpg"; a name without suffix gets one.
     */
    public static String replaceSuffix(String filename, String suffix) {
        // The dot is always added, so a suffix that already begins with a dot ends up with two.
        return mainName(filename) + "." + suffix;
    }
}
