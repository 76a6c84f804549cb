/*
 * An ImageView subclass whose two constructors both call an empty init, so it behaves like a plain
 * ImageView.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZqIconView extends ImageView {
    public ZqIconView(Context context,AttributeSet attrs){
        super(context, attrs);
        init();
    }
    public ZqIconView(Context context){
        super(context);
        init();
    }
    private void init(){
    }

}
