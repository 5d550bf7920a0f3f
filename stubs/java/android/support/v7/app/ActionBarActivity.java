// Stand-in for the support-v7 ActionBarActivity (not on Maven Central): a support-v4 FragmentActivity, with no action bar of its own.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
