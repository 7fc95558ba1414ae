/*
 * Fastjson value filter that masks String properties annotated with @Mask. Nulls, non-strings and
 * blank strings are returned as they are. Otherwise it reads the annotation from the field, or
 * from the get-prefixed getter when no field is found, and its Type rewrites the value.
 */
package com.garmetor.serialization;

import com.alibaba.fastjson.serializer.ValueFilter;
import com.garmetor.utils.ReflectUtil;
import com.garmetor.utils.StrUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述：脱敏
 *
 */
public class MaskPropertyFilter implements ValueFilter
{

    @Override
    public Object process(Object object, String name, Object value)
    {
        if (value == null)
        {
            return null;
        }
        if (!(value instanceof String))
        {
            return value;
        }

        String strVal = (String) value;
        if (StringUtils.isBlank(strVal))
        {
            return value;
        }
        Class<?> objClass = object.getClass();
        Field field = null;
        try
        {
            // Uses the project's ReflectUtil, not Hutool's; a failed lookup leaves field null and
            // falls through to the getter.
            field = ReflectUtil.getField(objClass, name);
        } catch (Exception ignored)
        {
        }
        Mask mask = null;
        if (field != null)
        {
            mask = field.getAnnotation(Mask.class);
        } else
        {
            try
            {
                Method method = ReflectUtil.getMethod(objClass, "get" + StrUtil.upperFirst(name));
                if (method != null)
                {
                    mask = method.getAnnotation(Mask.class);
                }
            } catch (Exception ignore)
            {
            }

        }

        // A found field without @Mask returns the value unchanged, because the getter is checked
        // only when no field exists.
        return mask == null ? value : mask.value().mask(strVal);
    }
}
