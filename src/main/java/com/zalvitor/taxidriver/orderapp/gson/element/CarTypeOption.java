package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * An entry of the config: a car type (id, title, description) or an order option, whose type is
 * SWITCH (values OFF and ON) or SELECT (any values) and whose selectedIndex the rider sets.
 */
public class CarTypeOption implements Cloneable {
    private String id;
    private String title;
    private String description;
    private String type;
    private String[] values;
    private int selectedIndex;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String[] getValues() {
        return values;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public CarTypeOption clone() {
        try {
            return (CarTypeOption) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
