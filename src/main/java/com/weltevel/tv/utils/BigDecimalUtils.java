/*
 * Divides two ints into a BigDecimal with pointDigits decimals, rounding half up; for example, 2 /
 * 3 with 2 digits gives 0.67 and 1 / 3 gives 0.33.
 */
package com.weltevel.tv.utils;

import java.math.BigDecimal;

public class BigDecimalUtils {

    public static BigDecimal getDivideValue(int pay, int total, int pointDigits) {
        BigDecimal decimal = null;
        try {
            BigDecimal payDecimal = new BigDecimal(pay);
            BigDecimal totalDecimal = new BigDecimal(total);
            // A zero total throws ArithmeticException, which is caught, so null is returned.
            decimal = payDecimal.divide(totalDecimal, pointDigits, BigDecimal.ROUND_HALF_UP);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return decimal;
    }

}
