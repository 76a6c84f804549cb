/*
 * Binds a list of CSProto.FamilyStruct game entries to rows that show an icon, name, summary,
 * activity counts and a follow button. setData fills the list and stores which tab the data
 * belongs to. fillValues shows ranking badges only when that tab id matches the first tab from
 * SpecialAreaRankingMananger. Follow state is read from FamilyCacheMananger on each bind, and taps
 * on the follow button are passed to the registered OnFollowClickListener with the row's struct.
 * sendChangeZqNotify is a separate helper that dispatches a message with code 1023 through the app
 * engine's event dispatcher.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgl.data.FamilyCacheMananger;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.SpecialAreaRankingMananger;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewSpecialAreaListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CSProto.FamilyStruct> mDataList = new ArrayList<CSProto.FamilyStruct>();
    private OnFollowClickListener mListener;
    
    private BaseFragment mFragment;
    
    /**
     * Row positions 0 to 2, which get picture badges instead of a number in the ranked tab.
     */
    private static final int  FIRST_ACTIVE_USER = 0x00;
    private static final int  SECOND_ACTIVE_USER = 0x01;
    private static final int  THIRD_ACTIVE_USER = 0x02;
    
    /**
     * Receives the struct of the row whose follow button was tapped; the adapter itself does not
     * change follow state.
     */
    public interface OnFollowClickListener{
        public void followOnClick(CSProto.FamilyStruct struct);
    }
    
    /**
     * Tab id of the current data, set by setData; it is 0 until then.
     */
    private int mKindsId;
    
    
    /**
     * Only the inflater and fragment are stored here; mKindsId is set by setData, not by the
     * constructor.
     */
    public NewSpecialAreaListAdapter(BaseFragment fragment,int kingsId){
        mFragment = fragment;
        mInflater = LayoutInflater.from(fragment.getContext());
    }
    
    public void clearList(){
        mDataList.clear();
        notifyDataSetChanged();
    }
    
    /**
     * With isNeedClear true the rows are cleared first, and clearList already requests one redraw.
     * Then list is appended, and kindsId replaces the stored tab id even when appending. list must
     * not be null.
     */
    public void setData(List<CSProto.FamilyStruct> list,boolean isNeedClear, int kindsId){
        if (isNeedClear)
            clearList();
        mDataList.addAll(list);
        mKindsId = kindsId;
        notifyDataSetChanged();
    }
    
    /**
     * Must be set before any follow button is tapped, because the click handler calls the listener
     * directly.
     */
    public void setOnFollowClickLstener(OnFollowClickListener lstener){
        mListener = lstener;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public CSProto.FamilyStruct getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Reuses the holder stored in the row's tag; otherwise a new row is inflated, its views
        // are looked up once, and the holder is attached with setTag.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragement_specialarea_new_list_item, parent, false);
            viewHolder.ranking = (RelativeLayout) convertView.findViewById(R.id.ranking);
            viewHolder.mostActiveGame = (ImageView) convertView.findViewById(R.id.mostActiveGame);
            viewHolder.rankingNum = (TextView) convertView.findViewById(R.id.rankingNum);
            viewHolder.ivGameIcon = (ImageView) convertView.findViewById(R.id.ivGameIcon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.gameInfo = (TextView) convertView.findViewById(R.id.gameInfo);
            viewHolder.activeNum = (TextView) convertView.findViewById(R.id.activeNum);
            viewHolder.follow = (TextView) convertView.findViewById(R.id.follow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        fillValues(viewHolder, position);
        return convertView;
    }

    private void fillValues(ViewHolder viewHolder, int position) {
        final CSProto.FamilyStruct struct = getItem(position);
        
        // The ranking column is shown only for the first tab. getTabItems() must hold at least one
        // item when rows are bound, or get(0) throws.
        if(mKindsId != SpecialAreaRankingMananger.getInstance().getTabItems().get(0).getId()){
            viewHolder.ranking.setVisibility(View.GONE);
        }
        else{
            viewHolder.ranking.setVisibility(View.VISIBLE);
            // The top three positions show a badge image and hide the number; later ones show
            // position+1, e.g. position 3 shows 4. Both views' visibility is set in every branch
            // because rows are reused.
            if(position == FIRST_ACTIVE_USER){
                viewHolder.rankingNum.setVisibility(View.GONE);
                viewHolder.mostActiveGame.setVisibility(View.VISIBLE);
                viewHolder.mostActiveGame.setImageResource(R.drawable.frist_active_user);
            }
            else if(position == SECOND_ACTIVE_USER){
                viewHolder.rankingNum.setVisibility(View.GONE);
                viewHolder.mostActiveGame.setVisibility(View.VISIBLE);
                viewHolder.mostActiveGame.setImageResource(R.drawable.second_active_user);
            }
            else if(position == THIRD_ACTIVE_USER){
                viewHolder.rankingNum.setVisibility(View.GONE);
                viewHolder.mostActiveGame.setVisibility(View.VISIBLE);
                viewHolder.mostActiveGame.setImageResource(R.drawable.thrid_active_user);
            }
            else{
                viewHolder.rankingNum.setVisibility(View.VISIBLE);
                viewHolder.mostActiveGame.setVisibility(View.GONE);
                viewHolder.rankingNum.setText( String.valueOf(position+1));
            }
        }
        
        ImageLoader.getInstance().displayImage(struct.getGameLogoUrl(), viewHolder.ivGameIcon,
                ImageLoaderUtils.sRoundedCornersOption);
        viewHolder.name.setText(struct.getGameRealName());
        viewHolder.gameInfo.setText(struct.getGameSummary());
        // special_info is formatted with followers, total articles and expert count, in that
        // order, and the result is parsed as HTML.
        CharSequence info = Html.fromHtml(mFragment.getContext().getResources()
                .getString(R.string.special_info, struct.getFollowedNum(), struct.getTotalArticleNum(),
                        struct.getExpertAndSuperiorCount()));
        viewHolder.activeNum.setText(info);
        // Selected state and label are set in both branches, so a reused row does not keep the
        // previous game's follow look.
        if(FamilyCacheMananger.getInstance().isFollowedFamily(struct.getGameId())){
            viewHolder.follow.setSelected(true);
            viewHolder.follow.setText(R.string.followed);
        }
        else{
            viewHolder.follow.setSelected(false);
            viewHolder.follow.setText(R.string.follow);
        }
            
        // A new listener is attached on every bind, so the captured struct always matches the
        // row's current position.
        viewHolder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.followOnClick(struct);
            }
        });
    }
    
    /**
     * Obtains a message with what code 1023 from the engine's event dispatcher and passes it
     * straight to dispatchMessage.
     */
    public void sendChangeZqNotify() {
        Message notifyMessage = AppEngine.getInstance().getEventDispatcher()
                .obtainMessage(1023);
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(notifyMessage);
    }

    static class ViewHolder {
        RelativeLayout ranking;
        ImageView mostActiveGame;
        TextView rankingNum;
        ImageView ivGameIcon;
        TextView name;
        TextView gameInfo;
        TextView activeNum;
        TextView follow;
    }
}
