/*
 * Loads a skin configuration from an XML resource into lists of views and items keyed by page
 * name, then restyles a view tree from it when asked. loadConfigs parses the XML once into
 * mSkinConfigs; start runs it on the calling thread and startAysn runs it on the pool. applySkin
 * later flattens a page with buildSkinViewList, finds each configured view by its id name and
 * passes every item to applyItem. applyItem maps the item name to one of the setters, which read
 * the item value as a literal color, a number, a keyword or the name of a resource in
 * mSkinResources. The single shared instance holds the parsed map and the resource handles, so
 * setXmlResId must come before loading, and applySkin has nothing to apply until loading has
 * filled the map.
 */
package com.seldaro.yxgl.lib.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSeekBar;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.engine.AppThreadPoolService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 换肤引擎
 */
public final class SkinEngine {

    /**
     * Namespace passed to every getAttributeValue call in loadConfigs; name, id and isPage
     * attributes in the config XML must carry this namespace, otherwise they read as null.
     */
    public static String SCHEMA = "http://schemas.tencent.com/android/themes";
    public static final String ELEM_SKIN_CONFIG = "skin-config";
    public static final String ELEM_PAGE = "page";
    public static final String ELEM_VIEW = "view";
    public static final String ELEM_ITEM = "item";

    public static final String ATTR_NAME = "name";
    public static final String ATTR_ID = "id";
    public static final String ATTR_VALUE = "value";
    public static final String ATTR_IS_PAGE = "isPage";

    /**
     * Selectors that setMargin compares against to decide which of the four margins to write.
     */
    private static final int TYPE_MARGINLEFT = 1;
    private static final int TYPE_MARGINRIGHT = 2;
    private static final int TYPE_MARGINTOP = 3;
    private static final int TYPE_MARGINBOTTOM = 4;

    /**
     * Visibility keywords that setVisibility matches ignoring case; any other value leaves the
     * visibility unchanged.
     */
    private static final String VISIBLE = "VISIBLE";

    private static final String GONE = "GONE";

    private static final String INVISIBLE = "INVISIBLE";

    /**
     * Item names from the config XML; applyItem compares them with equals, so a config item must
     * spell its name exactly as given here, including case.
     */
    static final String TEXT = "text";
    static final String TEXT_SIZE = "textSize";
    static final String TEXT_COLOR = "textColor";
    static final String TEXT_COLOR_HINT = "textColorHint";
    static final String HINT = "hint";
    static final String TEXT_COLOR_LINK = "textColorLink";
    static final String TEXT_LEFT_IMAGE = "drawableLeft";
    static final String TEXT_RIGHT_IMAGE = "drawableRight";
    static final String TEXT_TOP_IAMGE = "drawableTop";
    static final String BACKGROUND = "background";
    static final String FOREGROUND = "foreground";
    static final String SRC = "src";
    static final String VISIBILITY = "visibility";
    static final String DIVIDER = "divider";
    static final String CACHE_COLOR_HINT = "cacheColorHint";
    static final String SCROLL_BAR_VERTICAL = "scrollbarThumbVertical";
    static final String PROGRESS_DRAWABLE = "progressDrawable";
    static final String THUMB = "thumb";
    static final String BUTTON = "button";
    static final String ALPHA = "alpha";
    static final String MARGINLEFT = "layout_marginLeft";
    static final String MARGINTRIGHT = "layout_marginRight";
    static final String MARGINTOP = "layout_marginTop";
    static final String MARGINBOTTOM = "layout_marginBottom";
    static final String CUSTOM = "custom";
    static final String SHADOWCOLOR = "shadowColor";
    static final String CENTERINPARENT = "layout_centerInParent";
    static final String ALIGNPARENTTOP = "layout_alignParentTop";
    static final String ALIGNPARENTBOTTOM = "layout_alignParrentBottom";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SkinEngine mInstance = null;
    private Resources mDefaultResources;
    /**
     * Both resource handles and both package names are set to the application's own values by
     * loadConfigs; getDrawable, getColor and getColorStateList read through mSkinResources.
     */
    private Resources mSkinResources;
    private int mConfigResId;
    /**
     * Page name to its views in document order, filled by loadConfigs; a second page with the same
     * name replaces the first.
     */
    private HashMap<String, ArrayList<SkinView>> mSkinConfigs = new HashMap<String, ArrayList<SkinView>>();
    private String mSkin;
    private String mDefaultPackage;
    /**
     * Chooses the branch in showIfNeeded; nothing in this class assigns it after construction.
     */
    private boolean mShowText = true;

