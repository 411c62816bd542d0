/*
 * Checks DurationFormatter's clock texts and GenericTypeUtils.createGenericInstance, which builds
 * an instance of one of an object's class generic type arguments. The small nested classes set up
 * a hierarchy whose type arguments are declared one level above the instance's class.
 */
package com.melnodex.oldboy.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the screens' helpers rest on: list durations shown as clocks, and the presenter of a
 * screen built from its generic type argument.
 */
public class ScreensUtilsTest {

    @Test
    public void durationIsAClockOfMilliseconds() {
        // 125000 ms is 125 s, that is 2 min 5 s, shown as 02:05 with no hour part.
        assertEquals("02:05", DurationFormatter.format(125000));
        // 3723000 ms is 3723 s, or 1 h 2 min 3 s, which brings in the hour field.
        assertEquals("01:02:03", DurationFormatter.format(3723000L));
        // The SRT form adds the leftover milliseconds after a comma: 3723004 ms ends in ,004.
        assertEquals("01:02:03,004", DurationFormatter.formatSrtTime(3723004L));
    }

    static class Presenter {
    }

    static class Screen<P, Q> {
    }

    static class PresenterScreen extends Screen<Presenter, Runnable> {
    }

    /**
     * SubScreen declares no type arguments itself, so finding Presenter means the arguments are
     * read from an ancestor's declaration.
     */
    static class SubScreen extends PresenterScreen {
    }

    @Test
    public void presenterIsBuiltFromTheTypeArgument() {
        assertTrue(GenericTypeUtils.createGenericInstance(new SubScreen(), 0) instanceof Presenter);
        // an interface cannot be built, and there is no third argument
        assertNull(GenericTypeUtils.createGenericInstance(new SubScreen(), 1));
        assertNull(GenericTypeUtils.createGenericInstance(new SubScreen(), 2));
        // A class with no generic superclass gives null.
        assertNull(GenericTypeUtils.createGenericInstance(new Object(), 0));
    }
}
