package com.seldaro.swxf.video;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.seldaro.swxf.ui.MainActivity;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.fragment.VideoGridFragment;

import org.junit.Test;

public class LegacyVideoTest extends VideoBase {

    @Test
    public void explore() throws Exception {
        MainActivity a = startApp(false);
        tap(a.findViewById(R.id.video));
        FragmentActivity v = (FragmentActivity) open(a).get();
        idle(2000);
        System.out.println("CATALOG\n" + screen(v));
        GridView g = (GridView) ((com.handmark.pulltorefresh.library.PullToRefreshGridView) frag(v, VideoGridFragment.class).getView().findViewById(R.id.pullToRefreshGridView)).getRefreshableView();
        System.out.println("GRID " + g.getAdapter().getCount());
        g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
        idle(300);
        Activity d = open(v).get();
        idle(2000);
        System.out.println("DETAIL " + d + "\n" + screen(d));
    }
}
