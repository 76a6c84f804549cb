/*
 * Shows a four-column grid of group icons for one game and overlays the download progress of that
 * game's database plugin on the group being downloaded. setData stores the group list and game id,
 * re-registers a plugin status listener and pulls the current plugin state. Status changes from
 * the manager are cloned and posted to the UI thread, where syncView updates the shared download
 * fields and refreshes the inner adapter. The adapter reads those fields and the list each time it
 * binds a cell, and icon touches are routed to the grid's OnItemClickListener.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.AppEnginePlugin;
import com.seldaro.yxgllib.data.MyPluginInfo;
import com.seldaro.yxgllib.data.PluginInfoDataManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZqGridView extends GridView {
    private static final int COLUMN_NUM=4;
    private List<CSProto.GroupStruct> mDataList;
    private int mGameId;
    private LayoutInflater mInflater=null;
    /**
     * Edge length in pixels applied to each cell's icon, progress text and progress bar; computed
     * in init and recomputed in setIsHomeZq.
     */
    private int mIconSize=0;
    private boolean mIsHomeZq=false;
    /**
     * Download state written by syncView and read by the adapter: the progress overlay shows only
     * on the cell whose group id equals mDownloadingGroupId while this flag is true.
     */
    private boolean mIsPluginDownloading=false;
    private int mDownloadingGroupId=0;
    private int mDownloadingProgress=0;
    private PluginInfoDataManager.PluginStatusListener mPluginStatusListener=null;
    private ZqPagerItemAdapter mAdapter;
    private DisplayImageOptions mDisplayImageOptions;
    public int getmIconSize(){
        return mIconSize;
    }
    public int getZqGameId(){
        return  mGameId;
    }
    public ZqGridView(Context context) {
        super(context);
        init();
    }
    public ZqGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * Only true switches to home styling: it applies the home padding, recomputes the icon size
     * with a 208 dp margin instead of 120 and rebinds the cells. Cells already inflated keep the
     * layout they were created with, because getView picks the layout only when it inflates a new
     * view, so set this before the grid is filled.
     */
    public void setIsHomeZq(boolean isHomeZq){
        mIsHomeZq = isHomeZq;
        if(mIsHomeZq){
            int padding=getResources().getDimensionPixelOffset(R.dimen.home_zq_padding);
            setPadding(0,padding,0,padding);
            mIconSize=(Utils.getScreenWidth()-Utils.dip2px(getContext(), 208))/COLUMN_NUM;
            mAdapter.notifyDataSetChanged();
        }

    }
    private void init(){
        // Images load with disk and memory caching in RGB_565, and default_head stands in while
        // loading, on failure and for an empty URL.
        mDisplayImageOptions=new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_head)
                .showImageOnFail(R.drawable.default_head)
                .showImageOnLoading(R.drawable.default_head)
                .bitmapConfig(Bitmap.Config.RGB_565)

                .build();
        setNumColumns(COLUMN_NUM);
        setGravity(Gravity.CENTER);
        setSelector(R.drawable.transparent);
        int padding=getResources().getDimensionPixelOffset(R.dimen.zq_padding);
        setPadding(0,padding,0,padding);

        // Icon size is a quarter of the screen width left after a 120 dp margin; for a 1080 px
        // screen where 120 dp converts to 360 px, each icon is (1080 - 360) / 4 = 180 px.
        mIconSize=(Utils.getScreenWidth()-Utils.dip2px(getContext(), 120))/COLUMN_NUM;
        mInflater= LayoutInflater.from(getContext());
        // Starts with an empty list so the adapter's getCount returns zero before setData is
        // called.
        mDataList=new ArrayList<CSProto.GroupStruct>();
        mAdapter=new ZqPagerItemAdapter();
        setAdapter(mAdapter);
    }
    /**
     * A null list is ignored entirely, leaving the old game id, list and listener in place. The
     * list is kept by reference, so later changes to it by the caller show up on the next refresh.
     */
    public void setData(int gameId, List<CSProto.GroupStruct> list){
        if(list!=null) {
            mGameId=gameId;
            this.mDataList = list;
            // Each call unregisters the previous listener before registering a new one, so only
            // one listener stays registered with the manager.
            unregisterPluginStatusListener();
            registerPluginStatusListener();
            mAdapter.notifyDataSetChanged();
            // Pulls the current database plugin state once so a download already in progress shows
            // without waiting for the next change callback.
            MyPluginInfo inf= AppEnginePlugin.getInstance().getPluginInfoDataManager().getPlugin(mGameId, CSProto.ePluginType.E_Plugin_DataBase);
            syncView(inf);
        }
    }
    /**
     * Reads the same list the adapter binds from, so a position from an item click maps to the
     * group shown in that cell.
     */
    public CSProto.GroupStruct getItem(int position){
        return mDataList.get(position);
    }



    private void registerPluginStatusListener(){
        // The callback touches no view; it clones the first plugin whose family belongs to mGameId
        // and hands the copy to postSyncView.
        mPluginStatusListener=new PluginInfoDataManager.PluginStatusListener() {
            @Override
            public void onChange(Map<String, MyPluginInfo> plugins) {
                if (plugins != null) {
                    for (String key : plugins.keySet()) {
                        MyPluginInfo inf = plugins.get(key);
                        if (inf.getFamily().getGameId() == mGameId) {
                            // Cloning before the reset lets the posted copy keep status 3 while
                            // the manager's own entry is changed to 0.
                            final MyPluginInfo tmp = MyPluginInfo.clone(inf);
                            // status 3: download error, reset after reporting it once
                            if(inf.getStatus()== 3){
                                inf.setStatus(0);
                            }

                            postSyncView(tmp);
                            // Only the first matching entry is used; other plugins in the map are
                            // skipped.
                            break;
                        }
                    }
                }
            }
        };
        PluginInfoDataManager pluginManger=AppEnginePlugin.getInstance().getPluginInfoDataManager();
        // If the manager is null the listener is still created but not registered; unregister
        // later checks the manager again.
        if(pluginManger!=null&&mPluginStatusListener!=null){
            pluginManger.registerPluginStatusListener(mPluginStatusListener);
        }
    }
    /**
     * Public so the owner can detach the grid from the manager; setData also calls it before
     * registering a fresh listener.
     */
    public void unregisterPluginStatusListener(){
        if(mPluginStatusListener!=null){
            PluginInfoDataManager pluginManger=AppEnginePlugin.getInstance().getPluginInfoDataManager();
            if(pluginManger!=null&&mPluginStatusListener!=null){
                pluginManger.unregisterPluginStatusListener(mPluginStatusListener);
            }
        }
    }
    private void postSyncView(final MyPluginInfo inf){
        // View.post queues the runnable on the UI thread, so syncView and the adapter refresh run
        // there in order with other UI work.
        post(new Runnable() {
            @Override
            public void run() {
                syncView(inf);
            }
        });
    }
    /**
     * Status 1 copies the downloading group and percent into the shared fields; any other status
     * clears the downloading flag, and status 3 also opens an alert. The adapter is refreshed for
     * every non-null plugin so cells redraw from the new fields; a null plugin changes nothing.
     */
    private void syncView(final MyPluginInfo inf){
        if(inf!=null){
            // status 1: downloading, status 3: download error
            if(inf.getStatus()==1){
                mIsPluginDownloading=true;
                mDownloadingGroupId=inf.getDownloadingGroupId();
                mDownloadingProgress=inf.getDownloadProgressInPercent();
            }else{
                mIsPluginDownloading=false;
                if(inf.getStatus()==3){
                    // The dialog uses the view's context and has only an OK button, which closes
                    // it since no listener is given.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.download_plugin_error)
                            .setPositiveButton(R.string.ok, null);
                    AlertDialog dlg = builder.create();
                    dlg.show();
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Clearing the filter first removes a gray tint left on a recycled icon's drawable by an
     * earlier touch.
     */
    private void setClickListener( final ImageView iv, final int position){
        iv.getDrawable().clearColorFilter();
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN darkens the icon by multiplying it with gray, CANCEL removes the tint, and
                // UP reports a click through the grid's OnItemClickListener with the position as
                // both position and id, matching getItemId, then removes the tint. Returning true
                // consumes every event, so the icon's own touch handling does not run.
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        iv.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv.getDrawable().clearColorFilter();
                        break;
                    case MotionEvent.ACTION_UP:
                        AdapterView.OnItemClickListener listener=getOnItemClickListener();
                        if(listener!=null){
                            listener.onItemClick(ZqGridView.this,iv,position,position);
                        }
                        iv.getDrawable().clearColorFilter();
                        break;
                }
                return true;
            }
        });
    }
    /**
     * Cached child views of one cell, stored as the cell's tag so recycled cells skip
     * findViewById.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView tvProgress;
        ProgressBar progressBar;
    }

    public class ZqPagerItemAdapter extends BaseAdapter {
        public ZqPagerItemAdapter() {
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public CSProto.GroupStruct getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Inflates the home or normal cell layout only for a new view; a recycled view keeps
            // its layout and reuses its holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                if(mIsHomeZq){
                    convertView=mInflater.inflate(R.layout.home_zq_grid_item,parent,false);
                    int padding=getContext().getResources().getDimensionPixelOffset(R.dimen.home_zq_padding);
                    convertView.setPadding(0,padding,0,padding);
                }else{
                    convertView=mInflater.inflate(R.layout.zq_grid_item,parent,false);
                }
                viewHolder.icon=(ImageView) convertView.findViewById(R.id.ivIcon);
                viewHolder.title=(TextView) convertView.findViewById(R.id.tvTitle);
                viewHolder.tvProgress=(TextView)convertView.findViewById(R.id.tvProgress);
                viewHolder.progressBar=(ProgressBar)convertView.findViewById(R.id.vProgressBar);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CSProto.GroupStruct gs = mDataList.get(position);
            viewHolder.title.setText(gs.getGroupName());
            // Icon, progress text and progress bar all get the same square size, so the overlay
            // matches the icon's size.
            viewHolder.icon.getLayoutParams().width=mIconSize;
            viewHolder.icon.getLayoutParams().height=mIconSize;
            viewHolder.tvProgress.getLayoutParams().width=mIconSize;
            viewHolder.tvProgress.getLayoutParams().height=mIconSize;
            viewHolder.progressBar.getLayoutParams().width=mIconSize;
            viewHolder.progressBar.getLayoutParams().height=mIconSize;

            // Flag numbers 12 and 13 show bundled drawables; every other flag loads the group's
            // remote picture with the shared options.
            if(gs.getNewFlag().getNumber()== 12){
                viewHolder.icon.setImageResource(R.drawable.no_desired);
            }else if(gs.getNewFlag().getNumber()==
                    13){
                viewHolder.icon.setImageResource(R.drawable.goto_zq);
            }else{
                ImageLoader.getInstance().displayImage(gs.getPlatPicUrl(),viewHolder.icon,mDisplayImageOptions);
            }

            // Rebound on every bind so the touch listener carries this cell's current position.
            setClickListener(viewHolder.icon,position);
            // With mDownloadingGroupId 7, mIsPluginDownloading true and progress 45, only the cell
            // for group 7 shows its bar at 45 and the text 45%; all other cells hide both.
            if(mDownloadingGroupId==gs.getGroupId()&&mIsPluginDownloading){
                viewHolder.tvProgress.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.tvProgress.setText(mDownloadingProgress + "%");
                viewHolder.progressBar.setProgress(mDownloadingProgress);
            }else{
                viewHolder.tvProgress.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
