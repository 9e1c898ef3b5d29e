/*
 * Tests the annotation-driven SQLite mapper. Note's annotations and field types decide the
 * generated table and index, and rows round-trip through insert, get, update, replace and delete.
 * Each test first drops and recreates the note table on the app's database, so ids start again at
 * 1. NoteV2 uses the same table name and adds a column by migration. NoKey has no primary key, and
 * update must refuse it.
 */
package com.prirator.support.database.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirator.studyfun.util.DbHelper;
import com.prirator.support.database.DbClient;
import com.prirator.support.database.NotSupportedException;
import com.prirator.support.database.annotation.AutoIncrement;
import com.prirator.support.database.annotation.Collation;
import com.prirator.support.database.annotation.Column;
import com.prirator.support.database.annotation.Ignore;
import com.prirator.support.database.annotation.Indexed;
import com.prirator.support.database.annotation.MaxLength;
import com.prirator.support.database.annotation.PrimaryKey;
import com.prirator.support.database.annotation.Table;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AndroidSqliteClientTest {

    /**
     * Stored in an integer column, as the generated SQL shows.
     */
    public enum Kind { A, B }

    @Table(name = "note")
    public static class Note {
        /**
         * Insert writes the new row id back into this field, as the second insert shows.
         */
        @PrimaryKey @AutoIncrement public int id;
        /**
         * Second part of unique index ix, so kind comes first in the index even though it is
         * declared after title.
         */
        @Column(name = "title_c") @MaxLength(20) @Indexed(name = "ix", order = 2, unique = true) public String title;
        @Indexed(name = "ix", order = 1, unique = true) public Kind kind;
        /**
         * The NOCASE collation lets a lookup by 'ABC' find 'Abc'.
         */
        @Collation("NOCASE") public String tag;
        public boolean done;
        public java.sql.Date day;
        public java.util.Date seen;
        public UUID uuid;
        public byte[] blob;
        public BigInteger big;
        @Ignore public String ignored;
        public transient String temp;
        public static String shared;
    }

    @Table(name = "note")
    public static class NoteV2 {
        @PrimaryKey @AutoIncrement public int id;
        /**
         * Only count is new to the table, so migration adds that one column and leaves the rest.
         */
        public long count;
    }

    public static class NoKey {
        public String a;
    }

    private SQLiteDatabase db;
    private DbClient client;

    @Before
    public void open() throws Exception {
        db = DbHelper.current.getWritableDatabase();
        client = new AndroidSqliteClient(new SqliteTypeMapping(), db);
        // Dropping first gives every test an empty table with its autoincrement counter reset.
        client.dropTable(Note.class);
        client.createTable(Note.class);
    }

    private List<String> sql(String query) {
        List<String> out = new ArrayList<String>();
        Cursor c = db.rawQuery(query, null);
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        return out;
    }

    private static Note note(String title, Kind kind) {
        Note n = new Note();
        n.title = title;
        n.kind = kind;
        return n;
    }

    @Test
    public void createsTableAndIndexFromTheAnnotations() throws Exception {
        // Unannotated strings get varchar(140), booleans and enums integer, both date types
        // datetime, UUID varchar(36) and BigInteger bigint. Ordering by type descending puts the
        // table before the index.
        assertEquals(Arrays.asList("CREATE TABLE \"note\"(\n\"id\" integer primary key autoincrement not null ,\n"
                + "\"title_c\" varchar(20) ,\n\"kind\" integer ,\n\"tag\" varchar(140) collate NOCASE ,\n\"done\" integer ,\n"
                + "\"day\" datetime ,\n\"seen\" datetime ,\n\"uuid\" varchar(36) ,\n\"blob\" blob ,\n\"big\" bigint )",
                "CREATE UNIQUE INDEX \"ix\" on \"note\"(\"kind\",\"title_c\")"),
                sql("select sql from sqlite_master where tbl_name = 'note' order by type desc"));

        client.migrateTable(NoteV2.class);
        // A second migration must not add count again.
        client.migrateTable(NoteV2.class);
        List<String> columns = sql("select name from pragma_table_info('note')");
        // Columns keep their declaration order. Index 9 is the tenth column, big, and count is
        // appended after it.
        assertEquals(Arrays.asList("big", "count"), columns.subList(9, columns.size()));
        client.dropTable(Note.class);
        assertTrue(sql("select name from sqlite_master where tbl_name = 'note'").isEmpty());
    }

    @Test
    public void writesReadsAndDeletesRows() throws Exception {
        Note first = note("first", Kind.B);
        first.tag = "Abc";
        first.done = true;
        first.day = java.sql.Date.valueOf("2015-12-07");
        first.seen = new java.util.Date(1449446400000L);
        first.uuid = UUID.randomUUID();
        first.blob = new byte[] { 1, 2, 3 };
        first.big = new BigInteger("12345678901234");
        first.ignored = "x";
        assertEquals(1, client.insert(first));
        Note second = note("second", Kind.A);
        client.insert(second);
        assertEquals(2, second.id);

        Note read = client.get(Note.class, first.id);
        assertEquals("first", read.title);
        assertEquals(Kind.B, read.kind);
        assertTrue(read.done);
        assertEquals(first.day, read.day);
        assertEquals(first.seen, read.seen);
        assertEquals(first.uuid, read.uuid);
        assertArrayEquals(first.blob, read.blob);
        assertEquals(first.big, read.big);
        // An ignored field is never stored, so it reads back as null.
        assertNull(read.ignored);
        // An unknown id gives null rather than an exception.
        assertNull(client.get(Note.class, 99));

        // The enum and boolean arguments must match the stored values, so Kind.B and true select
        // the first row.
        assertEquals(1, client.getList(Note.class, "kind = ? and done = ?", Kind.B, true).size());
        // A bare column name is matched for equality, while a string with a placeholder works as a
        // where clause. NOCASE lets 'ABC' match here.
        assertEquals(first.id, client.get(Note.class, "tag", "ABC").id);
        assertEquals("second", client.get(Note.class, "title_c", "second").title);
        assertNull(client.get(Note.class, "title_c = ?", "third"));

        second.title = "second!";
        assertEquals(1, client.update(second));
        Note replacing = note("replaced", Kind.A);
        replacing.id = first.id;
        // replacing carries first's id, so insertOrReplace overwrites that row instead of adding a
        // new one.
        client.insertOrReplace(replacing);
        assertEquals("replaced", client.get(Note.class, first.id).title);
        assertEquals(Arrays.asList("replaced", "second!"), sql("select title_c from note order by id"));

        // Copied into a List<Object> to pass to updateAll, which reports both rows updated.
        List<Object> all = new ArrayList<Object>(client.getList(Note.class));
        for (Object n : all) ((Note) n).tag = "t";
        assertEquals(2, client.updateAll(all));
        assertEquals(1, client.delete(second));
        assertEquals(1, client.delete(Note.class, first.id));
        client.insert(note("third", Kind.A));
        // Passing only the class deletes every row. One row remains at that point, so the count is
        // 1.
        assertEquals(1, client.delete(Note.class));
        assertTrue(client.getList(Note.class).isEmpty());

        // update needs a primary key, so a class without one must throw NotSupportedException.
        try {
            client.update(new NoKey());
            fail("update without a key");
        } catch (NotSupportedException expected) {
        }
    }
}
