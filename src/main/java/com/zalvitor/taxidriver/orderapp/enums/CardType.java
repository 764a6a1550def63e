package com.zalvitor.taxidriver.orderapp.enums;

public enum CardType {
    TAXICARD, BANKCARD
}
