package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * One part of an advert: a title (TEXT), an image address (LINK) or a message (COMMENT).
 */
public class AdvertItem {
    public enum Type {TEXT, LINK, COMMENT, UNKNOWN}

    private String type;
    public String value;

    /**
     * UNKNOWN when the server sent a type this app does not know (getTypeName has it).
     */
    public Type getType() {
        try {
            return Type.valueOf(type);
        } catch (RuntimeException e) {
            return Type.UNKNOWN;
        }
    }

    public String getTypeName() {
        return type;
    }
}
