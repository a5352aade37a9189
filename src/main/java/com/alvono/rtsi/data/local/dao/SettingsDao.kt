/*
 * Reads and writes the one settings row, both as a flow that re-emits whenever the table changes
 * and as a one-shot read, plus targeted single-column updates.
 */
package com.alvono.rtsi.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.alvono.rtsi.data.local.entity.SettingsEntity
import kotlinx.coroutines.flow.Flow

/** The settings live in a single row, id 1. */
@Dao
interface SettingsDao {
    /**
     * Emits null until the row has been upserted for the first time.
     */
    @Query("SELECT * FROM settings WHERE id = 1")
    fun getSettings(): Flow<SettingsEntity?>

    @Query("SELECT * FROM settings WHERE id = 1")
    suspend fun getSettingsOnce(): SettingsEntity?

    @Upsert
    suspend fun upsert(settings: SettingsEntity)

    /**
     * An UPDATE touches no row while row 1 does not exist yet, so upsert has to have run first for
     * this and updateCompanyName to take effect.
     */
    @Query("UPDATE settings SET serverUrl = :url WHERE id = 1")
    suspend fun updateServerUrl(url: String)

    @Query("UPDATE settings SET companyName = :name WHERE id = 1")
    suspend fun updateCompanyName(name: String)
}
