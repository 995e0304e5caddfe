/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which the registries here do not serve.
 * It is a plain android.app.Activity and nothing more, so that MainActivity builds and runs.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
