/*
 * Divides through BigDecimals built from each number's string form, rounding half up to 10 decimal
 * places, so div(1, 3) gives 0.3333333333; a zero divisor throws ArithmeticException.
 */
package com.snail.snailbox.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的除法运算
 */
public class Arith {

    private static final int DEF_DIV_SCALE = 10;

    public static double div(Number v1, Number v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        return b1.divide(b2, DEF_DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }
}
