/*
 * Immutable int id and display name of a picker entry; DD_RD_Collection reads the id of the picked
 * row to choose its pay mode.
 */
package com.dornevia.banksource.pojos;

public class Dialog_pojo {
    private int id;
    private String name;

    public Dialog_pojo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
