/*
 * Request body holding the list of SortChildDTO entries to reorder; @NotEmpty rejects both a null
 * and an empty list when validated.
 */
package com.garmetor.kit;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Getter;
import lombok.Setter;

@ApiModel("SortDTO")
@Getter
@Setter
public class SortDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "排序集合", required = true)
    @NotEmpty
    private List<SortChildDTO> sorts;
}
