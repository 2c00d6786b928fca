/*
 * Room access to two tables, both read as Flows sorted newest date first that emit again when the
 * table changes. Meals are inserted and deleted one at a time. Sports are stored in batches, where
 * an id already present replaces its row. AppDatabase exposes the DAO.
 */
package com.example.coloricam

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow

@Dao
interface AppDao {
    @Insert
    suspend fun insertMeal(meal: Meal)

    @Delete
    suspend fun deleteMeal(meal: Meal)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSports(activities: List<SportActivity>)

    @Query("SELECT * FROM meals ORDER BY date DESC")
    fun getMeals(): Flow<List<Meal>>

    @Query("SELECT * FROM sports ORDER BY date DESC")
    fun getSports(): Flow<List<SportActivity>>
}

@Database(entities = [Meal::class, SportActivity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun dao(): AppDao
}
