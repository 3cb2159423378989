package com.lorverex.smartSealForPhone.activity;

import android.os.Bundle;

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
        changeFragment(StampCountLimitFragment.getInstance(sealApplyId, macAddress, sn), true, R.id.rl_stamp_base);
    }
}
