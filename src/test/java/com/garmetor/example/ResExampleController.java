/*
 * Builds a ResVo from the requested ids so one response carries resource ids in each shape @Res is
 * applied to. The shapes are single fields with different only-options, plain lists, a nested
 * object, map values and a tree of nodes. The first id fills the single fields, the whole list
 * fills the list fields, and the last id goes into the child node.
 */
package com.garmetor.example;

import com.garmetor.kit.JcResult;
import com.garmetor.lang.ITreeNode;
import com.garmetor.utils.resource.resolve.Res;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/** A host's response with resource ids: @Res turns them into resource data. */
@RestController
public class ResExampleController {

    @GetMapping("/example/res")
    public JcResult<ResVo> res(@RequestParam List<Long> ids) {
        // An empty ids list makes get(0) throw IndexOutOfBoundsException.
        Long id = ids.get(0);
        ResVo vo = new ResVo();
        // All five fields get the same id, so any difference between them in the response comes
        // from the annotation options alone.
        vo.res = vo.url = vo.cover = vo.length = vo.duration = id;
        vo.list = vo.names = ids;
        // The runtime type is SubItem, so the annotated field is declared on the superclass of the
        // object's class.
        Item item = new SubItem();
        item.res = ids;
        vo.item = item;
        Item other = new Item();
        other.res = ids;
        vo.items = Collections.singletonMap("a", other);
        Node node = new Node();
        Node child = new Node();
        // With a single id, this is the same id as the first one.
        child.res = ids.get(ids.size() - 1);
        child.children = Collections.emptyList();
        node.children = Collections.singletonList(child);
        vo.nodes = Collections.singletonList(node);
        return JcResult.ok(vo);
    }

    @Data
    public static class ResVo {
        @Res
        private Long res;
        @Res(onlyUrl = true)
        private Long url;
        @Res(onlyCoverUrl = true)
        private Long cover;
        @Res(onlyLength = true)
        private Long length;
        @Res(onlyDuration = true)
        private Long duration;
        @Res
        private List<Long> list;
        @Res(onlyFilename = true)
        private List<Long> names;
        private Item item;
        private Map<String, Item> items;
        private List<Node> nodes;
    }

    @Data
    public static class Item {
        @Res(onlyUrl = true)
        private List<Long> res;
    }

    /** A subclass where Item is declared: its @Res fields are found all the same. */
    public static class SubItem extends Item {
    }

    @Data
    public static class Node implements ITreeNode<Node> {
        @Res(onlyUrl = true)
        private Long res;
        private List<Node> children;
    }
}
