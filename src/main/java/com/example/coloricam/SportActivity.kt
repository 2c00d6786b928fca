package com.example.coloricam

import androidx.room.Entity
import androidx.room.PrimaryKey

// Keyed by Strava's id: an activity imported again replaces it.
@Entity(tableName = "sports")
data class SportActivity(
    @PrimaryKey val id: Long,
    val name: String,
    val type: String,
    val distance: Double,
    val movingTime: Int,
    val calories: Double?,
    val date: Long
)
