package com.garmetor.lang;

import java.util.List;

/**
 * 描述：分页的接口
 *
 *
 */
public interface JeePage<T>
{
    /**
     * Getter method for property <tt>pageNo</tt>.
     *
     * @return property value of pageNo
     */
    int getPageNo();

    /**
     * Getter method for property <tt>pageSize</tt>.
     *
     * @return property value of pageSize
     */
    int getPageSize();

    /**
     * Getter method for property <tt>pages</tt>.
     *
     * @return property value of pages
     */
    int getPages();

    /**
     * Getter method for property <tt>total</tt>.
     *
     * @return property value of total
     */
    int getTotal();

    /**
     * Getter method for property <tt>content</tt>.
     *
     * @return property value of content
     */
    List<T> getContent();
}
