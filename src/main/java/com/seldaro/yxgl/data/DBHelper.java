/*
 * Defines the schema of the app's SQLite database yxgl.db and keeps one writable handle to it.
 * Table and column names are string constants that the CREATE and ALTER statements below
 * concatenate and that other classes in the app use to build queries. On a fresh install
 * SQLiteOpenHelper calls onCreate, which builds every table in its current form. On a database
 * with a lower stored version it calls onUpgrade, whose numbered steps add the tables and columns
 * each later version introduced. Both paths run inside the constructor, because it opens the
 * database at once.
 */
package com.seldaro.yxgl.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 数据库操作类
 * 
 *
 */
public final class DBHelper extends SQLiteOpenHelper {

	/**
	 * Table names used by onCreate and by the onUpgrade step that adds each table. Changing a
	 * value only affects the CREATE statements, so an existing database keeps its table under the
	 * old name while queries look for the new one.
	 */
	public static final String TABLE_COLLECT = "tb_collect";
	public static final String TABLE_DATA_CACHE = "tb_dcache";
	public static final String TABLE_DYNAMIC_CACHE = "tb_dynic";
	public static final String TABLE_ZHUANJIA_CACHE = "tb_zhuanjia";
	public static final String TABLE_GAME_INFO = "tb_ginfo";
	public static final String TABLE_ACTION = "tb_action";
	public static final String TABLE_AD = "tb_ad";
	public static final String TABLE_GROUP = "tb_group";
	public static final String TABLE_HOT = "tb_hot";
	public static final String TABLE_DYNAMIC_READ = "tb_dyread";
	public static final String TABLE_LOVE_COPY = "tb_love_copy";
	public static final String TABLE_LOVE_COMMENT = "tb_love_comment";
	public static final String TABLE_LOVE_ACTION = "tb_love_action";
	public static final String TABLE_XF_DATA = "tb_xf_data";
	public static final String TABLE_MSG_CENTERDYNAMIC_READ ="tb_msg_center_dyread" ;
	public static final String TABLE_ARTICLE = "tb_article";
	public static final String TABLE_AD_ITEM_READ = "tb_ad_item_dyread";//广告帖子已读
	/**
	 * Column of tb_ad_item_dyread, declared VARCHAR, so SQLite gives it TEXT affinity and numeric
	 * ids are stored as text.
	 */
	public static final String COL_AD_ID = "message_ad_id";//广告帖子id
	public static final String TABLE_AD_SYSTEM= "tb_ad_system";// 广告缓存数据库
	/**
	 * Sole data column of tb_ad_system besides mid, a BLOB.
	 */
	public static final String COL_AD_ITEM = "col_ad_item";
	
	// 公共列名
	public static final String COL_TID = "tid";
	/**
	 * Declared VARCHAR in both tb_new_message_center and tb_msg_center_dyread, so ids compare as
	 * text in both tables.
	 */
	public static final String COL_MESSAGE_ID = "message_id";//通知中心的消息id
	/**
	 * Appears only in tb_msg_alert.
	 */
	public static final String COL_PAGETAG = "page_tag";
	public static final String COL_UID = "uid";
	public static final String COL_UPDATE_TIME = "col_updatetime";
	
	// xf
	public static final String COL_XF_DATA = "xf_data";

	// Draft table
	static final String TABLE_DRAFT = "tb_draft";
	/**
	 * Columns of tb_draft. They are all created together, in onCreate and in upgrade step 18, so
	 * no draft column is ever added by ALTER.
	 */
	public static final String COL_DRAFT_TYPE = "col_draft_type";
	public static final String COL_DRAFT_OBJECTID = "col_objectid";
	public static final String COL_DRAFT_CONTENT = "col_draft_content";
	public static final String COL_DRAFT_TITLE = "col_title";
	public static final String COL_DRAFT_SELECT_GAMEID = "col_select_gameid";
	public static final String COL_DRAFT_LOCAL_IMAGE_URLS = "col_local_image_urls";
	