    /**
     * Offset and blur radius used by every setShadowLayer call in setTextShadowColor.
     */
    private float shadowDx = 1;
    private float shadowDy = 1;
    private float ShadowRadius = 1;

    private SkinEngine() {

    }

    /**
     * 获取换肤引擎实例
     * 
     * @return
     */
    public static SkinEngine getInstance() {
        if (null == mInstance)
            mInstance = new SkinEngine();
        return mInstance;
    }

    /**
     * 设置配置文件资源ID
     * 
     * @param xmlResId
     */
    public void setXmlResId(int xmlResId) {
        // Must be set before start or loadConfigs, which pass this id to getXml.
        mConfigResId = xmlResId;
    }

    /**
     * 启动换肤引擎
     */
    public void start() {
        // Runs on the calling thread; with a large config, startAysn keeps the parsing off it.
        loadConfigs();
    }
    
    /**
     * 异步启动换肤引擎
     */
    public void startAysn() {
        // Until the pooled task has filled mSkinConfigs, applySkin finds the map empty and returns
        // its view unchanged.
        AppThreadPoolService.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {
                start();
            }
        });
    }

    /**
     * 加载换肤配置
     */
    public void loadConfigs() {
        Context context = AppEngine.getInstance().getContext();
        // Resources and package are reset here on each call, but mSkinConfigs is not cleared, so a
        // second load merges into the earlier pages and replaces those with the same name.
        mSkinResources = context.getResources();
        mDefaultResources = mSkinResources;
        mSkin = context.getPackageName();
        mDefaultPackage = mSkin;
        // Without a valid id from setXmlResId, getXml throws Resources.NotFoundException, which
        // neither catch below handles.
        XmlPullParser xmlpull = mSkinResources.getXml(mConfigResId);

        // The page and view currently open; elements are only collected while their parent is
        // open, so a view outside any page and an item outside any view are skipped.
        SkinPage skinPage = null;
        SkinView skinView = null;
        try {
            int eventCode = xmlpull.getEventType();
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    // The root skin-config element and any unknown tag are ignored, because none
                    // of these branches matches them.
                    if (xmlpull.getName().equals(ELEM_PAGE)) {
                        skinPage = new SkinPage();
                        skinPage.name = xmlpull.getAttributeValue(SCHEMA, ATTR_NAME);
                    } else if (skinPage == null)
                        break;
                    else if (xmlpull.getName().equals(ELEM_VIEW)) {
                        skinView = new SkinView();
                        skinView.id = xmlpull.getAttributeValue(SCHEMA, ATTR_ID);
                        // isPage is true only for the exact lowercase value "true"; such a view
                        // names another page, which buildSkinViewList expands in its place.
                        skinView.isPage = "true".equals(xmlpull.getAttributeValue(SCHEMA, ATTR_IS_PAGE));
                    } else if (skinView == null)
                        break;
                    else if (xmlpull.getName().equals(ELEM_ITEM)) {
                        SkinItem skinItem = new SkinItem();
                        skinItem.name = xmlpull.getAttributeValue(SCHEMA, ATTR_NAME);
                        // nextText returns the item's text and leaves the parser on the item's end
                        // tag, which the next() call at the bottom of the loop steps past.
                        skinItem.value = xmlpull.nextText();
                        skinView.items.add(skinItem);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (xmlpull.getName().equals(ELEM_ITEM)) {
                        // item 已在开始标签处读取完毕
                    } else if (xmlpull.getName().equals(ELEM_VIEW) && skinPage != null) {
                        // The finished view joins the open page, and skinView is cleared so that
                        // stray items after it are skipped.
                        skinPage.skinViews.add(skinView);
                        skinView = null;
                    } else if (xmlpull.getName().equals(ELEM_PAGE)) {
                        // Stores the page under its name attribute; a page with no such attribute
                        // is stored under the key null.
                        mSkinConfigs.put(skinPage.name, skinPage.skinViews);
                        skinPage = null;
                    }
                    break;
                }
                eventCode = xmlpull.next();
            }
        } catch (XmlPullParserException e) {
            // A parse or read failure ends the loop, but pages already stored in mSkinConfigs are
            // kept.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens a page into the views to style, replacing each isPage entry with the views of the
     * page it names. Example: page "home" holds title and an include of "header", and "header"
     * holds logo, so the result is [title, logo]. Returns null when pageName is unknown; an
     * include of an unknown page adds nothing. Includes must not form a cycle, because the
     * recursion keeps no record of pages already visited.
     */
    public ArrayList<SkinView> buildSkinViewList(String pageName) {
        ArrayList<SkinView> lists = new ArrayList<SkinView>();
        ArrayList<SkinView> skinViews = mSkinConfigs.get(pageName);
        if (skinViews == null) {
            lists = null;
        } else {
            // Entries keep their configured order, and included views appear at the include's
            // position.
            for (SkinView skinView : skinViews) {
                if (skinView.isPage) {
                    ArrayList<SkinView> subSkinViews = buildSkinViewList(skinView.id);
                    if (subSkinViews != null)
                        lists.addAll(subSkinViews);
                } else {
                    lists.add(skinView);
                }
            }
        }
        return lists;
    }

    /**
     * view设置文字阴影色
     * 
     * @param view
     * @param value
     */
    public void setTextShadowColor(View view, String value) {
        // Any view that is not a TextView throws ClassCastException here, which applyItem catches.
        TextView shadowView = (TextView) view;
        // "#RRGGBB" or "#AARRGGBB" is parsed directly; any other value is read as the name of a
        // color resource.
        if (value.startsWith("#"))
            shadowView.setShadowLayer(ShadowRadius, shadowDx, shadowDy, Color.parseColor(value));
        else
            shadowView.setShadowLayer(ShadowRadius, shadowDx, shadowDy, getColor(view.getContext(), value));
    }

    public void setText(View view, String value) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The string is looked up by name in the view's own context and package, not in
            // mSkinResources.
            int textResID = view.getContext().getResources()
                    .getIdentifier(value, "string", view.getContext().getPackageName());
            // getIdentifier returns 0 for an unknown name, and then the current text stays.
            if (textResID != 0)
                textView.setText(textResID);
        }
    }

    public void setTextHint(View view, String value) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Same lookup as setText, with the result applied as the hint.
            int textResID = view.getContext().getResources()
                    .getIdentifier(value, "string", view.getContext().getPackageName());
            if (textResID != 0)
                textView.setHint(textResID);
        }
    }

    /**
     * 设置view图片(textView左侧)
     * 
     * @param view
     * @param value
     */
    public void setTextViewLeftImage(View view, String value) {
        // The drawable is looked up before the cast, so a missing resource fails before the view
        // type is checked.
        Drawable res = getDrawable(view.getContext(), value);
        if (res != null) {
            TextView textView = (TextView) view;
            // Setting the left drawable this way also clears any top, right or bottom drawable
            // already on the view.
            textView.setCompoundDrawablesWithIntrinsicBounds(res, null, null, null);
        }
    }

    /**
     * 设置view图片(textView右侧)
     * 
     * @param view
     * @param value
     */
    public void setTextViewRightImage(View view, String value) {
        Drawable res = getDrawable(view.getContext(), value);
        if (res != null) {
            TextView textView = (TextView) view;
            // Like the left and top variants, the drawable is sized to its intrinsic bounds.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, res, null);
        }
    }
    
    /**
     * 设置view图片(textView上向)
     * @param view
     * @param value
     */
    public void setTextViewTopImage(View view,String value){
    	Drawable res = getDrawable(view.getContext(), value);
        if (res != null) {
            TextView textView = (TextView) view;
            textView.setCompoundDrawablesWithIntrinsicBounds(null,res, null, null);
        }
    }
    /**
     * 设置view提示文字颜色
     * 
     * @param view
     * @param value
     */
    public void setHintTextColor(View view, String value) {
        // The "#" form gives one color for every state; a resource name goes through
        // getColorStateList and can vary by state.
        if (value.startsWith("#"))
            ((TextView) view).setHintTextColor(Color.parseColor(value));
        else
            ((TextView) view).setHintTextColor(getColorStateList(view.getContext(), value));
    }

    /**
     * 设置textview文字颜色
     * 
     * @param view
     * @param value
     */
    public void setTextColor(View view, String value) {
        // Views that are not TextViews are skipped without error, unlike setHintTextColor, which
        // casts without a check.
        if (view instanceof TextView) {
            if (value.startsWith("#"))
                ((TextView) view).setTextColor(Color.parseColor(value));
            else
                ((TextView) view).setTextColor(getColorStateList(view.getContext(), value));
        }
    }

    /**
     * 设置背景图片
     * 
     * @param view
     * @param value
     */
    public void setBackground(View view, String value) {
        // Padding is read before the background changes and written back after, because a new
        // background drawable can carry its own padding that replaces the view's.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        if (value.startsWith("#"))
            // parse a color
            view.setBackgroundColor(Color.parseColor(value));
        else {
            // A value without "#" is read as a drawable name; a color value must begin with "#" to
            // reach the branch above.
            Drawable drawable = getDrawable(view.getContext(), value);
            if (drawable != null)
                view.setBackgroundDrawable(drawable);
        }
        view.setPadding(left, top, right, bottom);
    }

    /**
     * 设置背景
     * 
     * @param view
     * @param value
     */
    public void setBackgroundWithPadding(View view, String value) {
        // A drawable name is tried first and then a color name; a color of 0 removes the
        // background.
        Drawable drawable = getDrawable(view.getContext(), value);
        if (drawable != null)
            view.setBackgroundDrawable(drawable);
        else {
            int color = getColor(view.getContext(), value);
            if (color != 0)
                view.setBackgroundColor(color);
            else
                view.setBackgroundDrawable(null);
        }
    }

    /**
     * 设置前景
     * 
     * @param view
     * @param value
     */
    public void setForeground(View view, String value) {
        // Only FrameLayout and its subclasses accept this; other views throw ClassCastException,
        // which applyItem catches.
        Drawable drawable = getDrawable(view.getContext(), value);
        if (drawable != null)
            ((FrameLayout) view).setForeground(drawable);
    }

    /**
     * 设置image drawable
     * 
     * @param view
     * @param value
     */
    public void setImageDrawable(View view, String value) {
        Drawable drawable = getDrawable(view.getContext(), value);
        if (drawable != null)
            ((ImageView) view).setImageDrawable(drawable);
    }

    /**
     * 设置可见属性
     * 
     * @param view
     * @param value
     */
    public void setVisibility(View view, String value) {
        // Comparison ignores case, so "gone" and "GONE" behave alike; an unknown word changes
        // nothing.
        if (value.equalsIgnoreCase(GONE))
            view.setVisibility(View.GONE);
        else if (value.equalsIgnoreCase(VISIBLE))
            view.setVisibility(View.VISIBLE);
        else if (value.equalsIgnoreCase(INVISIBLE))
            view.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows view and pins center to the top of its RelativeLayout parent when mShowText is set;
     * otherwise hides view and centers center in that parent.
     */
    public void showIfNeeded(View view, View center) {
        if (mShowText) {
            view.setVisibility(View.VISIBLE);
            setAlignParentTop(center, "true");
        } else {
            view.setVisibility(View.GONE);
            setCenterInParent(center, "true");
        }
    }

    /**
     * 设置listview分割线
     * 
     * @param view
     * @param value
     */
    public void setDivider(View view, String value) {
        // The lookup comes before the cast to ListView.
        Drawable drawable = getDrawable(view.getContext(), value);
        ListView lv = (ListView) view;
        if (drawable == null)
            lv.setDivider(null);
        else {
            //remember position
            int firstPos = 0, offset = 0 ;
            
            // The first visible position and its top offset are saved so that the list can return
            // to the same scroll place after the divider changes.
            try {
                // With no children, getChildAt(0) is null and getTop throws; the catch then treats
                // the list as scrolled to the top.
                firstPos = lv.getFirstVisiblePosition();
                View firstView = lv.getChildAt(0);
                offset = firstView.getTop(); // current scroll amount, in top line's view's pixel
            }catch(Exception e){
                //assume on top
                firstPos = 0;
            }
           
            // Example: with position 5 showing at top -30, the divider is set and
            // setSelectionFromTop(5, -30) follows; a list exactly at the top (0, 0) is left alone.
            lv.setDivider(drawable);
            
            //hold position
            if(!(firstPos==0 && offset==0))
                lv.setSelectionFromTop(firstPos, offset);
        }

    }

    /**
     * 设置listview缓存颜色
     * 
     * @param view
     * @param value
     */
    public void setCacheColorHint(View view, String value) {
        // The value must be a color resource name; a "#" literal is not parsed here.
        int color = getColor(view.getContext(), value);
        ((AbsListView) view).setCacheColorHint(color);
    }

    /**
     * scroll bar属性，暂不处理
     * 
     * @param view
     * @param value
     */
    public void setScrollBar(View view, String value) {
    }

    /**
     * 设置进度条样式进度属性
     * 
     * @param view
     * @param value
     */
    public void setProgressDrawable(View view, String value) {
        // Works on AbsSeekBar, so both SeekBar and RatingBar qualify; other views fail the cast.
        Drawable drawable = getDrawable(view.getContext(), value);
        if (drawable != null) {
            ((AbsSeekBar) view).setProgressDrawable(drawable);

            ((View) view.getParent()).forceLayout();
            // forceLayout on the parent and the view marks both for measuring on the next layout
            // pass, so size changes from the new drawable are picked up; invalidate redraws the
            // bar.
            view.forceLayout();
            view.invalidate();
        }
    }

    /**
     * 设置进度条拖动按钮属性
     * 
     * @param view
     * @param value
     */
    public void setThumb(View view, String value) {
        // Same steps as setProgressDrawable, applied to the drag handle.
        Drawable drawable = getDrawable(view.getContext(), value);
        if (drawable != null) {
            ((AbsSeekBar) view).setThumb(drawable);

            ((View) view.getParent()).forceLayout();
            view.forceLayout();
            view.invalidate();
        }
    }

    /**
     * 设置选择条目按钮属性
     * 
     * @param view
     * @param value
     */
    public void setButton(View view, String value) {
        // Replaces the check mark or radio circle of any CompoundButton.
        Drawable drawable = getDrawable(view.getContext(), value);
        if (drawable != null)
            ((CompoundButton) view).setButtonDrawable(drawable);
    }

    /**
     * 设置Alpha属性
     * 
     * @param view
     * @param value
     */
    public void setAlpha(View view, String value) {
        // Expects a plain decimal integer for ImageView.setAlpha, which uses a 0 to 255 scale; a
        // non-numeric value throws NumberFormatException, which applyItem catches.
        int iAlpha = Integer.valueOf(value);
        ((ImageView) view).setAlpha(iAlpha);
    }

    /**
     * 设置控件是否居中
     * 
     * @param view
     * @param value
     */
    public void setCenterInParent(View view, String value) {
        // Boolean.valueOf is true only for "true", ignoring case; any other text, null included,
        // means false.
        Boolean bln = Boolean.valueOf(value);
        ViewGroup.LayoutParams rp = view.getLayoutParams();
        // Does nothing unless the parent is a RelativeLayout, since only then are the params
        // RelativeLayout.LayoutParams.
        if (view.getParent() instanceof RelativeLayout) {
            // Turning centering on first clears the top and bottom alignment rules (addRule with 0
            // removes a rule), so only one vertical placement remains; turning it off clears only
            // the centering rule.
            if (bln) {
                ((RelativeLayout.LayoutParams) rp).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                ((RelativeLayout.LayoutParams) rp).addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                ((RelativeLayout.LayoutParams) rp).addRule(RelativeLayout.CENTER_IN_PARENT);
                view.setLayoutParams(rp);

                ((View) view.getParent()).forceLayout();
                view.forceLayout();
                view.invalidate();
            } else {
                ((RelativeLayout.LayoutParams) rp).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                view.setLayoutParams(rp);

                ((View) view.getParent()).forceLayout();
                view.forceLayout();
                view.invalidate();
            }
        }
    }

    /**
     * 设置控件处于容器顶部
     * 
     * @param view
     * @param value
     */
    public void setAlignParentTop(View view, String value) {
        // Same pattern as setCenterInParent: true clears the centering and bottom rules before
        // adding the top rule, and false removes only the top rule.
        Boolean bln = Boolean.valueOf(value);
        ViewGroup.LayoutParams rp = view.getLayoutParams();
        if (view.getParent() instanceof RelativeLayout) {
            if (bln) {
                ((RelativeLayout.LayoutParams) rp).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                ((RelativeLayout.LayoutParams) rp).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                ((RelativeLayout.LayoutParams) rp).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                view.setLayoutParams(rp);

                ((View) view.getParent()).forceLayout();
                view.forceLayout();
                view.invalidate();
            } else {
                ((RelativeLayout.LayoutParams) rp).addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                view.setLayoutParams(rp);

                ((View) view.getParent()).forceLayout();
                view.forceLayout();
                view.invalidate();
            }
        }

    }

    /**
     * 设置控件处于容器底部
     * 
     * @param view
     * @param value
     */
    public void setAlignParentBottom(View view, String value) {
        // Same pattern again: true clears the centering and top rules and aligns to the bottom,
        // and false removes only the bottom rule.
        Boolean bln = Boolean.valueOf(value);
        ViewGroup.LayoutParams rp = view.getLayoutParams();
        if (view.getParent() instanceof RelativeLayout) {
            if (bln) {
                ((RelativeLayout.LayoutParams) rp).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                ((RelativeLayout.LayoutParams) rp).addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                ((RelativeLayout.LayoutParams) rp).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                view.setLayoutParams(rp);

                ((View) view.getParent()).forceLayout();
                view.forceLayout();
                view.invalidate();
            }else {
                ((RelativeLayout.LayoutParams) rp).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                view.setLayoutParams(rp);

                ((View) view.getParent()).forceLayout();
                view.forceLayout();
                view.invalidate();
            }
        }
    }

    public void setMarginTop(View view, String value) {
        setMargin(view, value, TYPE_MARGINTOP);
    }

    /**
     * 设置margin
     * 
     * @param view
     * @param value
     */
    private void setMargin(View view, String value, int type) {

        // Strips a trailing "dp" or "dip" unit. Example: "12dp" becomes "12", and "8dip" fails the
        // first test and is trimmed by the second.
        if (value.endsWith("dp"))
            value = value.substring(0, value.indexOf("dp"));
        if (value.endsWith("dip"))
            value = value.substring(0, value.indexOf("dip"));

        // Only unsigned whole numbers go on; "-4" or "1.5" are ignored and the margin stays as it
        // was.
        if (TextUtils.isDigitsOnly(value)) {
            int margin = Integer.valueOf(value);
            // The number is passed through Utils.dip2px with the view's context before being
            // stored as the margin.
            margin = Utils.dip2px(view.getContext(), margin);
            ViewGroup.LayoutParams rp = view.getLayoutParams();
            // Only RelativeLayout and LinearLayout params are updated; a view under any other kind
            // of parent keeps its margins.
            if (rp instanceof RelativeLayout.LayoutParams) {
                if (type == TYPE_MARGINTOP)
                    ((RelativeLayout.LayoutParams) rp).topMargin = margin;
                else if (type == TYPE_MARGINLEFT)
                    ((RelativeLayout.LayoutParams) rp).leftMargin = margin;
                else if (type == TYPE_MARGINRIGHT)
                    ((RelativeLayout.LayoutParams) rp).rightMargin = margin;
                else if (type == TYPE_MARGINBOTTOM)
                    ((RelativeLayout.LayoutParams) rp).bottomMargin = margin;

                // setLayoutParams hands the changed params back to the view so that a new layout
                // is requested.
                view.setLayoutParams(rp);
                view.forceLayout();
                view.invalidate();
            } else if (rp instanceof LinearLayout.LayoutParams) {
                if (type == TYPE_MARGINTOP)
                    ((LinearLayout.LayoutParams) rp).topMargin = margin;
                else if (type == TYPE_MARGINLEFT)
                    ((LinearLayout.LayoutParams) rp).leftMargin = margin;
                else if (type == TYPE_MARGINRIGHT)
                    ((LinearLayout.LayoutParams) rp).rightMargin = margin;
                else if (type == TYPE_MARGINBOTTOM)
                    ((LinearLayout.LayoutParams) rp).bottomMargin = margin;

                view.setLayoutParams(rp);
                view.forceLayout();
                view.invalidate();
            }
        }

    }

    /**
     * 设置左侧margin
     * 
     * @param view
     * @param value
     */
    public void setMarginLeft(View view, String value) {
        setMargin(view, value, TYPE_MARGINLEFT);
    }

    /**
     * 设置右侧margin
     * 
     * @param view
     * @param value
     */
    public void setMarginRight(View view, String value) {
        setMargin(view, value, TYPE_MARGINRIGHT);
    }

    /**
     * 设置底部Margin
     * 
     * @param view
     * @param value
     */
    public void setMarginBottom(View view, String value) {
        setMargin(view, value, TYPE_MARGINBOTTOM);
    }

    /**
     * 设置bitmap属性
     * 
     * @param view
     * @param bm
     */
    public void setBitmap(View view, Bitmap bm) {
        ((ImageView) view).setImageBitmap(bm);
    }

    /**
     * 获取drawable
     * 
     * @param context
     * @param value
     * @return
     */
    public Drawable getDrawable(Context context, String value) {
        // Looks the name up in mSkinResources under the context's package. An unknown name gives
        // id 0, for which getDrawable throws Resources.NotFoundException; applyItem catches that
        // and returns false.
        int resId = -1;

        resId = mSkinResources.getIdentifier(value, "drawable", context.getPackageName());

        return mSkinResources.getDrawable(resId);
    }

    /**
     * 获取Alpha值
     * 
     * @param value
     * @return
     */
    public int getAlpha(String value) {
        // Tries the skin resources first and then the default ones, returning 0 when neither has
        // an integer of that name.
        int alpha = 0;
        int resId = mSkinResources.getIdentifier(value, "integer", mSkin);
        if (resId == 0) {
            resId = mDefaultResources.getIdentifier(value, "integer", mDefaultPackage);
            if (resId > 0) {
                alpha = (int) mDefaultResources.getInteger(resId);
            }
        } else {
            alpha = (int) mSkinResources.getInteger(resId);
        }
        return alpha;
    }

    /**
     * 获取颜色值
     * 
     * @param context
     * @param value
     * @return
     */
    public int getColor(Context context, String value) {
        int resId = -1;
        // Resolution as in getDrawable: an unknown color name gives id 0, and getColor then throws
        // Resources.NotFoundException.
        resId = mSkinResources.getIdentifier(value, "color", context.getPackageName());

        return mSkinResources.getColor(resId);
    }

    /**
     * 获取颜色list
     * 
     * @param context
     * @param value
     * @return
     */
    public ColorStateList getColorStateList(Context context, String value) {
        // A color name is tried first; when none exists, a drawable of the same name is used,
        // since a color selector XML may be stored under either type.
        int resId = -1;
        resId = mSkinResources.getIdentifier(value, "color", context.getPackageName());
        if (resId == 0)
            resId = mSkinResources.getIdentifier(value, "drawable", context.getPackageName());

        ColorStateList color = mSkinResources.getColorStateList(resId);
        return color;
    }

    /**
     * 获取换肤配置
     * 
     * @return
     */
    public HashMap<String, ArrayList<SkinView>> getSkinConfigs() {
        // Returns the engine's own map, so changes a caller makes to it alter what applySkin sees.
        return mSkinConfigs;
    }

    /**
     * 获取换肤资源对象
     * 
     * @return
     */
    public Resources getSkinResources() {
        return mSkinResources;
    }

    /**
     * 换肤接口
     * 
     * @param convertView
     * @param pageName
     * @return
     */
    public View applySkin(View convertView, String pageName) {
        // Does nothing while the map is empty or when pageName is not configured, and always
        // returns the view it was given.
        Context context = convertView.getContext();

        if (!mSkinConfigs.isEmpty()) {
            ArrayList<SkinView> skinViews = buildSkinViewList(pageName);
            if (skinViews != null) {
                for (SkinView skinView : skinViews) {
                    // Each configured id name is turned into a view id in the app's package and
                    // searched for under convertView; ids absent from this tree are skipped.
                    int id = context.getResources().getIdentifier(skinView.id, "id", context.getPackageName());
                    View v = convertView.findViewById(id);
                    if (v == null)
                        continue;
                    ArrayList<SkinItem> items = skinView.items;
                    // Items run in config order, so when two items set the same property the later
                    // one wins.
                    for (SkinItem item : items) {
                        applyItem(v, item.name, item.value);
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * 应用换肤配置
     * 
     * @param view
     * @param name
     * @param value
     */
    private boolean applyItem(View view, String name, String value) {
        // Dispatches on the exact item name; a name that matches no branch does nothing and still
        // returns true.
        try {

            if (name.equals(TEXT_COLOR)) {
                setTextColor(view, value);
            } else if (name.equals(TEXT_COLOR_HINT)) {
                setHintTextColor(view, value);
            } else if (name.equals(TEXT_COLOR_LINK)) {
                // 暂不处理
            } else if (name.equals(TEXT_LEFT_IMAGE)) {
                setTextViewLeftImage(view, value);
            } else if (name.equals(TEXT_RIGHT_IMAGE)) {
                setTextViewRightImage(view, value);
            } else if(name.equals(TEXT_TOP_IAMGE)){
            	setTextViewTopImage(view, value);
            }else if (name.equals(BACKGROUND)) {
                setBackground(view, value);
            } else if (name.equals(FOREGROUND)) {
                setForeground(view, value);
            } else if (name.equals(SRC)) {
                setImageDrawable(view, value);
            } else if (name.equals(VISIBILITY)) {
                setVisibility(view, value);
            } else if (name.equals(DIVIDER)) {
                setDivider(view, value);
            } else if (name.equals(CACHE_COLOR_HINT)) {
                setCacheColorHint(view, value);
            } else if (name.equals(SCROLL_BAR_VERTICAL)) {
                setScrollBar(view, value);
            } else if (name.equals(PROGRESS_DRAWABLE)) {
                setProgressDrawable(view, value);
            } else if (name.equals(THUMB)) {
                setThumb(view, value);
            } else if (name.equals(BUTTON)) {
                setButton(view, value);
            } else if (name.equals(ALPHA)) {
                setAlpha(view, value);
            } else if (name.equals(CENTERINPARENT)) {
                setCenterInParent(view, value);
            } else if (name.equals(ALIGNPARENTTOP)) {
                setAlignParentTop(view, value);
            } else if (name.equals(MARGINLEFT)) {
                setMarginLeft(view, value);
            } else if (name.equals(MARGINTRIGHT)) {
                setMarginRight(view, value);
            } else if (name.equals(MARGINBOTTOM)) {
                setMarginBottom(view, value);
            } else if(name.equals(ALIGNPARENTBOTTOM)) {
                setAlignParentBottom(view, value);
            }else if (name.equals(MARGINTOP)) {
                setMarginTop(view, value);
            } else if (name.equals(SHADOWCOLOR)) {
                setTextShadowColor(view, value);
            } else if (name.equals(TEXT)) {
                setText(view, value);
            } else if (name.equals(HINT)) {
                setTextHint(view, value);
            }
        } catch (Exception e) {
            // Any failure in one setter, such as a wrong view type, a bad number or a missing
            // resource, is caught here, so the items after it are still applied; applySkin ignores
            // the result.
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
