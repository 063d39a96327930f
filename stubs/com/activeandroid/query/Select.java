// Replacement for the ORM library the models were written against, which no registry here
// serves: own code, only what the models call. Builds a SELECT over a model's table from the
// clauses the models pass, which run as written with their ? values bound, and loads the rows as
// models.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.app.Application;

import java.util.ArrayList;
import java.util.List;

public final class Select {
  private Class<? extends Model> type;
  private String where;
  private String[] whereArgs;
  private String groupBy;
  private String orderBy;

  /**
   * Returns this Select itself; the library returns a From builder.
   */
  public Select from(Class<? extends Model> type) {
    this.type = type;
    return this;
  }

  /** The clause's ? placeholders take args, in order, as text. */
  public Select where(String clause, Object... args) {
    where = clause;
    whereArgs = new String[args.length];
    for (int i = 0; i < args.length; i++) {
      whereArgs[i] = String.valueOf(args[i]);
    }
    return this;
  }

  public Select groupBy(String clause) {
    groupBy = clause;
    return this;
  }

  public Select orderBy(String clause) {
    orderBy = clause;
    return this;
  }

  public <T extends Model> List<T> execute() {
    List<T> models = new ArrayList<T>();
    try (Cursor cursor = Application.getDatabase().query(Model.tableName(type), null, where, whereArgs, groupBy, null, orderBy)) {
      while (cursor.moveToNext()) {
        models.add((T) Model.load(type, cursor));
      }
    }
    return models;
  }

  public <T extends Model> T executeSingle() {
    // Loads every matching row, keeping the first; the library queries with a limit of one.
    List<T> models = execute();
    return models.isEmpty() ? null : models.get(0);
  }
}
