/*
 * Lists video posts. setData appends to or replaces the backing list and refreshes the view.
 * getView reuses or inflates a row, and fillValues binds one Video's author, counters, badges,
 * description, thumbnail, tags and source label. Thumbnail taps go to the listener registered
 * through setOnItemClick, avatar taps open an anchor or user page depending on the anchor id, and
 * the source label opens the named section when a category name exists. Each listener is created
 * again on every bind and captures that row's Video, so a reused row acts on its current item.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.common.YSXUtils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.TagInfo;
import com.seldaro.yxgllib.model.Video;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.TagView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.ysxresult.ResultList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class VideoAdapter extends SkinSupportAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Video> mVideos = new ArrayList<Video>();
    private OnItemClickListener mItemClick;

    /**
     * Receives the Video whose thumbnail was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(Video video);
    }

    public VideoAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * A null or empty list returns early, so it never clears existing items, even when needClear
     * is true. Otherwise needClear replaces the items and false appends them; for example, 10
     * items plus 10 new with false gives 20.
     */
    public void setData(ArrayList<Video> videos, boolean needClear) {
        if (videos == null || videos.size() == 0) {
            return;
        }
        if (needClear) {
            mVideos.clear();
        }
        mVideos.addAll(videos);
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClickListener itemClick) {
        mItemClick = itemClick;
    }

    @Override
    public int getCount() {
        return (mVideos != null && mVideos.size() > 0) ? mVideos.size() : 0;
    }

    @Override
    public Video getItem(int position) {
        // Position must lie in 0..getCount()-1; ArrayList.get throws IndexOutOfBoundsException
        // otherwise.
        return mVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so a given video's id changes when setData with needClear
        // replaces the list.
        return position;
    }

    /**
     * Caches a row's child views so a tagged reused row skips the findViewById lookups.
     */
    static class ViewHolder {
        HeadView hvUserIcon;
        TextView tvAuthorName;
        ImageView imgSex;
        ImageView imgLevel;
        TextView tvLevel;
        TextView tvPublishTime;
        TextView tvCommentNum;
        TextView tvSupportNum;
        TextView tvEssence;
        TextView tvHot;
        TextView tvVideotitle;
        TextView tvVideoDescription;
        ImageView ivVideoIcon;
        TextView tvVideoDuration;
        TextView tvVideoPlayNum;
        ImageView ivCommentPic;
        ImageView ivSupportPic;
        ImageView ivVideoPlay;

        TagView tvTagView;
        RelativeLayout rlTagLayout;

        TextView tvFromZq;

        View itemRootView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Video video = getItem(position);
        ViewHolder holder = null;
        // A reused row is taken only if it carries a ViewHolder tag. Otherwise a fresh row is
        // inflated and its children are looked up.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_video_adapter, parent, false);
            holder.hvUserIcon = (HeadView) convertView.findViewById(R.id.iv_author_icon);
            holder.tvAuthorName = (TextView) convertView.findViewById(R.id.tv_author_name);
            holder.imgSex = (ImageView) convertView.findViewById(R.id.iv_author_sex);
            holder.imgLevel = (ImageView) convertView.findViewById(R.id.iv_author_level);
            holder.tvLevel = (TextView) convertView.findViewById(R.id.tv_author_level);
            holder.tvPublishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
            holder.tvCommentNum = (TextView) convertView.findViewById(R.id.tv_comment_num);
            holder.tvSupportNum = (TextView) convertView.findViewById(R.id.tv_support_num);
            holder.tvEssence = (TextView) convertView.findViewById(R.id.jing);
            holder.tvHot = (TextView) convertView.findViewById(R.id.hot);
            holder.tvVideotitle = (TextView) convertView.findViewById(R.id.tv_video_title);
            holder.tvVideoDescription = (TextView) convertView.findViewById(R.id.tv_video_description);
            holder.ivVideoIcon = (ImageView) convertView.findViewById(R.id.iv_video_icon);
            holder.tvVideoDuration = (TextView) convertView.findViewById(R.id.tv_video_duration);
            holder.tvVideoPlayNum = (TextView) convertView.findViewById(R.id.tv_video_play_num);
            holder.rlTagLayout = (RelativeLayout) convertView.findViewById(R.id.info_layout);
            holder.tvTagView = (TagView) convertView.findViewById(R.id.tab);
            holder.tvFromZq = (TextView) convertView.findViewById(R.id.from_zq);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillValues(holder, video, position);
        applySkin(convertView);
        return convertView;
    }

    private void fillValues(ViewHolder holder, final Video video, int position) {
        holder.hvUserIcon.setHead(video.getHead_image_url());
        // An empty nick falls back to the username_tips pattern filled with the numeric uid.
        if (TextUtils.isEmpty(video.getNick())) {
            holder.tvAuthorName.setText(String.format(mContext.getResources().getString(R.string.username_tips),
                    String.valueOf(video.getUid())));
        } else {
            holder.tvAuthorName.setText(video.getNick());
        }
        String sex = video.getSex();
        // sex must be empty or numeric, since Integer.valueOf parses it. Empty, "0" or negative
        // values show the woman icon, and positive values show the man icon.
        if (TextUtils.isEmpty(sex) || Integer.valueOf(sex) <= 0) {
            holder.imgSex.setImageResource(R.drawable.icon_sex_woman);
        } else {
            holder.imgSex.setImageResource(R.drawable.icon_sex_man);
        }
        // A null level leaves whatever text the row already had.
        if (video.getUser_level() != null) {
            holder.tvLevel.setText(video.getUser_level());
        }
        // The add time must be a numeric string, because it is parsed to int before CommonUtils
        // formats it.
        String time = CommonUtils.getFormatTime(mContext, Integer.valueOf(video.getAdd_time()));
        holder.tvPublishTime.setText(time);

        holder.tvCommentNum.setText(video.getComment_count());
        holder.tvSupportNum.setText(video.getUp_count());

        // Positive essence and hot values show their badges, and zero or less hides them. Because
        // both branches set visibility, a reused row never keeps a badge from its previous video.
        int essence = video.getEssence();
        if (essence > 0) {
            holder.tvEssence.setVisibility(View.VISIBLE);
        } else {
            holder.tvEssence.setVisibility(View.GONE);
        }
        int v_hot = video.getV_hot();
        if (v_hot > 0) {
            holder.tvHot.setVisibility(View.VISIBLE);
        } else {
            holder.tvHot.setVisibility(View.GONE);
        }

        String content = video.getContent();
        if (!TextUtils.isEmpty(content)) {
            holder.tvVideoDescription.setVisibility(View.VISIBLE);
            holder.tvVideoDescription.setText(content);
        } else {
            holder.tvVideoDescription.setVisibility(View.GONE);
        }

        holder.tvVideotitle.setText(video.getTitle());
        ImageLoader.getInstance().displayImage(video.getImage_url(), holder.ivVideoIcon,
                ImageLoaderUtils.sNormalOption);
        holder.tvVideoDuration.setText(YSXUtils.formatDurtion(video.getDuration()));
        holder.tvVideoPlayNum.setText(video.getClick_num());

        // Reports the captured Video to the external listener, and does nothing if no listener has
        // been set.
        holder.ivVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClick != null) {
                    mItemClick.onItemClick(video);
                }
            }
        });

        holder.hvUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An anchor id that converts to a positive int opens the anchor detail page.
                // Otherwise the user center opens with the web uid, uid and user flag.
                if (YSXUtils.toInt(video.getAnchor_id()) > 0) {
                    // 主播
                    IntentForwardUtils.gotoAnchorInfoDetail(mContext, video.getAnchor_id());
                } else {
                    // 普通人
                    IntentForwardUtils
                            .gotoUserCenterActivity(mContext, video.getWb_uid(), video.getUid(), video.getUser_flag(), 0);
                }
            }
        });

        ResultList<TagInfo> tag = video.getTag();
        // Tags show only when the result list exists and its count is positive; every other case
        // hides the tag view.
        if (tag != null) {
            int num = tag.getCount();
            if (num > 0) {
                holder.tvTagView.setVisibility(View.VISIBLE);
                holder.tvTagView.setData(tag.getResult(), true);
            } else {
                holder.tvTagView.setVisibility(View.GONE);
            }
        } else {
            holder.tvTagView.setVisibility(View.GONE);
        }

        final String catName = video.getCat_name();
        final String wbGameId = video.getWb_game_id();
        final String cid = video.getCid();

        // With a category name, the label reads from_zq with that name. A tap records an analytics
        // event and opens the Zq screen with the game id and cid converted to int.
        if (!TextUtils.isEmpty(catName)) {
            holder.tvFromZq.setText(mContext.getResources().getString(R.string.from_zq, catName));
            holder.tvFromZq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(mContext, "114", "LZYZQJR");
                    IntentForwardUtils.gotoZqActivity(mContext, YSXUtils.toInt(wbGameId), YSXUtils.toInt(cid),
                            catName);
                }
            });
        } else {
            // 从 **圈进入
            holder.tvFromZq.setText(mContext.getResources().getString(R.string.msg_from) + " ...");
            // Clearing the listener stops a reused row from opening the previous video's section.
            holder.tvFromZq.setOnClickListener(null);
        }

    }
}
