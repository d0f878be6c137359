/*
 * Immutable holder of one recharge plan's category, talk time, validity, description and price,
 * all kept as the text they arrive in.
 */
package com.dornevia.banksource.e_service.epojo;

public class PlanChooseData {
    private String category_name;
    private String talkTime;
    private String validity;
    private String description;
    /**
     * Not parsed here; MobileRechargeActivity.SetPlanData pulls the first number out of this text
     * for the amount.
     */
    private String price;

    public PlanChooseData(String category_name, String talkTime, String validity, String description, String price) {
        this.category_name = category_name;
        this.talkTime = talkTime;
        this.validity = validity;
        this.description = description;
        this.price = price;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getTalkTime() {
        return talkTime;
    }

    public String getValidity() {
        return validity;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
