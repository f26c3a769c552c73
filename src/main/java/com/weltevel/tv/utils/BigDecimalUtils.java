package com.weltevel.tv.utils;

import java.math.BigDecimal;

public class BigDecimalUtils {

    public static BigDecimal getDivideValue(int pay, int total, int pointDigits) {
        BigDecimal decimal = null;
        try {
            BigDecimal a1 = new BigDecimal(pay);
            BigDecimal a2 = new BigDecimal(total);
            decimal = a1.divide(a2, pointDigits, BigDecimal.ROUND_HALF_UP);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return decimal;
    }

}