	// Comment_draft table
	static final String TABLE_COMMENT_DRAFT = "tb_comment_draft";
	/**
	 * Shared column name. tb_dcache spells it as the literal "type" rather than using this
	 * constant, so the two must stay equal.
	 */
	public static final String COL_TYPE = "type";
	public static final String COL_CONTENT = "col_content";

	// action table
	public static final String COL_GOOD = "agood";
	/**
	 * Used by both tb_action and tb_love_action.
	 */
	public static final String COL_BAD = "abad";
	/**
	 * Present in onCreate's tb_action and added by upgrade step 2 for older databases.
	 */
	public static final String COL_COMMENT = "acomment";
	/**
	 * Added to both tb_collect and tb_action by upgrade step 7.
	 */
	public static final String COL_COLLECT_TYPE = "collect_type";

	// new message center table
	static final String TABLE_NEW_MESSAGE_CENTER = "tb_new_message_center";
	public static final String COL_NEW_MESSAGE_DATA = "new_message_data";
	/**
	 * The column is created under exactly this string, so any hand-written SQL must spell it the
	 * same way.
	 */
	public static final String COL_MESSAGE_TYPE = "meaasge_type";
	
	// collect table + article table
	public static final String COL_ARTICLE = "article";
	/**
	 * Values stored in the collect_type column. Rows that existed before upgrade step 7 hold NULL
	 * there, because ADD COLUMN without a default fills existing rows with NULL.
	 */
	public static final int COLLECT_TYPE_ARTICLE = 0;
	public static final int COLLECT_TYPE_VIDEO = 1;

	// blob column
	public static final String COL_BLOB = "sblob";

	// up pic table
	static final String TABLE_IDLE_UPLOAD_PIC = "t_up_pic";
	/**
	 * This table's mid is an AUTOINCREMENT key. In t_up_pic, mid is a plain INTEGER with no key,
	 * so several t_up_pic rows may share a mid.
	 */
	static final String TABLE_IDLE_GONGLUE_UPLOAD_PIC = "t_gonglue_up_pic";
	public static final String COL_MID = "mid";
	/**
	 * The leading space is only whitespace inside the CREATE statements, so the column is created
	 * as position. The same applies to width and height.
	 */
	public static final String COL_POSITION = " position";
	public static final String COL_WIDTH = " width";
	public static final String COL_HEIGHT = " height";
	public static final String COL_ADDTIME = "addtime";
	public static final String COL_PIC_NAME = "picname";

	/**
	 * The only data column of tb_ginfo.
	 */
	public static final String COL_TIME = "time";

	// ad table
	public static final String COL_AD = "adinfo";

	// group table
	public static final String COL_GROUP = "groupinfo";

	// hot table
	public static final String COL_HOT = "hotinfo";

	// love
	public static final String COL_LOVE_ACCOUNT = "love_info";
	
	// Message center
	static final String TABLE_MESSAGE_CENTER = "tb_message_center";
	/**
	 * tb_message_center declares uid as VARCHAR, while most other tables use INTEGER. Here uid has
	 * TEXT affinity.
	 */
	public static final String COL_MSG_CENTER_DATA = "msg_center_data";
	public static final String IS_ALREADY_SHOW_POPUPAD = "is_already_show_popupad";
	public static final String IS_ALREADY_SHOW_POPUPAD_LIST = "is_already_show_popupad_list";

	// Statistics table
	static final String TABLE_STAT = "tb_statistics";
	/**
	 * Columns of tb_statistics. Only stat_key is TEXT; the others are INTEGER.
	 */
	public static final String COL_STAT_TYPE = "stat_type";
	public static final String COL_STAT_VER = "stat_ver";
	public static final String COL_STAT_GAME_ID = "stat_game_id";
	public static final String COL_STAT_KEY = "stat_key";
	public static final String COL_STAT_VALUE = "stat_value";

	// Like table
	static final String TABLE_ZAN = "tb_zan";

	// Feeds table
	static final String TABLE_FEEDS = "tb_feeds";
	/**
	 * Feed rows carry feed_id and a BLOB payload. Type and uid columns are added by later upgrade
	 * steps.
	 */
	public static final String COL_FEED_ID = "feed_id";
	public static final String COL_FEED_DATA = "feed_data";
	
