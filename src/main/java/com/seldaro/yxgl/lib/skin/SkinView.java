/*
 * Holds one configured view: its id name, its items in order, and whether it includes another
 * page.
 */
package com.seldaro.yxgl.lib.skin;

import java.util.ArrayList;

public class SkinView
{
    public boolean isPage = false;
    public String id;
    public ArrayList<SkinItem> items = new ArrayList<SkinItem>();
    
    @Override
    public String toString()
    {
        return "id:" + id + " " +  items.toString();
    }
}
