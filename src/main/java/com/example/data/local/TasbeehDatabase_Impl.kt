/*
 * Implements the Room database for two tables, dhikr_items and supplications, by supplying the
 * open delegate Room uses to create, drop, migrate and check the schema, plus the invalidation
 * tracker and a lazily built DAO. When a database file is first created, createAllTables builds
 * both tables and stores the identity hash in room_master_table. On every open, the invalidation
 * tracker is bound to that connection. onValidateSchema compares the live table layouts with the
 * expected ones, so a mismatch is reported rather than used. The table names recur in the CREATE
 * statements, the tracker and clearAllTables, and all of these must stay in step.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "DEPRECATION"])
public class TasbeehDatabase_Impl : TasbeehDatabase() {
  /**
   * Built on the first tasbeehDao() call and reused after that; lazy's default mode synchronizes,
   * so concurrent first calls still share one TasbeehDao_Impl.
   */
  private val _tasbeehDao: Lazy<TasbeehDao> = lazy {
    TasbeehDao_Impl(this)
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version, 2; the first hash is the identity hash that
    // createAllTables also writes into room_master_table, and the second is Room's legacy identity
    // hash. The version and hashes must change whenever the CREATE statements or the expected
    // TableInfo below change.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "ff465a6fd35cad04248ef8b772b1d137", "d11c5465d50bd8e812eab1ebca6cc82b") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column names, types and nullability here must match the TableInfo built for dhikr_items
        // in onValidateSchema; every column is NOT NULL, and id is the AUTOINCREMENT primary key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `dhikr_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `arabicText` TEXT NOT NULL, `englishTransliteration` TEXT NOT NULL, `englishTranslation` TEXT NOT NULL, `currentCount` INTEGER NOT NULL, `targetGoal` INTEGER NOT NULL, `totalCount` INTEGER NOT NULL, `orderIndex` INTEGER NOT NULL, `isCustom` INTEGER NOT NULL, `category` TEXT NOT NULL)")
        // Only audioPath and audioFileName may hold NULL, which matches their false notNull flags
        // in onValidateSchema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `supplications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `arabicText` TEXT NOT NULL, `englishTranslation` TEXT NOT NULL, `category` TEXT NOT NULL, `customTitle` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `isCustom` INTEGER NOT NULL, `audioPath` TEXT, `audioFileName` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed row id 42 keeps a single hash row, so running this again
        // overwrites that row instead of adding a duplicate.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ff465a6fd35cad04248ef8b772b1d137')")
      }

      // Drops only the two entity tables and leaves room_master_table in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `dhikr_items`")
        connection.execSQL("DROP TABLE IF EXISTS `supplications`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Binds the invalidation tracker to this connection on every open, so writes to
        // dhikr_items or supplications can notify observers.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before the migration steps and removes any FTS sync triggers from the connection
        // first.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected shape of each table, reads the actual shape from the connection and
      // compares the two, checking dhikr_items first. The first mismatch returns a failed result
      // that names the entity and prints both the Expected and Found descriptions. The result is
      // valid only when both tables match.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsDhikrItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, declared type, notNull, primary-key position (1 for the
        // single-column key, 0 otherwise), default value and origin; no column declares a default,
        // so null is expected.
        _columnsDhikrItems.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDhikrItems.put("arabicText", TableInfo.Column("arabicText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDhikrItems.put("englishTransliteration", TableInfo.Column("englishTransliteration", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDhikrItems.put("englishTranslation", TableInfo.Column("englishTranslation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDhikrItems.put("currentCount", TableInfo.Column("currentCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDhikrItems.put("targetGoal", TableInfo.Column("targetGoal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDhikrItems.put("totalCount", TableInfo.Column("totalCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDhikrItems.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDhikrItems.put("isCustom", TableInfo.Column("isCustom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDhikrItems.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Both sets stay empty, so the live table must have no foreign keys and no indices for
        // equality to hold.
        val _foreignKeysDhikrItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDhikrItems: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDhikrItems: TableInfo = TableInfo("dhikr_items", _columnsDhikrItems, _foreignKeysDhikrItems, _indicesDhikrItems)
        val _existingDhikrItems: TableInfo = read(connection, "dhikr_items")
        // TableInfo equality covers the name, columns, foreign keys and indices, so an extra
        // column or a changed nullability fails this check.
        if (!_infoDhikrItems.equals(_existingDhikrItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |dhikr_items(com.example.data.model.DhikrEntity).
              | Expected:
              |""".trimMargin() + _infoDhikrItems + """
              |
              | Found:
              |""".trimMargin() + _existingDhikrItems)
        }
        val _columnsSupplications: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSupplications.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplications.put("arabicText", TableInfo.Column("arabicText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplications.put("englishTranslation", TableInfo.Column("englishTranslation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplications.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplications.put("customTitle", TableInfo.Column("customTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplications.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplications.put("isFavorite", TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplications.put("isCustom", TableInfo.Column("isCustom", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // A notNull of false here matches the plain TEXT declaration of audioPath and
        // audioFileName in the CREATE statement.
        _columnsSupplications.put("audioPath", TableInfo.Column("audioPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSupplications.put("audioFileName", TableInfo.Column("audioFileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSupplications: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSupplications: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSupplications: TableInfo = TableInfo("supplications", _columnsSupplications, _foreignKeysSupplications, _indicesSupplications)
        val _existingSupplications: TableInfo = read(connection, "supplications")
        if (!_infoSupplications.equals(_existingSupplications)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |supplications(com.example.data.model.SupplicationEntity).
              | Expected:
              |""".trimMargin() + _infoSupplications + """
              |
              | Found:
              |""".trimMargin() + _existingSupplications)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // No shadow tables or views are mapped, so the tracker watches the two named tables directly.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "dhikr_items", "supplications")
  }

  public override fun clearAllTables() {
    // The false flag tells performClear there are no foreign keys to handle, which agrees with the
    // empty foreign-key sets in onValidateSchema.
    super.performClear(false, "dhikr_items", "supplications")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Keyed by the DAO class so Room can check the converters that TasbeehDao_Impl reports it
    // needs.
    _typeConvertersMap.put(TasbeehDao::class, TasbeehDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // Empty, like the list returned by createAutoMigrations below, because this database declares
    // no automatic migrations.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the single DAO held by _tasbeehDao and creates it on the first call.
   */
  public override fun tasbeehDao(): TasbeehDao = _tasbeehDao.value
}
