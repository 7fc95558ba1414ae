package com.garmetor.kit;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

/**
 * One entry of {@link SortDTO#getSorts()}: the id and its new sort number.
 */
@Getter
@Setter
public class SortChildDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    @NotNull
    @ApiModelProperty("id")
    private Long id;

    @NotNull
    @ApiModelProperty("排序值")
    private Integer sortNum;
}
