/*
 * Reads every row of the saved_card table in one query.
 */
package com.zalvitor.taxidriver.orderapp.model.db;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SavedCardDao {
    @Query("SELECT * FROM saved_card")
    List<SavedCard> getAll();
}
