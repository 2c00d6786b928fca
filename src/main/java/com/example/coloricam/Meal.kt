/*
 * One saved meal row; an id of 0 lets Room generate the key, and date holds epoch milliseconds.
 */
package com.example.coloricam

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "meals")
data class Meal(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val date: Long,
    val name: String,
    val description: String,
    val calories: Int,
    val type: String
)
