package com.zalvitor.taxidriver.orderapp.data.response;

import com.zalvitor.taxidriver.orderapp.gson.element.GsonDescription;

/**
 * The help pages: questions with answers, and how to reach the service.
 */
public class HelpResponse {
    public Help help;

    public static class Help {
        public GsonDescription[] faq;
        public GsonDescription contact;
    }
}
