/*
 * Base adapter that runs row views through the shared skin engine, keyed by a page name that
 * defaults to the concrete adapter's simple class name.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.seldaro.yxgl.lib.skin.SkinEngine;

public abstract class SkinSupportAdapter extends BaseAdapter {
    private SkinEngine mSkinEngine;
    
    private static final String TAG = "skin";

    public SkinSupportAdapter(Context context) {
        mSkinEngine = SkinEngine.getInstance();
    }
    
    /**
     * Subclasses may override this to share skin settings under another name. The default for
     * ShopAdapter is "ShopAdapter".
     */
    protected String getPageName(){
        return this.getClass().getSimpleName();
    }

    protected View applySkin(View container) {
        return mSkinEngine.applySkin(container, getPageName());
    }
}
