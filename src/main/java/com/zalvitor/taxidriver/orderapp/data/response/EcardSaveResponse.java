package com.zalvitor.taxidriver.orderapp.data.response;

import com.zalvitor.taxidriver.orderapp.gson.element.EcardResult;

/**
 * The reply to storing an e-card.
 */
public class EcardSaveResponse {
    public EcardResult result;
}
