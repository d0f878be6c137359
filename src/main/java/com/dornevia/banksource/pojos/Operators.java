/*
 * Immutable trio of name, code and instruct strings, assigned once in the constructor and read
 * only through getters, with no checks.
 */
package com.dornevia.banksource.pojos;

public class Operators {
    private String name;
    private String code;
    private String instruct;

    public Operators(String name, String code, String instruct) {
        this.name = name;
        this.code = code;
        this.instruct = instruct;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getInstruct() {
        return instruct;
    }
}
