/*
 * Activity that only forwards onCreate to the framework and sets no content view.
 */
package com.norrono.library;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
