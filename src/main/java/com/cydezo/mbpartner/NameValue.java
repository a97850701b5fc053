/*
 * Serializable pair of a name string and a value string with a no-argument constructor and plain
 * accessors; both fields start null.
 */
package com.cydezo.mbpartner;

import java.io.Serializable;

public class NameValue implements Serializable {
    private String name;
    private String value;

    public NameValue() {
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
