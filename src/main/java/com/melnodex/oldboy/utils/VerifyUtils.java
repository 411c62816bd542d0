/*
 * Two static checks built on precompiled patterns. The ID number check adds a birth-date test and
 * the weighted check code of the 18-digit format.
 */
package com.melnodex.oldboy.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks of the real-name verification form.
 */
public class VerifyUtils {
    // 2 to 20 Chinese characters, with the middle dot of minority and foreign names
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·•]{0,18}[\\u4e00-\\u9fa5]$");
    /**
     * 18 characters: a non-zero first digit, 16 more digits, then a digit or X in either case.
     */
    private static final Pattern ID_NUMBER = Pattern.compile("^[1-9]\\d{16}[\\dXx]$");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValidName(String name) {
        return name != null && NAME.matcher(name.trim()).matches();
    }

    /**
     * An 18-digit resident identity card number: its birth date a real day not in the future, and
     * its last character the check code of the first 17 digits.
     *
     * @throws ParseException when the birth date digits cannot be read as a date
     */
    public static boolean isValidIdNumber(String idNumber) throws ParseException {
        if (idNumber == null || !ID_NUMBER.matcher(idNumber.trim()).matches()) {
            return false;
        }
        // Upper-casing lets a lower-case x match the 'X' in CHECK_CODES.
        String id = idNumber.trim().toUpperCase(Locale.ROOT);
        String birth = id.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Strict parsing and the round-trip compare below turn down a day such as the 30th of
        // February, which would otherwise roll into March.
        format.setLenient(false);
        Date date = format.parse(birth);
        if (!birth.equals(format.format(date)) || date.after(new Date())
                || Integer.parseInt(birth.substring(0, 4)) < 1900) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Digits 0 to 16 are weighted by WEIGHTS, and sum % 11 indexes CHECK_CODES. For
            // example, a sum of 189 gives 189 % 11 = 2, so the last character must be 'X'.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }
}
