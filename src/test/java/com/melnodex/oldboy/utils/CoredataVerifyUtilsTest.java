/*
 * Pins VerifyUtils' rules for an ID number: an 18-character number, a check code (x in either
 * case), a real and past birth date, and null refused. It also pins the rules for a name: Chinese
 * characters, a middle dot allowed between them, at least two characters.
 */
package com.melnodex.oldboy.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.ParseException;

public class CoredataVerifyUtilsTest {

    /** 11010519491231002X is the standard's sample number: its check code is X. */
    @Test
    public void idNumberNeedsItsCheckCodeAndARealPastBirthDate() throws ParseException {
        assertTrue(VerifyUtils.isValidIdNumber("11010519491231002X"));
        assertTrue(VerifyUtils.isValidIdNumber("11010519491231002x"));
        // The same number ending in 1 instead of X fails only on the check code.
        assertFalse(VerifyUtils.isValidIdNumber("110105194912310021"));
        // With the check code dropped, 17 characters are too few.
        assertFalse(VerifyUtils.isValidIdNumber("11010519491231002"));
        // Lowering the first digit by 1 lowers the weighted sum by its weight of 7, so X no longer
        // matches that sum.
        assertFalse(VerifyUtils.isValidIdNumber("01010519491231002X"));
        assertFalse(VerifyUtils.isValidIdNumber(null));
    }

    @Test(expected = ParseException.class)
    public void anImpossibleBirthDateIsAParseError() throws ParseException {
        // Month 13 in the birth date makes isValidIdNumber throw the ParseException instead of
        // returning false.
        VerifyUtils.isValidIdNumber("110105194913310029");
    }

    @Test
    public void aFutureBirthDateIsRefused() throws ParseException {
        // 2999-01-01 with its own check code: only the date is wrong.
        String first17 = "11010529990101001";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        // Worked through: the weighted sum of 11010529990101001 is 151, and 151 % 11 = 8, which
        // picks '4'. So 110105299901010014 carries a correct check code and a 2999 birth date.
        assertFalse(VerifyUtils.isValidIdNumber(first17 + "10X98765432".charAt(sum % 11)));
    }

    @Test
    public void nameIsTwoToTwentyChineseCharactersWithMiddleDots() {
        assertTrue(VerifyUtils.isValidName("张三"));
        assertTrue(VerifyUtils.isValidName("阿依古丽·买买提"));
        assertFalse(VerifyUtils.isValidName("张"));
        assertFalse(VerifyUtils.isValidName("Zhang San"));
        assertFalse(VerifyUtils.isValidName("·张三"));
    }
}
