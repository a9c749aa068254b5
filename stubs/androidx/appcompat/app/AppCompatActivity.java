/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which works only with the R classes and
 * resources that Android's Gradle build generates for its AARs: a plain Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {}
