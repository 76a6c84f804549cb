/*
 * Turns protocol article and community-topic data into HTML strings for a web view by filling
 * #name# markers in two HTML templates read from assets. init must come first: it loads both
 * templates on a pool thread, and until that finishes the template fields hold "" so the load
 * methods fill nothing. Both load paths end in replaceImage, which makes unlinked images call
 * window.jstojava.openLargePhoto and collects their URLs in mTempPicList. The community path first
 * builds a JSON block for #json# and sizes its images through getChangeContent.
 */
package com.seldaro.yxgllib.manager;

import CSProtocol.CSProto;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.ArticleContentInfo;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ContentPaserManager {
	private static ContentPaserManager mIntance = null;

	private final static String ASSET_ARTICLE_DETAIL_TEMPLATE = "show.html";

	private final static String ASSET_COMMUNITY_DETAIL_TEMPLATE = "community_template/community_article.html";
	private final static String ASSET_COMMUNITY_DETAIL_REPLCE_URL = "file:///android_asset/community_template/images/d_placeholder.gif";
	/**
	 * Widest a community image may be, in pixels; getChangeContent scales larger items down to it
	 * and keeps the aspect ratio.
	 */
	private final static int COMMUNITY_PICS_MOST_WIDTH = 750;

	private String mArticleDetailTemplate = "";
	private String mCommnityDetailTemplate = "";

	/**
	 * Cleared and refilled by every replaceImage call; both load methods pass this same list
	 * object to setPicList after the page has been rewritten.
	 */
	private List<String> mTempPicList = new ArrayList<String>();

	private class LoadTask implements Runnable {
		Context mContext;

		public LoadTask(Context contex) {
			mContext = contex;
		}

		@Override
		public void run() {
			mArticleDetailTemplate = getStringFromAssetsFile(mContext,
					ASSET_ARTICLE_DETAIL_TEMPLATE);

			mCommnityDetailTemplate = getStringFromAssetsFile(mContext,
					ASSET_COMMUNITY_DETAIL_TEMPLATE);
		}
	}

	public static ContentPaserManager getInstance() {
		if (mIntance == null) {
			mIntance = new ContentPaserManager();
		}
		return mIntance;
	}

	/**
	 * Returns at once and the templates are set only when the pool task completes, so this must
	 * run before either load method.
	 */
	public void init(Context context) {
		asynLoadHtmlTemplate(context);
	}

	private void asynLoadHtmlTemplate(Context context) {
		AppThreadPoolService.getInstance().execute(new LoadTask(context));
	}

	/**
	 * The title is HTML-encoded and counts and time go in as text, while content and tips are
	 * inserted as markup. mUserInfo is read for the author fields only when mHasAuthor is true,
	 * but replaceImage reads it in either case.
	 */
	public ArticleContentInfo loadArticleDetailContent(Context context,
			int mGetWanbadan, boolean mHasAuthor, String mContentTips,
			CSProto.StForumUser mUserInfo, boolean mIsFollowed,
			CSProto.ContentStruct mContentStruct) {

		ArticleContentInfo mArticleInfo = new ArticleContentInfo();

		String html = mArticleDetailTemplate;
		html = html.replace("#title#", TextUtils.htmlEncode(String.valueOf(mContentStruct.getTitle())));
		html = html.replace("#wanbadan#", getWanbaDan(context, mGetWanbadan));
		html = html.replace("#readnum#",
				String.valueOf(mContentStruct.getLookNum()));
		html = html
				.replace(
						"#time#",
						CommonUtils.getFormatTime(context,
								mContentStruct.getLastModTime()));
		html = html.replace("#content#",
				String.valueOf(mContentStruct.getContent()));
		if (mHasAuthor) {

			html = html.replace("#author#", "");
		} else {
			html = html.replace("#author#", "");
		}
		if (TextUtils.isEmpty(mContentTips)) {
			html = html.replace("#contenttips#", "");
		} else {
			html = html.replace("#contenttips#", mContentTips);
		}
		// 有作者时显示作者信息
		if (mHasAuthor) {
			html = html.replace("#isHidden#", "");
			html = html
					.replace(
							"#username#",
							TextUtils.isEmpty(mUserInfo.getUserName()) ? ""
									: TextUtils.htmlEncode(mUserInfo.getUserName()));
			html = html
					.replace(
							"#usertips#",
							TextUtils.isEmpty(mUserInfo.getDescText()) ? context
									.getString(R.string.no_sign) : TextUtils.htmlEncode(mUserInfo
									.getDescText()));
			html = html
					.replace(
							"#avatar#",
							TextUtils.isEmpty(mUserInfo.getUserHeadPic()) ? ""
									: mUserInfo.getUserHeadPic());
			html = html.replace("#gotoUserCenter#",
					"window.jstojava.gotoUserCenter()");
			html = html.replace("#followtype#", mIsFollowed ? "in" : "");
			html = html
					.replace(
							"#isFollow#",
							mIsFollowed ? context.getString(R.string.followed)
									: context.getString(R.string.follow));
		} else {
			// The block is marked hidden, and its user markers such as #username# and #avatar#
			// stay in the page unreplaced.
			html = html.replace("#isHidden#", "hidden");
		}
		
		// 替换大图链接
		try {
			html = replaceImage(html, mUserInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mArticleInfo.setHtml(html);
		mArticleInfo.setPicList(mTempPicList);
		return mArticleInfo;
	}

	/**
	 * Writes the #json# object by hand, one key per line with a comma after every pair except the
	 * last, gofollow, which keeps it valid JSON. Name and title go through escapeJsString. The
	 * avatar URL and formatted time are written unescaped, and sex, level and counts are bare
	 * numbers.
	 */
	private String getCommunityDetailJson(Context context, CSProto.StForumUser useInfo,
			int followType, CSProto.TopicDetailInfo detailInfo) {
		final String defaultHeadUrl = "file:///android_asset/community_template/images/default_head.png";
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\n");

		// 头像
		sb.append("\"headimg\"");
		sb.append(":");
		sb.append("\"");
		if (!TextUtils.isEmpty(useInfo.getUserHeadPic())) {
			sb.append(useInfo.getUserHeadPic());
		} else {
			sb.append(defaultHeadUrl);
		}
		sb.append("\"");
		sb.append(",");
		sb.append("\n");

		// 用户名
		if (!TextUtils.isEmpty(useInfo.getUserName())) {
			sb.append("\"name\"");
			sb.append(":");
			sb.append("\"");
			sb.append(escapeJsString(useInfo.getUserName()));
			sb.append("\"");
			sb.append(",");
			sb.append("\n");
		} else {
			sb.append("\"name\"");
			sb.append(":");
			sb.append("\"");
			// With no name, the username_tips resource is formatted with the numeric user id.
			sb.append(String.format(context.getResources().getString(
					R.string.username_tips), useInfo.getUserId()));
			sb.append("\"");
			sb.append(",");
			sb.append("\n");
		}
		// 性别
		sb.append("\"sex\"");
		sb.append(":");
		sb.append(useInfo.getSex().getNumber());
		sb.append(",");
		sb.append("\n");

		final String sexUrl = "file:///android_asset/community_template/images/d_sex.png";
		sb.append("\"sexhref\"");
		sb.append(":");
		sb.append("\"");
		sb.append(sexUrl);
		sb.append("\"");
		sb.append(",");
		sb.append("\n");

		// 用户等级
		sb.append("\"userlevel\"");
		sb.append(":");
		sb.append(useInfo.getHeadLevel());
		sb.append(",");
		sb.append("\n");

		// 发表时间
		sb.append("\"time\"");
		sb.append(":");
		sb.append("\"");
		sb.append(CommonUtils.getFormatTime(context, detailInfo.getPublishTime()));
		sb.append("\"");
		sb.append(",");
		sb.append("\n");

		// isfollow:0.自己1.可以关注2.取消关注;
		sb.append("\"isfollow\"");
		sb.append(":");
		sb.append(followType);
		sb.append(",");
		sb.append("\n");

		// 帖子标签:0.正常1.精2.热3.精、热
		int aritleLabel = 0;
		if (detailInfo.getStatusSet().getElited()
				&& !detailInfo.getStatusSet().getHot()) {
			aritleLabel = 1;
		} else if (!detailInfo.getStatusSet().getElited()
				&& detailInfo.getStatusSet().getHot()) {
			aritleLabel = 2;
		} else if (detailInfo.getStatusSet().getElited()
				&& detailInfo.getStatusSet().getHot()) {
			aritleLabel = 3;
		}
		sb.append("\"artlabel\"");
		sb.append(":");
		sb.append(aritleLabel);
		sb.append(",");
		sb.append("\n");

		// 标题
		sb.append("\"title\"");
		sb.append(":");
		sb.append("\"");
		sb.append(escapeJsString(detailInfo.getTitle()));
		sb.append("\"");
		sb.append(",");
		sb.append("\n");

		// 浏览数
		sb.append("\"browse\"");
		sb.append(":");
		sb.append(detailInfo.getViewNum());
		sb.append(",");
		sb.append("\n");

		// 点赞数
		sb.append("\"zan\"");
		sb.append(":");
		sb.append(detailInfo.getLikeNum());
		sb.append(",");
		sb.append("\n");

		// 帖子数
		sb.append("\"tie\"");
		sb.append(":");
		sb.append(detailInfo.getPostNum());
		sb.append(",");
		sb.append("\n");

		// 去个人中心
		sb.append("\"gousercenter\"");
		sb.append(":");
		sb.append("\"javascript:window.jstojava.gotoUserCenter()\"");
		sb.append(",");
		sb.append("\n");

		// 关注
		sb.append("\"gofollow\"");
		sb.append(":");
		sb.append("\"javascript:window.jstojava.gotoUserCenter()\"");
		sb.append("\n");

		sb.append("}");
		return sb.toString();
	}

	/**
	 * followType is 0 when userInfo has the signed-in user's id from the app settings, otherwise 2
	 * if already followed and 1 if not. The body is resized through getChangeContent only when the
	 * topic carries picture items.
	 */
	public ArticleContentInfo loadCommunityDetailContent(Context context,
			CSProto.StForumUser userInfo, boolean mIsFollowed,
			CSProto.TopicDetailInfo detailInfo) {

		ArticleContentInfo mArticleInfo = new ArticleContentInfo();
		String html = mCommnityDetailTemplate;

		int followType = 0;
		if (userInfo.getUserId() == AppEngine.getInstance().getSettings()
				.getUserId()) {
			followType = 0;
		} else {
			if (mIsFollowed) {
				followType = 2;
			} else {
				followType = 1;
			}
		}
		String json = getCommunityDetailJson(context, userInfo, followType,
				detailInfo);
		html = html.replace("#json#", json);

		if (detailInfo.getPicItemsList() == null
				|| detailInfo.getPicItemsList().size() == 0) {
			html = html.replace("#content#",
					String.valueOf(detailInfo.getContent()));
		} else {

			html = html.replace(
					"#content#",
					getChangeContent(context,
							String.valueOf(detailInfo.getContent()),
							detailInfo.getPicItemsList()));
		}

		// 替换大图链接
		try {
			html = replaceImage(html, userInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mArticleInfo.setHtml(html);
		mArticleInfo.setPicList(mTempPicList);
		return mArticleInfo;
	}

	/**
	 * Returns the first item whose URL contains url, which also covers equality. An empty url
	 * matches the first item, and a null list or no match gives null.
	 */
	private CSProto.PicItem getPicItemInfoByUrl(String url, List<CSProto.PicItem> arrayList) {
		if (arrayList != null) {
			for (CSProto.PicItem picItem : arrayList) {

				if (picItem.getUrl().equals(url)
						|| picItem.getUrl().contains(url)) {
					return picItem;
				}
			}
		}
		return null;
	}

	/**
	 * For each img whose src matches a picture item, the real URL moves to data-src, src becomes
	 * the bundled placeholder gif, and an inline style fixes the size in CSS pixels. Images with
	 * no matching item are left untouched.
	 */
	private String getChangeContent(Context context, String content,
			List<CSProto.PicItem> arrayList) {
		Document doc = Jsoup.parse(content);
		Elements elements = doc.getElementsByTag("img");

		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		float density = dm.density;
		int densityDpi = dm.densityDpi;
		float scaledDensity = dm.scaledDensity;
		int mWidthPixels = dm.widthPixels;
		int mHeightPixels = dm.heightPixels;

		// With no images the original string is returned without jsoup re-serialising it.
		if (elements == null || elements.size() == 0) {
			return content;
		}

		for (int i = 0; i < elements.size(); i++) {
			String Url = elements.get(i).attr("src");

			CSProto.PicItem item = getPicItemInfoByUrl(Url, arrayList);

			if (null == item) {
				continue;
			}
			double CheckWidth = item.getWidth();
			double CheckHeight = item.getHeight();
			// Example: a 1500x1000 item becomes 750x500, and the URL is rebuilt for that size by
			// CommonUtils.getTargetImagUrl.
			if (CheckWidth > COMMUNITY_PICS_MOST_WIDTH) {
				CheckWidth = COMMUNITY_PICS_MOST_WIDTH;
				CheckHeight = COMMUNITY_PICS_MOST_WIDTH * CheckHeight
						/ item.getWidth();
				Url = CommonUtils.getTargetImagUrl(Url,
						COMMUNITY_PICS_MOST_WIDTH, new Double(CheckHeight)
								.intValue());
			}
			// 超出屏幕时按屏宽缩放，两侧共留 20 像素
			if (CheckWidth > mWidthPixels / density) {
				double rate = (mWidthPixels - 20)
						/ density / CheckWidth;
				CheckWidth = (mWidthPixels - 20)
						/ density;
				CheckHeight = CheckHeight * rate;
			}
			String defaultUrl = Url.replace(Url, ASSET_COMMUNITY_DETAIL_REPLCE_URL);
			elements.get(i).attr("src", defaultUrl);
			elements.get(i).attr("data-src", Url);
			elements.get(i).attr(
					"style",
					"width:" + CheckWidth + "px; " + "height:" + CheckHeight
							+ "px ;");
		}
		// jsoup returns a whole document with html, head and body wrappers, and all of it replaces
		// #content#.
		return doc.html();
	}

	/**
	 * For every img that is not inside an a element and whose src differs from the user's avatar,
	 * records src in document order. It also sets an onclick that passes the escaped src to
	 * openLargePhoto. A null mUserInfo throws once such an img is reached, and both callers catch
	 * it.
	 */
	private String replaceImage(String text, CSProto.StForumUser mUserInfo) {
		mTempPicList.clear();
		Document doc = Jsoup.parse(text);
		Elements elements = doc.getElementsByTag("img");
		for (Element e : elements) {
			String src = e.attr("src");
			String img = e.attr("img");
			Element parent = e.parent();
			if (isAtag(parent)) {
				continue;
			} else if(src.equals(mUserInfo.getUserHeadPic())){
				continue;
			}
			else {
				mTempPicList.add(src);
				String js = "window.jstojava.openLargePhoto('#Parameter')";
				js = js.replace("#Parameter", escapeJsString(src));
				e.attr("onclick", js);
			}

		}
		return doc.html();
	}

	public static String escapeJsString(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&'
					|| c == '\'' || c == 0x2028 || c == 0x2029) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * True only for an a element, with the name compared ignoring case and surrounding spaces;
	 * null gives false.
	 */
	private boolean isAtag(Element parent) {
		if (parent == null || !parent.nodeName().trim().equalsIgnoreCase("a")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获取玩吧蛋的html片段
	 */
	private String getWanbaDan(Context context, int hexiestatus) {
		String html;
		// A non-positive count yields "" and removes the marker. Otherwise the fragment shows the
		// jing_word string and the count, and a tap calls gotoWanbaEggExchanged.
		if (hexiestatus <= 0) {
			html = "";
		} else {
			String wanbadan = "<i class=\"icon_jing\" onClick=\"window.jstojava.gotoWanbaEggExchanged()\">%1s<label>+%2d玩吧蛋</label></i>";
			final String jing = context.getString(R.string.jing_word);
			html = String.format(wanbadan, jing, hexiestatus);
		}
		return html;
	}

	/**
	 * Reads an asset with the platform default charset and joins lines with no separator, so
	 * template line breaks are lost. Any error is printed and whatever was read so far is
	 * returned, or "" if the open failed.
	 */
	public String getStringFromAssetsFile(Context context, String fileName) {
		String result = "";
		InputStreamReader is = null;
		BufferedReader buf = null;
		try {
			is = new InputStreamReader(context.getResources().getAssets()
					.open(fileName));
			buf = new BufferedReader(is);
			String line = "";
			while ((line = buf.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (buf != null) {
					buf.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
