/*
 * Room data access for the dhikr and supplication tables: Flow queries re-emit whenever their
 * table changes, suspend queries return one snapshot, and both list forms are ordered by ascending
 * id. The count and audio updates each change one row by id in a single SQL statement.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.DhikrEntity
import com.example.data.model.SupplicationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TasbeehDao {
    // Dhikr Operations
    @Query("SELECT * FROM dhikr_items ORDER BY id ASC")
    fun getAllDhikrFlow(): Flow<List<DhikrEntity>>

    @Query("SELECT * FROM dhikr_items ORDER BY id ASC")
    suspend fun getAllDhikrList(): List<DhikrEntity>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM dhikr_items WHERE id = :id")
    suspend fun getDhikrById(id: Long): DhikrEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDhikr(dhikr: DhikrEntity): Long

    /**
     * With REPLACE, inserting a row whose primary key already exists deletes the old row and
     * inserts the new one instead of failing; the single insert returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllDhikr(items: List<DhikrEntity>)

    /**
     * Matches the row by primary key; if no row matches, nothing changes and no error is raised.
     */
    @Update
    suspend fun updateDhikr(dhikr: DhikrEntity)

    /**
     * Deletes by primary key; a row not in the table is ignored.
     */
    @Delete
    suspend fun deleteDhikr(dhikr: DhikrEntity)

    @Query("DELETE FROM dhikr_items")
    suspend fun deleteAllDhikr()

    /**
     * currentCount is always set to count, while cumulativeCount grows by a positive increment and
     * drops to 0 otherwise; e.g. cumulative 10 with increment 3 becomes 13, and with increment 0
     * it becomes 0.
     */
    @Query("UPDATE dhikr_items SET currentCount = :count, cumulativeCount = CASE WHEN :increment > 0 THEN cumulativeCount + :increment ELSE 0 END WHERE id = :id")
    suspend fun updateCount(id: Long, count: Int, increment: Long = 1L)

    /**
     * Zeroes both counters, the same as updateCount with count 0 and increment 0.
     */
    @Query("UPDATE dhikr_items SET currentCount = 0, cumulativeCount = 0 WHERE id = :id")
    suspend fun resetCount(id: Long)

    // Supplication Operations
    @Query("SELECT * FROM supplication_items ORDER BY id ASC")
    fun getAllSupplicationsFlow(): Flow<List<SupplicationEntity>>

    @Query("SELECT * FROM supplication_items ORDER BY id ASC")
    suspend fun getAllSupplicationsList(): List<SupplicationEntity>

    @Query("SELECT * FROM supplication_items WHERE id = :id")
    suspend fun getSupplicationById(id: Long): SupplicationEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSupplication(supplication: SupplicationEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllSupplications(items: List<SupplicationEntity>)

    @Update
    suspend fun updateSupplication(supplication: SupplicationEntity)

    @Delete
    suspend fun deleteSupplication(supplication: SupplicationEntity)

    /**
     * Empties the table; Flow observers then receive an empty list.
     */
    @Query("DELETE FROM supplication_items")
    suspend fun deleteAllSupplications()

    /**
     * Passing nulls clears both audio columns for that row.
     */
    @Query("UPDATE supplication_items SET audioFilePath = :audioPath, audioFileName = :audioFileName WHERE id = :id")
    suspend fun updateSupplicationAudio(id: Long, audioPath: String?, audioFileName: String?)
}
