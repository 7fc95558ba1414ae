/*
 * Request body for the move endpoint. @NotNull still allows an empty marks list, which the handler
 * answers directly, and @NotBlank requires a non-whitespace target dir.
 */
package com.garmetor.utils.resource.endpoint;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class MoveDTO {
	@NotNull
	private List<Serializable> marks;
	@NotBlank
	private String dir;

	public List<Serializable> getMarks() {
		return marks;
	}

	public void setMarks(List<Serializable> marks) {
		this.marks = marks;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	@Override
	public String toString() {
		return "MoveDTO{" +
				"marks=" + marks +
				", dir='" + dir + '\'' +
				'}';
	}
}
