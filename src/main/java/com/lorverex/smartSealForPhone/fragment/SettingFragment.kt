/*
 * Settings screen that opens the user agreement, keeps the high-quality upload switch in
 * preferences and logs out. Logout runs in a fixed order: close the Bluetooth link and mark it
 * down, stop the service, finish every activity, then open the login screen.
 */
package com.lorverex.smartSealForPhone.fragment

import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import com.lorverex.smartSealForPhone.R
import com.lorverex.smartSealForPhone.activity.AtyManager
import com.lorverex.smartSealForPhone.activity.LoginActivity
import com.lorverex.smartSealForPhone.activity.UserProtocolActivity
import com.lorverex.smartSealForPhone.constants.GlobalData
import com.lorverex.smartSealForPhone.constants.SPConstants
import com.lorverex.smartSealForPhone.service.BluetoothLeService
import com.lorverex.smartSealForPhone.utils.SPUtil
import com.lorverex.smartSealForPhone.widget.ShSwitchView

/**
 * 设置:用户协议、高清上传开关、退出登录
 */
class SettingFragment : TitleBarFragment() {

    companion object {
        /**
         * Returns a new instance on every call.
         */
        fun getInstance(): Fragment {
            return SettingFragment()
        }
    }

    override fun setLayoutResource(): Int = R.layout.fragment_setting

    override fun findViewInThisFunction(view: View) {
        setTitleBarText("设置")
        //用户协议
        view.findViewById<View>(R.id.ll_setting_user_protocol).setOnClickListener {
            startActivity(Intent(mContext, UserProtocolActivity::class.java))
        }
        //高清上传,默认开启(与 ImageBean 读取时的默认值一致)
        val swHighQuality = view.findViewById<ShSwitchView>(R.id.sw_setting_high_quality)
        swHighQuality.setOn(SPUtil.getBoolean(SPConstants.HQ_UPLOAD, true))
        //点击时开关先切换状态,再通知监听
        swHighQuality.setOnClickListener { SPUtil.setBoolean(SPConstants.HQ_UPLOAD, swHighQuality.isOn) }
        //退出登录
        view.findViewById<View>(R.id.tv_setting_logout).setOnClickListener { logout() }
    }

    /**
     * 断开蓝牙并停止蓝牙服务,关闭所有界面后回到登录页(登录页会清空本次登录的数据)
     */
    private fun logout() {
        // The link is closed before the service stops; stopping the service closes it again in its
        // onDestroy, which does nothing once no link is left.
        BluetoothLeService.disconnect()
        GlobalData.isConnect = false
        mContext.stopService(Intent(mContext, BluetoothLeService::class.java))
        AtyManager.finishAllActivities()
        startActivity(Intent(mContext, LoginActivity::class.java))
    }
}
