/*
 * Covers three storage bridges. session holds values in memory. store keeps values in the
 * "exwStore" shared preferences, where a new activity sees them again. webdb runs table calls
 * described in loose JSON.
 */
package com.taldalia.ZWRX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.fs.BasePlugin.session;
import com.fs.BasePlugin.shared;
import com.fs.BasePlugin.webdb;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Session values, stored values, the local database. */
public class StorageTest extends AppTestBase {
    @Test
    public void sessionValues() {
        session values = (session) bridge("session");
        values.put("a", "1");
        values.put("b", "2");
        // Putting an existing key overwrites it, and keys lists each key once. get returns the
        // given default for missing keys and after clear.
        values.put("a", "3");
        assertEquals("3", values.get("a", "none"));
        assertEquals("none", values.get("c", "none"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), new HashSet<>(Arrays.asList(values.keys())));
        values.clear();
        assertEquals(0, values.keys().length);
        assertEquals("none", values.get("a", "none"));
    }

    @Test
    public void storedValuesOutliveTheActivity() {
        ((shared) bridge("store")).put("user", "ann");
        // The second activity reads the same preference file, so the value written through the
        // first activity's bridge is visible to it.
        MainActivity next = launchApp();
        shared store = (shared) shadowOf(next.getCurrentWebView()).getJavascriptInterface("store");
        assertEquals("ann", store.get("user", "none"));
        assertEquals("none", store.get("missing", "none"));
        assertEquals("ann", next.getSharedPreferences("exwStore", 0).getString("user", null));
    }

    @Test
    public void databaseTableLifecycle() {
        webdb db = (webdb) bridge("webdb");
        // The fields give an auto-increment key, not-null flags and a SQL default written with its
        // own quotes. That default is why ann gets city Rome.
        db.createTable("{name:'people',fields:[{name:'id',type:'INTEGER',key:'AUTO'},"
                + "{name:'name',type:'TEXT',isNull:false},{name:'city',type:'TEXT',isNull:false,default:\"'Rome'\"}]}");
        // doInsert returns the new row id, so the rows get 1 and 2.
        assertEquals(1, db.doInsert("{name:'people',data:{name:'ann'}}"));
        assertEquals(2, db.doInsert("{name:'people',data:{name:'bob',city:'Oslo'}}"));
        // doSelect returns the chosen columns as a JSON array of string values, here ordered by
        // name descending.
        assertEquals("[{\"name\":\"bob\",\"city\":\"Oslo\"},{\"name\":\"ann\",\"city\":\"Rome\"}]",
                db.doSelect("{name:'people',columns:['name','city'],selection:'id>?',args:['0'],orderBy:'name DESC'}"));
        // doUpdate and doDelete return the number of rows affected.
        assertEquals(1, db.doUpdate("{name:'people',set:{city:'Pisa'},selection:'name=?',args:['ann']}"));
        assertEquals(1, db.doDelete("{name:'people',selection:'name=?',args:['bob']}"));
        // Raw query results also come back as strings, including the integer id.
        assertEquals("[{\"id\":\"1\",\"name\":\"ann\",\"city\":\"Pisa\"}]", db.doRawQuery("SELECT * FROM people"));

        db.doExecSQL("INSERT INTO people (name) VALUES ('cat')");
        assertEquals("[{\"n\":\"2\"}]", db.doRawQuery("SELECT count(*) AS n FROM people"));
        db.clearTable("people");
        assertEquals("[]", db.doSelect("{name:'people'}"));

        db.deleteTable("people");
        // Once the table is gone, the write calls return -1 and the reads return null instead of
        // throwing.
        assertEquals(-1, db.doInsert("{name:'people',data:{name:'ann'}}"));
        assertEquals(-1, db.doUpdate("{name:'people',set:{city:'Pisa'},selection:'name=?',args:['ann']}"));
        assertEquals(-1, db.doDelete("{name:'people',selection:'name=?',args:['ann']}"));
        assertNull(db.doSelect("{name:'people'}"));
        assertNull(db.doRawQuery("SELECT * FROM people"));
    }
}
