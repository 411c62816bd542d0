/*
 * Four public string constants naming compression states, shared with other code.
 */
package com.melnodex.oldboy;

public class CompressStates {
   public static final String RELEASE = "release";
   public static final String REINIT = "reinit";
   public static final String INIT = "init";
   public static final String KEEP = "keep";
}
