package com.zalvitor.taxidriver.orderapp.model.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A card saved by earlier versions of the app; copied into the card table on the first launch.
 */
@Entity(tableName = "saved_card")
public class SavedCard {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String number;
    public String name;
    public String token;
    public boolean taxiCard;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public boolean isTaxiCard() {
        return taxiCard;
    }
}
