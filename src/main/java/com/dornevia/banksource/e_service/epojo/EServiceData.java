/*
 * Immutable holder of a service entry's name, int image value and id, all set once in the
 * constructor.
 */
package com.dornevia.banksource.e_service.epojo;

public class EServiceData {
    private String name;
    private int image;
    private int id;

    public EServiceData(String name, int image, int id) {
        this.name = name;
        this.image = image;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }

    public int getId() {
        return id;
    }
}
