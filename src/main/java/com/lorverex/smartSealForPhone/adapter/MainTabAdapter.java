/*
 * Builds the main screen's page list once, in the constructor, from the user's role and device
 * flag. A ViewPager then receives those prebuilt fragments by index. The seal management page is
 * always first and the settings page always last. For example, role EQUIP_ADMIN with deviceFlag
 * "1" gives five pages: seal, device, person centre, user management and settings. EQUIP_OPERATOR
 * with deviceFlag "0" gives three.
 */
package com.lorverex.smartSealForPhone.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lorverex.smartSealForPhone.fragment.DeviceManageFragment;
import com.lorverex.smartSealForPhone.fragment.PersonCenterFragment;
import com.lorverex.smartSealForPhone.fragment.SealManageFragment;
import com.lorverex.smartSealForPhone.fragment.SettingFragment;
import com.lorverex.smartSealForPhone.fragment.UserManageFragment;

import java.util.ArrayList;

public class MainTabAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public MainTabAdapter(FragmentManager fm,String role,String deviceFlag) {
        super(fm);
        //印章管理页面不可隐藏
        fragments.add(new SealManageFragment());
        // role must not be null, since a switch on a String calls hashCode on it; any role not
        // listed gets only the person centre between the fixed pages.
        switch (role) {
            //管理员
            case "EQUIP_ADMIN":
                //deviceFlag 不为 "0" 时显示设备管理
                if(!TextUtils.equals(deviceFlag,"0")) {
                    // A null deviceFlag is not equal to "0", so it also shows the device page.
                    fragments.add(new DeviceManageFragment());
                }
                fragments.add(new PersonCenterFragment());
                fragments.add(new UserManageFragment());
                break;
            case "EQUIP_OPERATOR":
                //deviceFlag 不为 "0" 时显示设备管理
                if(!TextUtils.equals(deviceFlag,"0")) {
                    fragments.add(new DeviceManageFragment());
                }
                fragments.add(new PersonCenterFragment());
                break;
            default:
                fragments.add(new PersonCenterFragment());
                break;
        }
        fragments.add(SettingFragment.Companion.getInstance());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Left empty so FragmentPagerAdapter's default detach never runs: pages scrolled away stay
     * attached with their views, and getItem keeps handing back the same instances.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //不销毁页面
    }
}
