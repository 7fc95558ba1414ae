package com.garmetor.lang;

import java.util.List;

/**
 * 描述：树节点接口
 *
 *
 */
public interface ITreeNode<T extends ITreeNode>
{
    /**
     * Setter method for property <tt>children</tt>.
     *
     * @param children value to be assigned to property children
     */
    void setChildren(List<T> children);

    /**
     * Getter method for property <tt>children</tt>.
     *
     * @return property value of children
     */
    List<T> getChildren();

}
