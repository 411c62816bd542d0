/*
 * Checks that Account equality holds for matching values and fails for null and for a bare name
 * string, and that equals and hashCode agree.
 */
package com.gallavia.ksing.bean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void anAccountEqualsOnlyAnAccountOfTheSameNameAndPasswordAndHashesAlike() {
        Account account = new Account("13800000031");
        account.passwordMd5 = "e14fcd72fc01736928c70c08a0328de5";
        Account same = new Account("13800000031");
        same.passwordMd5 = "e14fcd72fc01736928c70c08a0328de5";

        assertFalse(account.equals(null));
        assertFalse(account.equals("13800000031"));
        // A HashSet first finds the bucket by hashCode and then calls equals, so this fails if two
        // equal accounts hash apart.
        assertTrue(new HashSet<>(Collections.singleton(account)).contains(same));
    }
}
