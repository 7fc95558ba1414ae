/*
 * Exercises this package's custom constraint annotations and the sort DTOs with the default Bean
 * Validation provider. check() flattens the violations into sorted "property:message" strings, so
 * whole sets can be compared. Form is valid as built, and tests break its fields and compare the
 * exact set of violations.
 */
package com.garmetor.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garmetor.kit.DragSortDTO;
import com.garmetor.kit.SortChildDTO;
import com.garmetor.kit.SortDTO;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.Validator;

import org.junit.jupiter.api.Test;

class ValidationTest {

    static final Validator V = javax.validation.Validation.buildDefaultValidatorFactory().getValidator();

    static Set<String> check(Object o) {
        Set<String> s = new TreeSet<>();
        // A class-level violation has an empty property path, which gives entries such as
        // ":x,y:can not all be null".
        V.validate(o).forEach(v -> s.add(v.getPropertyPath() + ":" + v.getMessage()));
        return s;
    }

    /**
     * Fields sharing a tag form one group: x and y share tag 1, y and z share tag 2, and y = 1
     * fills both groups. The a,b pair forms its own group; a blank string counts as empty, but 0
     * counts as a value.
     */
    @ValidBatch
    static class Form {
        @AfterNow Object after = LocalDateTime.now().plusMinutes(1);
        @AfterNowOrEquals Object afterOrEq = LocalDate.now();
        @CmsVersion String version = "1.2.3";
        /**
         * With ignoreNull, nulls are not counted: [1, null, 2] counts 2, inside 1..2, while [null,
         * null] counts 0 and fails.
         */
        @CollectionLength(min = 1, max = 2, ignoreNull = true, message = "ids") List<Long> ids = Arrays.asList(1L, null, 2L);
        /**
         * Here nulls are counted, so [1, null, null] has size 3, above the max of 2.
         */
        @CollectionLength(max = 2) List<Long> all = Arrays.asList(1L, 2L);
        /**
         * Duplicates pass, and any value outside {1, 2} fails.
         */
        @CollectionSpecifiedValue({1, 2}) List<Integer> types = Arrays.asList(1, 2, 2);
        @NotBlankContent List<String> words = Arrays.asList("a", "b");
        @NotNullElement List<Object> items = Collections.singletonList(1);
        @NotBatchNull(tags = 1) Long x;
        @NotBatchNull(tags = {1, 2}) Long y = 1L;
        @NotBatchNull(tags = 2) Long z;
        @NotBatchNonValue String a = " ";
        @NotBatchNonValue(message = "fill one") Integer b = 0;
    }

    @Test
    void validForm() {
        assertEquals(Set.of(), check(new Form()));
    }

    @Test
    void invalidForm() {
        Form f = new Form();
        // A Date one second ago fails @AfterNow, and a LocalDateTime one second ago fails
        // @AfterNowOrEquals. LocalDate.now() passes @AfterNowOrEquals because it equals today.
        f.after = new Date(System.currentTimeMillis() - 1000);
        f.afterOrEq = LocalDateTime.now().minusSeconds(1);
        f.version = "v1234567";
        f.ids = Arrays.asList(null, null);
        f.all = Arrays.asList(1L, null, null);
        f.types = Arrays.asList(1, 3);
        f.words = Arrays.asList("a", " ");
        f.items = Arrays.asList(1, null);
        f.y = null;
        // With y null, only the x,y group is reported, even though z is null too.
        assertEquals(new TreeSet<>(Arrays.asList(":x,y:can not all be null", "after:must be after now",
                "afterOrEq:must be after or equal to now", "all:collection size can not great than 2",
                "ids:ids can not less than 1", "items:must not contain null elements",
                "types:contains a value that is not allowed", "version:invalid version",
                "words:must not contain blank elements")), check(f));
        // x and z fill both tag groups, and b = null leaves a (" ") and b both empty.
        f.x = 1L;
        f.z = 1L;
        f.b = null;
        assertTrue(check(f).contains(":a,b:fill one"));
    }

    static class Times {
        /**
         * LocalTime.MIN is midnight, which is never after now, and today is equal to now, not
         * after it. The String field is not reported.
         */
        @AfterNow LocalTime time = LocalTime.MIN;
        @AfterNow LocalDate today = LocalDate.now();
        @AfterNowOrEquals Date past = new Date(0);
        @AfterNow String other = "x";
    }

    @Test
    void timesAndVersions() {
        assertEquals(Set.of("past:must be after or equal to now", "time:must be after now", "today:must be after now"),
                check(new Times()));
        Form f = new Form();
        // Up to 7 digits pass, with an optional v or V prefix, as does "a1.0". Eight digits, a
        // lone "v", "", "-1" and eight dotted parts fail.
        for (String ok : new String[]{"9999999", "V999999", "a1.0"}) {
            f.version = ok;
            assertEquals(Set.of(), check(f), ok);
        }
        for (String bad : new String[]{"10000000", "v1000000", "-1", "v", "", "1.2.3.4.5.6.7.8"}) {
            f.version = bad;
            assertEquals(Set.of("version:invalid version"), check(f), bad);
        }
        // Null values pass @CmsVersion, @NotBlankContent and @NotNullElement.
        f.version = null;
        f.words = null;
        f.items = null;
        assertEquals(Set.of(), check(f));
    }

    @Test
    void sortDtos() {
        DragSortDTO d = new DragSortDTO();
        assertEquals(Set.of("direction:must not be null", "id1:must not be null", "id2:must not be null"), check(d));
        d.setId1(1L);
        d.setId2(2L);
        // DIRECTION_ON lies outside the 1..2 range, while DIRECTION_UP passes and makes isUpward
        // true.
        d.setDirection(DragSortDTO.DIRECTION_ON);
        assertEquals(Set.of("direction:must be between 1 and 2"), check(d));
        d.setDirection(DragSortDTO.DIRECTION_UP);
        assertEquals(Set.of(), check(d));
        assertTrue(d.isUpward());
        d.setDirection(DragSortDTO.DIRECTION_DOWN);
        assertFalse(d.isUpward());
        SortDTO s = new SortDTO();
        // A null list and an empty list both give "must not be empty". A single default-built
        // child is enough to pass.
        assertEquals(Set.of("sorts:must not be empty"), check(s));
        s.setSorts(new ArrayList<>());
        assertEquals(Set.of("sorts:must not be empty"), check(s));
        s.getSorts().add(new SortChildDTO());
        assertEquals(Set.of(), check(s));
    }
}
