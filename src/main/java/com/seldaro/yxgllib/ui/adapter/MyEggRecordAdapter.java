/*
 * Binds a list of CSProto.StatementRecord entries to rows of a skinnable list, one row per record.
 * Callers load records through addDataList, which either appends to or replaces the held list and
 * then asks the list to redraw. getView inflates or reuses a row, hands the record to fillValues,
 * and then runs the base adapter's applySkin on that row. fillValues picks a reason string and a
 * signed or unsigned amount template from the record's category number. It shows the optional
 * content text only when that text is non-empty.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MyEggRecordAdapter extends SkinSupportAdapter  {
    /**
     * Held records in display order; it starts empty and is never reassigned, so getCount is 0
     * until addDataList adds records.
     */
    private List<CSProto.StatementRecord> mDataList = new ArrayList<CSProto.StatementRecord>();
    private LayoutInflater mInflater;
    /**
     * Used by fillValues to read format strings and to format record times.
     */
    private Context mContext;
    
    
    public MyEggRecordAdapter(Context context){
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }
    
    /**
     * Returns the adapter's own list, not a copy: changes made through it are not shown until
     * something calls notifyDataSetChanged, such as addDataList or clear.
     */
    public List<CSProto.StatementRecord> getRecordData(){
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }
    
    /**
     * With needClear true the list is replaced by l; otherwise l is appended after the current
     * records, e.g. 10 records plus a page of 10 gives 20 rows. l must not be null, since
     * ArrayList.addAll throws on null. One redraw is requested afterwards in either case.
     */
    public void addDataList(List<CSProto.StatementRecord> l, boolean needClear){
        if (needClear)
            mDataList.clear();
        mDataList.addAll(l);
        notifyDataSetChanged();
    }
    
    /**
     * Empties the records and requests a redraw, leaving the list with no rows.
     */
    public void clear(){
        if(mDataList!=null){
            mDataList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * position must lie in 0..getCount()-1, otherwise the list throws IndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated when there is no view to reuse or the view carries no holder in
        // its tag; otherwise the holder stored in the tag supplies the four TextViews without
        // another findViewById.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_myegg_record, parent, false);
            viewHolder.reason = (TextView) convertView.findViewById(R.id.reason);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.number = (TextView) convertView.findViewById(R.id.number);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getItem returns Object, so the record is cast back; a null record leaves the row's views
        // as they were, and only the skin is applied.
        CSProto.StatementRecord recordList = (CSProto.StatementRecord) getItem(position);
        if (recordList != null) {
            fillValues(viewHolder, recordList);
        }
        // Runs on every returned row, new or reused, after its values are filled.
        applySkin(convertView);
        return convertView;
    }
    
    /**
     * Chooses the reason text by category number: 1 to 11, 13, 14, 17 and 18 format getCoinNum
     * with myegg_record_number, while 12, 15 and 16 use myegg_record_negative_number. For example,
     * a category 12 record shows the goods-exchange reason and its coin count through the negative
     * template. Each known branch sets the same time text via CommonUtils.getFormatTime. The
     * templates go through Html.fromHtml, so markup in the string resources is rendered rather
     * than shown as text.
     */
    private void fillValues(ViewHolder viewHolder, CSProto.StatementRecord recordList){
        if(recordList.getCategory().getNumber()== 1){
            viewHolder.reason.setText(R.string.myegg_record_complete_userinfo);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 2){
            viewHolder.reason.setText(R.string.myegg_record_sign);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 3){
            viewHolder.reason.setText(R.string.myegg_record_invite_friend);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 4){
            viewHolder.reason.setText(R.string.myegg_record_invitecode_exchange);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 5){
            viewHolder.reason.setText(R.string.myegg_record_article_jing);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 6){
            viewHolder.reason.setText(R.string.myegg_record_video_jing);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 7){
            viewHolder.reason.setText(R.string.myegg_record_publish_ask_jing);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 8){
            viewHolder.reason.setText(R.string.myegg_record_anwser_caina);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 9){
            viewHolder.reason.setText(R.string.myegg_record_pic_jing);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 10){
            viewHolder.reason.setText(R.string.myegg_record_shop_give);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 12){
            viewHolder.reason.setText(R.string.myegg_record_goods_exchange);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            // Spending-type categories format the amount with the negative template; the same
            // holds for 15 and 16 below.
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_negative_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 11){
            viewHolder.reason.setText(R.string.myegg_record_draw_get);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 13){
            viewHolder.reason.setText(R.string.myegg_record_gift_exchange);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 14){
            viewHolder.reason.setText(R.string.myegg_record_wanba_draw);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 15){
            viewHolder.reason.setText(R.string.dashang);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_negative_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 16){
            viewHolder.reason.setText(R.string.xuanshang);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_negative_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 18){
            viewHolder.reason.setText(R.string.beixuanshang);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else if(recordList.getCategory().getNumber()== 17){
            viewHolder.reason.setText(R.string.beidashang);
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, recordList.getTime()));
            viewHolder.number.setText(Html.fromHtml(String.format(mContext.getString(R.string.myegg_record_number), recordList.getCoinNum())));
        }
        else{
            // Any other category number, such as 0 or 19, hides all four views of the row.
            viewHolder.reason.setVisibility(View.GONE);
            viewHolder.content.setVisibility(View.GONE);
            viewHolder.time.setVisibility(View.GONE);
            viewHolder.number.setVisibility(View.GONE);
        }
        // Content visibility is decided here for every record, after the category branch. So
        // non-empty content is shown again even when the category was unknown and the other views
        // were hidden.
        if(TextUtils.isEmpty(recordList.getContent())){
            viewHolder.content.setVisibility(View.GONE);
        }
        else{
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.content.setText(recordList.getContent());
        }
    }
    
    /**
     * Caches the four TextViews of one inflated row, so a row carrying this holder in its tag
     * needs no findViewById lookups.
     */
    static class ViewHolder {
        // 原因
        TextView reason;
        //内容
        TextView content;
        // 时间
        TextView time;
        //蛋数
        TextView number;
    }

}
