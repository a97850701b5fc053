/*
 * Holds one line of an income or payment breakdown built by DataSyncClient: a description, a boxed
 * value and a header flag. Only the flag can change after construction.
 */
package com.cydezo.mbpartner;

import java.io.Serializable;

public class InvoiceElement implements Serializable {
    private String description;
    private Double value;
    private boolean header;
    InvoiceElement(String _name, Double _val, boolean _emphasized) {
        description = _name;
        value = _val;
        setHeader(_emphasized);
    }

    public String getDescription() {
        return description;
    }

    public Double getValue() {
        return value;
    }

    public boolean getHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
