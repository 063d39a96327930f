// Replacement for the ORM library the models were written against, which no registry here
// serves: own code, only what the models call. A row of the table that the subclass's @Table
// names; its public @Column fields are read and written by reflection, and a Model-typed column
// is stored as that row's Id and loaded back as the row.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.app.Application;

import java.lang.reflect.Field;

public abstract class Model {
  private Long id;

  public final Long getId() {
    return id;
  }

  public final void save() {
    ContentValues values = new ContentValues();
    try {
      for (Field field : getClass().getFields()) {
        Column column = field.getAnnotation(Column.class);
        if (column == null) {
          continue;
        }
        Object value = field.get(this);
        if (value instanceof Model) {
          values.put(column.name(), ((Model) value).getId());
        } else if (value instanceof Integer) {
          values.put(column.name(), (Integer) value);
        } else {
          values.put(column.name(), value == null ? null : value.toString());
        }
      }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    if (id == null) {
      id = Application.getDatabase().insertOrThrow(tableName(getClass()), null, values);
    } else {
      Application.getDatabase().update(tableName(getClass()), values, "Id=?", new String[] { id.toString() });
    }
  }

  public final void delete() {
    Application.getDatabase().delete(tableName(getClass()), "Id=?", new String[] { id.toString() });
  }

  public static String tableName(Class<?> type) {
    return type.getAnnotation(Table.class).name();
  }

  /** Builds a model of the given type from the cursor's current row. */
  public static <T extends Model> T load(Class<T> type, Cursor cursor) {
    try {
      T model = type.getDeclaredConstructor().newInstance();
      ((Model) model).id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
      for (Field field : type.getFields()) {
        Column column = field.getAnnotation(Column.class);
        if (column == null) {
          continue;
        }
        int index = cursor.getColumnIndexOrThrow(column.name());
        if (field.getType() == int.class) {
          field.setInt(model, cursor.getInt(index));
        } else if (Model.class.isAssignableFrom(field.getType())) {
          // Builds a new object on every load, where the library reuses a cached instance for a
          // row it already holds.
          field.set(model, cursor.isNull(index) ? null : loadById(field.getType().asSubclass(Model.class), cursor.getLong(index)));
        } else {
          field.set(model, cursor.getString(index));
        }
      }
      return model;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static <T extends Model> T loadById(Class<T> type, long rowId) {
    try (Cursor cursor = Application.getDatabase().query(tableName(type), null, "Id=?",
        new String[] { Long.toString(rowId) }, null, null, null)) {
      return cursor.moveToFirst() ? load(type, cursor) : null;
    }
  }
}
