/*
 * Implements TasbeehDao on a Room database with two tables, dhikr_items and supplications, moving
 * DhikrEntity and SupplicationEntity values to and from SQLite statements. Six adapter fields hold
 * the insert, delete and update SQL for the two entities and bind an entity's fields to positional
 * parameters. The suspend write methods pass those adapters a connection from performSuspending,
 * which opens a read-write transaction. Read methods prepare a SELECT, find column positions by
 * name, step through the rows to rebuild entities, and close the statement in a finally block. The
 * two Flow methods run their query again after Room reports a write to the watched table, so
 * collectors get a fresh ordered list.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.DhikrEntity
import com.example.data.model.SupplicationEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Silences the listed Kotlin warnings for the whole class and changes nothing at run time.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION",
    "REMOVAL"])
/**
 * Every query and write runs against __db, the RoomDatabase passed in. Each instance builds the
 * adapter objects below once and reuses them on every call.
 */
public class TasbeehDao_Impl(
    private val __db: RoomDatabase,
) : TasbeehDao {
    /**
     * Insert adapter for dhikr_items. bind fills positions 1 to 10 in the order of the column list
     * in createQuery, so adding or reordering a column means changing both in step.
     */
    private val __insertAdapterOfDhikrEntity: EntityInsertAdapter<DhikrEntity> = object :
        EntityInsertAdapter<DhikrEntity>() {
        // OR REPLACE means an entity whose id already exists overwrites that row instead of
        // failing. SQLite does this by removing the conflicting row and then inserting the new
        // one.
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `dhikr_items` (`id`,`arabicText`,`englishTransliteration`,`englishTranslation`,`currentCount`,`targetGoal`,`totalCount`,`orderIndex`,`isCustom`,`category`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: DhikrEntity) {
            // An id of 0 is bound as NULL, so SQLite assigns a new one.
            if (entity.id == 0L) statement.bindNull(1) else statement.bindLong(1, entity.id)
            statement.bindText(2, entity.arabicText)
            statement.bindText(3, entity.englishTransliteration)
            statement.bindText(4, entity.englishTranslation)
            // Int fields are widened to Long because SQLiteStatement binds integers only as 64-bit
            // values.
            statement.bindLong(5, entity.currentCount.toLong())
            statement.bindLong(6, entity.targetGoal.toLong())
            // totalCount is already a Long, so it is bound as it is.
            statement.bindLong(7, entity.totalCount)
            statement.bindLong(8, entity.orderIndex.toLong())
            // Booleans are stored as 1 or 0. The read methods below treat any non-zero stored
            // value as true.
            val _tmp: Int = if (entity.isCustom) 1 else 0
            statement.bindLong(9, _tmp.toLong())
            // category is bound with bindText and no null check, so it is always written as text.
            statement.bindText(10, entity.category)
        }
    }

    /**
     * Insert adapter for supplications, with ten columns. isFavorite and isCustom are each stored
     * as 1 or 0, and only the two audio fields may be null.
     */
    private val __insertAdapterOfSupplicationEntity: EntityInsertAdapter<SupplicationEntity> = object
        : EntityInsertAdapter<SupplicationEntity>() {
        // A clash on id replaces the existing row, the same as the dhikr insert.
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `supplications` (`id`,`arabicText`,`englishTranslation`,`category`,`customTitle`,`orderIndex`,`isFavorite`,`isCustom`,`audioPath`,`audioFileName`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: SupplicationEntity) {
            // An id of 0 is bound as NULL, so SQLite assigns a new one.
            if (entity.id == 0L) statement.bindNull(1) else statement.bindLong(1, entity.id)
            statement.bindText(2, entity.arabicText)
            statement.bindText(3, entity.englishTranslation)
            statement.bindText(4, entity.category)
            statement.bindText(5, entity.customTitle)
            statement.bindLong(6, entity.orderIndex.toLong())
            val _tmp: Int = if (entity.isFavorite) 1 else 0
            statement.bindLong(7, _tmp.toLong())
            val _tmp_1: Int = if (entity.isCustom) 1 else 0
            statement.bindLong(8, _tmp_1.toLong())
            // A null audioPath or audioFileName is bound as SQL NULL rather than as text, so the
            // read methods can turn it back into null with isNull.
            val _tmpAudioPath: String? = entity.audioPath
            if (_tmpAudioPath == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, _tmpAudioPath)
            }
            val _tmpAudioFileName: String? = entity.audioFileName
            if (_tmpAudioFileName == null) {
                statement.bindNull(10)
            } else {
                statement.bindText(10, _tmpAudioFileName)
            }
        }
    }

    /**
     * Delete adapter that matches on id alone. The entity's other fields are ignored, so an
     * out-of-date copy still removes the row with that id.
     */
    private val __deleteAdapterOfDhikrEntity: EntityDeleteOrUpdateAdapter<DhikrEntity> = object :
        EntityDeleteOrUpdateAdapter<DhikrEntity>() {
        // The single placeholder is the id bound below.
        protected override fun createQuery(): String = "DELETE FROM `dhikr_items` WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: DhikrEntity) {
            statement.bindLong(1, entity.id)
        }
    }

    /**
     * Delete adapter for supplications, matched on id alone like the dhikr delete.
     */
    private val __deleteAdapterOfSupplicationEntity: EntityDeleteOrUpdateAdapter<SupplicationEntity> =
        object : EntityDeleteOrUpdateAdapter<SupplicationEntity>() {
            protected override fun createQuery(): String =
                "DELETE FROM `supplications` WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: SupplicationEntity) {
                statement.bindLong(1, entity.id)
            }
        }

    /**
     * Update adapter that rewrites every column of the row whose id equals entity.id. Parameters 1
     * and 11 both take entity.id, so the id column is set to its own value and never changes.
     */
    private val __updateAdapterOfDhikrEntity: EntityDeleteOrUpdateAdapter<DhikrEntity> = object :
        EntityDeleteOrUpdateAdapter<DhikrEntity>() {
        // OR ABORT makes a constraint failure throw and undo this statement. An id with no
        // matching row updates nothing and raises no error.
        protected override fun createQuery(): String =
            "UPDATE OR ABORT `dhikr_items` SET `id` = ?,`arabicText` = ?,`englishTransliteration` = ?,`englishTranslation` = ?,`currentCount` = ?,`targetGoal` = ?,`totalCount` = ?,`orderIndex` = ?,`isCustom` = ?,`category` = ? WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: DhikrEntity) {
            statement.bindLong(1, entity.id)
            statement.bindText(2, entity.arabicText)
            statement.bindText(3, entity.englishTransliteration)
            statement.bindText(4, entity.englishTranslation)
            statement.bindLong(5, entity.currentCount.toLong())
            statement.bindLong(6, entity.targetGoal.toLong())
            statement.bindLong(7, entity.totalCount)
            statement.bindLong(8, entity.orderIndex.toLong())
            val _tmp: Int = if (entity.isCustom) 1 else 0
            statement.bindLong(9, _tmp.toLong())
            statement.bindText(10, entity.category)
            // Parameter 11 feeds the WHERE clause. An unbound placeholder is NULL in SQLite, and
            // WHERE id = NULL would match no row.
            statement.bindLong(11, entity.id)
        }
    }

    /**
     * Update adapter for supplications. It follows the dhikr update pattern, with the nullable
     * audio columns bound as NULL when they are null.
     */
    private val __updateAdapterOfSupplicationEntity: EntityDeleteOrUpdateAdapter<SupplicationEntity> =
        object : EntityDeleteOrUpdateAdapter<SupplicationEntity>() {
            protected override fun createQuery(): String =
                "UPDATE OR ABORT `supplications` SET `id` = ?,`arabicText` = ?,`englishTranslation` = ?,`category` = ?,`customTitle` = ?,`orderIndex` = ?,`isFavorite` = ?,`isCustom` = ?,`audioPath` = ?,`audioFileName` = ? WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: SupplicationEntity) {
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.arabicText)
                statement.bindText(3, entity.englishTranslation)
                statement.bindText(4, entity.category)
                statement.bindText(5, entity.customTitle)
                statement.bindLong(6, entity.orderIndex.toLong())
                val _tmp: Int = if (entity.isFavorite) 1 else 0
                statement.bindLong(7, _tmp.toLong())
                val _tmp_1: Int = if (entity.isCustom) 1 else 0
                statement.bindLong(8, _tmp_1.toLong())
                val _tmpAudioPath: String? = entity.audioPath
                if (_tmpAudioPath == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindText(9, _tmpAudioPath)
                }
                val _tmpAudioFileName: String? = entity.audioFileName
                if (_tmpAudioFileName == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindText(10, _tmpAudioFileName)
                }
                // This binds the WHERE id, the same value as parameter 1.
                statement.bindLong(11, entity.id)
            }
        }

    /**
     * Runs in a read-write transaction (performSuspending with isReadOnly false and inTransaction
     * true). It returns the rowid that SQLite reports for the written row, which is the newly
     * assigned id when the entity's id was 0.
     */
    public override suspend fun insertDhikr(dhikr: DhikrEntity): Long = performSuspending(__db,
            false, true) { _connection ->
        val _result: Long = __insertAdapterOfDhikrEntity.insertAndReturnId(_connection, dhikr)
        _result
    }

    /**
     * Inserts the items in list order inside one transaction, so an exception partway through
     * rolls back the whole batch. An empty list writes nothing.
     */
    public override suspend fun insertAllDhikr(items: List<DhikrEntity>): Unit = performSuspending(__db,
            false, true) { _connection ->
        __insertAdapterOfDhikrEntity.insert(_connection, items)
    }

    /**
     * Works the same as insertDhikr for a supplication and returns the row id.
     */
    public override suspend fun insertSupplication(supplication: SupplicationEntity): Long =
            performSuspending(__db, false, true) { _connection ->
        val _result: Long = __insertAdapterOfSupplicationEntity.insertAndReturnId(_connection, supplication)
        _result
    }

    /**
     * Batch insert of supplications in one transaction, with the same rollback and empty-list
     * behaviour as insertAllDhikr.
     */
    public override suspend fun insertAllSupplications(items: List<SupplicationEntity>): Unit =
            performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfSupplicationEntity.insert(_connection, items)
    }

    /**
     * Deletes by id through the delete adapter. The row count that handle returns is dropped, so
     * deleting an id that isn't stored does nothing and reports nothing.
     */
    public override suspend fun deleteDhikr(dhikr: DhikrEntity): Unit = performSuspending(__db,
            false, true) { _connection ->
        __deleteAdapterOfDhikrEntity.handle(_connection, dhikr)
    }

    /**
     * Deletes a supplication by id. A missing id passes silently, as in deleteDhikr.
     */
    public override suspend fun deleteSupplication(supplication: SupplicationEntity): Unit =
            performSuspending(__db, false, true) { _connection ->
        __deleteAdapterOfSupplicationEntity.handle(_connection, supplication)
    }

    /**
     * Rewrites the whole row matched by dhikr.id. An unknown id changes nothing and the caller
     * gets no signal.
     */
    public override suspend fun updateDhikr(dhikr: DhikrEntity): Unit = performSuspending(__db,
            false, true) { _connection ->
        __updateAdapterOfDhikrEntity.handle(_connection, dhikr)
    }

    /**
     * Rewrites the whole supplication row matched by id. An unknown id is ignored, as in
     * updateDhikr.
     */
    public override suspend fun updateSupplication(supplication: SupplicationEntity): Unit =
            performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfSupplicationEntity.handle(_connection, supplication)
    }

    /**
     * Returns an observable full list. createFlow watches the dhikr_items table and runs this
     * block again after Room sees a write to it, emitting a new list each time. The false argument
     * means the query runs outside a transaction.
     */
    public override fun getAllDhikrFlow(): Flow<List<DhikrEntity>> {
        // Ties in orderIndex fall back to id, so the order is deterministic. Rows (orderIndex 2,
        // id 5) and (orderIndex 2, id 3) come out as id 3 and then id 5.
        val _sql: String = "SELECT * FROM dhikr_items ORDER BY orderIndex ASC, id ASC"
        return createFlow(__db, false, arrayOf("dhikr_items")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Column positions are looked up by name in the SELECT * result, so they don't
                // depend on the table's column order. A missing column throws here before any row
                // is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfArabicText: Int = getColumnIndexOrThrow(_stmt, "arabicText")
                val _columnIndexOfEnglishTransliteration: Int = getColumnIndexOrThrow(_stmt,
                    "englishTransliteration")
                val _columnIndexOfEnglishTranslation: Int = getColumnIndexOrThrow(_stmt,
                    "englishTranslation")
                val _columnIndexOfCurrentCount: Int = getColumnIndexOrThrow(_stmt, "currentCount")
                val _columnIndexOfTargetGoal: Int = getColumnIndexOrThrow(_stmt, "targetGoal")
                val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "totalCount")
                val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
                val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "isCustom")
                val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                val _result: MutableList<DhikrEntity> = mutableListOf<DhikrEntity>()
                // step returns false once the rows run out, so an empty table yields an empty list
                // rather than null.
                while (_stmt.step()) {
                    val _item: DhikrEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpArabicText: String
                    _tmpArabicText = _stmt.getText(_columnIndexOfArabicText)
                    val _tmpEnglishTransliteration: String
                    _tmpEnglishTransliteration = _stmt.getText(_columnIndexOfEnglishTransliteration)
                    val _tmpEnglishTranslation: String
                    _tmpEnglishTranslation = _stmt.getText(_columnIndexOfEnglishTranslation)
                    val _tmpCurrentCount: Int
                    // Integer columns are read as Long and narrowed with toInt to fit the entity's
                    // Int fields.
                    _tmpCurrentCount = _stmt.getLong(_columnIndexOfCurrentCount).toInt()
                    val _tmpTargetGoal: Int
                    _tmpTargetGoal = _stmt.getLong(_columnIndexOfTargetGoal).toInt()
                    val _tmpTotalCount: Long
                    _tmpTotalCount = _stmt.getLong(_columnIndexOfTotalCount)
                    val _tmpOrderIndex: Int
                    _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
                    val _tmpIsCustom: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsCustom).toInt()
                    // Any non-zero stored value reads as true, which matches the 1/0 written by
                    // the adapters.
                    _tmpIsCustom = _tmp != 0
                    val _tmpCategory: String
                    _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    // The arguments are positional and must follow DhikrEntity's constructor
                    // order.
                    _item =
                            DhikrEntity(_tmpId,_tmpArabicText,_tmpEnglishTransliteration,_tmpEnglishTranslation,_tmpCurrentCount,_tmpTargetGoal,_tmpTotalCount,_tmpOrderIndex,_tmpIsCustom,_tmpCategory)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * One-shot form of getAllDhikrFlow with the same SQL and row mapping, run read-only and
     * outside a transaction. A change to the columns has to be made here, in the Flow method and
     * in getDhikrById alike.
     */
    public override suspend fun getAllDhikrList(): List<DhikrEntity> {
        val _sql: String = "SELECT * FROM dhikr_items ORDER BY orderIndex ASC, id ASC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfArabicText: Int = getColumnIndexOrThrow(_stmt, "arabicText")
                val _columnIndexOfEnglishTransliteration: Int = getColumnIndexOrThrow(_stmt,
                    "englishTransliteration")
                val _columnIndexOfEnglishTranslation: Int = getColumnIndexOrThrow(_stmt,
                    "englishTranslation")
                val _columnIndexOfCurrentCount: Int = getColumnIndexOrThrow(_stmt, "currentCount")
                val _columnIndexOfTargetGoal: Int = getColumnIndexOrThrow(_stmt, "targetGoal")
                val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "totalCount")
                val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
                val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "isCustom")
                val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                val _result: MutableList<DhikrEntity> = mutableListOf<DhikrEntity>()
                while (_stmt.step()) {
                    val _item: DhikrEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpArabicText: String
                    _tmpArabicText = _stmt.getText(_columnIndexOfArabicText)
                    val _tmpEnglishTransliteration: String
                    _tmpEnglishTransliteration = _stmt.getText(_columnIndexOfEnglishTransliteration)
                    val _tmpEnglishTranslation: String
                    _tmpEnglishTranslation = _stmt.getText(_columnIndexOfEnglishTranslation)
                    val _tmpCurrentCount: Int
                    _tmpCurrentCount = _stmt.getLong(_columnIndexOfCurrentCount).toInt()
                    val _tmpTargetGoal: Int
                    _tmpTargetGoal = _stmt.getLong(_columnIndexOfTargetGoal).toInt()
                    val _tmpTotalCount: Long
                    _tmpTotalCount = _stmt.getLong(_columnIndexOfTotalCount)
                    val _tmpOrderIndex: Int
                    _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
                    val _tmpIsCustom: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsCustom).toInt()
                    _tmpIsCustom = _tmp != 0
                    val _tmpCategory: String
                    _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    _item =
                            DhikrEntity(_tmpId,_tmpArabicText,_tmpEnglishTransliteration,_tmpEnglishTranslation,_tmpCurrentCount,_tmpTargetGoal,_tmpTotalCount,_tmpOrderIndex,_tmpIsCustom,_tmpCategory)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the dhikr with the given id, or null when no row has it. The read is read-only and
     * outside a transaction.
     */
    public override suspend fun getDhikrById(id: Long): DhikrEntity? {
        val _sql: String = "SELECT * FROM dhikr_items WHERE id = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Placeholder positions start at 1.
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfArabicText: Int = getColumnIndexOrThrow(_stmt, "arabicText")
                val _columnIndexOfEnglishTransliteration: Int = getColumnIndexOrThrow(_stmt,
                    "englishTransliteration")
                val _columnIndexOfEnglishTranslation: Int = getColumnIndexOrThrow(_stmt,
                    "englishTranslation")
                val _columnIndexOfCurrentCount: Int = getColumnIndexOrThrow(_stmt, "currentCount")
                val _columnIndexOfTargetGoal: Int = getColumnIndexOrThrow(_stmt, "targetGoal")
                val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "totalCount")
                val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
                val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "isCustom")
                val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                val _result: DhikrEntity?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpArabicText: String
                    _tmpArabicText = _stmt.getText(_columnIndexOfArabicText)
                    val _tmpEnglishTransliteration: String
                    _tmpEnglishTransliteration = _stmt.getText(_columnIndexOfEnglishTransliteration)
                    val _tmpEnglishTranslation: String
                    _tmpEnglishTranslation = _stmt.getText(_columnIndexOfEnglishTranslation)
                    val _tmpCurrentCount: Int
                    _tmpCurrentCount = _stmt.getLong(_columnIndexOfCurrentCount).toInt()
                    val _tmpTargetGoal: Int
                    _tmpTargetGoal = _stmt.getLong(_columnIndexOfTargetGoal).toInt()
                    val _tmpTotalCount: Long
                    _tmpTotalCount = _stmt.getLong(_columnIndexOfTotalCount)
                    val _tmpOrderIndex: Int
                    _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
                    val _tmpIsCustom: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsCustom).toInt()
                    _tmpIsCustom = _tmp != 0
                    val _tmpCategory: String
                    _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    _result =
                            DhikrEntity(_tmpId,_tmpArabicText,_tmpEnglishTransliteration,_tmpEnglishTranslation,_tmpCurrentCount,_tmpTargetGoal,_tmpTotalCount,_tmpOrderIndex,_tmpIsCustom,_tmpCategory)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Observable list of supplications. Any write to the supplications table makes it query again
     * and emit a new list, the same as getAllDhikrFlow.
     */
    public override fun getAllSupplicationsFlow(): Flow<List<SupplicationEntity>> {
        // Rows are ordered by orderIndex, and id breaks ties, the same as the dhikr lists.
        val _sql: String = "SELECT * FROM supplications ORDER BY orderIndex ASC, id ASC"
        return createFlow(__db, false, arrayOf("supplications")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Columns are found by name, and a missing one throws before any row is mapped.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfArabicText: Int = getColumnIndexOrThrow(_stmt, "arabicText")
                val _columnIndexOfEnglishTranslation: Int = getColumnIndexOrThrow(_stmt,
                    "englishTranslation")
                val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                val _columnIndexOfCustomTitle: Int = getColumnIndexOrThrow(_stmt, "customTitle")
                val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "isCustom")
                val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
                val _columnIndexOfAudioFileName: Int = getColumnIndexOrThrow(_stmt, "audioFileName")
                val _result: MutableList<SupplicationEntity> = mutableListOf<SupplicationEntity>()
                while (_stmt.step()) {
                    val _item: SupplicationEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpArabicText: String
                    _tmpArabicText = _stmt.getText(_columnIndexOfArabicText)
                    val _tmpEnglishTranslation: String
                    _tmpEnglishTranslation = _stmt.getText(_columnIndexOfEnglishTranslation)
                    val _tmpCategory: String
                    _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    val _tmpCustomTitle: String
                    // customTitle is read with getText into a non-null String.
                    _tmpCustomTitle = _stmt.getText(_columnIndexOfCustomTitle)
                    val _tmpOrderIndex: Int
                    _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
                    val _tmpIsFavorite: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp != 0
                    val _tmpIsCustom: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsCustom).toInt()
                    _tmpIsCustom = _tmp_1 != 0
                    val _tmpAudioPath: String?
                    if (_stmt.isNull(_columnIndexOfAudioPath)) {
                        _tmpAudioPath = null
                    } else {
                        _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
                    }
                    val _tmpAudioFileName: String?
                    if (_stmt.isNull(_columnIndexOfAudioFileName)) {
                        _tmpAudioFileName = null
                    } else {
                        _tmpAudioFileName = _stmt.getText(_columnIndexOfAudioFileName)
                    }
                    // The arguments follow SupplicationEntity's constructor order.
                    _item =
                            SupplicationEntity(_tmpId,_tmpArabicText,_tmpEnglishTranslation,_tmpCategory,_tmpCustomTitle,_tmpOrderIndex,_tmpIsFavorite,_tmpIsCustom,_tmpAudioPath,_tmpAudioFileName)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * One-shot form of getAllSupplicationsFlow with identical SQL and mapping, run read-only. Keep
     * it in step with the Flow and by-id readers.
     */
    public override suspend fun getAllSupplicationsList(): List<SupplicationEntity> {
        val _sql: String = "SELECT * FROM supplications ORDER BY orderIndex ASC, id ASC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfArabicText: Int = getColumnIndexOrThrow(_stmt, "arabicText")
                val _columnIndexOfEnglishTranslation: Int = getColumnIndexOrThrow(_stmt,
                    "englishTranslation")
                val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                val _columnIndexOfCustomTitle: Int = getColumnIndexOrThrow(_stmt, "customTitle")
                val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "isCustom")
                val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
                val _columnIndexOfAudioFileName: Int = getColumnIndexOrThrow(_stmt, "audioFileName")
                val _result: MutableList<SupplicationEntity> = mutableListOf<SupplicationEntity>()
                while (_stmt.step()) {
                    val _item: SupplicationEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpArabicText: String
                    _tmpArabicText = _stmt.getText(_columnIndexOfArabicText)
                    val _tmpEnglishTranslation: String
                    _tmpEnglishTranslation = _stmt.getText(_columnIndexOfEnglishTranslation)
                    val _tmpCategory: String
                    _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    val _tmpCustomTitle: String
                    _tmpCustomTitle = _stmt.getText(_columnIndexOfCustomTitle)
                    val _tmpOrderIndex: Int
                    _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
                    val _tmpIsFavorite: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp != 0
                    val _tmpIsCustom: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsCustom).toInt()
                    _tmpIsCustom = _tmp_1 != 0
                    val _tmpAudioPath: String?
                    if (_stmt.isNull(_columnIndexOfAudioPath)) {
                        _tmpAudioPath = null
                    } else {
                        _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
                    }
                    val _tmpAudioFileName: String?
                    if (_stmt.isNull(_columnIndexOfAudioFileName)) {
                        _tmpAudioFileName = null
                    } else {
                        _tmpAudioFileName = _stmt.getText(_columnIndexOfAudioFileName)
                    }
                    _item =
                            SupplicationEntity(_tmpId,_tmpArabicText,_tmpEnglishTranslation,_tmpCategory,_tmpCustomTitle,_tmpOrderIndex,_tmpIsFavorite,_tmpIsCustom,_tmpAudioPath,_tmpAudioFileName)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the supplication with the given id, or null when the single step finds no row.
     */
    public override suspend fun getSupplicationById(id: Long): SupplicationEntity? {
        val _sql: String = "SELECT * FROM supplications WHERE id = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // The id fills placeholder 1.
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfArabicText: Int = getColumnIndexOrThrow(_stmt, "arabicText")
                val _columnIndexOfEnglishTranslation: Int = getColumnIndexOrThrow(_stmt,
                    "englishTranslation")
                val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
                val _columnIndexOfCustomTitle: Int = getColumnIndexOrThrow(_stmt, "customTitle")
                val _columnIndexOfOrderIndex: Int = getColumnIndexOrThrow(_stmt, "orderIndex")
                val _columnIndexOfIsFavorite: Int = getColumnIndexOrThrow(_stmt, "isFavorite")
                val _columnIndexOfIsCustom: Int = getColumnIndexOrThrow(_stmt, "isCustom")
                val _columnIndexOfAudioPath: Int = getColumnIndexOrThrow(_stmt, "audioPath")
                val _columnIndexOfAudioFileName: Int = getColumnIndexOrThrow(_stmt, "audioFileName")
                val _result: SupplicationEntity?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpArabicText: String
                    _tmpArabicText = _stmt.getText(_columnIndexOfArabicText)
                    val _tmpEnglishTranslation: String
                    _tmpEnglishTranslation = _stmt.getText(_columnIndexOfEnglishTranslation)
                    val _tmpCategory: String
                    _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                    val _tmpCustomTitle: String
                    _tmpCustomTitle = _stmt.getText(_columnIndexOfCustomTitle)
                    val _tmpOrderIndex: Int
                    _tmpOrderIndex = _stmt.getLong(_columnIndexOfOrderIndex).toInt()
                    val _tmpIsFavorite: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsFavorite).toInt()
                    _tmpIsFavorite = _tmp != 0
                    val _tmpIsCustom: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsCustom).toInt()
                    _tmpIsCustom = _tmp_1 != 0
                    val _tmpAudioPath: String?
                    if (_stmt.isNull(_columnIndexOfAudioPath)) {
                        _tmpAudioPath = null
                    } else {
                        _tmpAudioPath = _stmt.getText(_columnIndexOfAudioPath)
                    }
                    val _tmpAudioFileName: String?
                    if (_stmt.isNull(_columnIndexOfAudioFileName)) {
                        _tmpAudioFileName = null
                    } else {
                        _tmpAudioFileName = _stmt.getText(_columnIndexOfAudioFileName)
                    }
                    _result =
                            SupplicationEntity(_tmpId,_tmpArabicText,_tmpEnglishTranslation,_tmpCategory,_tmpCustomTitle,_tmpOrderIndex,_tmpIsFavorite,_tmpIsCustom,_tmpAudioPath,_tmpAudioFileName)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Sets currentCount to count and adds increment to totalCount in a single UPDATE inside a
     * write transaction. The addition runs in SQL against the stored value, so the caller doesn't
     * need to read totalCount first. Example: stored currentCount 4 and totalCount 100, then
     * updateCount(id, 5, 1) leaves 5 and 101. A negative increment lowers the total, and an
     * unknown id updates no row.
     */
    public override suspend fun updateCount(
        id: Long,
        count: Int,
        increment: Long,
    ): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String =
                "UPDATE dhikr_items SET currentCount = ?, totalCount = totalCount + ? WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            // The bind order must match the three placeholders: count, then increment, then id.
            _stmt.bindLong(_argIndex, count.toLong())
            _argIndex = 2
            _stmt.bindLong(_argIndex, increment)
            _argIndex = 3
            _stmt.bindLong(_argIndex, id)
            // One step runs the UPDATE. There is no result row to read.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Zeroes only currentCount. totalCount keeps its accumulated value, and an unknown id changes
     * nothing.
     */
    public override suspend fun resetCount(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE dhikr_items SET currentCount = 0 WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, id)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * There is no WHERE clause, so every dhikr_items row is removed. Collectors of getAllDhikrFlow
     * then receive an empty list on their next emission.
     */
    public override suspend fun deleteAllDhikr(): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM dhikr_items"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Changes only the two audio columns of one supplication. Passing null for either one stores
     * NULL and clears it. The other columns stay as they are.
     */
    public override suspend fun updateSupplicationAudio(
        id: Long,
        audioPath: String?,
        audioFileName: String?,
    ): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE supplications SET audioPath = ?, audioFileName = ? WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            // The null check is needed because bindText takes a non-null String, so null goes
            // through bindNull.
            if (audioPath == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, audioPath)
            }
            _argIndex = 2
            if (audioFileName == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, audioFileName)
            }
            _argIndex = 3
            // The id fills the third placeholder, for the WHERE clause.
            _stmt.bindLong(_argIndex, id)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Removes every supplications row, with no WHERE clause, inside a write transaction.
     */
    public override suspend fun deleteAllSupplications(): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM supplications"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Companion object that reports the converter classes this DAO needs.
     */
    public companion object {
        /**
         * The list is empty because every column maps directly to a SQLite integer or text value,
         * with Booleans stored as 1 or 0. No converter class is needed.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
