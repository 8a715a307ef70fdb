package com.fw.gps.aikashenghuogoogle.activity;

import android.app.Activity;

public class Login extends Activity {
}
