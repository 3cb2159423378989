package com.lorverex.smartSealForPhone.activity;

import android.annotation.SuppressLint;

/**
 * 蓝牙设备界面之一,BaseActivity为其注册固件升级广播
 */
@SuppressLint("Registered")
public class BossModeDetailActivity extends BaseActivity {
}
