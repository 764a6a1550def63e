package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * The order being put together: car type, options (carTypes), pickup time (none for now),
 * payment type (ONBOARD or ONLINE) and a comment for the driver.
 */
public class Order implements Cloneable {
    private CarClass carClass;
    private CarTypeOption[] carTypes;
    private ScheduledTime scheduledTime;
    private String paymentType;
    private String comment;

    public CarClass getCarClass() {
        return carClass;
    }

    public void setCarClass(CarClass carClass) {
        this.carClass = carClass;
    }

    public CarTypeOption[] getCarTypes() {
        return carTypes;
    }

    public void setCarTypes(CarTypeOption[] carTypes) {
        this.carTypes = carTypes;
    }

    public ScheduledTime getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(ScheduledTime scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The options are copied too, so choices made on the copy leave this order as it is.
     */
    @Override
    public Order clone() {
        try {
            Order copy = (Order) super.clone();
            if (carTypes != null) {
                copy.carTypes = new CarTypeOption[carTypes.length];
                for (int i = 0; i < carTypes.length; i++)
                    copy.carTypes[i] = carTypes[i].clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
