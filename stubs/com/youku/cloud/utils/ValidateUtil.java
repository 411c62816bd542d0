// Stand-in for the Youku cloud player SDK (not in the repo, not served): null and emptiness
// checks.
package com.youku.cloud.utils;

import java.util.Collection;
import java.util.Map;

public class ValidateUtil {
    public static boolean isValid(Object o) {
        if (o == null) return false;
        if (o instanceof CharSequence) return ((CharSequence) o).length() > 0;
        if (o instanceof Collection) return !((Collection<?>) o).isEmpty();
        if (o instanceof Map) return !((Map<?, ?>) o).isEmpty();
        return true;
    }
}
