/*
 * Lists exchangeable goods from the protocol's GoodsStruct messages. addDataList appends to or
 * replaces the goods, and getView binds picture, name, price and stock through a tagged
 * ViewHolder. onWanbaEggExchangeSuc rewrites the matching item after a successful exchange, and
 * clear empties the list and refreshes.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WanbaEggExchangeAdapter extends SkinSupportAdapter {
	private List<CSProto.GoodsStruct> mDataList = new ArrayList<CSProto.GoodsStruct>();
	private LayoutInflater mInflater;
	private Context mContext;
	
	static class ViewHolder
	{
		ImageView good_pre_image;
		TextView wanbaeggcount;
		TextView goodname;
		TextView wanbadandesc;
		TextView stock;
	}
    
	public WanbaEggExchangeAdapter(Context context) {
		super(context);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.mDataList.size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public CSProto.GoodsStruct getItem(int position) {
		// Returns null only when the list is empty; getView then skips binding for that row.
		return this.mDataList.size() > 0 ? this.mDataList.get(position) : null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// The instanceof check also re-inflates when the given view holds a tag of another type,
		// so the cast in the else branch always succeeds.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) 
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.wanbaegg_exchange_item, null);
			holder.good_pre_image = (ImageView)convertView.findViewById(R.id.good_pre_image);
			holder.goodname = (TextView)convertView.findViewById(R.id.goodname);
			holder.wanbaeggcount = (TextView)convertView.findViewById(R.id.wanbaeggcount);
			holder.wanbadandesc = (TextView)convertView.findViewById(R.id.wanbadandesc);
			holder.stock = (TextView)convertView.findViewById(R.id.stock);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		CSProto.GoodsStruct goodStruct = getItem(position);
		
		if (goodStruct != null) {
			
			fillValue(holder,goodStruct);
		}
		
		// 处理夜间模式
		applySkin(convertView);
		
		return convertView;
	}
	
	private void fillValue(ViewHolder holder,CSProto.GoodsStruct goodStruct){
		
		// Only the first picture URL is shown, and nothing is loaded when the goods have no
		// pictures.
		if (goodStruct.getGoodsPicUrlsList().size() > 0) {
			
			ImageLoader.getInstance().displayImage(goodStruct.getGoodsPicUrlsList().get(0), holder.good_pre_image, ImageLoaderUtils.sNormalOption);
		}
		
		holder.goodname.setText(goodStruct.getGoodsName());
		holder.wanbaeggcount.setText(String.valueOf((int)goodStruct.getCurrentPrice()));
		
		// Goods with no positive total amount show zero remaining of zero instead of their own
		// remaining count.
		if (goodStruct.getTotalAmount() > 0) {
			holder.stock.setText(String.format(mContext.getResources().getString(R.string.wanbaegg_stock), goodStruct.getRemainNum(), goodStruct.getTotalAmount()));
		}else{
			
			holder.stock.setText(String.format(mContext.getResources().getString(R.string.wanbaegg_stock), 0,0));
		}
		
	}
	
	public void clear(){
		this.mDataList.clear();
		this.notifyDataSetChanged();
	}
	
	public void onWanbaEggExchangeSuc(int goodId){
		
		// Protobuf messages are immutable, so a matching item is copied through its builder and
		// then rebuilt, and the list is rebuilt in its original order from the unchanged items and
		// the updated copies.
		List<CSProto.GoodsStruct> tempList = new ArrayList<CSProto.GoodsStruct>();
		CSProto.GoodsStruct goodInfo = null;
		
		for(int i = 0 ; i <mDataList.size() ; i++){
			
			goodInfo = mDataList.get(i);
			
			if(goodId == goodInfo.getGoodsId()){
				
				// The remaining count drops by one but never below zero (3 becomes 2, 0 stays 0),
				// while the buy count rises by one.
				int remainNum = goodInfo.getRemainNum() - 1 >= 0 ? goodInfo.getRemainNum() - 1 :0;
				
				CSProto.GoodsStruct.Builder builder = CSProto.GoodsStruct.newBuilder(goodInfo);
				builder.setRemainNum(remainNum);
				builder.setBuyTimes(goodInfo.getBuyTimes() + 1);
				
				goodInfo = builder.build();
				tempList.add(goodInfo);
			}else{
				
				tempList.add(goodInfo);
			}
		}
		
		mDataList.clear();
		mDataList.addAll(tempList);
		notifyDataSetChanged();
		
	}
	
	/**
	 * needClear true replaces the goods and false appends to them; either way the list view is
	 * refreshed.
	 */
	public void addDataList(List<CSProto.GoodsStruct> list,boolean needClear){
		
		if (needClear) {
			mDataList.clear();
		}
		
		this.mDataList.addAll(list);
		this.notifyDataSetChanged();
	}
	
	
}
