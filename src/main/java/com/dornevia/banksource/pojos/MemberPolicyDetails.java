/*
 * Immutable holder of five strings for one member's policy: policy code, plan type, member code,
 * member name and father's name. They are fixed at construction and read through getters only.
 */
package com.dornevia.banksource.pojos;

public class MemberPolicyDetails {

    private String policyCode;
    private String planType;
    private String memberCode;
    private String memberName;
    private String fatherName;

    /**
     * Values are stored as given, so null or empty strings pass straight through to the getters.
     */
    public MemberPolicyDetails(String policyCode, String planType, String memberCode, String memberName, String fatherName) {
        this.policyCode = policyCode;
        this.planType = planType;
        this.memberCode = memberCode;
        this.memberName = memberName;
        this.fatherName = fatherName;
    }

    public String getPolicyCode() {
        return policyCode;
    }

    public String getPlanType() {
        return planType;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getFatherName() {
        return fatherName;
    }
}
