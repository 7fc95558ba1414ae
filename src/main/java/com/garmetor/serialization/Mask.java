/*
 * Annotation marking a field or getter for masking, where the chosen Type picks which DataMaskUtil
 * routine rewrites the string. RUNTIME retention lets MaskPropertyFilter read it by reflection
 * during serialization.
 */
package com.garmetor.serialization;

import com.garmetor.utils.DataMaskUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p/>
 * 描述：脱敏
 *
 * 对敏感信息做脱敏处理
 *
 * @see DataMaskUtil
 *
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Mask
{
    // Has no default, so every use must name a Type.
    Type value();

    // Each constant overrides mask with its own body that delegates to exactly one DataMaskUtil
    // method.
    enum Type
    {
        /**
         * 固话
         */
        LANDLINE
                {
                    @Override
                    String mask(String val)
                    {
                        return DataMaskUtil.deTel(val);
                    }
                },
        /**
         * 手机号
         */
        MOBILE
        {
            @Override
            String mask(String val)
            {
                return DataMaskUtil.dePhone(val);
            }
        },
        /**
         * 邮箱
         */
        EMAIL
        {
            @Override
            String mask(String val)
            {
                return DataMaskUtil.deEmail(val);
            }
        },
        /**
         * 名字
         */
        NAME
        {
            @Override
            String mask(String val)
            {
                return DataMaskUtil.deName(val);
            }
        },
        /**
         * 身份证号
         */
        ID_CARD
        {
            @Override
            String mask(String val)
            {
                return DataMaskUtil.deIdNumber(val);
            }
        },
        /**
         * 地址
         */
        ADDRESS
        {
            @Override
            String mask(String val)
            {
                return DataMaskUtil.deAddress(val);
            }
        };

        /**
         * Fallback that every constant here overrides; a constant added without its own override
         * throws IllegalStateException once a value is masked with it. Package-private, so only
         * code in this package, such as MaskPropertyFilter, can call it.
         */
        String mask(String val)
        {
            throw new IllegalStateException();
        }
    }
}
