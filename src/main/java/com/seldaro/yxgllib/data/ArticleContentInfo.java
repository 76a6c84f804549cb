/*
 * Holds an article's HTML and its picture list; the constructor and setPicList copy the given list
 * into an internal one, while getPicList returns that internal list itself.
 */
package com.seldaro.yxgllib.data;

import java.util.ArrayList;
import java.util.List;

public class ArticleContentInfo {
    private String html;
    private List<String> picList = new ArrayList<String>();

    public ArticleContentInfo(){

    }

    public ArticleContentInfo(String html, List<String> picList){
        this.html = html;
        if (picList != null){
            this.picList.clear();
            this.picList.addAll(picList);
        }
    }

    public void setHtml(String html){
        this.html = html;
    }

    public String getHtml(){
        return this.html;
    }

    public void setPicList(List<String> picList){
        // picList must not be null: addAll would throw after the existing entries were already
        // cleared.
        this.picList.clear();
        this.picList.addAll(picList);
    }

    public List<String> getPicList(){
        return  this.picList;
    }
}
