/*
 * Lets JavaScript in the app's web view keep data in an app-private SQLite database. Every bridge
 * method opens the default database, runs one statement built from a JSON string or from raw SQL,
 * and closes the handle in a finally block, so the db field is live only for the length of one
 * call and nothing is held between calls. Reads return a JSON array string of row objects keyed by
 * column name, and writes return the row id or row count from SQLiteDatabase. Most failures come
 * back as -1 or null rather than as exceptions.
 */
package com.fs.BasePlugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class webdb extends BasePlugin {

	/**
	 * Set by open and released by close; close dereferences it, so open must run first in every
	 * method.
	 */
	private SQLiteDatabase db;
	private Context context;

	public webdb(AppActivity activity) {
		super(activity);
		context = activity;
	}

	public final void open() {
		// Every bridge method in this class uses this fixed database name; none of them calls the
		// overload that takes a name.
		db = context.openOrCreateDatabase("xdb", Context.MODE_PRIVATE, null);
	}

	public final void open(String name) {
		db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
	}

	public final void close() {
		db.close();
	}

	/**
	 * Expects {"name":table,"fields":[{"name","type","isNull","default","key"}]}. Example: table t
	 * with fields
	 * [{"name":"id","type":"INTEGER","key":"auto"},{"name":"n","type":"INTEGER","isNull":false,"default":"0"}]
	 * builds CREATE TABLE IF NOT EXISTS t ( id INTEGER PRIMARY KEY AUTOINCREMENT,n INTEGER NOT
	 * NULL default 0). Parse and SQL errors are swallowed, so the caller gets no sign of failure.
	 */
	@JavascriptInterface
	public final void createTable(String jsonstr) {
		open();
		try {
			JSONObject json = new JSONObject(jsonstr);
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("CREATE TABLE ");
			sqlBuffer.append("IF NOT EXISTS ");
			String tableName = json.getString("name");
			sqlBuffer.append(tableName);
			sqlBuffer.append(" ( ");
			JSONArray array = json.getJSONArray("fields");
			int rep = 0;
			while (rep < array.length()) {
				JSONObject field = array.getJSONObject(rep);
				if (rep != 0) {
					sqlBuffer.append(",");
				}
				sqlBuffer.append(field.getString("name") + " ");
				sqlBuffer.append(field.getString("type"));
				// A default is written only together with an explicit "isNull":false; a missing or
				// null isNull leaves the column nullable and ignores any "default".
				if (!field.isNull("isNull") && !field.getBoolean("isNull")) {
					sqlBuffer.append(" NOT NULL");
					if (!field.isNull("default")) {
						sqlBuffer.append(" default " + field.getString("default"));
					}
				}
				// Key codes match case-insensitively; any other value adds no constraint.
				if (!field.isNull("key")) {
					String key = field.getString("key");
					if (key.equalsIgnoreCase("AUTO")) {
						sqlBuffer.append(" PRIMARY KEY AUTOINCREMENT");
					} else if (key.equalsIgnoreCase("M")) {
						sqlBuffer.append(" PRIMARY KEY");
					} else if (key.equalsIgnoreCase("U")) {
						sqlBuffer.append(" UNIQUE");
					}
				}
				rep++;
			}
			sqlBuffer.append(")");
			db.execSQL(sqlBuffer.toString());

		}catch (Exception e) {
		} finally {
			// Runs after a swallowed exception as well, so the database is closed on every path.
			close();
		}

	}

	/**
	 * Removes every row but keeps the table. There is no catch, so an SQL error propagates out of
	 * the method, and finally still closes the database.
	 */
	@JavascriptInterface
	public final void clearTable(String tableName)   {
		open();
		try {
			String sql = "DELETE FROM " + tableName;
			db.execSQL(sql);
		} finally {
			close();
		}
	}

	/**
	 * There is no IF EXISTS, so dropping a missing table raises an error, which propagates after
	 * the database is closed.
	 */
	@JavascriptInterface
	public final void deleteTable(String tableName)   {
		open();
		try {
			String sql = "DROP TABLE " + tableName;
			db.execSQL(sql);
		} finally {
			close();
		}
	}

	/**
	 * Expects {"name":table,"data":{column:value}}. Every value is stored in its string form
	 * through getString, so 5 becomes "5". Returns the new row id, or -1 when parsing fails or
	 * insert itself reports an error.
	 */
	@JavascriptInterface
	public final long doInsert(String jsonstr) {
		open();
		try {
			ContentValues values = new ContentValues();
			JSONObject json = new JSONObject(jsonstr);
			JSONObject data = json.getJSONObject("data");
			Iterator<String> keys = data.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				values.put(key, data.getString(key));
			}
			return db.insert(json.getString("name"), null, values);
		} catch (Exception e) {
		} finally {
			close();
		}
		// Reached only after the catch; a successful insert returns from inside try, and finally
		// closes the database before that return completes.
		return -1;
	}

	/**
	 * Expects {"name","set":{column:value},"selection":"id=?","args":["3"]}. selection and args
	 * are required, because getString and getJSONArray throw when a key is absent, which yields
	 * -1. Returns the number of rows changed.
	 */
	@JavascriptInterface
	public final long doUpdate(String jsonstr) {
		open();
		try {
			ContentValues values = new ContentValues();
			JSONObject json = new JSONObject(jsonstr);
			JSONObject set = json.getJSONObject("set");
			Iterator<String> keys = set.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				values.put(key, set.getString(key));
			}
			String where = json.getString("selection");
			JSONArray array = json.getJSONArray("args");
			String[] args = new String[array.length()];
			int rep = 0;
			while (rep < array.length()) {
				args[rep] = array.getString(rep);
				rep++;
			}
			return db.update(json.getString("name"), values, where, args);
		} catch (Exception e) {
		} finally {
			close();
		}
		return -1;
	}

	/**
	 * Every key except "name" is optional. isNull is true for a missing key or a JSON null, which
	 * leaves that query argument null so SQLite uses its default: all columns, no filter, no
	 * limit. Returns null on any error, "[]" when there are no rows, and otherwise a JSON array
	 * string.
	 */
	@JavascriptInterface
	public final String doSelect(String jsonstr) {
		open();
		try {
			JSONObject json = new JSONObject(jsonstr);
			String tablename = json.getString("name");

			String[] columns = null;
			if (!json.isNull("columns")) {
				JSONArray col = json.getJSONArray("columns");
				columns = new String[col.length()];
				int rep = 0;
				while (rep < col.length()) {
					columns[rep] = col.getString(rep);
					rep++;
				}
			}

			String selection = null;
			if (!json.isNull("selection")) {
				selection = json.getString("selection");
			}

			String[] args = null;
			if (!json.isNull("args")) {
				JSONArray argsstr = json.getJSONArray("args");
				args = new String[argsstr.length()];
				int rep = 0;
				while (rep < args.length) {
					args[rep] = argsstr.getString(rep);
					rep++;
				}
			}

			String groupBy = null;
			if (!json.isNull("groupBy")) {
				groupBy = json.getString("groupBy");
			}

			String having = null;
			if (!json.isNull("having")) {
				having = json.getString("having");
			}

			String orderBy = null;
			if (!json.isNull("orderBy")) {
				orderBy = json.getString("orderBy");
			}

			String limit = null;
			if (!json.isNull("limit")) {
				limit = json.getString("limit");
			}

			// limit is passed as text, so a JSON number 10 arrives as "10".
			Cursor cursor = db.query(tablename, columns, selection, args, groupBy, having, orderBy, limit);
			if (cursor.getCount() < 1) {
				cursor.close();
			} else {
				cursor.moveToFirst();
				// Column names are read once here and reused for every row.
				int c = cursor.getColumnCount();
				String[] cs=new String[c];
				int rep = 0;
				while (rep < cs.length) {
					cs[rep] = cursor.getColumnName(rep);
					rep++;
				}
				JSONArray ret = new JSONArray();
				while (!cursor.isAfterLast()) {
					JSONObject r = new JSONObject();
					rep = 0;
					while (rep < c) {
						// Every column is read as a string. An SQL NULL gives null, and
						// JSONObject.put with a null value removes the key, so such a column is
						// absent from that row's object; when two columns share a name, the later
						// one wins.
						r.put(cs[rep], cursor.getString(rep));
						rep++;
					}
					ret.put(r);
					cursor.moveToNext();
				}
				String s= ret.toString();
				cursor.close();
				return s;

			}
		} catch (Exception e) {
			return null;
		} finally {
			close();
		}
		// Reached only through the empty-result branch, after finally has closed the database.
		return "[]";
	}


	/**
	 * Runs any statement that returns no rows. Errors are only printed, so the caller cannot tell
	 * success from failure.
	 */
	@JavascriptInterface
	public final void doExecSQL(String sql) {
		open();
		try {
			db.execSQL(sql);
		}catch (Exception ex) {
			ex.printStackTrace();

		}
		finally {
			close();
		}
	}

	/**
	 * Uses the same row-to-JSON conversion as doSelect, but for SQL written by the caller, with no
	 * bind arguments. Returns null on error and "[]" when there are no rows.
	 */
	@JavascriptInterface
	public final String doRawQuery(String sql) {
		open();
		try {

			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() < 1) {
				cursor.close();
			} else {
				cursor.moveToFirst();
				int c = cursor.getColumnCount();
				String[] cs=new String[c];
				int rep = 0;
				while (rep < cs.length) {
					cs[rep] = cursor.getColumnName(rep);
					rep++;
				}
				JSONArray ret = new JSONArray();
				while (!cursor.isAfterLast()) {
					JSONObject r = new JSONObject();
					rep = 0;
					while (rep < c) {
						r.put(cs[rep], cursor.getString(rep));
						rep++;
					}
					ret.put(r);

					cursor.moveToNext();
				}
				String s=ret.toString();
				cursor.close();
				return s;
			}
		} catch (Exception e) {
			return null;
		} finally {
			close();
		}
		return "[]";
	}

	/**
	 * Expects {"name","selection","args":[...]}, and both selection and args are required. Returns
	 * the number of rows deleted, or -1 on any error.
	 */
	@JavascriptInterface
	public final long doDelete(String jsonstr) {
		open();
		try {
			JSONObject json = new JSONObject(jsonstr);
			String where = json.getString("selection");
			JSONArray array = json.getJSONArray("args");
			String[] args = new String[array.length()];
			int rep = 0;
			while (rep < array.length()) {
				args[rep] = array.getString(rep);
				rep++;
			}
			return db.delete(json.getString("name"), where, args);
		} catch (Exception e) {
		} finally {
			close();
		}
		return -1;
	}

	@Override
	public String getName() {
		return "webdb";
	}

	@Override
	public void destroy() {

	}
}
