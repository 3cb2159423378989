/*
 * Shows the profile stored in preferences and opens the password and phone screens. Only the phone
 * number can change here: PhoneNumberCheckActivity is started for a result, and a matching reply
 * updates the label and writes the new number back to preferences, so later screens read it too.
 * The other fields are read once, when the view is first built, and are not refreshed on resume.
 */
package com.lorverex.smartSealForPhone.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.ModifySelfPassActivity;
import com.lorverex.smartSealForPhone.activity.PhoneNumberCheckActivity;
import com.lorverex.smartSealForPhone.constants.SPConstants;
import com.lorverex.smartSealForPhone.utils.ImageUtil;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.view.CircleImageView;

/**
 * 个人中心:显示登录时保存的本人信息,可修改密码和更换手机号码
 */
public class PersonCenterFragment extends TitleBarFragment implements View.OnClickListener {

    /**
     * Private request code, matched together with RESULT_CODE_PHONE in onActivityResult.
     */
    private static final int REQUEST_CODE_PHONE = 100;
    //PhoneNumberCheckActivity 验证成功时的返回码
    public static final int RESULT_CODE_PHONE = 1001;

    private TextView tvPhone;

    @Override
    public int setLayoutResource() {
        return R.layout.fragment_person_center;
    }

    @Override
    public void findViewInThisFunction(View view) {
        setTitleBarText("个人中心");
        CircleImageView avatar = view.findViewById(R.id.civ_person_center_avatar);
        TextView tvRealName = view.findViewById(R.id.tv_person_center_real_name);
        TextView tvUserName = view.findViewById(R.id.tv_person_center_user_name);
        TextView tvRole = view.findViewById(R.id.tv_person_center_role);
        TextView tvDepartment = view.findViewById(R.id.tv_person_center_department);
        tvPhone = view.findViewById(R.id.tv_person_center_phone);
        view.findViewById(R.id.ll_person_center_phone).setOnClickListener(this);
        view.findViewById(R.id.ll_person_center_modify_pass).setOnClickListener(this);

        //登录时保存的用户信息
        ImageUtil.loadAvatarImage(SPUtil.getString(SPConstants.AVATAR), avatar, R.drawable.iv_avatar_default);
        tvRealName.setText(SPUtil.getString(SPConstants.REAL_NAME));
        tvUserName.setText(SPUtil.getString(SPConstants.USER_NAME));
        tvRole.setText(SPUtil.getString(SPConstants.ROLENAME));
        tvDepartment.setText(SPUtil.getString(SPConstants.DEPARTMENT));
        tvPhone.setText(SPUtil.getString(SPConstants.PHONE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_person_center_phone://更换手机号码
                // Started for a result so the verified number comes back through onActivityResult.
                startActivityForResult(new Intent(mContext, PhoneNumberCheckActivity.class), REQUEST_CODE_PHONE);
                break;
            case R.id.ll_person_center_modify_pass://修改密码,成功后重新登录
                // Started without a result; nothing on this screen is updated after it returns.
                startActivity(new Intent(mContext, ModifySelfPassActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must pass: our request code, the success code and non-null data. A
        // cancelled screen returns RESULT_CANCELED, so the shown number stays.
        if (requestCode == REQUEST_CODE_PHONE && resultCode == RESULT_CODE_PHONE && data != null) {
            String phone = data.getStringExtra("phoneNumber");
            tvPhone.setText(phone);
            // Saved so the value read from preferences the next time this view is built matches
            // the label.
            SPUtil.setString(SPConstants.PHONE, phone);
        }
    }
}
