/*
 * Stand-in for android.support.v4.app.FragmentActivity of the support-v4 library, which is not on the
 * class path (only AndroidX is). No app code uses it: glide-3.8.0's Glide.with(FragmentActivity)
 * overload and RequestManagerRetriever.get(Context) (an instanceof test) name it, so javac needs it to
 * choose Glide.with(Context) in ImageUtil and the class verifier needs it to be an Activity. The app
 * never passes one, so it has no members.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
