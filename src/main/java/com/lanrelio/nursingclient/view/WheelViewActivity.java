package com.lanrelio.nursingclient.view;

import android.app.Activity;

// PLACEHOLDER: replaced by the real picker base in its issue
public class WheelViewActivity extends Activity {
}
