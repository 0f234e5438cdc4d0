/*
 * Declares the Room database over the dhikr and supplication entities and hands out one shared
 * instance per process through a double-checked lazy singleton.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.model.DhikrEntity
import com.example.data.model.SupplicationEntity

/**
 * Raising the version without a migration triggers the destructive fallback below, which drops and
 * recreates the tables and loses their rows.
 */
@Database(
    entities = [DhikrEntity::class, SupplicationEntity::class],
    version = 3,
    exportSchema = false
)
abstract class TasbeehDatabase : RoomDatabase() {
    abstract fun tasbeehDao(): TasbeehDao

    companion object {
        @Volatile
        private var INSTANCE: TasbeehDatabase? = null

        fun getDatabase(context: Context): TasbeehDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built the instance while this one waited for the lock.
                INSTANCE?.let { return it }
                // Uses the application context, so the singleton does not hold on to an Activity.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    TasbeehDatabase::class.java,
                    "tasbeeh_car_db.db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
