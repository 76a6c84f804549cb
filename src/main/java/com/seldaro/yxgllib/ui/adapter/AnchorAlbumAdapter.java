/*
 * Fills a grid with square album thumbnails, each an ImageView whose height is forced to its
 * measured width, loaded through Universal Image Loader. setData replaces the albums and addAlbum
 * inserts one before the last entry. getAlbums hands out the backing list itself. Item ids are
 * positions.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldaro.yxgllib.model.Album;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AnchorAlbumAdapter extends BaseAdapter {

    private Context mContext;
    private List<Album> mAlbums;

    public AnchorAlbumAdapter(Context context) {
        mContext = context;
        mAlbums = new ArrayList<Album>();
    }

    /**
     * Clearing first means a null or empty argument empties the grid.
     */
    public void setData(List<Album> albums) {
        mAlbums.clear();
        if (albums != null && !albums.isEmpty()) {
            mAlbums.addAll(albums);
        }

        notifyDataSetChanged();
    }

    /**
     * Inserts before the last entry. For example, with 3 items the new album goes to index 2. When
     * the list is empty, the album becomes its only entry.
     */
    public void addAlbum(Album album) {
        int count = getCount();
        mAlbums.add(count > 0 ? count - 1 : 0, album);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it are not followed by
     * notifyDataSetChanged.
     */
    public List<Album> getAlbums() {
        return mAlbums;
    }

    @Override
    public int getCount() {
        // The list is created in the constructor and never set to null, so this is its size.
        return mAlbums != null && mAlbums.size() > 0 ? mAlbums.size() : 0;
    }

    @Override
    public Album getItem(int position) {
        return mAlbums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImageView iv;
        // A recycled view is assumed to be a cell created here, since it is cast straight to
        // ImageView.
        if (view == null) {
            iv = new ImageView(mContext) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // For a 300 px wide cell the measure becomes exactly 300 by 300, whatever
                    // height the parent offered.
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    int height = MeasureSpec.getSize(heightMeasureSpec);
                    // square cells: height follows width
                    height = width;
                    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                }
            };
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view = iv;
        } else {
            iv = (ImageView) view;
        }
        Album album = mAlbums.get(position);
        String imgUrl = album.getThumb_image_url();
        WLog.d("thumb_image_url = " + imgUrl);
        // The load is requested on every bind, so a recycled cell gets the image for its new
        // position.
        ImageLoader.getInstance().displayImage(imgUrl, iv);
        return view;
    }
}
