/*
 * Mutable holder of seven strings for one member row. The constructor fills all seven, and each
 * field has a getter and a setter, so a caller can change any of them afterwards. Nothing is
 * validated or converted, so registrationDate and LevelId stay as text in whatever format the
 * caller supplied.
 */
package com.dornevia.banksource.pojos;

public class MemberTeamData {

    /**
     * All seven fields share one declaration. LevelId alone starts with a capital letter, so its
     * setter can assign it without this, because the parameter name differs in case.
     */
    private String memberId, memberCode, memberName, registrationDate, introcode, introname,LevelId;


    public MemberTeamData(String memberId, String memberCode, String memberName, String registrationDate, String introcode, String introname,String levelId) {
        this.memberId = memberId;
        this.memberCode = memberCode;
        this.memberName = memberName;
        this.registrationDate = registrationDate;
        this.introcode = introcode;
        this.introname = introname;
        this.LevelId=levelId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public String getIntrocode() {
        return introcode;
    }

    public void setIntrocode(String introcode) {
        this.introcode = introcode;
    }

    public String getIntroname() {
        return introname;
    }

    public void setIntroname(String introname) {
        this.introname = introname;
    }

    public String getLevelId() {
        return LevelId;
    }

    public void setLevelId(String levelId) {
        LevelId = levelId;
    }
}
