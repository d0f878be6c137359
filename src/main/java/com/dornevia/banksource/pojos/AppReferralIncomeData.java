/*
 * Immutable record of one referral income entry: the member's id, code and name, the transaction
 * date, the amount, the level and where the income came from. Every field is kept as text, the
 * amount and level included, so any sum or ordering needs a parse first.
 */
package com.dornevia.banksource.pojos;

public class AppReferralIncomeData {
    private String memberId;
    private String transDate;
    private String memberCode;
    private String memberName;
    private String amount;
    private String level;
    private String incomeFrom;

    public AppReferralIncomeData(String memberId, String transDate, String memberCode, String memberName,
                                 String amount, String level, String incomeFrom) {
        this.memberId = memberId;
        this.transDate = transDate;
        this.memberCode = memberCode;
        this.memberName = memberName;
        this.amount = amount;
        this.level = level;
        this.incomeFrom = incomeFrom;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getAmount() {
        return amount;
    }

    public String getLevel() {
        return level;
    }

    public String getIncomeFrom() {
        return incomeFrom;
    }
}
