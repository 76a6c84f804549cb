/*
 * Shows a game area's host followed by its managers as a row of avatar and title items, plus a
 * badge and a text button whose click is forwarded to an OnGuanjiaListener. setData rebuilds the
 * row from scratch on every call and also sets the button text from the current user's recorded
 * position in that game. The listener has to be set before the button is tapped, because the click
 * handler calls it directly.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.StewardAddJingOrSilenceNumManager;

import java.util.List;

public class ZqInfoView extends LinearLayout{

    private LayoutInflater mLayoutInflater;
    private LinearLayout mContentLayout;
    private ImageView mBadge;
    private OnGuanjiaListener mListener;
    private TextView mShengQingToMananger;

    public ZqInfoView(Context context) {
        super(context);
        init();
    }

    public ZqInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public void setOnGuanjiaClick(OnGuanjiaListener listener){
        mListener=listener;
    }
    private void init(){
        mLayoutInflater=LayoutInflater.from(getContext());
        // Inflates zq_info_layout into this LinearLayout itself, so the children looked up below
        // belong to that layout.
        inflate(getContext(), R.layout.zq_info_layout,this);
        mShengQingToMananger= (TextView)findViewById(R.id.shengqing_to_manager);
        mContentLayout=(LinearLayout)findViewById(R.id.content);
        mBadge=(ImageView)findViewById(R.id.badge);
        mShengQingToMananger.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onGuanjiaClick();
            }
        });

    }
    /**
     * GONE rather than INVISIBLE, so a hidden badge frees its space.
     */
    public void setBadgeVisible(boolean visible){
        if (visible){
            mBadge.setVisibility(View.VISIBLE);
        }else{
            mBadge.setVisibility(View.GONE);
        }
    }
    //此处的代码应该加重复利用机制
    public void setData(CSProto.StForumUser hostInfo, List<CSProto.StForumUser> managerList, final int gameId ){
        // Every call discards all previous items and inflates new ones, so the row reflects only
        // the latest host and manager list.
        mContentLayout.removeAllViews();
        // A null manager list counts as zero, so the loop still runs once for the host; two
        // managers give three items, at indexes 0 to 2.
        int managerCount = managerList == null ? 0 : managerList.size();
        for(int i=0;i<managerCount+1;i++){
            // Inflated without a parent, so the item gets its layout params only when it is added
            // below.
            final View view=mLayoutInflater.inflate(R.layout.managerinfo_item_layout,null,false);
            final HeadView headView=(HeadView)view.findViewById(R.id.headview);
            TextView userName=(TextView)view.findViewById(R.id.manager_info);
            //根据逻辑取出host或manager中的head信息
            if(i==0) {
                userName.setText(getContext().getString(R.string.title_zhuren));
                headView.setHeadAndFlag(hostInfo,getContext());
            }
            if(i>0){
                if(managerList!=null&&managerList.size()!=0) {
                    userName.setText(getContext().getString(R.string.title_guanjia));
                    headView.setHeadAndFlag(managerList.get(i - 1),getContext());
                }else{
                    userName.setVisibility(GONE);
                    headView.setVisibility(GONE);
                }
            }
            //当前用户如果在zq中有管家身份，则显示管理区字样
            if(StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(
                    gameId) !=null) {
                // The button reads manage_specialarea for steward or host positions and
                // shengqing_manager for any other; when no position list is recorded for the game,
                // the text is left as it was.
                if (StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(
                        gameId).getPosition() == CSProtocol.CSProto.eGamePosition.GAME_POSITION_STEWARD
                        || StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(
                        gameId).getPosition() == CSProto.eGamePosition.GAME_POSITION_HOST) {
                    mShengQingToMananger.setText(R.string.manage_specialarea);
                }
                else {
                    mShengQingToMananger.setText(R.string.shengqing_manager);
                }
            }

            // Each item wraps its content, is centered and keeps a 20 dp gap on its right; adding
            // at index i keeps items in loop order.
            LinearLayout.LayoutParams layoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin= Utils.dip2px(getContext(),20);
            layoutParams.gravity= Gravity.CENTER;
            mContentLayout.addView(view,i,layoutParams);
        }
    }

     /**
      * Implemented by the owner; this view calls onGuanjiaClick from the text button's click
      * handler.
      */
     public interface OnGuanjiaListener {
        void onGuanjiaClick();
        void onHeadClick(CSProto.StForumUser user);
    }

}
