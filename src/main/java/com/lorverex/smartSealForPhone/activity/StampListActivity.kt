/*
 * Hosts StampListFragment inside the `ll_stamp_list` container; all of the list's behaviour lives
 * in that fragment.
 */
package com.lorverex.smartSealForPhone.activity

import android.os.Bundle
import com.lorverex.smartSealForPhone.R
import com.lorverex.smartSealForPhone.fragment.StampListFragment

class StampListActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stamp_list)
        changeFragment(StampListFragment.getInstance(), true, R.id.ll_stamp_list)
    }
}
