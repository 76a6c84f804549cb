/*
 * Splits message text into display cells for plain text, user mentions, links and emoticons. Each
 * scan trims the content and walks the regex matches left to right. It adds a plain cell for every
 * gap between matches and a typed cell for each match, then passes the list to emo, which cuts
 * emoticon codes out of each cell. Mentions resolve only against the given user list; the second
 * scan also turns the reply user's "u" token into a user cell.
 */
package com.seldaro.yxgllib.manager;

import CSProtocol.CSProto.StForumUser;
import CSProtocol.CSProto.UserMiniInfo;

import android.content.Context;
import android.text.TextUtils;

import com.seldaro.yxgllib.ui.widget.textwidget.EmoCell;
import com.seldaro.yxgllib.ui.widget.textwidget.TextCell;
import com.seldaro.yxgllib.ui.widget.textwidget.UrlCell;
import com.seldaro.yxgllib.ui.widget.textwidget.UserCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MsgCellBuilder {

    /**
     * Matches "@" plus digits, or an http, ftp or https link whose host has at least one dot; scan
     * tells the two apart by the leading "@".
     */
    private static final String CONTENT_PATTEN =
            "(@([0-9])([0-9])*)"
                    + "|((http|ftp|https)://[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?)";
    /**
     * Group 1 is "u" plus digits, group 2 is "@" plus digits and group 3 is a link; "u" also
     * matches inside words, so "menu12" gives text "men" and then the token "u12".
     */
    private static final String CONTENT_PATTEN_ADD_REPLYUSER =
            "(u[0-9][0-9]*)|(@[0-9][0-9]*)"
                    + "|((http|ftp|https)://[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?)";

    /**
     * Each scan compiles its own pattern into this field before matching, so it holds whichever
     * pattern was used last.
     */
    private Pattern mPattern;

    public static TextCell createCell(TextCell cell){
        return cell.copy();
    }

    public MsgCellBuilder() {
        mPattern = Pattern.compile(CONTENT_PATTEN);
    }

    private static Integer parseUid(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /*
     * scan
     * 1.识别@和网址，变成特定格式的TextCell
     * 2.识别表情，变成特定格式的TextCell
     */
    public ArrayList<TextCell> scan(Context context, String content,List<UserMiniInfo> userInfoList) {
        // Keyed by uid, so a later duplicate uid replaces an earlier one; the list must be
        // non-null, and an empty one leaves every "@" token as text.
        Map<Integer, UserMiniInfo> accontMap = new HashMap<Integer, UserMiniInfo>();
        for (UserMiniInfo userMiniInfo : userInfoList) {
            accontMap.put(userMiniInfo.getUid(), userMiniInfo);
        }
        ArrayList<TextCell> mStringCellList = new ArrayList<TextCell>();

        //先trim，然后再识别@、网址等
        String mContent=content.trim();
        
        int pos = 0;

        mPattern = Pattern.compile(CONTENT_PATTEN);
        Matcher matcher = mPattern.matcher(mContent);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            if (pos < start) {
                TextCell tmpCell = new TextCell(0);
                tmpCell.text = mContent.substring(pos, start);
                mStringCellList.add(tmpCell);
            }

            String text = matcher.group();
            if (text.startsWith("@")) {
                if (accontMap != null && (!accontMap.isEmpty())) {
                    String userIdText = text.substring(1);
                    // The pattern allows only digits after @; numbers beyond int range find no
                    // account and stay as text.
                    if (TextUtils.isDigitsOnly(userIdText)) {
                        UserMiniInfo account = accontMap.get(parseUid(userIdText));
                        if (account != null) {
                            mStringCellList.add(new UserCell(context, account.getUid(), account.getNickname(),
                                    account.getYsxUid(), account.getUserFlag().getNumber(), true));
                        } else {
                            mStringCellList.add(new TextCell(0, text));
                        }
                    } else {
                        mStringCellList.add(new TextCell(0, text));

                    }
                } else {
                    mStringCellList.add(new TextCell(0, text));
                }
            } else {
                mStringCellList.add(new UrlCell(context, text));
            }
            pos = end;
        }

        // Adds the text after the last match, or all of it when nothing matched; empty content
        // gives an empty list.
        if (pos < mContent.length()) {
            mStringCellList.add(new TextCell(0, mContent.substring(pos, mContent.length())));
        }
        //识别表情
        return emo(mStringCellList);
    }
    
    /*
    * scan
    * 1.识别@和网址，变成特定格式的TextCell
    * 2.识别表情，变成特定格式的TextCell
    * 3.识别回复某个人
    */
   public ArrayList<TextCell> scan(Context context, String content,List<UserMiniInfo> userInfoList,StForumUser replyUser) {
       Map<Integer, UserMiniInfo> accontMap = new HashMap<Integer, UserMiniInfo>();
       for (UserMiniInfo userMiniInfo : userInfoList) {
           accontMap.put(userMiniInfo.getUid(), userMiniInfo);
       }
       ArrayList<TextCell> mStringCellList = new ArrayList<TextCell>();
       //先trim，然后再识别@、网址等
       String mContent = content.trim();
       
       int pos = 0;

       mPattern = Pattern.compile(CONTENT_PATTEN_ADD_REPLYUSER);
       Matcher matcher = mPattern.matcher(mContent);

       while (matcher.find()) {
           int start = matcher.start();
           int end = matcher.end();

           if (pos < start) {
               TextCell tmpCell = new TextCell(0);
               tmpCell.text = mContent.substring(pos, start);
               mStringCellList.add(tmpCell);
           }
           
           // Only the alternative that matched has a non-null group, so each match adds exactly
           // one cell below.
           String textuser = matcher.group(1);
           String textat = matcher.group(2);
           String textUrl = matcher.group(3);
           // Built on every match, so replyUser must be non-null whenever the content has any
           // token; id 42 gives "u42", and the token "u420" does not equal it.
           String userTag = "u"+replyUser.getUserId();
           // Only "u" with the reply user's id is shown as the reply user; other tokens stay text.
           if (textuser != null && textuser.startsWith("u")) {
               if(textuser.equals(userTag)){
                   mStringCellList.add(new UserCell(context, replyUser.getUserId(),
                           replyUser.getUserName(), replyUser.getYsxUid(), replyUser.getUserFlag()
                                   .getNumber(), false));
               }else{
                   mStringCellList.add(new TextCell(0, textuser));
               }
           }
           if (textat != null && textat.startsWith("@")) {
               if (accontMap != null && (!accontMap.isEmpty())) {
                   String userIdText = textat.substring(1);
                   if (TextUtils.isDigitsOnly(userIdText)) {
                       UserMiniInfo account = accontMap.get(parseUid(userIdText));
                       if (account != null) {
                           mStringCellList.add(new UserCell(context, account.getUid(), account
                                   .getNickname(), account.getYsxUid(), account.getUserFlag()
                                   .getNumber(), true));
                       } else {
                           mStringCellList.add(new TextCell(0, textat));
                       }
                   } else {
                       mStringCellList.add(new TextCell(0, textat));

                   }
               } else {
                   mStringCellList.add(new TextCell(0, textat));
               }
           }
           if (textUrl != null) {
               mStringCellList.add(new UrlCell(context, textUrl));
           }
           pos = end;
       }

       if (pos < mContent.length()) {
           mStringCellList.add(new TextCell(0, mContent.substring(pos, mContent.length())));
       }
       //识别表情
       return emo(mStringCellList);
   }

    // 识别表情
    public ArrayList<TextCell> emo(ArrayList<TextCell> content) {
        // Cells without "/" pass through unchanged; each other cell is replaced by the pieces cut
        // from it, and link cells always contain "/".
        ArrayList<TextCell> ret = new ArrayList<TextCell>();

        for (TextCell mTextCell : content) {

            String temp = mTextCell.text;
            if (temp.contains("/")) {
                int start = temp.indexOf("/");
                boolean match = false;
                // Flag OR-ed into each piece cut from this cell; it restarts at 4096 for every
                // input cell.
                int emoSeq = 4096;
                // At each "/" looks for a code whose first occurrence in the remaining text starts
                // exactly there; if none does, it moves on to the next "/".
                while (start >= 0) {
                    match = false;
                    for (int i = 0; i < EmoManager.EMOCODE.length; i++) {
                        if (temp.indexOf(EmoManager.EMOCODE[i]) == start) {
                            match = true;

                            // Text before the code becomes a copy of the source cell holding only
                            // that prefix; skipped when the code starts the text.
                            if (start > 0) {
                                TextCell tmpPreCell = mTextCell.copy();

                                tmpPreCell.text = temp.substring(0, start);
                                tmpPreCell.type |= emoSeq;
                                ret.add(tmpPreCell);
                            }

                            EmoCell tmpEmoCell = new EmoCell(mTextCell);
                            tmpEmoCell.text = EmoManager.EMOCODE[i];
                            tmpEmoCell.type |= 0x100;
                            tmpEmoCell.type |= emoSeq;
                            tmpEmoCell.emoResId = EmoManager.getInstance().getEmoResId(EmoManager.EMOCODE[i]);
                            ret.add(tmpEmoCell);

                            // Drops the consumed prefix and code, so positions are searched again
                            // from the new beginning.
                            temp = temp.substring(start + EmoManager.EMOCODE[i].length());
                            start = temp.indexOf("/");
                            break;
                        }
                    }

                    if (!match) {
                        start = temp.indexOf("/", start+1);
                    }

                }

                // Example: for "hi" + C + "yo" with C an emoticon code, the output is "hi" with
                // type|4096, then C as an emoticon cell with type|0x100|4096 and its EmoManager
                // resource id, then "yo" with type|4096.
                TextCell tmpNxtCell = createCell(mTextCell);
                tmpNxtCell.text = temp;
                // match reflects only the last "/" examined, so the tail is flagged only if that
                // "/" began a code.
                if (match) {
                    tmpNxtCell.type |= emoSeq;
                    emoSeq += 4096;
                }
                ret.add(tmpNxtCell);
            } else {
                ret.add(mTextCell);
            }
        }

        return ret;
    }

}
