// Replacement for the ORM library the models were written against, which no registry here
// serves: own code, only what the manifest and the models call. The manifest's application
// class: opens the app's SQLite database and, when it is first created, runs the schema-and-seed
// statements of assets/database.sql.
package com.activeandroid.app;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Scanner;

public class Application extends android.app.Application {
  private static SQLiteDatabase database;

  public static SQLiteDatabase getDatabase() {
    return database;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Fixed name and version, not read from manifest metadata.
    database = new SQLiteOpenHelper(this, "health.db", null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        try (Scanner statements = new Scanner(getAssets().open("database.sql"), "UTF-8")) {
          statements.useDelimiter(";");
          while (statements.hasNext()) {
            String sql = statements.next().trim();
            if (!sql.isEmpty()) {
              db.execSQL(sql);
            }
          }
        } catch (IOException e) {
          throw new IllegalStateException("Cannot read the database schema", e);
        }
      }

      // Empty: a version change does nothing, while the library runs migration scripts.
      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    }.getWritableDatabase();
  }
}
