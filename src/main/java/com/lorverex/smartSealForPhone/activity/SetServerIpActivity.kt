/*
 * Lets the user enter the server value and applies it through SmartSeal.changeIp. The value goes
 * back to the caller as the "ip" result extra.
 */
package com.lorverex.smartSealForPhone.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.lorverex.smartSealForPhone.R
import com.lorverex.smartSealForPhone.application.SmartSeal
import com.lorverex.smartSealForPhone.utils.SPUtil
import com.lorverex.smartSealForPhone.utils.ShowToast

class SetServerIpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_server_ip)
        initView()
    }

    fun initView() {
        // The saved value is pre-filled only when it does not start with "http", so a stored full
        // URL leaves the field empty.
        if(!SPUtil.getString("ip_address").startsWith("http")){
            findViewById<EditText>(R.id.et_set_server_ip).setText(SPUtil.getString("ip_address"))
        }
        findViewById<TextView>(R.id.tv_set_server_sure).setOnClickListener {
            val ip = findViewById<EditText>(R.id.et_set_server_ip).text.toString()
            // Only a non-empty entry is accepted and returned with RESULT_OK. An empty entry shows
            // a toast and keeps the screen open.
            if (!TextUtils.isEmpty(ip)){
                SmartSeal.getInstance().changeIp(ip)
                setResult(Activity.RESULT_OK, Intent().putExtra("ip", ip))
                finish()
            }else{
                ShowToast.shortTime("租户号不能为空")
            }
        }
        findViewById<TextView>(R.id.tv_set_server_cancel).setOnClickListener {
            finish()
        }
    }

    override fun onBackPressed() {
        // Back reports RESULT_CANCELED explicitly, so the caller can tell it apart from the
        // confirm path.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
