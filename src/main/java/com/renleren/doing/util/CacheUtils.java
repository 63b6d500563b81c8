/*
 * Keeps one cached row per key by deleting matching rows before saving the new one: typeCode for
 * general cache entries, and the u_id and other_id pair for chat entries.
 */
package com.renleren.doing.util;

import android.content.Context;

import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.db.sqlite.WhereBuilder;
import com.renleren.doing.db.xutils.exception.DbException;
import com.renleren.doing.localentity.DBCacheEntity;
import com.renleren.doing.localentity.DBChatCacheEntity;

public class CacheUtils {

	/**
	 * If save fails after the delete, the error is only printed and no row remains for that
	 * typeCode.
	 */
	public static void savaNewStr(Context context, DBCacheEntity dbCacheEntity){
		DbUtils db = DbUtils.create(context);
		try {
			db.delete(DBCacheEntity.class
					, WhereBuilder.b("typeCode", "=", dbCacheEntity.getTypeCode()));
			db.save(dbCacheEntity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static void saveNewChat(Context context, DBChatCacheEntity dbChatCacheEntity, DbUtils db){
		try {
			db.delete(DBChatCacheEntity.class
					, WhereBuilder.b("u_id", "=", dbChatCacheEntity.getU_id())
					.and("other_id", "=", dbChatCacheEntity.getOther_id()));
			db.save(dbChatCacheEntity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
