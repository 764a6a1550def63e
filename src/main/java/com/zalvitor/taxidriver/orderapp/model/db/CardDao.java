/*
 * Reads and adds rows of the card table, with bank cards and e-cards told apart by the CardType
 * name stored in cardType.
 */
package com.zalvitor.taxidriver.orderapp.model.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.zalvitor.taxidriver.orderapp.enums.CardType;

import java.util.List;

@Dao
public abstract class CardDao {
    @Query("SELECT * FROM card")
    public abstract List<CardEntity> getAll();

    @Query("SELECT COUNT(*) FROM card")
    public abstract int count();

    @Insert
    public abstract void insert(CardEntity card);

    /**
     * Package-private, so callers outside use the two typed lookups below.
     */
    @Query("SELECT * FROM card WHERE cardType = :cardType")
    abstract List<CardEntity> getByType(String cardType);

    public List<CardEntity> getBankcards() {
        return getByType(CardType.BANKCARD.name());
    }

    public List<CardEntity> getEcards() {
        // E-cards are the rows stored with the TAXICARD name.
        return getByType(CardType.TAXICARD.name());
    }
}
