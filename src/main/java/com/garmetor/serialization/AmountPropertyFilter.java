/*
 * Fastjson value filter that rewrites properties marked with @Amount. It reads the annotation from
 * the field named by the property, or from its getter when no field is found, and runs the value
 * through UnitUtils.convertFenToYuan at the annotation's scale. Depending on toStr and
 * toBranchNumber it returns a BigDecimal, its plain string, or a comma-grouped string for amounts
 * of 1000 or more. Unannotated, null or unsupported values, and any exception, pass through
 * unchanged.
 */
package com.garmetor.serialization;

import cn.hutool.core.util.ReflectUtil;

import com.alibaba.fastjson.serializer.ValueFilter;
import com.garmetor.utils.StrUtil;
import com.garmetor.utils.UnitUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * 描述：金额属性拦截器
 *
 * 默认精确2个小数点
 *
 * @see Amount
 *
 */
public class AmountPropertyFilter implements ValueFilter
{
    /**
     * Prefix of the DecimalFormat pattern; the loop below appends one 0 per scale digit, so scale
     * 2 gives "#,###.00".
     */
    private static final String BRANCH_NUMBER = "#,###.";
    private static final BigDecimal ONE_THOUSAND = BigDecimal.valueOf(1000);

    @Override
    public Object process(Object object, String name, Object value)
    {
        try
        {
            Class<?> objectClass = object.getClass();
            Field field = null;

            try
            {
                // Lookup errors are swallowed so that a property with no matching field falls back
                // to the getter lookup below.
                field = ReflectUtil.getField(objectClass, name);
            } catch (Exception ignored)
            {
            }

            Amount amount = null;

            if (field != null)
            {
                amount = field.getAnnotation(Amount.class);
            } else
            {
                // The getter name is built from the property name, e.g. "price" becomes
                // "getPrice"; is-prefixed getters are not looked up.
                Method method = ReflectUtil.getMethod(objectClass, "get" + StrUtil.upperFirst(name));
                if (method != null)
                {
                    amount = method.getAnnotation(Amount.class);
                }
            }
            //不是Amount注解，默认原样输出
            if (amount == null)
            {
                return value;
            }
            //空返回
            if (value == null)
                return null;

            int scale = amount.scale();

            boolean toStr = amount.toStr();

            boolean toBranchNumber = amount.toBranchNumber();

            BigDecimal bigDecimal = null;

            if (value instanceof Long)
            {
                bigDecimal = UnitUtils.convertFenToYuan((Long) value, scale);
            } else if (value instanceof Double)
            {
                bigDecimal = UnitUtils.convertFenToYuan((Double) value, scale);
            } else if (value instanceof Float)
            {
                bigDecimal = UnitUtils.convertFenToYuan((Float) value, scale);
            } else if (value instanceof Integer)
            {
                bigDecimal = UnitUtils.convertFenToYuan((Integer) value, scale);
            } else if (value instanceof BigDecimal)
            {
                bigDecimal = UnitUtils.convertFenToYuan((BigDecimal) value, scale);
            } else if (value instanceof Iterable)
            {
                // Each non-null element is treated as a Long. Null elements are dropped, and a
                // non-Long element raises ClassCastException, which the outer catch turns into
                // returning the original collection. toBranchNumber is not applied to lists.
                List values = new ArrayList();
                ((Iterable) value).forEach((Consumer<Long>) item -> {
                    if (item != null)
                    {
                        BigDecimal bd = UnitUtils.convertFenToYuan(item, scale);
                        values.add(toStr ? bd.toString() : bd);
                    }
                });
                return values;
            }

            // Reached for value types none of the branches handle, such as String, which are
            // returned as they came.
            if (bigDecimal == null)
            {
                return value;
            }

            if (!toStr)
            {
                return bigDecimal;
            }

            String str = bigDecimal.toString();

            // Anything under 1000, including every negative amount, stays plain.
            if (bigDecimal.compareTo(ONE_THOUSAND) < 0)
            {
                return str;
            }

            if (!toBranchNumber)
            {
                return str;
            }

            // Worked case: scale 2 and 12345.60 give the pattern "#,###.00" and the output
            // "12,345.60".
            StringBuffer sb = new StringBuffer(BRANCH_NUMBER);

            for (int i = 0; i < scale; i++)
            {
                sb.append("0");
            }

            DecimalFormat df = new DecimalFormat(sb.toString());
            // Scale 0 leaves the pattern ending in ".", which would print "12,345."
            df.setDecimalSeparatorAlwaysShown(false);

            return df.format(bigDecimal);
        } catch (Exception e)
        {
            // Any failure returns the unconverted value, so the JSON still gets the raw number.
            return value;
        }

    }
}
