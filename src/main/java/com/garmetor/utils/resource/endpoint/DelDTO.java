/*
 * Request body for the delete endpoint. @NotEmpty rejects a null or empty marks list once
 * validated.
 */
package com.garmetor.utils.resource.endpoint;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

public class DelDTO {
	@NotEmpty
	private List<Serializable> marks;

	public List<Serializable> getMarks() {
		return marks;
	}

	public void setMarks(List<Serializable> marks) {
		this.marks = marks;
	}
}
