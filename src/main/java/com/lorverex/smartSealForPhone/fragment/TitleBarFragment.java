/*
 * Base for screens that need a title bar. It builds a root of title bar plus content once per
 * instance, lets the subclass supply the content layout and wire its views, and sends each request
 * through one tag made from this instance's hash code so that onDestroy can cancel them together.
 * Subclasses must use getEnqueue or postJsonEnqueue for that cancellation to cover their requests.
 */
package com.lorverex.smartSealForPhone.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.view.ProcessDialog;
import com.lorverex.smartSealForPhone.widget.TitleBar;

import java.util.Map;

/**
 * 带标题栏的Fragment基类,宿主Activity只是一个容器,标题栏由Fragment自己持有
 */
public abstract class TitleBarFragment extends Fragment {
    /**
     * Same object as mActivity, set in onAttach; null before the fragment is attached.
     */
    public Context mContext;//宿主Activity
    protected Activity mActivity;
    public ProcessDialog mProcessDialog;
    protected TitleBar mTitleBar;
    private View mRootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mContext = mActivity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A reused root may still be attached to its old container. A view can have only one
        // parent, so the root is detached before it is returned.
        if (mRootView == null) {
            // One dialog per instance, created with the host activity as its context.
            mProcessDialog = new ProcessDialog(mContext);
            mRootView = inflater.inflate(R.layout.title_bar_content, container, false);
            mTitleBar = mRootView.findViewById(R.id.title_bar);
            LinearLayout content = mRootView.findViewById(R.id.title_bar_content);
            View view = inflater.inflate(setLayoutResource(), content, false);
            content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //每个实例只查找一次控件,返回栈重建视图时沿用
            findViewInThisFunction(view);
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request this instance started through getEnqueue or postJsonEnqueue, since
        // both use this tag.
        OkHttpUtil.cancelCallWithTag("OkHttpCall_" + this.hashCode());
    }

    public abstract int setLayoutResource();

    public abstract void findViewInThisFunction(View view);

    /**
     * mTitleBar exists only after onCreateView has run, so these setters work from
     * findViewInThisFunction onward, not earlier.
     */
    public void setTitleBarText(String text) {
        mTitleBar.setTitleBarText(text);
    }

    public void setTitleBarLeft(int resId) {
        mTitleBar.setLeftDrawable(resId);
    }

    public void setTitleBarLeftClick(View.OnClickListener listener) {
        mTitleBar.setTitleBarLeftClick(listener);
    }

    protected void getEnqueue(String path, OkHttpUtil.NetCallBack netCallBack) {
        OkHttpUtil.getEnqueue(path, netCallBack, "OkHttpCall_" + this.hashCode());
    }

    protected void postJsonEnqueue(String path, Map<String, String> params, OkHttpUtil.NetCallBack netCallBack) {
        OkHttpUtil.postJsonEnqueue(path, params, netCallBack, "OkHttpCall_" + this.hashCode());
    }
}
