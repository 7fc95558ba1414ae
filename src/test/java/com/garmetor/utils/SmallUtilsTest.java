/*
 * Exercises several small utilities one by one: amount formatting in thousands and ten-thousands,
 * cron expressions built from Date or LocalDateTime, lenient parsing with defaults, the Assert
 * helpers, ChastityUtil's certType lookup, and image scaling.
 */
package com.garmetor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garmetor.utils.CronUtil.TimeUnit;
import com.garmetor.utils.img.ImageUtil;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class SmallUtilsTest {

    @Test
    void amountUnit() {
        // Amounts above 1000 are divided by 1000, rounded to two places and stripped of trailing
        // zeros. For example, 12345 gives 12.35, 2000 gives 2 and 1500 gives 1.5. BigDecimal,
        // String, Long and double inputs are all accepted.
        assertEquals("12.35千", AmountUnitUtil.yuanConversionToQian(new BigDecimal("12345")));
        assertEquals("2千", AmountUnitUtil.yuanConversionToQian("2000"));
        assertEquals("1.5千", AmountUnitUtil.yuanConversionToQian(1500L));
        assertEquals("1.23千", AmountUnitUtil.yuanConversionToQian(1234.5d));
        // Exactly 1000 is not converted, and 0.125 comes back as 0.12 with no unit.
        assertEquals("1000", AmountUnitUtil.yuanConversionToQian(new BigDecimal("1000")));
        assertEquals("0.12", AmountUnitUtil.yuanConversionToQian(new BigDecimal("0.125")));
        // The ten-thousand form works the same way: 123456 gives 12.35 and 12345.678 gives 1.23.
        assertEquals("12.35万", AmountUnitUtil.yuanConversionToWan(new BigDecimal("123456")));
        assertEquals("5万", AmountUnitUtil.yuanConversionToWan("50000"));
        // Exactly 10000 stays as is, and so does a negative amount such as -20000.
        assertEquals("10000", AmountUnitUtil.yuanConversionToWan(10000L));
        assertEquals("1.23万", AmountUnitUtil.yuanConversionToWan(12345.678d));
        assertEquals("-20000", AmountUnitUtil.yuanConversionToWan(-20000L));
        assertThrows(NumberFormatException.class, () -> AmountUnitUtil.yuanConversionToQian("abc"));
    }

    @Test
    void cron() {
        LocalDateTime l = LocalDateTime.of(2030, 6, 5, 8, 30, 0);
        // GregorianCalendar months start at 0, so month 5 here and LocalDateTime month 6 are the
        // same month. Both overloads must therefore give the same result.
        Object[] times = {new GregorianCalendar(2030, 5, 5, 8, 30, 0).getTime(), l};
        for (Object t : times) {
            // The identity comparison picks which overload to call for the current element.
            boolean date = t != l;
            // The one-off form fills seconds, minutes, hours, day and month, puts ? in
            // day-of-week, and ends with the year.
            assertEquals("0 30 8 5 6 ? 2030", date ? CronUtil.createCron((java.util.Date) t) : CronUtil.createCron(l));
            // The repeating form starts the chosen unit's field at its current value and steps by
            // the interval, as in 5/3 for every three days from day 5. Finer fields stay fixed,
            // and the string ends with a space and no year.
            String[] expect = {"0 30 8 5/3 * ? ", "0 30 8/2 * * ? ", "0 30/15 * * * ? "};
            int[] every = {3, 2, 15};
            // Both arrays are indexed by ordinal, so they assume the TimeUnit constants run day,
            // hour, minute.
            for (TimeUnit u : TimeUnit.values()) {
                assertEquals(expect[u.ordinal()], date ? CronUtil.createCron((java.util.Date) t, every[u.ordinal()], u)
                        : CronUtil.createCron(l, every[u.ordinal()], u));
            }
        }
    }

    @Test
    void convert() {
        // The two-argument forms return the default on unparseable, null or blank input. Commas
        // are stripped, so "1,234" gives 1234.
        assertEquals(12, ConvertUtil.convertInt("12", 1));
        assertEquals(7, ConvertUtil.convertInt("x", 7));
        assertEquals(7, ConvertUtil.convertInt(null, 7));
        assertEquals(3L, ConvertUtil.convertLong(" ", 3L));
        assertEquals(1234L, ConvertUtil.convertLong("1,234", 3L));
        assertEquals(3L, ConvertUtil.convertLong("abc", 3L));
        assertEquals(9L, ConvertUtil.convertLong("9"));
        // Without a default, bad input throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> ConvertUtil.convertInt("x"));
        // Case is ignored, so "TRUE" and "False" both parse; a null input with no default gives
        // false.
        assertEquals(true, ConvertUtil.convertBoolean("TRUE", false));
        assertEquals(true, ConvertUtil.convertBoolean("yes", true));
        assertEquals(false, ConvertUtil.convertBoolean("False", true));
        assertEquals(false, ConvertUtil.convertBoolean(null));
        // A JSON array is read element by element, with the number 1 turned into "1". A JSON
        // object or null gives the default list back.
        assertEquals(Arrays.asList("a", "1"), ConvertUtil.convertStrings("[\"a\",1]", null));
        List<String> d = Arrays.asList("d");
        assertEquals(d, ConvertUtil.convertStrings("{\"a\":1}", d));
        assertEquals(d, ConvertUtil.convertStrings(null, d));
    }

    @Test
    void asserts() {
        // The pattern must match the whole string, so "xa1c" fails against a\dc. A null input also
        // fails; both failures throw IllegalArgumentException.
        assertEquals("a1c", Assert.match("a1c", "a\\dc"));
        assertEquals("格式不匹配", assertThrows(IllegalArgumentException.class, () -> Assert.match("xa1c", "a\\dc")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> Assert.match(null, ".*"));
        // Zero or one argument always passes.
        Assert.allEquals();
        Assert.allEquals(4);
        Assert.allEquals(3, 3, 3);
        assertEquals("所有数字必须相等", assertThrows(IllegalArgumentException.class, () -> Assert.allEquals(3, 3, 4)).getMessage());
    }

    @Test
    void chastity() {
        // certType is a JVM-wide system property, so the old value is saved and put back in
        // finally. When it is unset, the lookup gives "2".
        String old = System.getProperty("certType");
        try {
            System.clearProperty("certType");
            assertEquals("2", ChastityUtil.getCertType());
            System.setProperty("certType", "1");
            assertEquals("1", ChastityUtil.getCertType());
        } finally {
            if (old == null) System.clearProperty("certType");
            else System.setProperty("certType", old);
        }
        assertFalse(ChastityUtil.getDomain() == null);
    }

    @Test
    void image() {
        // Scaling a 40 by 20 image by 0.5 gives 20 by 10.
        BufferedImage img = ImageUtil.toBufferedImage(ImageUtil.scale(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), 0.5f), "png");
        assertEquals(Arrays.asList(20, 10), Arrays.asList(img.getWidth(), img.getHeight()));
    }
}