	// recommends table
	static final String TABLE_RECOMMENDS = "tb_recommends";
	public static final String COL_RECOMMEND_ID = "recommend_id";
	public static final String COL_RECOMMEND_TYPE = "recommend_type";
	public static final String COL_RECOMMEND_DATA = "recommend_data";

	// family table
	static final String TABLE_FAMILY = "tb_family";
	/**
	 * Flag columns are INTEGER, since SQLite has no boolean type.
	 */
	public static final String COL_FAMILY_ID = "family_id";
	public static final String COL_IS_NEW_FAMILY = "is_new_family";
	public static final String COL_IS_FOLLOWED_FAMILY = "is_followed_family";
	public static final String COL_FAMILY_FOLLOW_TIME = "family_follow_time";
	public static final String COL_FAMILY_DATA = "family_data";
	
	// msg alert table
	static final String TABLE_MSG_ALERT = "tb_msg_alert";

	// order info table
	static final String TABLE_ORDER_INFO = "tb_order_info";
	/**
	 * Stored as TEXT, so order ids are compared as strings.
	 */
	public static final String COL_ORDERID = "order_id";

	/**
	 * Table of tag entries, one per row, each with a VARCHAR id, a BLOB item and an INTEGER uid.
	 */
	static final String TABLE_MY_TAG_HISTORY = "tb_tag_history";// 我的标签
	public static final String COL_TAGID = "col_tagid";
	public static final String COL_TAG_ITEM = "col_tagitem";

	/**
	 * No unique constraint covers sort_type, tid and uid, so the table itself does not stop
	 * duplicate rows for one tid and uid.
	 */
	static final String TABLE_SORT_VIEW_MODE = "tb_sort_view_mode";// 排序视图
	public static final String COL_SORT_TYPE = "sort_type";
	
	/**
	 * Although the constant lacks a TABLE_ prefix, this value is a table name; its one data column
	 * is the next constant.
	 */
	public static final String NEWEST_PUBLIC_NUMBER_LIST = "newest_public_number_list";//最新公共号列表
	/**
	 * TEXT column of newest_public_number_list; the stored column name ends in article_id.
	 */
	public static final String NEWEST_PUBLIC_NUMBER_ARTICLE_TITLE = "newest_public_number_article_id";//最新公共号文章id
	
	/**
	 * Table name; its one data column is the INTEGER version number below.
	 */
	public static final String FREE_GAME_URL = "free_game_url";//免费下载地址
	/**
	 * INTEGER column of free_game_url.
	 */
	public static final String NEWEST_PFREE_GAME_VERSION_NUM = "newest_free_game_version_num";//最新免费下载版本号
	
	/**
	 * Table name; it holds one INTEGER user id column besides mid.
	 */
	public static final String MANAGER_APPLY_NEWEST_LIST ="manager_apply_newest_list";//管理员申请列表
	/**
	 * INTEGER column of manager_apply_newest_list.
	 */
	public static final String MANAGER_APPLY_NEWEST_USERID = "manager_apply_newest_userid";//管理员申请用户id
	
	/**
	 * Table name; its one data column is the VARCHAR below.
	 */
	public static final String CARD_GROUP_NEWEST_TID = "card_group_newest_tid";// 卡片组最新tid表
	/**
	 * VARCHAR column of card_group_newest_tid, so tids are stored with TEXT affinity.
	 */
	public static final String COL_NEWEST_TID = "col_newest_tid";//最新帖子id
	
	/**
	 * File name passed to SQLiteOpenHelper, which resolves it in the app's database directory.
	 */
	private static final String DB_NAME = "yxgl.db";
	/**
	 * Must equal the highest step in onUpgrade. Raising it to 26 needs a new oldVersion < 26 block
	 * plus the same schema change in onCreate.
	 */
	private static final int DB_VERSION = 25;

	/**
	 * Opened once in the constructor and returned by getDB for the helper's whole life.
	 */
	private SQLiteDatabase mDB;

	/**
	 * getWritableDatabase runs onCreate or onUpgrade synchronously, inside a transaction, before
	 * returning. Construction therefore does disk I/O, and a failing schema statement throws out
	 * of this constructor and leaves the stored version unchanged.
	 */
	public DBHelper(final Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mDB = getWritableDatabase();
	}

