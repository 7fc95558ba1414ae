/*
 * Fastjson serializer that passes a numeric value through UnitUtils.convertFenToYuan with its
 * default scale and always writes the result as a JSON string, or JSON null for null. It reads no
 * @Amount settings.
 */
package com.garmetor.serialization;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.garmetor.utils.UnitUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;

/**
 * 描述：金额分转元后以字符串输出
 * @see Amount
 * @see AmountPropertyFilter
 *
 */
public class AmountPropertySerializer implements ObjectSerializer
{
    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException
    {
        SerializeWriter out = serializer.out;

        if (object == null)
        {
            out.writeNull();
            return;
        }

        // Types other than Long, Double, Float, Integer and BigDecimal keep this empty default, so
        // they are written as an empty string rather than their original value.
        String result = "";
        if (object instanceof Long)
        {
            result = UnitUtils.convertFenToYuan((Long) object).toString();
        } else if (object instanceof Double)
        {
            result = UnitUtils.convertFenToYuan((Double) object).toString();
        } else if (object instanceof Float)
        {
            result = UnitUtils.convertFenToYuan((Float) object).toString();
        } else if (object instanceof Integer)
        {
            result = UnitUtils.convertFenToYuan((Integer) object).toString();
        } else if (object instanceof BigDecimal)
        {
            result = UnitUtils.convertFenToYuan((BigDecimal) object).toString();
        }

        out.writeString(result);
    }
}
