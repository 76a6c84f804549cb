/*
 * Opens a bundled SQLite game database as a process-wide singleton and reads its tables into
 * CSProto protobuf messages. When first built, the instance copies the database from a raw
 * resource into external storage, or into the app's files directory if that is unavailable. It
 * copies again when the settings report the first run of a new version, then opens one handle that
 * every query method shares. Each query walks a cursor, maps rows into builders and closes the
 * cursor, and most of them print and swallow exceptions. Blob columns pass through xorDecoded,
 * which XORs the bytes in place with a key built from the current game ID and reads them as UTF-8.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Both constructors are private, so getInstance is the only way to get an instance, and all
 * callers share the database handle it opens.
 */
public final class PluginGameDBHelper {

    public static final int GAMEDB_TYPE_ALL = 1;
    public static final int GAMEDB_TYPE_ZHUANGBEI = 2;
    public static final int GAMEDB_TYPE_ZIYUAN_FANGYU_ZHICHI = 3;
    /**
     * These table names are concatenated straight into the SQL strings below, so changing one
     * changes every query that uses it.
     */
    public static final String TABLE_VERSION = "t_gamedb_version";
    public static final String TABLE_GROUP = "t_gamedb_group";
    public static final String TABLE_GROUP_DETAIL = "t_gamedb_group_detail";
    public static final String TABLE_ITEM = "t_gamedb_item";
    public static final String TABLE_ITEM_PLUS = "t_gamedb_item_plus";
    public static final String TABLE_P_CONF = "t_gamedb_p_conf";

    /**
     * Holds one row of the item plus table. It is a non-static inner class, so each instance needs
     * an enclosing helper; getItemPlus creates them from inside an instance method.
     */
    public class DBItemPlus {
        public int itemId;
        public String plusKey;
        public String plusStr;
        public int sortId;
    }


    /**
     * Created on the first getInstance call and kept for the life of the process; reset and close
     * do not clear it.
     */
    private static PluginGameDBHelper mInstance = null;
    /**
     * Opened once by the constructor. reset sets it to null, and nothing in this class opens it
     * again.
     */
    private SQLiteDatabase mDB = null;

