package com.zalvitor.taxidriver.orderapp.gson.element;

/**
 * A vertex of a route line (not a vehicle).
 */
public class Car extends Coord {
}
