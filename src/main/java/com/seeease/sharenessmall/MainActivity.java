package com.seeease.sharenessmall;

import android.app.Activity;

/**
 * GamesActivity 返回时的默认页面
 */
public class MainActivity extends Activity {
}