    /**
     * The context is used only on the call that creates the instance; later calls ignore their
     * argument and return the existing object.
     */
    public static PluginGameDBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PluginGameDBHelper(context);
        }
        return mInstance;
    }

    private PluginGameDBHelper(Context context) {
        // Passing an empty path selects the branch that locates or copies the bundled database
        // instead of opening a given file.
        this(context, "");//放置数据库的路径
    }

    // dbFilePath 为空自动从RAW中拷贝数据库文件
    private PluginGameDBHelper(Context context, String dbFilePath) {
        if (TextUtils.isEmpty(dbFilePath)) {
            // The configured name serves as both the file name on disk and, with ".db" removed,
            // the R.raw field that copyRawDBToSD looks up.
            String dbName = AppEngine.getInstance().getAppConfig().getDBName();
            // This returns an empty string when external storage is unavailable, so the app's
            // internal files directory is used instead.
            String dbDir = PluginGameDBHelper.getDataSaveDir();
            if (TextUtils.isEmpty(dbDir)) {
                dbDir = context.getFilesDir().getPath();
            }
            AppEngine.getInstance().getAppConfig().getGameID();
            // When this flag is true and a copy already exists, the existing file is replaced by a
            // fresh copy from the raw resource.
            boolean isNewVersionFlag = AppEngine.getInstance().getSettings()
                    .getIsVersionFirstFlag();

            // The trailing separator is harmless here because File joins parent and child itself.
            File dbfile = new File(dbDir + File.separator, dbName);
            if (!dbfile.exists()) {
                // The parent directories must exist before FileOutputStream can create the target
                // file during the copy.
                dbfile.getParentFile().mkdirs();
                copyRawDBToSD(context, dbfile, dbName);
            } else {
                if (isNewVersionFlag) {
                    // Renaming to a timestamp-suffixed name and then deleting that file frees the
                    // original path before the fresh copy is written. If the copy fails, no
                    // database file is left at the path.
                    File dbfileOld = new File(dbfile.getAbsolutePath() + System.currentTimeMillis());
                    dbfile.renameTo(dbfileOld);
                    dbfileOld.delete();
                    // 新版本,删除本地缓存
                    copyRawDBToSD(context, dbfile, dbName);
                }
            }
            // openOrCreateDatabase creates an empty database if the copy did not produce a file;
            // queries against it then fail inside their own catch blocks and return empty results.
            mDB = SQLiteDatabase.openOrCreateDatabase(dbfile.getAbsolutePath(), null);
        } else {
            // A caller-supplied path is opened as is, with no copy and no version check.
            mDB = SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
        }
    }

    /**
     * Finds the resource id by reflection: every ".db" in sourceName is removed and the rest is
     * used as a public field name on R.raw. A missing field throws NoSuchFieldException, which is
     * caught and printed, so no file is written.
     */
    private void copyRawDBToSD(Context context, File dstFile, String sourceName) {
        try {
            Class<R.raw> resClass = R.raw.class;
            Field field = resClass.getField(sourceName.replace(".db", ""));
            // The field is static, so getInt ignores the instance passed to it.
            int id = field.getInt(new R.raw());
            // Copying happens only for a positive resource id; any other value leaves the
            // destination file untouched.
            if (id > 0) {
                InputStream inputStream = context.getResources().openRawResource(id);
                OutputStream outputStream = new FileOutputStream(dstFile);
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] bytes = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(bytes)) > 0) {
                    outputStream.write(bytes, 0, len);
                }
                inputStream.close();
                outputStream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the shared handle itself. Closing it through this reference affects every query
     * method on the singleton.
     */
    public SQLiteDatabase getDB() {
        return mDB;
    }

    /**
     * Closes the handle but leaves the field set; reset also clears the field.
     */
    public void close() {
        if (mDB != null) {
            mDB.close();
        }
    }

    public void reset() {
        close();
        mDB = null;
    }

    /**
     * Returns an empty string when Utils reports no SD card, and the constructor then uses the
     * internal files directory. Otherwise the configured sub-directory is appended to the external
     * storage root with no separator added, so that value must start with its own separator.
     */
    public static String getDataSaveDir() {
        String dataDir = "";
        if (!Utils.isSDCardEnable()) {
            return dataDir;
        }

        File file = Environment.getExternalStorageDirectory();
        return file.getPath() + AppEngine.getInstance().getSettings().getSDCardDir();
    }

    //######################db data transfer to proto##################################


    private CSProto.StGameDB_Item getGroupItemXorDecodedPart(Cursor cursor) {
        // Light row mapper used by getGroupAllItem and getALlItemByType. It reads columns by name
        // but decodes only the p1, p2 and p30 blobs and the first two SavePic and SaveOther
        // columns, leaving the other fields at builder defaults. A column missing from the cursor
        // makes getColumnIndex return -1, the read then throws, and the caller's catch stops
        // filling the list.
        CSProto.StGameDB_Item.Builder builder = CSProto.StGameDB_Item.newBuilder();
        builder.setItemId(cursor.getInt(cursor.getColumnIndex("id")));
        builder.setGameId(cursor.getInt(cursor.getColumnIndex("gameId")));
        builder.setType(cursor.getInt(cursor.getColumnIndex("type")));
        builder.setPicName(cursor.getString(cursor.getColumnIndex("picName")));
        builder.setThumbnailPicName(cursor.getString(cursor.getColumnIndex("thumbnailPicName")));
        builder.setName(cursor.getString(cursor.getColumnIndex("name")));
        builder.setNamePy(cursor.getString(cursor.getColumnIndex("namePy")));

        // Each blob goes through xorDecoded, which rewrites the array returned by getBlob in place
        // before turning it into a string.
        builder.setP1(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p1"))));
        builder.setP2(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p2"))));
        builder.setP30(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p30"))));
        builder.setSavePic1(cursor.getString(cursor.getColumnIndex("SavePic1")));
        builder.setSavePic2(cursor.getString(cursor.getColumnIndex("SavePic2")));

        builder.setSaveOther1(cursor.getString(cursor.getColumnIndex("SaveOther1")));
        builder.setSaveOther2(cursor.getString(cursor.getColumnIndex("SaveOther2")));
        return builder.build();
    }


    /**
     * Full row mapper used by getGroupItem, getGroupAllItemNoSort and getGroupAllItemByType. All
     * sixty p blobs are decoded, along with up to eight save columns.
     */
    private CSProto.StGameDB_Item getGroupItemXorDecoded(Cursor cursor) {
        CSProto.StGameDB_Item.Builder builder = CSProto.StGameDB_Item.newBuilder();
        builder.setItemId(cursor.getInt(cursor.getColumnIndex("id")));
        builder.setGameId(cursor.getInt(cursor.getColumnIndex("gameId")));
        builder.setType(cursor.getInt(cursor.getColumnIndex("type")));
        builder.setPicName(cursor.getString(cursor.getColumnIndex("picName")));
        builder.setThumbnailPicName(cursor.getString(cursor.getColumnIndex("thumbnailPicName")));
        builder.setName(cursor.getString(cursor.getColumnIndex("name")));
        builder.setNamePy(cursor.getString(cursor.getColumnIndex("namePy")));

        // These reads sit outside the try, so a missing p column throws out to the calling method
        // instead of being ignored.
        builder.setP1(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p1"))));
        builder.setP2(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p2"))));
        builder.setP3(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p3"))));
        builder.setP4(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p4"))));
        builder.setP5(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p5"))));
        builder.setP6(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p6"))));
        builder.setP7(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p7"))));
        builder.setP8(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p8"))));
        builder.setP9(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p9"))));
        builder.setP10(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p10"))));
        builder.setP11(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p11"))));
        builder.setP12(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p12"))));
        builder.setP13(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p13"))));
        builder.setP14(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p14"))));
        builder.setP15(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p15"))));
        builder.setP16(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p16"))));
        builder.setP17(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p17"))));
        builder.setP18(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p18"))));
        builder.setP19(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p19"))));
        builder.setP20(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p20"))));
        builder.setP21(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p21"))));
        builder.setP22(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p22"))));
        builder.setP23(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p23"))));
        builder.setP24(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p24"))));
        builder.setP25(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p25"))));
        builder.setP26(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p26"))));
        builder.setP27(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p27"))));
        builder.setP28(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p28"))));
        builder.setP29(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p29"))));
        builder.setP30(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p30"))));
        builder.setP31(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p31"))));
        builder.setP32(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p32"))));
        builder.setP33(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p33"))));
        builder.setP34(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p34"))));
        builder.setP35(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p35"))));
        builder.setP36(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p36"))));
        builder.setP37(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p37"))));
        builder.setP38(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p38"))));
        builder.setP39(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p39"))));
        builder.setP40(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p40"))));
        builder.setP41(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p41"))));
        builder.setP42(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p42"))));
        builder.setP43(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p43"))));
        builder.setP44(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p44"))));
        builder.setP45(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p45"))));
        builder.setP46(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p46"))));
        builder.setP47(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p47"))));
        builder.setP48(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p48"))));
        builder.setP49(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p49"))));
        builder.setP50(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p50"))));
        builder.setP51(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p51"))));
        builder.setP52(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p52"))));
        builder.setP53(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p53"))));
        builder.setP54(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p54"))));
        builder.setP55(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p55"))));
        builder.setP56(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p56"))));
        builder.setP57(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p57"))));
        builder.setP58(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p58"))));
        builder.setP59(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p59"))));

        builder.setP60(xorDecoded(cursor.getBlob(cursor.getColumnIndex("p60"))));

        // The save columns are read in order, and any exception abandons the rest but still builds
        // the item. For example, if SavePic3 is absent, SavePic1, SavePic2, SaveOther1 and
        // SaveOther2 are set, and SavePic3, SavePic4, SaveOther3 and SaveOther4 keep their
        // defaults.
        try {
            builder.setSavePic1(cursor.getString(cursor.getColumnIndex("SavePic1")));
            builder.setSavePic2(cursor.getString(cursor.getColumnIndex("SavePic2")));
            builder.setSaveOther1(cursor.getString(cursor.getColumnIndex("SaveOther1")));
            builder.setSaveOther2(cursor.getString(cursor.getColumnIndex("SaveOther2")));

            builder.setSavePic3(cursor.getString(cursor.getColumnIndex("SavePic3")));
            builder.setSavePic4(cursor.getString(cursor.getColumnIndex("SavePic4")));
            builder.setSaveOther3(cursor.getString(cursor.getColumnIndex("SaveOther3")));
            builder.setSaveOther4(cursor.getString(cursor.getColumnIndex("SaveOther4")));
        } catch (Exception e) {

        }
        return builder.build();
    }

    /**
     * Returns the items linked to one group through the group detail table, highest detail sortId
     * first. Detail sortIds 5, 3 and 9 come back in the order 9, 5, 3. Uses the light mapper, so
     * only some p fields are filled. Returns an empty list when nothing matches.
     */
    public List<CSProto.StGameDB_Item> getGroupAllItem(int groupId) {
        List<CSProto.StGameDB_Item> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            long searchStart = System.currentTimeMillis();

            // groupId is an int, so concatenating it gives a plain numeric literal. The left join
            // keeps detail rows with no matching item, and their item columns come back null;
            // getInt reads a null as 0.
            String selectSql = "select t2.* from " + TABLE_GROUP_DETAIL
                    + " t1"
                    + " left join " + TABLE_ITEM
                    + " t2 on t1.itemId = t2.id "
                    + " where t1.groupId =" + groupId
                    + "  order by t1.sortId desc ";

            // The first timing log covers the time until rawQuery returns. The second covers the
            // time until every row is mapped, and both are measured from searchStart.
            cursor = mDB.rawQuery(selectSql, null);

            long searchEnd = System.currentTimeMillis();
            Utils.debug("search getGroupAllItem time:" + (searchEnd - searchStart));

            // If mapping throws partway through, the catch below prints the error and the items
            // already added are still returned.
            while (cursor.moveToNext()) {
                CSProto.StGameDB_Item item = getGroupItemXorDecodedPart(cursor);
                items.add(item);
            }

            long initEnd = System.currentTimeMillis();
            Utils.debug("init getGroupAllItem time:" + (initEnd - searchStart));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }


    public String getGroupAllItemToJson(int groupId) {
        String str = "";
        return str;
    }


    /**
     * Returns every item whose gameId matches the app's configured game ID, bound as a string
     * parameter. No ORDER BY is given, so the order is whatever SQLite returns. Uses the full
     * mapper.
     */
    public List<CSProto.StGameDB_Item> getGroupAllItemNoSort() {
        List<CSProto.StGameDB_Item> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selectSql = "select * from " + TABLE_ITEM
                    + " where gameId=?";

            cursor = mDB.rawQuery(selectSql, new String[]{AppEngine.getInstance().getAppConfig().getGameID() + ""});
            while (cursor.moveToNext()) {
                CSProto.StGameDB_Item item = getGroupItemXorDecoded(cursor);
                items.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Returns every plus row for one item and key, or an empty list on no match or error. Android
     * rejects a null bind argument, so a null key throws inside the try and yields an empty list.
     */
    public List<DBItemPlus> getItemPlus(int itemId, String key) {
        List<DBItemPlus> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selectSql = "select * from " + TABLE_ITEM_PLUS
                    + " where itemId = ? and plusKey = ?";

            cursor = mDB.rawQuery(selectSql, new String[]{String.valueOf(itemId), key});
            while (cursor.moveToNext()) {
                DBItemPlus item = new DBItemPlus();
                item.itemId = cursor.getInt(cursor.getColumnIndex("itemId"));
                item.plusKey = cursor.getString(cursor.getColumnIndex("plusKey"));
                item.plusStr = cursor.getString(cursor.getColumnIndex("plusStr"));
                item.sortId = cursor.getInt(cursor.getColumnIndex("sortId"));
                items.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Linear scan that returns plusStr of the first entry whose sortId matches, so with duplicate
     * sortIds the earlier entry in the list wins. Returns null when none match; a null list
     * throws.
     */
    public static String getItemPlusStr(List<DBItemPlus> list, int sortId) {
        for (DBItemPlus item : list) {
            if (item.sortId == sortId) {
                return item.plusStr;
            }
        }
        return null;
    }


    /**
     * Looks up one item by id with the full mapper. The loop keeps the last row read, so if
     * several rows shared the id, the last one returned wins. Returns null when there is no row or
     * the read fails.
     */
    public CSProto.StGameDB_Item getGroupItem(int id) {
        CSProto.StGameDB_Item itemInfo = null;
        Cursor cursor = null;
        try {

            String selectSql = "select * from " + TABLE_ITEM
                    + " where id = ?";
            cursor = mDB.rawQuery(selectSql, new String[]{id + ""});
            while (cursor.moveToNext()) {
                CSProto.StGameDB_Item item = getGroupItemXorDecoded(cursor);
                itemInfo = item;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return itemInfo;
    }

    /**
     * Returns the groups of one type, highest sortId first. Columns are read by position from
     * select *, so this mapping depends on the table's column order: id, gameId, name, sortId,
     * type, picName. Adding or reordering columns in the table shifts every field.
     */
    public List<CSProto.StGameDB_Group> getGroups(int type) {
        List<CSProto.StGameDB_Group> groups = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selectSql = "select * from " + TABLE_GROUP
                    + " where type =? order by sortId desc";
            cursor = mDB.rawQuery(selectSql, new String[]{type + ""});
            while (cursor.moveToNext()) {
                CSProto.StGameDB_Group.Builder builder = CSProto.StGameDB_Group.newBuilder();
                builder.setGroupId(cursor.getInt(0));
                builder.setGameId(cursor.getInt(1));
                builder.setName(cursor.getString(2));
                builder.setSortId(cursor.getInt(3));
                builder.setType(cursor.getInt(4));
                builder.setPicName(cursor.getString(5));


                CSProto.StGameDB_Group group = builder.build();
                groups.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return groups;
    }

    /**
     * Same positional mapping as getGroups, but across all group rows with no type filter, still
     * ordered by sortId descending.
     */
    public List<CSProto.StGameDB_Group> getAllGroups() {
        List<CSProto.StGameDB_Group> groups = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selectSql = "select * from " + TABLE_GROUP
                    + " order by sortId desc";
            cursor = mDB.rawQuery(selectSql, new String[]{});
            while (cursor.moveToNext()) {
                CSProto.StGameDB_Group.Builder builder = CSProto.StGameDB_Group.newBuilder();
                builder.setGroupId(cursor.getInt(0));
                builder.setGameId(cursor.getInt(1));
                builder.setName(cursor.getString(2));
                builder.setSortId(cursor.getInt(3));
                builder.setType(cursor.getInt(4));
                builder.setPicName(cursor.getString(5));

                CSProto.StGameDB_Group group = builder.build();
                groups.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;
    }


    /**
     * Maps config rows of one type by position (confId, gameId, type, name, confDesc) in table
     * order, since no ORDER BY is given.
     */
    public List<CSProto.StGameDB_P_Conf> getPConf(int type) {
        List<CSProto.StGameDB_P_Conf> groups = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selectSql = "select * from " + TABLE_P_CONF + " where type = ?";
            cursor = mDB.rawQuery(selectSql, new String[]{type + ""});
            while (cursor.moveToNext()) {
                CSProto.StGameDB_P_Conf.Builder builder = CSProto.StGameDB_P_Conf.newBuilder();
                builder.setConfId(cursor.getInt(0));
                builder.setGameId(cursor.getInt(1));
                builder.setType(cursor.getInt(2));
                builder.setName(cursor.getString(3));
                builder.setConfDesc(cursor.getString(4));

                CSProto.StGameDB_P_Conf conf = builder.build();
                groups.add(conf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;
    }

    /**
     * Returns the version in the third column of the last matching row, or 0 if none. Exceptions
     * propagate here, and the cursor is closed only on the normal return path.
     */
    public int getMaxDBVerCode(int gameId) {
        int dbVerCode = 0;

        String selectSql = "select * from " + TABLE_VERSION + " where  gameId = ? ";
        Cursor cursor = mDB.rawQuery(selectSql, new String[]{gameId + ""});
        // No ORDER BY is given, so the value kept is from whichever matching row SQLite yields
        // last. The builder filled here is never read after the loop.
        while (cursor.moveToNext()) {
            CSProto.StGameResInfo.Builder builder = CSProto.StGameResInfo.newBuilder();
            builder.setDataVer(cursor.getInt(2));
            dbVerCode = cursor.getInt(2);
        }
        cursor.close();
        return dbVerCode;
    }

    /**
     * Returns the grouped items whose joined type matches, highest detail sortId first, using the
     * full mapper. Because the rows come from the detail table, an item listed in several groups
     * appears once for each group.
     */
    public List<CSProto.StGameDB_Item> getGroupAllItemByType(int type) {
        List<CSProto.StGameDB_Item> items = new ArrayList<>();

        Cursor cursor = null;
        try {
            String selectSql = "select  t2.* from " + TABLE_GROUP_DETAIL
                    + " t1"
                    + " left join " + TABLE_ITEM
                    + " t2 on t1.itemId = t2.id"
                    + " where type=? "
                    + " order by t1.sortId desc";

            cursor = mDB.rawQuery(selectSql, new String[]{type + ""});

            while (cursor.moveToNext()) {
                CSProto.StGameDB_Item item = getGroupItemXorDecoded(cursor);
                items.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Reads the item table directly, so each matching item appears once, in table order. Uses the
     * light mapper, which leaves most p fields empty.
     */
    public List<CSProto.StGameDB_Item> getALlItemByType(int type) {
        List<CSProto.StGameDB_Item> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selectSql = "select  * from " + TABLE_ITEM
                    + " where type=? ";

            cursor = mDB.rawQuery(selectSql, new String[]{type + ""});

            while (cursor.moveToNext()) {
                CSProto.StGameDB_Item item = getGroupItemXorDecodedPart(cursor);
                items.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Returns every group whose type is above 900, in table order, using the same positional
     * columns as getGroups.
     */
    public List<CSProto.StGameDB_Group> getALLFBGroup() {
        List<CSProto.StGameDB_Group> groups = new ArrayList<>();
        Cursor cursor = null;

        try {
            String selectSql = "select * from " + TABLE_GROUP + "  where type>900";
            cursor = mDB.rawQuery(selectSql, null);
            // Reusing one builder across rows still gives independent messages, because each row
            // sets all six fields before build() snapshots them.
            CSProto.StGameDB_Group.Builder builder = CSProto.StGameDB_Group.newBuilder();
            while (cursor.moveToNext()) {
                builder.setGroupId(cursor.getInt(0));
                builder.setGameId(cursor.getInt(1));
                builder.setName(cursor.getString(2));
                builder.setSortId(cursor.getInt(3));
                builder.setType(cursor.getInt(4));
                builder.setPicName(cursor.getString(5));
                CSProto.StGameDB_Group itemGroup = builder.build();
                groups.add(itemGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;
    }

    public int getGroupTypeByItem(int itemId) {
        int type = -1;
        // Returns the type of the first joined group, or -1 when the item is missing. An item in
        // no group yields a null type, which getInt reads as 0. The cursor is closed before returning.
        String selectSql = "select tg.id,gd.itemId,gg.id,gg.type "
                + " from " + TABLE_ITEM + " tg "
                + " left join " + TABLE_GROUP_DETAIL + " gd "
                + " on tg.id  = gd.itemId "
                + " left join " + TABLE_GROUP + " gg"
                + " on gd.groupId = gg.id "
                + " where tg.id==? ";

        // The query runs before the try, so a failure here propagates to the caller, and there is
        // no cursor yet to close.
        Cursor cursor = mDB.rawQuery(selectSql, new String[]{itemId + ""});

        try {
            if (cursor.moveToNext()) {
                type = cursor.getInt(cursor.getColumnIndex("type"));
            }
        } finally {
            cursor.close();
        }

        return type;
    }


    /**
     * Decodes a blob by XORing each byte with a repeating key, which is the default-charset bytes
     * of "game_" plus the configured game ID. Null or empty input returns an empty string. The
     * input array is changed in place, so calling this twice on the same array XORs it again.
     */
    public static String xorDecoded(byte[] bytesSrc) {
        String gameID = "game_" + AppEngine.getInstance().getAppConfig().getGameID();

        String s_key = gameID;
        String s = "";

        if (bytesSrc == null || bytesSrc.length == 0) {
            return s;
        }


        int stringLength = bytesSrc.length;

        // Only one trailing zero byte is dropped. A 10-byte blob ending in 0 decodes 9 bytes.
        if (bytesSrc[stringLength - 1] == (byte) 0) {
            stringLength -= 1;
        }

        try {

            byte[] c_key = s_key.getBytes();
            int k = c_key.length;
            byte last_4_bit = 0;
            for (int i = 0; i < stringLength; i++) {
                // Zero bytes are left as they are and still appear in the resulting string as
                // U+0000 characters.
                if (bytesSrc[i] == (byte) 0) {
                    continue;
                }

                // The key index follows the byte position, including skipped zeros. With game ID
                // 12 the key "game_12" has 7 bytes, so byte 9 uses key byte 2. If the XOR result
                // is zero, meaning the byte equals its key byte, the byte is not overwritten and
                // keeps its original value.
                last_4_bit = (byte) (bytesSrc[i] ^ c_key[i % k]);
                if (last_4_bit != (byte) 0) {
                    bytesSrc[i] = last_4_bit;
                }
            }
            // Only the first stringLength bytes are decoded, so the dropped trailing zero never
            // reaches the string.
            s = new String(bytesSrc, 0, stringLength, "UTF-8");

        } catch (UnsupportedEncodingException ex) {

        }
        return s;
    }
}
