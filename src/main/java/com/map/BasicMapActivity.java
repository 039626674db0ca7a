/*
 * An empty Activity subclass that adds no behavior of its own.
 */
package com.map;

import android.app.Activity;

public class BasicMapActivity extends Activity {

}
