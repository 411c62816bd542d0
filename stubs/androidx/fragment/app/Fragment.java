/*
 * Stand-in for androidx.fragment.app.Fragment (AndroidX is not used by this app, which is on
 * android.support 27). The served com.yanzhenjie permission 2.0.2 declares an
 * AndPermission.with(androidx.fragment.app.Fragment) overload, and javac needs the type to choose
 * between the with(...) overloads; the app never makes one.
 */
package androidx.fragment.app;

public class Fragment {
}
