/*
 * Unwraps Hibernate lazy proxies before their state is read or written, and copies update values
 * between entities. The field and property accessors call deProxy first, then hand the real object
 * to ReflectUtil or BeanUtil. copyUpdatePropertiesValue copies non-null values but skips
 * association properties declared without cascade. Those property names are gathered by reflection
 * once per class and kept in a shared concurrent map.
 */
package com.garmetor.utils;

import cn.hutool.core.bean.copier.BeanCopier;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.util.ArrayUtil;

import java.beans.Introspector;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.collection.spi.PersistentCollection;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;

/**
 * ClassName:HibernateUtil
 * PackageName:com.garmetor.utils
 */
public class HibernateUtil {


    /**
     * 若是Hibernate代理对象，则加载代理类
     *
     * @param obj 对象
     * @return java.lang.Object
     */
    public static Object loadHibernateProxy(Object obj) {
        if (obj instanceof HibernateProxy) {
            try {
                // On any failure while unwrapping, the proxy itself is returned and the collection
                // step is skipped.
                obj = deProxy(obj);
            } catch (Exception e) {
                return obj;
            }
        }

        if (obj instanceof PersistentCollection) {
            PersistentCollection col = (PersistentCollection) obj;
            if (!col.wasInitialized()) {
                // Loads an uninitialised collection in place and returns the same instance; an
                // exception from this call is not caught and reaches the caller.
                col.forceInitialization();
            }
        }
        return obj;
    }

    /**
     * 去掉hibernate代理
     *
     * @param obj 代理
     * @return T
     */
    public static <T> T deProxy(final T obj) {
        if (obj == null) return obj;
        if (obj instanceof HibernateProxy) {
            HibernateProxy proxy = (HibernateProxy) obj;
            LazyInitializer lazyInitializer = proxy.getHibernateLazyInitializer();
            // Hibernate's getImplementation returns the target entity, loading it first if the
            // proxy is still uninitialised.
            return (T) lazyInitializer.getImplementation();
        }
        return obj;
    }


    /**
     * 操作hibernate代理对象获取字段值
     *
     * @param obj       hibernate代理对象
     * @param fieldName fieldName
     * @return java.lang.Object
     */
    public static Object getFieldValue(final Object obj, final String fieldName) {
        Object originObj = HibernateUtil.deProxy(obj);
        return ReflectUtil.getFieldValue(originObj, fieldName);
    }

    /**
     * 操作hibernate代理对象设置字段值
     *
     * @param obj       hibernate代理对象
     * @param fieldName fieldName
     * @param val       val
     * @return void
     */
    public static void setFieldValue(final Object obj, final String fieldName, final Object val) {
        Object originObj = HibernateUtil.deProxy(obj);
        ReflectUtil.setFieldValue(originObj, fieldName, val);
    }

    /**
     * 获得hibernate的属性值（实质上是动态代理对象）
     *
     * @param obj
     * @param expression
     * @return java.lang.Object
     */
    public static Object getProperty(final Object obj, final String expression) {
        // The path's owner is unwrapped too: a lazy association's proxy holds no field values.
        int i = expression.lastIndexOf('.');
        // For "a.b.c", i is the last dot: the owner is getProperty(obj, "a.b"), itself resolved
        // from "a" then "b", and "c" is read from it; with no dot, i is -1, so substring(0) is the
        // whole expression, read from obj.
        Object originObj = HibernateUtil.deProxy(i < 0 ? obj : getProperty(obj, expression.substring(0, i)));
        return BeanUtil.getProperty(originObj, expression.substring(i + 1));
    }

    /**
     * 设置hibernate的属性值（实质上是动态代理对象）
     *
     * @param obj
     * @param expression
     * @param value
     * @return void
     */
    public static void setProperty(final Object obj, final String expression, final Object value) {
        int i = expression.lastIndexOf('.');
        // Only the last segment is written; the earlier segments are read through getProperty,
        // which unwraps each owner the same way.
        Object originObj = HibernateUtil.deProxy(i < 0 ? obj : getProperty(obj, expression.substring(0, i)));
        BeanUtil.setProperty(originObj, expression.substring(i + 1), value);
    }

