/*
 * Keeps a local SQLite table, tb_family, where each row stores a protobuf-serialized FamilyStruct
 * blob in family_data, keyed by its game id in family_id, along with follow-flag, follow-time and
 * "new" flag columns. Readers parse each blob through buildFamily, which replaces the blob's
 * bFollowed value with the row's is_followed_family column. The sync and merge methods take server
 * lists, reset or set follow flags, insert families missing locally, and then re-stamp previously
 * followed ids so their relative order survives. Batch inserts and updates end with trimFamilies,
 * which caps the table by mid. Database errors are caught and printed, so callers get empty, null
 * or false results instead of exceptions.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto.FamilyStruct;
import CSProtocol.CSProto.StForumBlock;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.protobuf.InvalidProtocolBufferException;
import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

public class FamilyDataManager
{
	/**
	 * Upper bound used by trimFamilies: only the 200 rows with the highest mid values are kept.
	 */
	private static final int MAX_ITEMS = 200;
	

	/**
	 * The break only leaves the inner loop, so the scan goes on and a later family with the same
	 * block id overwrites the result. For example, if families 7 and 9 both list block 42, the
	 * result is 9. When nothing matches, the result is -1.
	 */
	public int getGameId(int forumID)
	{
		List<FamilyStruct> list = getAllFamilies();
		int gameId = -1;
		if (list != null)
		{
			for (FamilyStruct fs : list)
			{
				List<StForumBlock> forumList = fs.getForumBlocksList();
				for(StForumBlock f: forumList)
				{
					if(f.getBlockId()==forumID)
					{
						gameId = fs.getGameId();
						break;
					}
				}
			}
		}
		return gameId;
	}


	/**
	 * Followed rows come first, newest follow time first, then unfollowed rows in ascending mid
	 * order. No device filtering is applied, and the result is never null.
	 */
	public List<FamilyStruct> getAllFamilies()
	{
		List<FamilyStruct> list = new ArrayList<FamilyStruct>();
		list.addAll(getFollowedFamilies(true, false)); // 已关注
		list.addAll(getFollowedFamilies(false, false)); // 未关注
		return list;
	}
	/*
	 * 得到所有 带有 商城的 游戏/蛮吧列表 
	 */
	public List<FamilyStruct> getAllFamiliesWithShop()
	{
		List<FamilyStruct> list = getAllFamilies();
		List<FamilyStruct> listShop = new ArrayList<FamilyStruct>();
		if(list != null && list.size()>0)
		{
			for (FamilyStruct familyStruct : list)
			{
				// Only families whose bHaveWanBaTrade flag is set are kept, in getAllFamilies
				// order.
				boolean bHaveShop = familyStruct.getBHaveWanBaTrade();
				if(bHaveShop)
				{
					listShop.add(familyStruct);
				}
			}
		}
		return listShop;
	}
	
	/**
	 * Returns the game ids of the shop families, in the same order as getAllFamiliesWithShop.
	 */
	public List<Integer> getAllFamiliesWithShopIDs()
	{
		List<Integer> list = new ArrayList<Integer>();
		List<FamilyStruct> listShop = getAllFamiliesWithShop();
		if(listShop != null && listShop.size()>0)
		{
			for (FamilyStruct familyStruct : listShop)
			{
				int gameId = familyStruct.getGameId();
				list.add(gameId);
			}
		}
		return list;
	}
	
	/**
	 * Looks the row up by family_id, which holds the game id written by addFamilies. Returns null
	 * when no row exists or any step throws. If several rows match, only the first is used.
	 */
	public FamilyStruct  getFamilyStruct(int gameId)
	{
		FamilyStruct  familyStruct =null;
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try
		{
			String[] selectionArgs = { String.valueOf(gameId) };
			cursor = db.rawQuery("SELECT * FROM tb_family"
					+ " where family_id=?", selectionArgs);
			if (cursor.moveToFirst())
			{
				int isFollowed = cursor.getInt(cursor
						.getColumnIndex("is_followed_family"));
				byte[] data = cursor.getBlob(cursor
						.getColumnIndex("family_data"));
				familyStruct = buildFamily(data, isFollowed);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return familyStruct;
	}

	/**
	 * Followed rows are sorted by family_follow_time, newest first. Unfollowed rows are sorted by
	 * mid. With isFilterPc set, structs whose device type is 1 are dropped. If an exception occurs
	 * partway through, the rows read so far are still returned.
	 */
	public List<FamilyStruct> getFollowedFamilies(boolean isFollowed,boolean isFilterPc)
	{
		List<FamilyStruct> list = new ArrayList<FamilyStruct>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try
		{
			String orderColumn = "mid";
			if(isFollowed)
			{
				orderColumn  = "family_follow_time DESC";
			}
			String[] selectionArgs = { isFollowed ? "1" : "0" };
			cursor = db.rawQuery("SELECT * FROM tb_family"
					+ " where is_followed_family=?" + " ORDER BY " + orderColumn,
					selectionArgs);
			while (cursor.moveToNext())
			{
				int isFollowedExt = cursor.getInt(cursor
						.getColumnIndex("is_followed_family"));
				byte[] oldData = cursor.getBlob(cursor
						.getColumnIndex("family_data"));
				FamilyStruct fs = buildFamily(oldData,isFollowedExt);
				if(isFilterPc)
				{
					// device type 1 is skipped when filtering
					if(fs.getDeviceType()!=1)
					{
						list.add(fs);
					}
				}else
				{
					list.add(fs);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns true if at least one row has is_new_family=1. The early return still runs the
	 * finally block, so the cursor is closed. An exception gives false.
	 */
	public boolean hasNewFamily()
	{
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery("SELECT * FROM tb_family"
					+ " where is_new_family=1", null);
			int count = cursor.getCount();
			if(count>0)
			{
				return true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * Parses the stored blob, then rebuilds it with bFollowed taken from the column. Only the
	 * value 1 counts as followed; any other number gives false.
	 */
	private FamilyStruct buildFamily(byte[] data,int isFollowed)
	{
		FamilyStruct oldfs = null;
		try
		{
			oldfs = FamilyStruct.parseFrom(data);
		} catch (InvalidProtocolBufferException e)
		{
			e.printStackTrace();
		}
		FamilyStruct.Builder builder = FamilyStruct.newBuilder(oldfs);
		builder.setBFollowed(isFollowed==1?true:false);
		return builder.build();
	}

	/**
	 * Returns ids newest-follow first. The sync methods walk this list backwards to restore its
	 * order.
	 */
	public List<Integer> getFollowedFamilyIDs()
	{
		List<Integer> list = new ArrayList<Integer>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try
		{
			String[] selectionArgs = { String.valueOf(1) };
			cursor = db.rawQuery("SELECT * FROM tb_family"
					+ " where is_followed_family=?" + " ORDER BY "
					+ "family_follow_time" + " DESC", selectionArgs);
			while (cursor.moveToNext())
			{
				int familyId = cursor.getInt(cursor
						.getColumnIndex("family_id"));
				list.add(familyId);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Unfollowed rows normally have follow time 0, so the order among them is not defined by this
	 * sort.
	 */
	public List<Integer> getUnFollowedFamilyIDs()
	{
		List<Integer> list = new ArrayList<Integer>();
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try
		{
			String[] selectionArgs = { String.valueOf(0) };
			cursor = db.rawQuery("SELECT * FROM tb_family"
					+ " where is_followed_family=?" + " ORDER BY "
					+ "family_follow_time" + " DESC", selectionArgs);
			while (cursor.moveToNext())
			{
				int familyId = cursor.getInt(cursor
						.getColumnIndex("family_id"));
				list.add(familyId);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * A null or empty list leaves every local follow untouched. Otherwise all follows are cleared
	 * and each listed id is re-followed; ids with no row match nothing and are skipped.
	 */
	public synchronized void syncFamilies(List<Integer> followList)
	{
		if(followList==null)
		{
			return;
		}
		if(followList.size()==0)
		{
			return;
		}
		List<Integer> oldFollowList = getFollowedFamilyIDs();
		unfollowAllFamily();
		for (Integer familyId : followList)
		{
			followFamily(familyId);
		}
		int size = oldFollowList.size();
		// Walking from oldest to newest gives each old id a later timestamp than every id followed
		// above. Example: old [A,B] (A newest), new [A,C]: A is stamped t1, C t2, then B t3 and A
		// t4, so the followed order is A then C. B still has flag 0 but now has a nonzero time.
		for(int i=size -1;i>=0;i--)
		{
			int familyId = oldFollowList.get(i);
			setFamilyTop(familyId);
		}
	}

	/**
	 * Works like syncFamilies, but server-only families are found before the follow loop and
	 * inserted afterwards. Only rows that already exist get a follow flag and time from
	 * followFamily. Inserted rows take their flag from each struct's own bFollowed.
	 */
	public synchronized void syncFamilyStruts(List<FamilyStruct> serverFaimies)
	{
		if(serverFaimies==null)
		{
			return;
		}
		if(serverFaimies.size()==0)
		{
			return;
		}
		List<Integer> oldFollowList = getFollowedFamilyIDs();
		unfollowAllFamily();
		List<FamilyStruct> serverOnlyFamies = getServerOnlyFamilies(serverFaimies);
		// For server-only families no row exists yet, so this update changes nothing for them.
		for (FamilyStruct fs : serverFaimies)
		{
			followFamily(fs.getGameId());
		}
		addFamilies(serverOnlyFamies, false);//本地数据库有的列表不操作
		int size = oldFollowList.size();
		for(int i=size -1;i>=0;i--)
		{
			int familyId = oldFollowList.get(i);
			setFamilyTop(familyId);
		}
	}
	
	/*
	 * 获取服务器独有的游戏汇列表
	 */
	private List<FamilyStruct> getServerOnlyFamilies(List<FamilyStruct> serverFaimlys)
	{
		// Collects the server structs whose game id matches no local row. Each struct is checked
		// against the full local list.
		List<FamilyStruct> serverOnlyList = new ArrayList<FamilyStruct>();
		List<FamilyStruct> allFamilyList = getAllFamilies();
		for (FamilyStruct fs : serverFaimlys)
		{
			if (!contain(fs, allFamilyList))
			{
				serverOnlyList.add(fs);
			}
		}
		return serverOnlyList;
	}
	
	/**
	 * Matches on game id only. The overload below does the same with its arguments swapped.
	 */
	private boolean contain(FamilyStruct fs,List<FamilyStruct>  fsList)
	{
		for (FamilyStruct familyStruct : fsList)
		{
			if(familyStruct.getGameId()==fs.getGameId())
			{
				return true;
			}
		}
		return false;
		
	}

	/**
	 * Unlike syncFamilies, existing follows are not cleared first. Server ids are stamped, then
	 * old follows are re-stamped from oldest to newest, so they end up above the server ones.
	 * Example: old [A], server [B] gives the order A then B.
	 */
	public synchronized void mergeFollowedFamilies(List<Integer> serverFollowList)
	{
		if(serverFollowList==null)
		{
			return;
		}
		if(serverFollowList.size()==0)
		{
			return;
		}
		List<Integer> oldFollowList = getFollowedFamilyIDs();
		for (Integer familyId : serverFollowList)
		{
			followFamily(familyId);
		}
		int size = oldFollowList.size();
		for(int i=size -1;i>=0;i--)
		{
			int familyId = oldFollowList.get(i);
			setFamilyTop(familyId);
		}
	}

	/**
	 * When the table is empty, every server struct is inserted as not new. Otherwise, structs
	 * missing locally are inserted as new, which makes hasNewFamily true, and existing rows get
	 * their blob replaced. Rows that exist only locally are left as they are.
	 */
	public synchronized void replaceFamilies(List<FamilyStruct> serverList)
	{
		if (serverList==null)
		{
			return;
		}
		if (serverList.size() == 0)
		{
			return;
		}
		List<FamilyStruct> allFamilies =getAllFamilies();
		if (allFamilies.size() == 0)
		{
			addFamilies(serverList, false);//没有匹配不做更新，直接插入
		} else
		{
			List<FamilyStruct> newFamilyList = getCompareFamily(allFamilies,
					serverList,true);
			addFamilies(newFamilyList, true);//本地数据库没有的列表,有新消息
			
			List<FamilyStruct> oldNeedUpdateFamilyList = getCompareFamily(allFamilies,
					serverList, false);
			updateFamilyList(oldNeedUpdateFamilyList);
		}
	}

	/**
	 * 只存在本地的。服务器不存在
	 * 
	 * @param allFamilies
	 * @param serverFamily
	 * @return
	 */
	private List<FamilyStruct> getLocalOnly(List<FamilyStruct> allFamilies,
			List<FamilyStruct> serverFamily)
	{
		List<FamilyStruct> localOnlyList = new ArrayList<FamilyStruct>();
		for (FamilyStruct fs : allFamilies)
		{
			if (!contain(serverFamily, fs))
			{
				localOnlyList.add(fs);
			}
		}
		return localOnlyList;
	}

	/**
	 * 
	 * @param localAllFamily
	 *            本地所有的
	 * @param serverFamily
	 *            服务器传来的比较的是否存在本地库中
	 * @param isGetNew
	 *            是否获取新的，服务器有就数据库不存在就是
	 * @return
	 */
	private List<FamilyStruct> getCompareFamily(
			List<FamilyStruct> localAllFamily, List<FamilyStruct> serverFamily,
			boolean isGetNew)
	{
		// Iterates the server list, so the result keeps server order and holds server copies of
		// the structs. isGetNew picks the ones absent from the local list; otherwise it picks the
		// ones present.
		List<FamilyStruct> targetList = new ArrayList<FamilyStruct>();
		for (FamilyStruct fs : serverFamily)
		{
			if (isGetNew)
			{
				if (!contain(localAllFamily, fs))
				{
					targetList.add(fs);
				}
			} else
			{
				if (contain(localAllFamily, fs))
				{
					targetList.add(fs);
				}
			}
		}
		return targetList;
	}


	private boolean contain(List<FamilyStruct> targetList, FamilyStruct fs)
	{
		for (FamilyStruct f : targetList)
		{
			if (f.getGameId() == fs.getGameId())
			{
				return true;
			}
		}
		return false;

	}

	public synchronized void addFamilies(List<FamilyStruct> list, boolean isNew)
	{
		if (list == null)
		{
			return;
		}
		// All inserts share one transaction. If any step throws, setTransactionSuccessful is never
		// reached and the whole batch is rolled back.
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		boolean began = false;
		try
		{
			db.beginTransaction();
			began = true;
			for (FamilyStruct fs : list)
			{
				ContentValues values = new ContentValues();
				values.put("family_id", fs.getGameId());
				values.put("is_new_family", isNew?1:0);
				values.put("is_followed_family",
						fs.getBFollowed() ? 1 : 0);
				values.put("family_data", fs.toByteArray());
				// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so a
				// rejected row does not stop the loop.
				db.insert("tb_family", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// endTransaction is called only when beginTransaction succeeded, which the began flag
			// records.
			if (began)
				db.endTransaction();
			if (cursor != null)
			{
				cursor.close();
			}
		}
		// Runs after the commit, so newly inserted rows count toward the MAX_ITEMS cap.
		trimFamilies();
	}
	
	/**
	 * Replaces only family_id and family_data for rows matched by game id. Follow flag, follow
	 * time and new flag stay unchanged, and ids without a row are not created.
	 */
	public synchronized void updateFamilyList(List<FamilyStruct> list)
	{
		if (list == null)
		{
			return;
		}
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		boolean began = false;
		try
		{
			db.beginTransaction();
			began = true;
			for (FamilyStruct fs : list)
			{
				ContentValues values = new ContentValues();
				values.put("family_id", fs.getGameId());
				values.put("family_data", fs.toByteArray());
				String whereClause = "family_id" + "=?";
				String[] whereArgs = { String.valueOf(fs.getGameId()) };
				db.update("tb_family", values, whereClause, whereArgs);
			}
			db.setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (began)
				db.endTransaction();
			if (cursor != null)
			{
				cursor.close();
			}
		}
		trimFamilies();
	}

	/**
	 * Sets the flag and stamps the current time, so this id sorts first among followed rows. If no
	 * row matches, nothing changes.
	 */
	public synchronized void followFamily(int familyId)
	{
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try
		{
			ContentValues values = new ContentValues();
			values.put("is_followed_family", 1);
			values.put("family_follow_time", System.currentTimeMillis());
			db.update("tb_family", values, "family_id=?",
					new String[]
					{ String.valueOf(familyId) });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the row when one exists, otherwise inserts a followed row. The cache is updated even
	 * if the database step failed.
	 */
	public synchronized void followFamily(FamilyStruct familyStruct)
	{
		 SQLiteDatabase db  = AppEngine.getInstance().getDBHelper().getDB();
		 try
		 {
			 boolean isExist = isExistFamilyStruct(familyStruct.getGameId());
			 if(isExist)
			 {
				 followFamily(familyStruct.getGameId());
			 }else
			 {
				 addFamilyStrut(familyStruct);
			 }
		 }catch (Exception e)
			{
				e.printStackTrace();
			}
		FamilyCacheMananger.getInstance().cacheFollowedFamilyData(familyStruct,
				true);
	}
	
	/**
	 * Has no catch block, so insert errors reach the caller's catch after the transaction is ended
	 * without success. The new flag is not set here, and trimFamilies is not called.
	 */
	private void addFamilyStrut(FamilyStruct fs)
	{
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		db.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();
			values.put("family_id", fs.getGameId());
			values.put("is_followed_family",1);
			values.put("family_data", fs.toByteArray());
			values.put("family_follow_time", System.currentTimeMillis());
			db.insert("tb_family", null, values);
			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Returns true when at least one row has this family_id. A query exception gives false.
	 */
	public  boolean isExistFamilyStruct(int gameId)
	{
		boolean isExist =false;
		 SQLiteDatabase db  = AppEngine.getInstance().getDBHelper().getDB();
		 try 
		 {
				String[] selectionArgs = { String.valueOf(gameId) };
				Cursor cursor = db.rawQuery("SELECT * FROM tb_family where family_id=?", selectionArgs);
				isExist =   cursor.moveToNext();
				cursor.close();
		 }catch (Exception e)
		{
				e.printStackTrace();
		}
		return isExist;
	}

	/**
	 * Changes only the follow time; is_followed_family stays as it was.
	 */
	public synchronized void setFamilyTop(int familyId)
	{
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try
		{
			ContentValues values = new ContentValues();
			values.put("family_follow_time", System.currentTimeMillis());
			db.update("tb_family", values, "family_id=?",
					new String[]
					{ String.valueOf(familyId) });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public synchronized void unsetFamilyNew(int familyId)
	{
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try
		{
			ContentValues values = new ContentValues();
			values.put("is_new_family", 0);
			db.update("tb_family", values, "family_id=?",
					new String[]
					{ String.valueOf(familyId) });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears the new flag on every row, so hasNewFamily returns false until addFamilies inserts
	 * rows with isNew true.
	 */
	public void unsetAllFamilyToNotNew()
	{
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try
		{
			ContentValues values = new ContentValues();
			values.put("is_new_family", 0);
			db.update("tb_family", values, null, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Resetting the time to 0 as well moves the row into the unfollowed set.
	 */
	public synchronized void unfollowFamily(int familyId)
	{
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try
		{
			ContentValues values = new ContentValues();
			values.put("is_followed_family", 0);
			values.put("family_follow_time", 0);
			db.update("tb_family", values, "family_id=?",
					new String[]
					{ String.valueOf(familyId) });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same database change as the id overload, followed by a cache update with false.
	 */
	public synchronized void unfollowFamily(FamilyStruct familyStruct)
	{
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try
		{
			ContentValues values = new ContentValues();
			values.put("is_followed_family", 0);
			values.put("family_follow_time", 0);
			db.update("tb_family", values, "family_id=?", new String[]
			{ String.valueOf(familyStruct.getGameId())});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		FamilyCacheMananger.getInstance().cacheFollowedFamilyData(familyStruct,false);
	}

	/**
	 * Clears the follow flag and time on every row. It is called only from the synchronized sync
	 * methods.
	 */
	private void unfollowAllFamily()
	{
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try
		{
			ContentValues values = new ContentValues();
			values.put("is_followed_family", 0);
			values.put("family_follow_time", 0);
			db.update("tb_family", values, null, null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void trimFamilies()
	{
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		Cursor cursor = null;
		try
		{
			// Rows are read by mid descending, so the rows skipped first are the ones kept.
			cursor = db.query("tb_family",
					new String[]
					{ "mid" }, null, null, null, null, "mid DESC");

			int count = 0;
			while (count < MAX_ITEMS && cursor.moveToNext())
			{
				count++;
			}

			// Every row left after the first MAX_ITEMS is deleted, followed or not. Example: with
			// mids 1..205, rows 1..5 are removed. Exceptions here are swallowed without output.
			while (cursor.moveToNext())
			{
				int mid = cursor.getInt(0);
				db.delete("tb_family", "mid=" + mid, null);
			}
		} catch (Exception e)
		{
		} finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	private void clearFamilies()
	{
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try
		{
			// Deletes every row in the table.
			db.delete("tb_family", null, null);
		} catch (Exception e)
		{
		}
	}

	private void deleteFamilyById(int familyId)
	{
		SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
		try
		{
			String where = "family_id" + " =? ";
			String[] whereArugs =
			{ String.valueOf(familyId) };
			 db.delete("tb_family", where, whereArugs);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty list does nothing. Otherwise each struct's row is deleted by its game id.
	 */
	private void deleteFamily(List<FamilyStruct> needDeleteList)
	{
		if (needDeleteList == null)
		{
			return;
		}
		if (needDeleteList.size() == 0)
		{
			return;
		}
		for (FamilyStruct fs : needDeleteList)
		{
			deleteFamilyById(fs.getGameId());
		}
	}
}
