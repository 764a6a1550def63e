/*
 * Keeps one shared Room database over the card and saved_card tables, built on first use and
 * handed out with its two DAOs until destroyInstance drops it.
 */
package com.zalvitor.taxidriver.orderapp.model.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's database, one instance at a time. Screens query it on the main thread.
 */
@Database(entities = {CardEntity.class, SavedCard.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public abstract CardDao cardDao();

    public abstract SavedCardDao savedCardDao();

    // Synchronized so that two threads asking at once still build only one database; the
    // application context is used so the instance holds no screen.
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "orderapp.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    // After closing, the field is cleared so the next getInstance builds and opens a fresh
    // database.
    public static synchronized void destroyInstance() {
        if (instance != null)
            instance.close();
        instance = null;
    }
}
