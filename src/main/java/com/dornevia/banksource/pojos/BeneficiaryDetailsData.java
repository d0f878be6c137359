/*
 * Immutable pair of a beneficiary's id and name, both as text.
 */
package com.dornevia.banksource.pojos;

public class BeneficiaryDetailsData {
    private String id;
    private String name;

    public BeneficiaryDetailsData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
