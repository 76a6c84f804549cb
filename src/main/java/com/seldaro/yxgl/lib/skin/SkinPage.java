/*
 * Holds one parsed page: its name and its views in order.
 */
package com.seldaro.yxgl.lib.skin;

import java.util.ArrayList;

public class SkinPage
{
    public String name;
    public ArrayList<SkinView> skinViews = new ArrayList<SkinView>();
}