	/**
	 * Returns the same handle every time, so all callers share one connection; closing it affects
	 * every user of this helper.
	 */
	public SQLiteDatabase getDB() {
		return mDB;
	}

	/**
	 * Runs only when the database file has no version yet, so the statements that lack IF NOT
	 * EXISTS never meet existing tables. Every table that onUpgrade creates or alters must also
	 * appear here with its final columns, because new installs never run onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// collect table
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_collect "
				+ "(mid INTEGER PRIMARY KEY AUTOINCREMENT, tid INTEGER, " +
				"collect_type INTEGER, article BLOB);");
		//真实数据缓存
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_article "
				+ "(mid INTEGER PRIMARY KEY AUTOINCREMENT, tid INTEGER, " 
				+ "article BLOB);");

		// action table
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_action "
				+ "(mid INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ", tid INTEGER, collect_type INTEGER"
				+ ", agood INTEGER, abad INTEGER, acomment INTEGER);");

		// ad table
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_ad "
				+ "(mid INTEGER PRIMARY KEY AUTOINCREMENT, adinfo BLOB);");

		// group table
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_group "
				+ "(mid INTEGER PRIMARY KEY AUTOINCREMENT, groupinfo BLOB);");

		// hot table
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_hot "
				+ "(mid INTEGER PRIMARY KEY AUTOINCREMENT, hotinfo BLOB);");

		// love copy table
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_love_copy "
				+ "(mid INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, love_info BLOB);");

		// love comment table
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_love_comment "
				+ "(mid INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, love_info BLOB);");

		// love action table
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_love_action "
				+ "(mid INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, agood INTEGER, abad INTEGER);");

		// xf data
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_xf_data "
				+ "(mid INTEGER PRIMARY KEY AUTOINCREMENT, xf_data BLOB);");

		// dynamic READ table
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_dyread "
				+ "(mid INTEGER PRIMARY KEY AUTOINCREMENT, tid INTEGER);");

		// dynamic CACHE table
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_dynic "
				+ "(mid INTEGER PRIMARY KEY AUTOINCREMENT, sblob BLOB);");
		// The literal names type and sblob equal COL_TYPE and COL_BLOB, which callers presumably
		// use to read these rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DATA_CACHE
				+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, sblob BLOB);");
		// INTEGER PRIMARY KEY without AUTOINCREMENT makes mid an alias of the rowid. Inserting an
		// existing mid fails the constraint, and omitting mid yields the largest current mid plus
		// one.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GAME_INFO
				+ " (mid INTEGER PRIMARY KEY, time INTEGER);");
		// up pic table
		db.execSQL("CREATE TABLE " + TABLE_IDLE_UPLOAD_PIC + " (" + COL_MID
				+ " INTEGER, " + COL_TID + " INTEGER, " + COL_TYPE
				+ " INTEGER, " + COL_POSITION + " INTEGER, " + COL_BLOB
				+ " BLOB, " + COL_WIDTH + " INTEGER, " + COL_HEIGHT
				+ " INTEGER, " + COL_ADDTIME + " INTEGER);");

		// Feeds table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FEEDS
				+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ COL_FEED_ID+ " INTEGER, " 
				+ COL_FEED_DATA+ " BLOB," 
				+ COL_UID + " INTEGER, " 
				+ COL_TYPE + " INTEGER);");
		
		// recommends table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RECOMMENDS
				+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ COL_RECOMMEND_ID+ " INTEGER, " 
				+ COL_RECOMMEND_TYPE+ " INTEGER, " 
				+ COL_RECOMMEND_DATA+ " BLOB);");

		// family table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAMILY
				+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ COL_FAMILY_ID+ " INTEGER, " 
				+ COL_IS_NEW_FAMILY+ " INTEGER, " 
				+ COL_IS_FOLLOWED_FAMILY+ " INTEGER, " 
				+ COL_FAMILY_FOLLOW_TIME+ " INTEGER, " 
				+ COL_FAMILY_DATA+ " BLOB);");
		
		// Message center
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE_CENTER +
				" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COL_UID + " VARCHAR, " + COL_MSG_CENTER_DATA + " BLOB);");

		// Like table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ZAN +
				" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COL_UID + " VARCHAR);");

		// Statistics table
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_STAT +
				" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COL_STAT_TYPE + " INTEGER, " +
				COL_STAT_VER + " INTEGER, " + 
				COL_STAT_GAME_ID + " INTEGER, " +
				COL_STAT_KEY + " TEXT, " + 
				COL_STAT_VALUE + " INTEGER);");
		
		//Up pic table for Gonglue
		db.execSQL("CREATE TABLE " + TABLE_IDLE_GONGLUE_UPLOAD_PIC + " (" 
				+ COL_MID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_TID + " INTEGER, "
				+ COL_PIC_NAME + " TEXT, "
				+ COL_TYPE + " INTEGER, " 
				+ COL_POSITION + " INTEGER, " 
				+ COL_BLOB + " BLOB, " 
				+ COL_WIDTH + " INTEGER, " 
				+ COL_HEIGHT + " INTEGER, " 
				+ COL_ADDTIME + " INTEGER);");

		// Msg alert table
		db.execSQL("CREATE TABLE tb_msg_alert " + 
				"(mid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				COL_TYPE + " INTEGER, " +
				COL_PAGETAG + " INTEGER, " + 
				COL_UID + " INTEGER, " + 
				COL_BLOB + " BLOB);");
		
		// order table
		db.execSQL("CREATE TABLE " + TABLE_ORDER_INFO + 
				" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COL_ORDERID + " TEXT, " +
				COL_BLOB + " BLOB);");
		
		// comment draft table
		db.execSQL("CREATE TABLE " + TABLE_COMMENT_DRAFT + 
				" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COL_TID + " INTEGER, " +
				COL_TYPE + " INTEGER, " +
				COL_PIC_NAME + " TEXT, " +
				COL_CONTENT + " TEXT);");

		// New message center
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NEW_MESSAGE_CENTER +
				" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " +
				COL_MESSAGE_ID + " VARCHAR, " + 
				COL_NEW_MESSAGE_DATA + " BLOB," + 
				COL_UID + " INTEGER, " + 
				COL_MESSAGE_TYPE + " INTEGER);");
		
		// Read-marker table keyed by VARCHAR message id; mirrors upgrade step 15.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MSG_CENTERDYNAMIC_READ
				+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ COL_MESSAGE_ID+ " VARCHAR);");
		
		// Mirrors upgrade step 16.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MY_TAG_HISTORY
				+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ COL_TAGID+ " VARCHAR," 
				+ COL_TAG_ITEM+ " BLOB," 
				+ COL_UID + " INTEGER);");
		
		// Mirrors upgrade step 17.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SORT_VIEW_MODE
				+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ COL_SORT_TYPE+ " INTEGER," 
				+ COL_TID + " INTEGER,"
				+ COL_UID + " INTEGER);");
		
		// Mirrors upgrade step 18, with the same column order.
		db.execSQL("CREATE TABLE IF NOT EXISTS " +TABLE_DRAFT
				+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ COL_DRAFT_TYPE+ " INTEGER," 
				+ COL_DRAFT_OBJECTID + " INTEGER,"
				+ COL_DRAFT_CONTENT + " TEXT,"
				+ COL_DRAFT_TITLE + " TEXT,"
				+ COL_DRAFT_SELECT_GAMEID + " INTEGER,"
				+ COL_DRAFT_LOCAL_IMAGE_URLS + " TEXT,"
				+ COL_UID + " INTEGER);");
		
		/**
		 * 广告缓存
		 * */
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_AD_SYSTEM
				+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_AD_ITEM
				+ " BLOB);");
		
		// Mirrors upgrade step 20.
		db.execSQL("CREATE TABLE IF NOT EXISTS " +NEWEST_PUBLIC_NUMBER_LIST
				+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				NEWEST_PUBLIC_NUMBER_ARTICLE_TITLE + " TEXT);");
		
		// Mirrors upgrade step 21.
		db.execSQL("CREATE TABLE IF NOT EXISTS " +FREE_GAME_URL
				+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				NEWEST_PFREE_GAME_VERSION_NUM + " INTEGER);");
		
		// Mirrors upgrade step 22.
		db.execSQL("CREATE TABLE IF NOT EXISTS " +MANAGER_APPLY_NEWEST_LIST
				+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				MANAGER_APPLY_NEWEST_USERID + " INTEGER);");
		
		
		// Mirrors upgrade step 23.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_AD_ITEM_READ
				+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ COL_AD_ID+ " VARCHAR);");
		
		// Mirrors upgrade step 24.
		db.execSQL("CREATE TABLE IF NOT EXISTS " +CARD_GROUP_NEWEST_TID
				+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				COL_NEWEST_TID + " VARCHAR);");
	}

	/**
	 * Called from getWritableDatabase when the stored version is below DB_VERSION, inside the same
	 * transaction. If any statement throws, every step of this call rolls back and the next open
	 * retries from the same old version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step runs only when the stored version is below the version that introduced it. For
		// example, an install at version 9 skips everything up to 9 and runs steps 10 through 25.
		if (oldVersion < 2) {
			// Assumes tb_action already exists in the old database, since no upgrade step creates
			// it.
			db.execSQL("ALTER TABLE " + TABLE_ACTION + " ADD COLUMN " +
					COL_COMMENT + " INTEGER");
		}

		// Creates the three love tables with the same columns onCreate uses.
		if (oldVersion < 3) {
			// love copy table
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOVE_COPY +
					" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
					COL_UID + " INTEGER, " + 
					COL_LOVE_ACCOUNT + " BLOB);");
			// love comment table
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOVE_COMMENT +
					" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
					COL_UID + " INTEGER, " + 
					COL_LOVE_ACCOUNT + " BLOB);");
			// love action table
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_LOVE_ACTION +
					" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
					COL_UID + " INTEGER, " + COL_GOOD + " INTEGER, " + COL_BAD + " INTEGER);");
		}

		// Same shape as onCreate's tb_xf_data.
		if (oldVersion < 4) {
			// xf data
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_XF_DATA +
					" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_XF_DATA + " BLOB);");
		}

		// Same shape as onCreate's tb_dyread.
		if (oldVersion < 5) {
			// dynamic READ table
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DYNAMIC_READ +
					" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_TID + " INTEGER);");
		}

		// Unlike its onCreate twin, which uses literal names, this statement builds tb_dynic from
		// constants; the resulting columns are the same.
		if (oldVersion < 6) {
			// dynamic CACHE table
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DYNAMIC_CACHE +
					" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_BLOB + " BLOB);");

			// up pic table
			db.execSQL("CREATE TABLE " + TABLE_IDLE_UPLOAD_PIC + " (" + 
					COL_MID + " INTEGER, " 
					+ COL_TID + " INTEGER, "
					+ COL_TYPE + " INTEGER, " 
					+ COL_POSITION + " INTEGER, " 
					+ COL_BLOB + " BLOB, " 
					+ COL_WIDTH + " INTEGER, " 
					+ COL_HEIGHT + " INTEGER, " 
					+ COL_ADDTIME + " INTEGER);");
		}

		// Both ALTERs rely on tb_collect and tb_action already existing in the old database.
		// Existing rows receive NULL in the new column.
		if (oldVersion < 7) {
			db.execSQL("ALTER TABLE " + TABLE_COLLECT + " ADD COLUMN " +
					COL_COLLECT_TYPE + " INTEGER");
			db.execSQL("ALTER TABLE " + TABLE_ACTION + " ADD COLUMN " +
					COL_COLLECT_TYPE + " INTEGER");
		}

		// tb_feeds is created here with only feed_id and feed_data. Step 10 adds type and step 13
		// adds uid. An upgrade from below 8 runs all three in order and ends with onCreate's
		// columns, though with type before uid instead of after.
		if (oldVersion < 8) {
			// Feeds table
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FEEDS
					+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ COL_FEED_ID+ " INTEGER, " 
					+ COL_FEED_DATA+ " BLOB);");
			
			// recommends table
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RECOMMENDS
					+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ COL_RECOMMEND_ID+ " INTEGER, " 
					+ COL_RECOMMEND_TYPE+ " INTEGER, " 
					+ COL_RECOMMEND_DATA+ " BLOB);");
		}
		
		// The four tables here match onCreate's definitions, including uid as VARCHAR in the
		// message-center and like tables.
		if (oldVersion < 9) {
			// family table
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAMILY
					+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ COL_FAMILY_ID+ " INTEGER, " 
					+ COL_IS_NEW_FAMILY+ " INTEGER, " 
					+ COL_IS_FOLLOWED_FAMILY+ " INTEGER, " 
					+ COL_FAMILY_FOLLOW_TIME+ " INTEGER, " 
					+ COL_FAMILY_DATA+ " BLOB);");
			
			// Message center
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE_CENTER +
					" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " +
					COL_UID + " VARCHAR, " + COL_MSG_CENTER_DATA + " BLOB);");

			// Like table
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ZAN +
					" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " +
					COL_UID + " VARCHAR);");
			
			// Statistics table
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_STAT +
					" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " +
					COL_STAT_TYPE + " INTEGER, " +
					COL_STAT_VER + " INTEGER, " + 
					COL_STAT_GAME_ID + " INTEGER, " +
					COL_STAT_KEY + " TEXT, " + 
					COL_STAT_VALUE + " INTEGER);");
		}
		
		// The ALTER needs tb_feeds from step 8 or from an earlier onCreate. tb_msg_alert is
		// created below without uid, which step 13 adds.
		if (oldVersion < 10) {
			// Feeds table
			db.execSQL("ALTER TABLE " + TABLE_FEEDS + " ADD COLUMN " + COL_TYPE + " INTEGER");
			
			//Up pic table for Gonglue
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_IDLE_GONGLUE_UPLOAD_PIC + " (" 
					+ COL_MID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COL_TID + " INTEGER, "
					+ COL_PIC_NAME + " TEXT, "
					+ COL_TYPE + " INTEGER, " 
					+ COL_POSITION + " INTEGER, " 
					+ COL_BLOB + " BLOB, " 
					+ COL_WIDTH + " INTEGER, " 
					+ COL_HEIGHT + " INTEGER, " 
					+ COL_ADDTIME + " INTEGER);");
			
			// Msg alert table
			db.execSQL("CREATE TABLE tb_msg_alert " + 
					"(mid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
					COL_TYPE + " INTEGER, " +
					COL_PAGETAG + " INTEGER, " + 
					COL_BLOB + " BLOB);");
		}
		
		// Same shape as onCreate's order table.
		if (oldVersion < 11) {
			// order table
			db.execSQL("CREATE TABLE " + TABLE_ORDER_INFO + 
					" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " +
					COL_ORDERID + " TEXT, " +
					COL_BLOB + " BLOB);");
		}
		
		// Same shape as onCreate's comment draft table.
		if (oldVersion < 12) {
			// comment draft table
			db.execSQL("CREATE TABLE " + TABLE_COMMENT_DRAFT + 
					" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " +
					COL_TID + " INTEGER, " +
					COL_TYPE + " INTEGER, " +
					COL_PIC_NAME + " TEXT, " +
					COL_CONTENT + " TEXT);");
		}
		
		// Both ALTERs depend on tables made by steps 8 and 10. After this step an upgraded
		// tb_msg_alert has the same columns as onCreate's, with uid last rather than before sblob.
		if (oldVersion < 13) {
			// Add a col for feeds table
			db.execSQL("ALTER TABLE " + TABLE_FEEDS + " ADD COLUMN " + COL_UID + " INTEGER");
			
			// Add a col for msg alert table
			db.execSQL("ALTER TABLE " + TABLE_MSG_ALERT + " ADD COLUMN " + COL_UID + " INTEGER");
		}
		
		// Same shape as onCreate's tb_new_message_center.
		if (oldVersion < 14) {
			// New message center
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NEW_MESSAGE_CENTER +
					" (mid INTEGER PRIMARY KEY AUTOINCREMENT, " +
					COL_MESSAGE_ID + " VARCHAR, " + 
					COL_NEW_MESSAGE_DATA + " BLOB," + 
					COL_UID + " INTEGER, " + 
					COL_MESSAGE_TYPE + " INTEGER);");
		}
		
		// Upgrade path for the message-center read table.
		if (oldVersion < 15) {
			// Matches the onCreate statement above.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MSG_CENTERDYNAMIC_READ
					+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ COL_MESSAGE_ID + " VARCHAR);");
		}
		
		// Upgrade path for the tag history table.
		if (oldVersion < 16) {
			// Matches the onCreate statement above.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MY_TAG_HISTORY
					+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ COL_TAGID+ " VARCHAR," 
					+ COL_TAG_ITEM+ " BLOB," 
					+ COL_UID + " INTEGER);");
		}
		
		// Upgrade path for the sort view mode table.
		if (oldVersion < 17) {
			// Matches the onCreate statement above.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SORT_VIEW_MODE
					+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ COL_SORT_TYPE+ " INTEGER," 
					+ COL_TID + " INTEGER,"
					+ COL_UID + " INTEGER);");
		}
		// Upgrade path for the draft table.
		if (oldVersion < 18) {
			// Matches the onCreate statement above.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DRAFT
					+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ COL_DRAFT_TYPE+ " INTEGER," 
					+ COL_DRAFT_OBJECTID + " INTEGER,"
					+ COL_DRAFT_CONTENT + " TEXT,"
					+ COL_DRAFT_TITLE + " TEXT,"
					+ COL_DRAFT_SELECT_GAMEID + " INTEGER,"
					+ COL_DRAFT_LOCAL_IMAGE_URLS + " TEXT,"
					+ COL_UID + " INTEGER);");
		}
		
		// Same shape as onCreate's tb_ad_system.
		if (oldVersion < 19) {
		    // 广告缓存
			db.execSQL("CREATE TABLE IF NOT EXISTS " +TABLE_AD_SYSTEM
					+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ COL_AD_ITEM + " BLOB);");			
		}
		
		// Same shape as onCreate's newest_public_number_list.
		if (oldVersion < 20) {
			//最新公共号
			db.execSQL("CREATE TABLE IF NOT EXISTS " +NEWEST_PUBLIC_NUMBER_LIST
					+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ NEWEST_PUBLIC_NUMBER_ARTICLE_TITLE + " TEXT);");
		}
		
		// Same shape as onCreate's free_game_url.
		if (oldVersion < 21) {
			//最新免费下载地址
			db.execSQL("CREATE TABLE IF NOT EXISTS " +FREE_GAME_URL
					+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
					NEWEST_PFREE_GAME_VERSION_NUM + " INTEGER);");
		}
		
		// Same shape as onCreate's manager_apply_newest_list.
		if (oldVersion < 22) {
			//最新管理员申请列表
			db.execSQL("CREATE TABLE IF NOT EXISTS " +MANAGER_APPLY_NEWEST_LIST
					+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
					MANAGER_APPLY_NEWEST_USERID + " INTEGER);");
		}
		
		// Same shape as onCreate's tb_ad_item_dyread.
		if (oldVersion < 23) {
			//广告帖子的阅读标志
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_AD_ITEM_READ
					+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, " 
					+ COL_AD_ID+ " VARCHAR);");
		}
		
		// Same shape as onCreate's card_group_newest_tid.
		if (oldVersion < 24) {
			//最新卡片组帖子
			db.execSQL("CREATE TABLE IF NOT EXISTS " +CARD_GROUP_NEWEST_TID
					+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COL_NEWEST_TID + " VARCHAR);");
		}

		// The data-cache and game-info tables were made only by onCreate, so installs upgraded
		// from before them lack them.
		if (oldVersion < 25) {
			// IF NOT EXISTS lets this step succeed whether or not an older onCreate already made
			// the table.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DATA_CACHE
					+ " (mid INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, sblob BLOB);");
			// Same definition as in onCreate, so mid remains a rowid alias without AUTOINCREMENT.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_GAME_INFO
					+ " (mid INTEGER PRIMARY KEY, time INTEGER);");
		}
	}
}
