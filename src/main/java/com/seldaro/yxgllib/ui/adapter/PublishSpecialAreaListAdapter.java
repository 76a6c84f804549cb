/*
 * Behaves exactly like FollowedZqAdapter; only the constructor is declared again.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.content.Context;

/**
 * 发布时选择专区: 未关注专区的列表, 每行显示专区名
 */
public class PublishSpecialAreaListAdapter extends FollowedZqAdapter {

    public PublishSpecialAreaListAdapter(Context context) {
        super(context);
    }
}
