// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX appcompat), built on the framework.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Adds nothing to FragmentActivity; no support action bar or delegate.
 */
public class AppCompatActivity extends FragmentActivity {
}
