package org.holoeverywhere.app;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the UI library's Activity, which is not served in its appcompat-based line: the
 * app's activities get AppCompat's action bar, fragment manager and menus through it.
 */
public class Activity extends AppCompatActivity {
}
