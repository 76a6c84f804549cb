/*
 * Plain name/value pair whose toString prints name=value, for example textColor=red.
 */
package com.seldaro.yxgl.lib.skin;

/**
 * One skin attribute of a view: name is the attribute (textColor, background…), value its text.
 */
public class SkinItem
{
    public String name;
    public String value;

    @Override
    public String toString()
    {
        return name + "=" + value;
    }
}
