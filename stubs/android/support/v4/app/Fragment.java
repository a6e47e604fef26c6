/*
 * Stand-in for android.support.v4.app.Fragment of the support-v4 library, which is not on the class path
 * (only AndroidX is). No app code uses it: glide-3.8.0's Glide.with(android.support.v4.app.Fragment)
 * overload names it, so javac needs the class to choose Glide.with(Context) in ImageUtil, and glide's
 * classes name it when they are loaded. The app never passes one, so it has no members.
 */
package android.support.v4.app;

public class Fragment {
}
