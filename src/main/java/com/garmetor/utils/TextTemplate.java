package com.garmetor.utils;

import java.util.Map;

/**
 * Fills "{name}" placeholders of a template from a map.
 */
public class TextTemplate {

    public static String mold(String template, Map<String, String> vals) {
        return StrUtil.format(template, vals);
    }
}
