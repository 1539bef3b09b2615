/*
 * Declares an Activity subclass that adds nothing to android.app.Activity.
 */
package com.priravan.campus.activity;

import android.app.Activity;

public class BaseActivity extends Activity {

}
