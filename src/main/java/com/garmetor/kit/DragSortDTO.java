/*
 * Carries a drag-and-drop reorder request made of two record ids and a direction, checked by Bean
 * Validation, and lets callers ask whether the move is upward through isUpward.
 */
package com.garmetor.kit;

import com.alibaba.fastjson.annotation.JSONField;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.validator.constraints.Range;

@Getter
@Setter
public class DragSortDTO
{
    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_DOWN = 2;
    public static final int DIRECTION_ON = 3;

    @NotNull
    @ApiModelProperty("id1")
    private Long id1;

    @NotNull
    @ApiModelProperty("id2")
    private Long id2;

    @ApiModelProperty("拖动方向 1 向上 2 向下")
    @NotNull
    @Range(min = DIRECTION_UP, max = DIRECTION_DOWN)
    private Integer direction;

    /**
     * serialize = false and hidden = true keep fastjson and Swagger from exposing this is-getter
     * as an extra "upward" property. The comparison unboxes direction, so calling it while
     * direction is null throws NullPointerException.
     */
    @JSONField(serialize = false)
    @ApiModelProperty(hidden = true)
    public boolean isUpward()
    {
        return this.getDirection() == DIRECTION_UP;
    }

    @Override
    public String toString()
    {
        return "DragSortDTO{id1=" + id1 + ", id2=" + id2 + ", direction=" + direction + '}';
    }
}
