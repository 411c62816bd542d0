/*
 * Turns a throwable into the text that printStackTrace prints, causes included; a null throwable
 * gives "null".
 */
package com.melnodex.common.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Writes a throwable with its stack trace as text. */
public final class ThrowableFormatter {

    private ThrowableFormatter() {
    }

    public static String format(Throwable t) {
        if (t == null) {
            return "null";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        t.printStackTrace(printer);
        // Flushes so that all printed text is in the StringWriter before it is read.
        printer.flush();
        return writer.toString();
    }
}
