package com.renleren.doing.mediarecorder;

import android.app.Activity;

/**
 * 发图文、发话题页面的父类。子类用到的findViewById、getIntent、startActivityForResult、
 * onCreate/onDestroy/onConfigurationChanged/dispatchTouchEvent/onKeyDown等都来自Activity本身。
 */
public class BaseActivity extends Activity {

}
