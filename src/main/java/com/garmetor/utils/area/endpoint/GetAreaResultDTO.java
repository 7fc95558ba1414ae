/*
 * Request body of the area detail endpoint, also built and serialized by the remote operator;
 * marks holds the area keys and must be non-empty under validation.
 */
package com.garmetor.utils.area.endpoint;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

public class GetAreaResultDTO {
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
        return "GetAreaResultDTO{" +
                "marks=" + marks +
                '}';
    }
}
