/*
 * Lists favourited topics in a skinnable adapter, filling each recycled row through a ViewHolder
 * and fillValues, then reapplying the skin. Rows from the game dimension show the game's logo and
 * name as the author and link to its zone screen. Other rows show the posting user's head, name,
 * sex icon and level. Data comes in through setDataList, which replaces or appends, and
 * deleteFavoriteItem drops one entry by topic id; both end with notifyDataSetChanged.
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
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectionsAdapter extends SkinSupportAdapter {
    private List<CSProto.FavoriteItem> mDataList;
    private final LayoutInflater mInflater;
    private Context mContext;

    public CollectionsAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataList = new ArrayList<CSProto.FavoriteItem>();
    }

    /**
     * When isAdd is true the current items are cleared first, so the call replaces the list; when
     * false it appends. A null dataList adds nothing but still refreshes, so passing null with
     * isAdd true empties the list.
     */
    public void setDataList(List<CSProto.FavoriteItem> dataList, boolean isAdd) {
        if (isAdd) {
            mDataList.clear();
        }
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the first item whose topic tid matches is removed. The break is required because
     * removing from mDataList inside the for-each would make the next iteration throw
     * ConcurrentModificationException. An unmatched tid leaves the list unchanged but still
     * triggers a refresh.
     */
    public void deleteFavoriteItem(int tid) {
        for (CSProto.FavoriteItem item : mDataList) {
            if (item.getTopic().getTid() == tid) {
                mDataList.remove(item);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // All twelve child views are found once per inflated row and kept in the tag, so recycled
        // rows skip findViewById.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_collection, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.headView = (HeadView) view.findViewById(R.id.headView);
            viewHolder.author = (TextView) view.findViewById(R.id.author);
            viewHolder.sex = (ImageView) view.findViewById(R.id.sex);
            viewHolder.level = (ImageView) view.findViewById(R.id.level);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            viewHolder.pic = (ImageView) view.findViewById(R.id.pic);
            viewHolder.jing = (TextView) view.findViewById(R.id.jing);
            viewHolder.hot = (TextView) view.findViewById(R.id.hot);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.supportNum = (TextView) view.findViewById(R.id.supportNum);
            viewHolder.commentNum = (TextView) view.findViewById(R.id.commentNum);
            viewHolder.fromZq = (TextView) view.findViewById(R.id.from_zq);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        CSProto.FavoriteItem item = mDataList.get(i);
        fillValues(viewHolder, item);
        // applySkin, inherited from SkinSupportAdapter, runs after fillValues on every bind,
        // whether the row is new or recycled.
        applySkin(view);
        return view;
    }

    private DisplayImageOptions mHeaderOptions;

    private void fillValues(ViewHolder viewHolder, final CSProto.FavoriteItem item) {
        // Game-dimension favourites present the game itself as the author. The logo goes in the
        // head view, and the game name is shown through feed_zq_name in the zone colour. A tap on
        // the head opens that game's zone screen.
        if (item.getDimen() == CSProto.eBodyDimen.BODY_DIMEN_GAME) {
            ImageLoader.getInstance().displayImage(item.getTopic().getGameInfo().getGameLogoUrl(), viewHolder.headView.getIvHead(), mHeaderOptions);
            viewHolder.headView.getIvHeadFlag().setVisibility(View.VISIBLE);
            viewHolder.headView.setHead(item.getTopic().getGameInfo().getGameLogoUrl());
            viewHolder.headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item != null && item.getTopic().getGameInfo() != null) {
                        IntentForwardUtils.gotoZqActivity(mContext, item.getTopic().getGameInfo().getGameId(),
                                item.getTopic().getGameInfo().getYsxGameId(), item.getTopic().getGameInfo().getGameName());
                    }
                }
            });
            viewHolder.author.setTextColor(mContext.getResources().getColor(R.color.color_zhuanqu));
            viewHolder.author.setText(mContext.getString(R.string.feed_zq_name, item.getTopic().getGameInfo().getGameName()));
            // Sex, level and fromZq stay hidden for game rows. The hot and elite markers hidden
            // here are shown again further down if the topic's status set calls for them.
            viewHolder.sex.setVisibility(View.GONE);
            viewHolder.level.setVisibility(View.GONE);
            viewHolder.jing.setVisibility(View.GONE);
            viewHolder.hot.setVisibility(View.GONE);
            viewHolder.fromZq.setVisibility(View.GONE);
        } else {
            // This branch restores every view the game branch may have hidden, since the recycled
            // row may last have shown a game favourite.
            viewHolder.sex.setVisibility(View.VISIBLE);
            viewHolder.level.setVisibility(View.VISIBLE);
            viewHolder.jing.setVisibility(View.VISIBLE);
            viewHolder.hot.setVisibility(View.VISIBLE);
            viewHolder.fromZq.setVisibility(View.VISIBLE);

            viewHolder.headView.setHeadAndFlag(item.getTopic().getUserInfo(), mContext);
            viewHolder.author.setText(item.getTopic().getUserInfo().getUserName() + "");
            if (item.getTopic().getUserInfo().getSex() == CSProto.eSex.E_Sex_M) {
                viewHolder.sex.setImageResource(R.drawable.icon_sex_man);
            } else if (item.getTopic().getUserInfo().getSex() == CSProto.eSex.E_Sex_F) {
                viewHolder.sex.setImageResource(R.drawable.icon_sex_woman);
            } else {
                viewHolder.sex.setVisibility(View.GONE);
            }
            CommonUtils.setUsersLevelPic(mContext, item.getTopic().getUserInfo().getHeadLevel(), viewHolder.level);
        }

        viewHolder.time.setText(CommonUtils.getFormatTime(mContext, item.getTopic().getPublishTime()));
        // Only the first picture of the topic is shown, using the thumbnail URL built by
        // getMoreThunailImageUrl. Topics with no pictures hide the image view.
        if (item.getTopic().getPicItemsList() != null && item.getTopic().getPicItemsList().size() != 0) {
            viewHolder.pic.setVisibility(View.VISIBLE);
            String url = CommonUtils.getMoreThunailImageUrl(item.getTopic().getPicItemsList().get(0).getUrl());
            ImageLoader.getInstance().displayImage(url, viewHolder.pic, ImageLoaderUtils.sNormalOption);
        } else {
            viewHolder.pic.setVisibility(View.GONE);
        }

        if (item.getTopic().getStatusSet().getHot()) {
            viewHolder.hot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hot.setVisibility(View.GONE);
        }
        if (item.getTopic().getStatusSet().getElited()) {
            viewHolder.jing.setVisibility(View.VISIBLE);
        } else {
            viewHolder.jing.setVisibility(View.GONE);
        }
        // Appending an empty string turns the title and the numeric like and post counts into
        // text. This avoids setText(int), which would treat a count as a string resource id.
        viewHolder.title.setText(item.getTopic().getTitle() + "");
        viewHolder.supportNum.setText(item.getTopic().getLikeNum() + "");
        viewHolder.commentNum.setText(item.getTopic().getPostNum() + "");


        // The from-zone label text and its click handler are set on every row, but the label is
        // visible only in the non-game branch. New listeners are installed on each bind, so they
        // capture the row's current item.
        viewHolder.fromZq.setText(String.format(mContext.getString(R.string.from_zq), item.getTopic().getGameInfo().getGameName()));
        viewHolder.fromZq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentForwardUtils.gotoZqActivity(mContext, item.getTopic().getGameInfo().getGameId(),
                        item.getTopic().getGameInfo().getYsxGameId(), item.getTopic().getGameInfo().getGameName());
            }
        });
    }

    private static class ViewHolder {
        TextView fromZq;
        HeadView headView;
        TextView author;
        ImageView sex;
        ImageView level;
        TextView time;
        ImageView pic;
        TextView hot;
        TextView jing;
        TextView title;
        TextView supportNum;
        TextView commentNum;
    }
}
