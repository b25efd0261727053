/*
 * Stores and reads rows of the helper's tables through JSON. Each static method opens its own
 * DatabaseHelper, forces the database open for writing so that any create or upgrade runs and any
 * failure surfaces early, does one query, update, delete or insert, and then closes the helper.
 * The data methods are synchronized on the class, so only one of them runs at a time. Column lists
 * come from getFieldNames and table names from getTableName, both keyed by PersistentTable.
 * isChannelExist builds on loadData to find a channel's id by its name.
 */
package com.belneza.kompas.official.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belneza.kompas.official.configs.Logging;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabasePersistentData {
	/**
	 * channels_load reads the channels table including _id, while channels leaves it out, so
	 * inserts let SQLite assign the key.
	 */
	public enum PersistentTable {
		channels, channels_load, news, news_details, news_detail_photos
	}

	/**
	 * Both channels and channels_load map to the "channels" table.
	 */
	public static String getTableName(PersistentTable persistantTable) {
		String value = "";
		switch (persistantTable) {
		case channels:
			value = "channels";
			break;
		case channels_load:
			value = "channels";
			break;
		case news:
			value = "news";
			break;
		case news_details:
			value = "news_details";
			break;
		case news_detail_photos:
			value = "news_detail_photos";
			break;
		default:
			break;
		}

		return value;

	}

	/**
	 * Column names match the tables' create statements; the news_details list includes the three
	 * columns added by the schema update.
	 */
	public static ArrayList<String> getFieldNames(
			PersistentTable persistantTable) {
		ArrayList<String> resultField = new ArrayList<String>();
		if (persistantTable == PersistentTable.channels) {
			resultField.add("name");
			resultField.add("created");
		} else if (persistantTable == PersistentTable.channels_load) {
			resultField.add("_id");
			resultField.add("name");
			resultField.add("created");
		} else if (persistantTable == PersistentTable.news) {
			resultField.add("created");
			resultField.add("guid");
			resultField.add("link");
			resultField.add("publish_date");
			resultField.add("short_content");
			resultField.add("thumb");
			resultField.add("title");
			resultField.add("video");
			resultField.add("channel_id");
		} else if (persistantTable == PersistentTable.news_details) {
			resultField.add("author");
			resultField.add("caption");
			resultField.add("content");
			resultField.add("created");
			resultField.add("editor");
			resultField.add("guid");
			resultField.add("link");
			resultField.add("picture");
			resultField.add("publish_date");
			resultField.add("shorten_link");
			resultField.add("title");
			resultField.add("video");
			resultField.add("comment_count");
			resultField.add("news_source");
			resultField.add("news_source_link");
		} else if (persistantTable == PersistentTable.news_detail_photos) {
			resultField.add("caption");
			resultField.add("copyright");
			resultField.add("order");
			resultField.add("picture");
			resultField.add("thumb");
			resultField.add("news_detail_id");
		}

		return resultField;
	}

	/**
	 * query is a raw WHERE clause without bound arguments and order a raw ORDER BY; a null query
	 * selects every row. The result is {"response":{"code", "message":"", "total_rows",
	 * "data":[...]}}, with each row's listed columns given as strings.
	 */
	public synchronized static JSONObject loadData(Context contex,
			PersistentTable persistantTable, String query, String order)
			throws Exception {
		JSONArray myData = new JSONArray();
		DatabaseHelper mDbHelper = new DatabaseHelper(contex);
		try {
			// Opening for writing first runs any pending create or upgrade; on failure the helper
			// is closed before the exception is rethrown.
			mDbHelper.getWritableDatabase();

		} catch (android.database.SQLException sqlEx) {
			Logging.setLog(Logging.LOGTYPE.error, "",
					"get writeable db object", sqlEx);
			mDbHelper.close();
			throw sqlEx;
		}

		SQLiteDatabase mDbRead = mDbHelper.getReadableDatabase();
		String tableName = DatabasePersistentData.getTableName(persistantTable);

		Cursor c = mDbRead.query(tableName, new String[] { "*" }, query, null,
				null, null, order);

		if (c != null) {
			if (c.moveToFirst())
				do {
					JSONObject objectChild = new JSONObject();

					ArrayList<String> fieldName = getFieldNames(persistantTable);

					for (String str : fieldName) {
						String colValue = "";
						int columnIndex = c.getColumnIndex(str);
						colValue = c.getString(columnIndex);
						try {
							objectChild.put(str, colValue);
						} catch (JSONException e) {
							Logging.setLog(Logging.LOGTYPE.error, "",
									"error json exception put value = ", e);
							throw e;
							
						}

					}

					myData.put(objectChild);
				}

				while (c.moveToNext());
			c.close();
		}

		mDbHelper.close();

		JSONObject obj = new JSONObject();
		JSONObject objResponse = new JSONObject();
		try {
			// No rows gives code 400 and one or more rows gives 200; isChannelExist relies on this
			// to tell a miss from a match.
			if (myData.length() < 1) {
				obj.put("code", 400);
				obj.put("message", "");
			} else {
				obj.put("code", 200);
				obj.put("message", "");
			}

			obj.put("total_rows", myData.length());
			obj.put("data", myData);

			objResponse.put("response", obj);
		} catch (JSONException e) {
			Logging.setLog(Logging.LOGTYPE.error, "",
					"error json response", e);
			throw e;
		}

		return objResponse;
	}

	/**
	 * Every key of data becomes a column set to the string form of its value, applied in one
	 * transaction to the rows matched by the raw WHERE clause; a null query updates every row.
	 */
	public synchronized static void updateData(Context contex,
			PersistentTable persistantTable, JSONObject data, String query)
			throws Exception {
		DatabaseHelper mDbHelper = new DatabaseHelper(contex);
		try {
			mDbHelper.getWritableDatabase();
		} catch (android.database.SQLException sqlEx) {
			mDbHelper.close();
			throw sqlEx;
		}

		ContentValues args = new ContentValues();

		Iterator<String> iter = data.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			String data_temp = "";
			try {
				data_temp = data.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				throw e;
			}

			args.put(key, data_temp.replace("'", "'"));
		}

		mDbHelper.getWritableDatabase().beginTransaction();
		mDbHelper.getWritableDatabase().update(
				getTableName(persistantTable),
				args,
				query,
				null);
		mDbHelper.getWritableDatabase().setTransactionSuccessful();
		mDbHelper.getWritableDatabase().endTransaction();

		mDbHelper.close();
	}

	/**
	 * Returns the number of rows removed; a null query deletes every row of the table.
	 */
	public synchronized static int deleteData(Context contex,
			PersistentTable persistantTable, String query) throws Exception {
		DatabaseHelper mDbHelper = new DatabaseHelper(contex);
		try {
			mDbHelper.getWritableDatabase();
		} catch (android.database.SQLException sqlEx) {
			mDbHelper.close();
			throw sqlEx;
		}

		mDbHelper.getWritableDatabase().beginTransaction();
		int affected = mDbHelper.getWritableDatabase().delete(
				DatabasePersistentData.getTableName(persistantTable), query,
				null);
		mDbHelper.getWritableDatabase().setTransactionSuccessful();
		mDbHelper.getWritableDatabase().endTransaction();

		mDbHelper.close();

		return affected;
	}

	/**
	 * A null or empty array is only logged. Each object becomes one row holding every listed
	 * column of the table. A key missing from the object is logged and stored as an empty string;
	 * for example, a news object without "video" is inserted with video = "".
	 */
	public synchronized static void insertData(Context contex,
			PersistentTable persistantTable, JSONArray data, String query)
			throws Exception {

		if (data == null) {
			Logging.setLog(Logging.LOGTYPE.info, "", "data is null", null);

		} else {

			if (data.toString().equals("[]")) {
				Logging.setLog(Logging.LOGTYPE.info, "",
						"insert data empty", null);
			} else {
				DatabaseHelper mDbHelper = new DatabaseHelper(contex);
				try {
					mDbHelper.getWritableDatabase();
				} catch (android.database.SQLException sqlEx) {
					mDbHelper.close();
					Logging.setLog(Logging.LOGTYPE.error, "",
							"error sql insert", sqlEx);
					throw sqlEx;
				}

				int count = data.length();
				// Each row is inserted in its own transaction, so rows before a failing one stay
				// inserted.
				for (int i = 0; i < count; i++) {

					JSONObject object = null;
					try {
						object = data.getJSONObject(i);
					} catch (JSONException e1) {
						Logging.setLog(Logging.LOGTYPE.error, "",
								"error json insert :", e1);
						mDbHelper.close();
						throw e1;
					}

					ContentValues initialValues = new ContentValues();

					ArrayList<String> fieldName = getFieldNames(persistantTable);

					for (String str : fieldName) {
						String data_temp = "";
						try {
							if (!(str.equals("currency_prices"))) {
								data_temp = object.get(String.valueOf(str))
										.toString();
							}
						} catch (JSONException e) {
							Logging.setLog(Logging.LOGTYPE.error, "",
									"error insert json", e);
						}

						initialValues.put(str, data_temp.replace("'", "'"));
					}
					mDbHelper.getWritableDatabase().beginTransaction();
					mDbHelper.getWritableDatabase().insert(
							getTableName(persistantTable), null, initialValues);
					mDbHelper.getWritableDatabase().setTransactionSuccessful();
					mDbHelper.getWritableDatabase().endTransaction();

				}

				mDbHelper.close();
			}
		}

	}

	/**
	 * Looks up a channel by its trimmed, lowercased name, escaped as a SQL literal, and returns
	 * the _id of the first match. It returns -1 when nothing matches or when anything throws,
	 * including a failed load.
	 */
	public static int isChannelExist(Context contex, String query) {
		int channelID = -1;
		try {

			JSONObject data = loadData(contex,
					PersistentTable.channels_load, "name = "
							+ DatabaseUtils.sqlEscapeString(query.trim()
									.toLowerCase()),
					"");

			if ((!data.isNull("response") && data.getJSONObject("response")
					.getString("code").equals("200"))) {
				channelID = data.getJSONObject("response")
						.getJSONArray("data").getJSONObject(0).getInt("_id");

				return channelID;
			} else {
				return channelID;
			}

		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "",
					"check channel exist", ex);
			return channelID;
		}

	}
}
