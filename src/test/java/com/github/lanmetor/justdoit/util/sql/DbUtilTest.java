/*
 * Exercises DbUtil and SqlUtil, which map plain classes to SQLite tables, using two classes
 * declared here. Row has a String primary key, char, boolean, String and double fields and one
 * IGNORE field. Numbered has an AUTO_INCREMENT_KEY long and a private field. Each test creates and
 * clears its tables first, so counts start at zero. The tests then round-trip values, update by
 * key or by a given where clause, and check that list writes keep all rows or none.
 */
package com.github.lanmetor.justdoit.util.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.github.lanmetor.justdoit.AppTestCase;
import com.github.lanmetor.justdoit.model.pojo.UserInfoDo;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class DbUtilTest extends AppTestCase {

    /**
     * Columns are the field names with a leading underscore, as the raw SQL below (_letter, _done,
     * _text) shows.
     */
    public static class Row {
        @SqlField(type = SqlField.SqlType.PRIMARY_KEY)
        public String key;
        public char letter;
        public boolean done;
        public String text;
        public double amount;
        @SqlField(type = SqlField.SqlType.IGNORE)
        public String notStored;

        public Row() {
        }

        Row(String key) {
            this.key = key;
        }
    }

    public static class Numbered {
        @SqlField(type = SqlField.SqlType.AUTO_INCREMENT_KEY)
        public long id;
        private String name;
    }

    private static int count() {
        return DbUtil.getList(Row.class).size();
    }

    @Test
    public void valuesRoundTripThroughTheGeneratedSql() throws Exception {
        DbUtil.createTable(Row.class);
        DbUtil.clearTable(Row.class);
        // The key and the text both contain an apostrophe, so the insert and the lookup by key
        // only work if the generated SQL quotes them.
        Row row = new Row("it's");
        row.letter = 'A';
        row.done = true;
        row.text = "O'Brien";
        row.amount = 2.5;
        row.notStored = "x";
        DbUtil.insert(row);

        Row read = DbUtil.getItem("it's", Row.class);
        assertEquals('A', read.letter);
        assertTrue(read.done);
        assertEquals("O'Brien", read.text);
        assertEquals(2.5, read.amount, 0);
        assertNull(read.notStored);
        Cursor cursor = DbUtil.getDb().rawQuery("select _letter, _done from " + DbUtil.getTableName(Row.class), null);
        cursor.moveToFirst();
        // The stored form is the char's code, 65 for 'A', and the boolean as the text "true".
        assertEquals(65, cursor.getInt(0));
        assertEquals("true", cursor.getString(1));
        cursor.close();

        row.done = false;
        DbUtil.replace(row);
        assertFalse(DbUtil.getItem("it's", Row.class).done);
        DbUtil.delete(row);
        assertEquals(0, count());
        // A delete needs the key: with a null key, getSqlForDelete throws SqlException with the
        // message PrimaryKeyValueIsNull.
        try {
            SqlUtil.getSqlForDelete(new Row());
            fail();
        } catch (SqlException e) {
            assertEquals("PrimaryKeyValueIsNull", e.getMessage());
        }
    }

    @Test
    public void updateSetsTheStoredFieldsOfTheRowsItNames() {
        DbUtil.createTable(Row.class);
        DbUtil.clearTable(Row.class);
        Row row = new Row("it's");
        row.text = "old";
        DbUtil.insert(row);
        Row other = new Row("other");
        other.text = "keep";
        DbUtil.insert(other);

        row.letter = 'B';
        row.done = true;
        row.text = "O'Brien";
        row.notStored = "x";
        DbUtil.update(row);
        Row read = DbUtil.getItem("it's", Row.class);
        assertEquals('B', read.letter);
        assertTrue(read.done);
        assertEquals("O'Brien", read.text);
        // The update is limited to the row's own key, so the other row keeps its text.
        assertEquals("keep", DbUtil.getItem("other", Row.class).text);

        Row change = new Row();
        change.text = "changed";
        // change has no key. The explicit where clause picks the row, so only the row whose text
        // matched changes.
        DbUtil.getDb().execSQL(SqlUtil.getSqlForUpdate(change, "_text = 'keep'"));
        assertEquals("changed", DbUtil.getItem("other", Row.class).text);
        assertEquals("O'Brien", DbUtil.getItem("it's", Row.class).text);

        // A long key marked AUTO_INCREMENT_KEY, left at 0, is numbered by SQLite; a private field
        // is written and updated as well.
        DbUtil.createTable(Numbered.class);
        DbUtil.clearTable(Numbered.class);
        Numbered numbered = new Numbered();
        numbered.name = "a";
        DbUtil.insert(numbered);
        DbUtil.replace(numbered);
        // With id left at 0, replace adds a second row instead of overwriting the first.
        assertEquals(2, DbUtil.getList(Numbered.class).size());
        // The id is taken from a stored row so that the update has a row to hit.
        numbered.id = DbUtil.getList(Numbered.class).get(0).id;
        numbered.name = "b";
        DbUtil.update(numbered);
        assertEquals("b", DbUtil.getItem(numbered.id, Numbered.class).name);
    }

    @Test
    public void listsAreWrittenAllOrNothing() {
        DbUtil.createTable(Row.class);
        DbUtil.clearTable(Row.class);
        // An empty list counts as success.
        assertTrue(DbUtil.insertList(Collections.emptyList()));
        // The second row repeats the first one's key, so insertList fails and neither row is kept.
        assertFalse(DbUtil.insertList(Arrays.asList(new Row("a"), new Row("a"))));
        assertEquals(0, count());
        // Mixing in an object of another class fails the whole list, and the valid Row is not kept
        // either.
        assertFalse(DbUtil.replaceList(Arrays.asList(new Row("b"), new UserInfoDo())));
        assertEquals(0, count());
        // In replaceList, the repeated key b replaces itself, leaving b and c.
        assertTrue(DbUtil.replaceList(Arrays.asList(new Row("b"), new Row("b"), new Row("c"))));
        assertEquals(2, count());
    }
}
