package com.zalvitor.taxidriver.orderapp.model.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A payment card the user stored: a bank card or an e-card, known to the server by its token.
 */
@Entity(tableName = "card")
public class CardEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String token;
    public String number;
    public String expiry;
    public String cardType;
    public String brand;

    public CardEntity(String token, String number, String expiry, String cardType, String brand) {
        this.token = token;
        this.number = number;
        this.expiry = expiry;
        this.cardType = cardType;
        this.brand = brand;
    }

    public String getTitle() {
        return brand == null ? number : number + " " + brand;
    }

    public String getCardId() {
        return token;
    }

    public String getCardType() {
        return cardType;
    }
}
