/*
 * Serializes sample objects with fastjson and both property filters, then compares the whole JSON
 * text. The expected strings therefore list keys in the alphabetical order fastjson writes by
 * default and leave out null properties. Order covers the @Amount options, lists, non-numeric and
 * null values, an annotated getter and AmountPropertySerializer; Person covers each @Mask type.
 */
package com.garmetor.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.garmetor.serialization.Mask.Type;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class JsonFilterTest {

    static String json(Object o) {
        // Both filters are passed on every call, and each value is handled according to the
        // annotation it carries.
        return JSON.toJSONString(o, new SerializeFilter[]{new AmountPropertyFilter(), new MaskPropertyFilter()});
    }

    public static class Order {
        @Amount public Long price = 123456L;
        /**
         * 155 is 1.55, which is rounded to one decimal and written as a number: 1.6.
         */
        @Amount(toStr = false, scale = 1) public Integer rounded = 155;
        /**
         * toBranchNumber adds thousands separators: 1234567 becomes "12,345.67", while 99999 below
         * gives "999.99" with none.
         */
        @Amount(toBranchNumber = true) public BigDecimal big = new BigDecimal("1234567");
        /**
         * Scale 0 drops the decimals: 1234500 becomes "12,345".
         */
        @Amount(toBranchNumber = true, scale = 0) public Long whole = 1234500L;
        @Amount(toBranchNumber = true) public Long under = 99999L;
        @Amount(toBranchNumber = true) public Long huge = 300_000_000_000L;
        @Amount(toBranchNumber = true) public Long neg = -500000L;
        /**
         * The null element is dropped, so three elements become "1.00" and "2.50"; the
         * List<Integer> field below is written unchanged.
         */
        @Amount public List<Long> list = Arrays.asList(100L, null, 250L);
        @Amount public List<Integer> ints = Arrays.asList(100, 250);
        /**
         * Non-numeric values pass through unchanged, and the null field is left out of the output.
         */
        @Amount public String text = "x";
        @Amount public Long none = null;
        public Long plain = 5L;
        /**
         * The serializer divides like the filter, turning 12345 into "123.45", and writes an empty
         * string for a String value.
         */
        @JSONField(serializeUsing = AmountPropertySerializer.class) public Long ser = 12345L;
        @JSONField(serializeUsing = AmountPropertySerializer.class) public String serText = "a";

        @Amount
        public Double getTotal() {
            return 99.5;
        }
    }

    @Test
    void amount() {
        assertEquals("{\"big\":\"12,345.67\",\"huge\":\"3,000,000,000.00\",\"ints\":[100,250],\"list\":[\"1.00\",\"2.50\"],\"neg\":\"-5000.00\","
                + "\"plain\":5,\"price\":\"1234.56\",\"rounded\":1.6,\"ser\":\"123.45\",\"serText\":\"\","
                + "\"text\":\"x\",\"total\":\"1.00\",\"under\":\"999.99\",\"whole\":\"12,345\"}", json(new Order()));
    }

    public static class Person {
        /**
         * Mobile numbers keep the first three and last four digits; the landline below keeps four
         * and two.
         */
        @Mask(Type.MOBILE) public String mobile = "13812345678";
        @Mask(Type.LANDLINE) public String tel = "01086551122";
        /**
         * Email keeps the first character of the local part and the whole domain.
         */
        @Mask(Type.EMAIL) public String email = "zhangsan@126.com";
        /**
         * Names keep the first character only.
         */
        @Mask(Type.NAME) public String name = "张三丰";
        /**
         * The ID card keeps one leading and two trailing characters and stars the fifteen between.
         */
        @Mask(Type.ID_CARD) public String idCard = "51343620000320711X";
        /**
         * The address keeps the first seven characters and stars the other eight.
         */
        @Mask(Type.ADDRESS) public String address = "北京市海淀区马连洼街道289号";
        /**
         * A blank value is written as it is.
         */
        @Mask(Type.NAME) public String blank = " ";
        public String other = "13812345678";

        @Mask(Type.MOBILE)
        public String getPhone() {
            return "13912345678";
        }
    }

    @Test
    void mask() {
        assertEquals("{\"address\":\"北京市海淀区马********\",\"blank\":\" \",\"email\":\"z*******@126.com\","
                + "\"idCard\":\"5***************1X\",\"mobile\":\"138****5678\",\"name\":\"张**\","
                + "\"other\":\"13812345678\",\"phone\":\"139****5678\",\"tel\":\"0108*****22\"}", json(new Person()));
    }
}
