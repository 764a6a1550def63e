package com.zalvitor.taxidriver.orderapp.enums;

/**
 * The kind of a stored card: a taxi company card (e-card) or a bank card.
 */
public enum CardType {
    TAXICARD, BANKCARD
}
