package com.seldaro.swxf.user;

import android.app.Dialog;

import com.seldaro.swxf.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdTest extends UserBase {
    @Test
    public void explore() throws Exception {
        MainActivity a = startApp(false);
        idle(3000);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + (d == null ? "" : d.isShowing() + " " + d.getClass()));
        System.out.println("POP " + com.seldaro.yxgllib.data.AdInfoMananger.getInstance().getAavailableAdInfo(CSProtocol.CSProto.eAdPlace.PopUp));
        System.out.println("UNDER " + com.seldaro.yxgllib.data.AdInfoMananger.getInstance().getAavailableAdInfo(CSProtocol.CSProto.eAdPlace.Banner_Under));
        System.out.println("IMG " + com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync("http://img.example/files/ads/2.png"));
        android.view.View ub = a.findViewById(com.seldaro.swxf.R.id.under_ad_banner);
        System.out.println("UB " + (ub == null ? null : ub.getVisibility()));
    }
}
