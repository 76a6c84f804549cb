/*
 * Inflates the video-live layout into mRoot and returns BaseFragment's onCreateView result; 400 ms
 * later it calls init on mHandler, but init and handleHttpResponse have empty bodies.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldaro.yxgllib.R;

public class LivingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_videolive_layout, container, false);
        lazyinit();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 延时初始化
     */
    private void lazyinit() {
        // The delayed runnable reads mRoot when it runs, so it uses the view inflated just before
        // it was posted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init(mRoot);
            }
        }, 400);
    }

    private void init(View root) {}

    @Override
    public void handleHttpResponse(Message msg) {}
}
