/*
 * Checks the shared helpers directly, without screens. It covers the DbUtils object store (saving,
 * querying, updating and deleting DBCacheEntity rows), the base64, MD5 and key-list codings of
 * StringUtils, and reply-code parsing in Utils.
 */
package com.renleren.doing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renleren.doing.db.xutils.DbUtils;
import com.renleren.doing.db.xutils.db.sqlite.Selector;
import com.renleren.doing.db.xutils.db.sqlite.WhereBuilder;
import com.renleren.doing.localentity.DBCacheEntity;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The rules the shared parts carry: the object store, the text codings, the reply code. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

	@Test
	public void dbRoundTrip() throws Exception {
		// The count checks at the end assume the table holds only the three rows saved here, as in
		// a fresh Robolectric app.
		DbUtils db = DbUtils.create(Host.app());
		DBCacheEntity a = new DBCacheEntity("{\"a\":1}", 1, "u1");
		db.save(a);
		db.save(new DBCacheEntity("{\"b\":2}", 2, "u1"));
		db.save(new DBCacheEntity("{\"c\":3}", 1, "u2"));
		// save writes the generated id back into the entity.
		assertTrue(a.getId() > 0);

		// Sorted by id descending, so the b row, saved after a, comes first.
		List<DBCacheEntity> u1 = db.findAll(Selector.from(DBCacheEntity.class).where("u_id", "=", "u1").orderBy("id", true));
		assertEquals(Arrays.asList("{\"b\":2}", "{\"a\":1}"), Arrays.asList(u1.get(0).getJsonStr(), u1.get(1).getJsonStr()));
		assertEquals("u2", db.findFirst(Selector.from(DBCacheEntity.class).where("jsonStr", "like", "%c%").and("typeCode", "=", 1)).getU_id());

		a.setJsonStr("new");
		a.setU_id("changed");
		// Only the jsonStr column is written, so the u_id change stays on the object; the read
		// below still finds "u1".
		db.update(a, WhereBuilder.b("id", "=", a.getId()), "jsonStr");
		DBCacheEntity read = db.findFirst(Selector.from(DBCacheEntity.class).where("id", "=", a.getId()));
		assertEquals("new", read.getJsonStr());
		assertEquals("u1", read.getU_id());

		db.delete(read);
		assertNull(db.findFirst(Selector.from(DBCacheEntity.class).where("id", "=", a.getId())));
		// Deleting by condition removes the u2 row; with a already gone, one of the three rows is
		// left.
		db.delete(DBCacheEntity.class, WhereBuilder.b("u_id", "=", "u2"));
		assertEquals(1, db.findAll(Selector.from(DBCacheEntity.class)).size());
		db.deleteAll(DBCacheEntity.class);
		assertEquals(0, db.findAll(Selector.from(DBCacheEntity.class)).size());
	}

	@Test
	public void textCodings() {
		assertEquals("记录 life", StringUtils.decode64String(StringUtils.encode64String("记录 life")));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtils.getMD5("123456"));
		List<String> keys = Arrays.asList("a.png", "b.png");
		// keys.toString() gives "[a.png, b.png]"; keyStr2Array must parse that back into the same
		// list, and "[]" into an empty one.
		assertEquals(keys, StringUtils.keyStr2Array(keys.toString()));
		assertTrue(StringUtils.keyStr2Array("[]").isEmpty());
	}

	@Test
	public void replyCode() {
		// result_code is read from the reply JSON as an int.
		assertEquals(-201, Utils.getPostResCode(Host.app(), "{\"result_code\":-201,\"result_message\":\"x\"}"));
	}
}
