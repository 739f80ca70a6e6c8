/*
 * Implements the chat-message store for an assistant feature on top of Room: the `ai_msg` table is
 * written through a reusable insertion adapter and cleared per session through one shared delete
 * statement, while reads build a fresh query each call. Every method hands its work to
 * CoroutinesRoom.execute as a Callable, so callers suspend instead of blocking. Writes pass true
 * to mark a write transaction and also open one explicitly, so each call commits all of its rows
 * or none. The session string is the key that groups messages for reading, counting and clearing.
 */
package com.seldetix.app.core.cache;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class AiMsgDao_Impl implements AiMsgDao {
  private final RoomDatabase db;

  /**
   * Built once in the constructor and reused by both insert methods, so the column order in its
   * SQL must match the bind indexes below.
   */
  private final EntityInsertionAdapter<AiMsgEntity> insertionAdapter;

  private final SharedSQLiteStatement clearSessionStatement;

  public AiMsgDao_Impl(final RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<AiMsgEntity>(db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entity built with id 0 leaves the key to the
        // database; any other id replaces the row that already holds that key.
        return "INSERT OR REPLACE INTO `ai_msg` (`id`,`session`,`role`,`type`,`content`,`extra_json`,`ts`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final AiMsgEntity entity) {
        // Indexes 1 to 7 follow the column list in the query; the string getters must not return
        // null, since the framework's bindString rejects null values.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getSession());
        statement.bindString(3, entity.getRole());
        statement.bindString(4, entity.getType());
        statement.bindString(5, entity.getContent());
        statement.bindString(6, entity.getExtraJson());
        statement.bindLong(7, entity.getTs());
      }
    };
    // A single compiled DELETE kept for the life of this object and borrowed per call through
    // acquire and release.
    this.clearSessionStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ai_msg WHERE session = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final AiMsgEntity msg, final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        db.beginTransaction();
        try {
          // Returns the row id SQLite assigned, or the given id when a row was replaced.
          final Long _result = insertionAdapter.insertAndReturnId(msg);
          db.setTransactionSuccessful();
          return _result;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<AiMsgEntity> msgs,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        db.beginTransaction();
        try {
          // The whole list goes in inside one transaction, so a failure partway rolls back the
          // rows already inserted in this call.
          insertionAdapter.insert(msgs);
          db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object clearSession(final String session, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is bound before the transaction opens, and the outer finally gives
        // it back even when the delete or the commit throws.
        final SupportSQLiteStatement _stmt = clearSessionStatement.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, session);
        try {
          db.beginTransaction();
          try {
            // Deleting a session with no rows is not an error; it simply changes nothing.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            db.endTransaction();
          }
        } finally {
          clearSessionStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final String session,
      final Continuation<? super List<AiMsgEntity>> continuation) {
    // Rows come back oldest first by ts; messages with equal ts have no fixed order between them.
    final String _sql = "SELECT * FROM ai_msg WHERE session = ? ORDER BY ts ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, session);
    // The signal lets a cancelled coroutine abort the running query instead of waiting for it to
    // finish.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<List<AiMsgEntity>>() {
      @Override
      public List<AiMsgEntity> call() throws Exception {
        // Column indexes are looked up by name once, before the loop, so SELECT * keeps working if
        // the table's column order changes.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSession = CursorUtil.getColumnIndexOrThrow(_cursor, "session");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfExtraJson = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_json");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          // Sized from the cursor's row count; an unknown session yields an empty list, not null.
          final List<AiMsgEntity> _result = new ArrayList<AiMsgEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AiMsgEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpSession;
            _tmpSession = _cursor.getString(_cursorIndexOfSession);
            final String _tmpRole;
            _tmpRole = _cursor.getString(_cursorIndexOfRole);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            final String _tmpExtraJson;
            _tmpExtraJson = _cursor.getString(_cursorIndexOfExtraJson);
            final long _tmpTs;
            _tmpTs = _cursor.getLong(_cursorIndexOfTs);
            _item = new AiMsgEntity(_tmpId,_tmpSession,_tmpRole,_tmpType,_tmpContent,_tmpExtraJson,_tmpTs);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query object is released only after the cursor is closed, on both success
          // and failure.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object count(final String session, final Continuation<? super Integer> continuation) {
    final String _sql = "SELECT COUNT(*) FROM ai_msg WHERE session = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, session);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always returns one row, so the 0 branch is a fallback that in practice only
          // guards an empty cursor.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * No type converters are needed, because every column binds directly as a long or a string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
