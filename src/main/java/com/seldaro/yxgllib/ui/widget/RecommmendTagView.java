/*
 * Shows the first two tags of a list in a horizontal row, each drawn selected or not according to
 * the shared tag manager. Tapping a tag adds it to or removes it from the manager. The view
 * registers for UI event 1035 when it is built and redraws when that event arrives. clean must be
 * called when the view is discarded so the event controller drops its reference.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto.TagItem;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.TagMananger;

import java.util.ArrayList;
import java.util.List;

/**
 * 精彩推荐的标签view
 */
public class RecommmendTagView extends LinearLayout implements UIEventListener
{
    /**
     * Private copy of the caller's tags, so clearing or changing the caller's list later doesn't
     * affect redraws.
     */
    private List<TagItem> mDataList = new ArrayList<TagItem>();
    private LayoutInflater mLayoutInflater;

    public RecommmendTagView(Context context)
    {
        super(context);
        init();
    }

    public RecommmendTagView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();

    }

    private void init()
    {
        // Registered at construction, which is why clean is needed to undo it.
        registerEvent();
        setOrientation(HORIZONTAL);
        mLayoutInflater = LayoutInflater.from(getContext());
    }

    public void clean()
    {
        unReigsterEvent();
    }

    public void setData(List<TagItem> datas)
    {
        // A null list is ignored, and the previously shown tags stay.
        if (datas==null){
            return;
        }
        mDataList.clear();
        mDataList.addAll(datas);
        refreshUi();
    }

    private void refreshUi()
    {
        removeAllViews();
        for (int i = 0; i < mDataList.size(); i++) {
            TagItem item = mDataList.get(i);
            // Stops after indices 0 and 1, so at most two tags are shown; a list of five shows
            // only its first two.
            if (i>1){
                break;
            }
            addView(item);
        }
    }

    /**
     * Overload of addView taking a TagItem; it builds the tag's view and then hands it to
     * LinearLayout's addView(View).
     */
    private void addView(final TagItem item)
    {
        View view = mLayoutInflater.inflate(R.layout.addtag_adapter_item, null);
        final TextView tagName = (TextView) view.findViewById(R.id.tag);
        tagName.setText(item.getName());
        // The starting state comes from the manager each time, which is why a redraw on event 1035
        // picks up selections changed elsewhere.
        if (TagMananger.getInstance().isAlreadySelectedTagItem(item)) {
            tagName.setSelected(true);
        } else {
            tagName.setSelected(false);
        }

        view.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The manager is checked again at click time rather than trusting the view's
                // state, so the toggle follows changes made after the view was built.
                if (TagMananger.getInstance().isAlreadySelectedTagItem(item)) {
                    tagName.setSelected(false);
                    TagMananger.getInstance().removeTagItem(item,false);
                } else {
                    tagName.setSelected(true);
                    TagMananger.getInstance().addTagItem(item,false);
                }
            }
        });
        addView(view);

    }

    @Override
    public void handleUIEvent(Message msg)
    {
        // Only event 1035 is registered, and it rebuilds every tag view from mDataList.
        switch (msg.what) {
            case 1035: {
               refreshUi();
            }
            break;
        }
    }

    private void registerEvent()
    {
        AppEngine.getInstance().getEventController()
                .addUIEventListener(1035, this);
    }

    private void unReigsterEvent()
    {
        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1035, this);
    }


}
