/*
 * Hosts the count-limited stamping fragment. onCreate reads the apply id, Bluetooth address and
 * device serial from the intent. It stores the last two in the inherited macAddress and sn fields
 * and places the fragment in rl_stamp_base. The back key goes to the fragment's exit button while
 * that button is visible.
 */
package com.lorverex.smartSealForPhone.activity;

import android.os.Bundle;
import android.view.View;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.fragment.StampCountLimitFragment;

/**
 * 限次用印界面,承载StampCountLimitFragment,用印结束后切换到StampImgFragment上传图片
 */
public class StampActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp);
        String sealApplyId = getIntent().getStringExtra("sealApplyId");
        //握手时使用的蓝牙地址和设备编号
        macAddress = getIntent().getStringExtra("macAddress");
        sn = getIntent().getStringExtra("equipSn");
        // The same address and serial are passed to the fragment as well as being kept on the
        // activity.
        changeFragment(StampCountLimitFragment.getInstance(sealApplyId, macAddress, sn), true, R.id.rl_stamp_base);
    }

    @Override
    public void onBackPressed() {
        //限次用印界面的根视图拿不到焦点时,返回键同"退出":用过印先拍照上传
        View exit = findViewById(R.id.tv_stamp_times_exit);
        // isShown is false once the view or any ancestor is hidden or detached, so after the
        // fragment is replaced the back key works normally.
        if (exit != null && exit.isShown())
            exit.performClick();
        else
            super.onBackPressed();
    }
}
