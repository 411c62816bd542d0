/*
 * Adds no members, so it behaves exactly like its push receiver superclass.
 */
package com.melnodex.oldboy.receiver;

import com.melnodex.moudle.push.meizu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {

}
