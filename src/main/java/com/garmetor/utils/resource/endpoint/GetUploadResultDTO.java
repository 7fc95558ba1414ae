/*
 * Request body for the upload-result lookup. marks is @NotEmpty, and the wildcard element type is
 * cast to List<Serializable> by fixMarks so it can replace elements.
 */
package com.garmetor.utils.resource.endpoint;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

public class GetUploadResultDTO {
	@NotEmpty
	private List<? extends Serializable> marks;

	public List<? extends Serializable> getMarks() {
		return marks;
	}

	public void setMarks(List<? extends Serializable> marks) {
		this.marks = marks;
	}

	@Override
	public String toString() {
		return "GetUploadResultDTO{" +
				"marks=" + marks +
				'}';
	}
}
