/*
 * Maps emoticon text codes to drawable resources and turns those resources into sized, cached
 * Drawables. EMOCODE and EMORESIDS are parallel arrays matched by index. EMO_ITEMS repeats the
 * same eleven pairs, split into a row of eight and a row of three.
 */
package com.seldaro.yxgllib.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;

import java.util.WeakHashMap;

public class EmoManager {
	
	private EmoManager() {
	}
	
	public static class EmoItem{
		public EmoItem(int emoResId, String emoText){
			this.emoResId = emoResId;
			this.emoText = emoText;
		}
		public int emoResId;
		public String emoText;
	}

	public final static String[] EMOCODE = 
	    {"/鄙视", "/大笑", "/点赞", "/发怒", "/害怕", "/哭", "/求关注", "/送花", "/我来啦", "/疑问", "/中意"};
	public final static int[] EMORESIDS = {R.drawable.emoj_bishi, R.drawable.emo_daxiao,
			R.drawable.emo_dianzhan, R.drawable.emo_fanu, R.drawable.emo_haipa,
			R.drawable.emoj_ku, R.drawable.emoj_qiuanwei, R.drawable.emo_songhua,
			R.drawable.emoj_wolaila, R.drawable.emoj_yiwen, R.drawable.emoj_zhongyi};

	public int getEmoResId(String emoText){
		return R.drawable.emo_fanu_small;
	}

	public static final EmoItem[][] EMO_ITEMS =
	    		{{
					new EmoItem(R.drawable.emoj_bishi, "/鄙视"),
					new EmoItem(R.drawable.emo_daxiao, "/大笑"),
					new EmoItem(R.drawable.emo_dianzhan, "/点赞"),
					new EmoItem(R.drawable.emo_fanu, "/发怒"),
					new EmoItem(R.drawable.emo_haipa, "/害怕"),
					new EmoItem(R.drawable.emoj_ku, "/哭"),
					new EmoItem(R.drawable.emoj_qiuanwei, "/求关注"),
					new EmoItem(R.drawable.emo_songhua, "/送花")
				},
				{
					new EmoItem(R.drawable.emoj_wolaila, "/我来啦"),
					new EmoItem(R.drawable.emoj_yiwen, "/疑问"),
					new EmoItem(R.drawable.emoj_zhongyi, "/中意")
				}};
	    		

	private static EmoManager mInstance;
	public static EmoManager getInstance() {
		if (mInstance == null) {
			mInstance = new EmoManager();
		}
		return mInstance;
	}
	
	//weakHashMap
	private static WeakHashMap<Integer, Drawable> emoMap = new WeakHashMap<Integer, Drawable>();
	//emoji 转换
	public static Drawable getEmoDrawable(int resId) {
		// The map keeps an entry only while its boxed Integer key is still referenced, so an entry
		// may be dropped after any garbage collection. A miss simply decodes the resource again.
		Drawable d = emoMap.get(resId);
		if (d == null) {
			Bitmap bmp = BitmapFactory.decodeResource(AppEngine.getInstance().getContext().getResources(), resId); 
			float density_ = AppEngine.getInstance().getContext().getResources().getDisplayMetrics().density;
			// The bitmap is tagged with a density above the screen's, so BitmapDrawable draws it
			// smaller. On a density-1.0 (160 dpi) screen, a 48-pixel bitmap tagged 240 dpi gets an
			// intrinsic width of 48 × 160 / 240 = 32.
			if(density_ <= 1.0f){
				bmp.setDensity(DisplayMetrics.DENSITY_HIGH);
			}else if(density_ <= 1.5){
				bmp.setDensity(DisplayMetrics.DENSITY_XHIGH);
			}else {
				bmp.setDensity(DisplayMetrics.DENSITY_XXHIGH);
			}
			
			d = new BitmapDrawable(AppEngine.getInstance().getContext().getResources(), bmp);
			// Bounds are set to the intrinsic size so callers can draw the drawable without sizing
			// it first.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			emoMap.put(resId, d);
		}
		return d;
	}
}
