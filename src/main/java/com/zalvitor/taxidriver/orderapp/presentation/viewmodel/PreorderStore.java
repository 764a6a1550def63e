package com.zalvitor.taxidriver.orderapp.presentation.viewmodel;

/**
 * The preorder started from the drawer.
 */
public class PreorderStore extends OrderStore {
}
