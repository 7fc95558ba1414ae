/*
 * Sets the same id, or list of ids, on every @Area field of the response, covering each of the
 * four @Area modes with one Long field and one list field. The serializer can then replace each
 * field with area data.
 */
package com.garmetor.example;

import com.garmetor.kit.JcResult;
import com.garmetor.utils.area.resolve.Area;

import java.util.List;

import lombok.Data;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * A host's controller whose response carries @Area ids, written as area data.
 */
@RestController
public class AreaDemoController {

    @GetMapping("/example/area")
    public JcResult<AreaVo> area(@RequestParam Long id, @RequestParam List<Long> ids) {
        // The declared type is AreaVo but the instance is SubAreaVo, so every @Area field reaches
        // the serializer through a superclass.
        AreaVo vo = new SubAreaVo();
        vo.setArea(id);
        vo.setName(id);
        vo.setPath(id);
        vo.setNodeIds(id);
        vo.setAreas(ids);
        vo.setNames(ids);
        vo.setPaths(ids);
        vo.setNodeIdsList(ids);
        return JcResult.ok(vo);
    }

    @Data
    public static class AreaVo {
        @Area
        private Long area;
        @Area(onlyName = true)
        private Long name;
        @Area(onlyFullPathName = true)
        private Long path;
        @Area(onlyNodeIds = true)
        private Long nodeIds;
        @Area
        private List<Long> areas;
        @Area(onlyName = true)
        private List<Long> names;
        @Area(onlyFullPathName = true)
        private List<Long> paths;
        @Area(onlyNodeIds = true)
        private List<Long> nodeIdsList;
    }

    /** A subclass where AreaVo is declared: its @Area fields are found all the same. */
    public static class SubAreaVo extends AreaVo {
    }
}
