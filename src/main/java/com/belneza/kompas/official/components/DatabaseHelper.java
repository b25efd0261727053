/*
 * Opens the app's SQLite database and builds its schema of channels, news, news details and detail
 * photos tables. A fresh install runs every DB_CREATE statement and then, when the version is
 * above 1, every DB_UPDATE step, so it ends with the same schema as an upgraded install. An
 * upgrade replays only the steps between the old and the new version.
 */
package com.belneza.kompas.official.components;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belneza.kompas.official.configs.Global;

public class DatabaseHelper extends SQLiteOpenHelper {

	private SQLiteDatabase mDatabase;

	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelper(Context context) {

		// The version passed here is what makes the framework call onCreate or onUpgrade on the
		// first open.
		super(context, Global.DATABASE_NAME, null, Global.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Each create statement is preceded by a drop, so running the list over existing tables
		// rebuilds them empty.
		for (int i = 0; i < DB_CREATE.length; i++) {

			db.execSQL(DB_CREATE[i]);

		}

		if (Global.DATABASE_VERSION > 1) {
			for (int i = 0; i < DB_UPDATE.length; i++) {

				String[] updateString = DB_UPDATE[i];
				for (int j = 0; j < updateString.length; j++) {
					db.execSQL(updateString[j]);
				}

			}
		}

	}

	private void onUpdateDatabase() {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Step i moves the schema from version i to i+1 and lives at DB_UPDATE[i - 1]. Going from
		// version 1 to 2, i is 1 and only DB_UPDATE[0] runs, so DB_UPDATE needs at least
		// DATABASE_VERSION - 1 entries.
		for (int i = oldVersion; i < newVersion; i++) {
			String[] updateString = DB_UPDATE[i - 1];
			for (int j = 0; j < updateString.length; j++) {
				db.execSQL(updateString[j]);
			}
		}
	}

	@Override
	public synchronized void close() {
		if (mDatabase != null)
			mDatabase.close();
		super.close();
	}

	static private final String[] DB_CREATE = { // drop table

			"DROP TABLE IF EXISTS \"channels\";",
			"CREATE TABLE \"channels\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"name\" VARCHAR NOT NULL, \"created\" DATETIME DEFAULT (CURRENT_TIMESTAMP));",

			"DROP TABLE IF EXISTS \"news\";",
			"CREATE TABLE \"news\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"created\" DATE NOT NULL, \"guid\" VARCHAR NOT NULL, \"link\" VARCHAR NOT NULL, \"publish_date\" DATE NOT NULL, \"short_content\" VARCHAR NOT NULL, \"thumb\" VARCHAR NOT NULL, \"title\" VARCHAR NOT NULL, \"video\" VARCHAR NOT NULL, \"channel_id\" INTEGER NOT NULL);",

			"DROP TABLE IF EXISTS \"news_details\";",
			"CREATE TABLE \"news_details\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"author\" VARCHAR NOT NULL, \"caption\" VARCHAR NOT NULL, \"content\" VARCHAR NOT NULL, \"created\" DATE NOT NULL, \"editor\" VARCHAR NOT NULL, \"guid\" VARCHAR NOT NULL, \"link\" VARCHAR NOT NULL, \"picture\" VARCHAR NOT NULL, \"publish_date\" DATE NOT NULL, \"shorten_link\" VARCHAR NOT NULL, \"title\" VARCHAR NOT NULL, \"video\" VARCHAR NOT NULL);",

			"DROP TABLE IF EXISTS \"news_detail_photos\";",
			"CREATE TABLE \"news_detail_photos\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"caption\" VARCHAR NOT NULL, \"copyright\" VARCHAR NOT NULL, \"order\" TINYINT DEFAULT(0), \"picture\" VARCHAR NOT NULL, \"thumb\" VARCHAR NOT NULL, \"news_detail_id\" INTEGER NOT NULL);" };

	/**
	 * The one step drops news_details, discarding its rows, and recreates it with comment_count,
	 * news_source and news_source_link added.
	 */
	static private final String[][] DB_UPDATE = { { // drop table
			"DROP TABLE IF EXISTS \"news_details\";",
			"CREATE TABLE \"news_details\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"author\" VARCHAR NOT NULL, \"caption\" VARCHAR NOT NULL, \"content\" VARCHAR NOT NULL, \"created\" DATE NOT NULL, \"editor\" VARCHAR NOT NULL, \"guid\" VARCHAR NOT NULL, \"link\" VARCHAR NOT NULL, \"picture\" VARCHAR NOT NULL, \"publish_date\" DATE NOT NULL, \"shorten_link\" VARCHAR NOT NULL, \"title\" VARCHAR NOT NULL, \"video\" VARCHAR NOT NULL, \"comment_count\" INTEGER DEFAULT 1,"
					+ "\"news_source\" VARCHAR NOT NULL, \"news_source_link\" VARCHAR NOT NULL);" } };
}