    /**
     * Caches, per entity class, the property names that copyUpdatePropertiesValue ignores; entries
     * are added and never removed.
     */
    private static final Map<Class, String[]> updateIgnorePropertiesMap = new ConcurrentHashMap<>();

    /**
     * 拷贝非空属性值到目标对象, 忽略未配置cascade的关联属性
     *
     * @param source
     * @param target
     * @return void
     */
    public static void copyUpdatePropertiesValue(Object source, Object target) {
        // The ignore list is built from the source's class, not the target's; a null source throws
        // NullPointerException at getClass.
        BeanCopier.create(source, target, CopyOptions.create().ignoreNullValue().setIgnoreProperties(getNoCascadeProperties(source.getClass()))).copy();
    }

    /**
     * 收集未配置cascade的关联属性名，按类缓存
     */
    private static String[] getNoCascadeProperties(Class cls) {
        String[] props = updateIgnorePropertiesMap.get(cls);
        // The get-then-put is not atomic: two threads may both build the list for one class, and
        // the later put replaces the earlier one.
        if (props == null) {
            List<String> propNames = new ArrayList<>();
            Field[] fields = ReflectUtil.getFields(cls);
            for (Field field : fields) {
                OneToMany[] oneToMany = field.getAnnotationsByType(OneToMany.class);
                // An empty cascade array, the annotation's default, marks the property; continue
                // stops a field with more than one of these annotations from being added twice.
                if (ArrayUtil.isNotEmpty(oneToMany) && ArrayUtil.isEmpty(oneToMany[0].cascade())) {
                    propNames.add(field.getName());
                    continue;
                }
                ManyToOne[] manyToOne = field.getAnnotationsByType(ManyToOne.class);
                if (ArrayUtil.isNotEmpty(manyToOne) && ArrayUtil.isEmpty(manyToOne[0].cascade())) {
                    propNames.add(field.getName());
                    continue;
                }
                ManyToMany[] manyToMany = field.getAnnotationsByType(ManyToMany.class);
                if (ArrayUtil.isNotEmpty(manyToMany) && ArrayUtil.isEmpty(manyToMany[0].cascade())) {
                    propNames.add(field.getName());
                }
            }
            Method[] methods = ReflectUtil.getMethods(cls);
            for (Method method : methods) {
                OneToMany[] oneToMany = method.getAnnotationsByType(OneToMany.class);
                if (ArrayUtil.isNotEmpty(oneToMany) && ArrayUtil.isEmpty(oneToMany[0].cascade())) {
                    // The same three checks run over methods, covering annotations placed on
                    // getters or setters.
                    propNames.add(methodNameToPropertyName(method.getName()));
                    continue;
                }
                ManyToOne[] manyToOne = method.getAnnotationsByType(ManyToOne.class);
                if (ArrayUtil.isNotEmpty(manyToOne) && ArrayUtil.isEmpty(manyToOne[0].cascade())) {
                    propNames.add(methodNameToPropertyName(method.getName()));
                    continue;
                }
                ManyToMany[] manyToMany = method.getAnnotationsByType(ManyToMany.class);
                if (ArrayUtil.isNotEmpty(manyToMany) && ArrayUtil.isEmpty(manyToMany[0].cascade())) {
                    propNames.add(methodNameToPropertyName(method.getName()));
                }
            }
            updateIgnorePropertiesMap.put(cls, propNames.toArray(new String[0]));
            props = updateIgnorePropertiesMap.get(cls);
        }
        return props;
    }


    /**
     * getter/setter方法名转属性名（去掉前三个字符后首字母小写）
     */
    private static String methodNameToPropertyName(String methodName) {
        // Drops the three-letter prefix and lowercases the first letter: getOrders gives orders,
        // while getURL stays URL because Introspector keeps names whose first two letters are
        // capitals.
        return Introspector.decapitalize(methodName.substring(3));
    }

}
