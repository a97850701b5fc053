/*
 * Serializable holder for one transaction: label, title, subtitle, amount and a list of invoice
 * elements. The list starts empty, so getItems returns a list unless setItems is given null.
 */
package com.cydezo.mbpartner;

import java.io.Serializable;
import java.util.ArrayList;

public class Transaction implements Serializable {

    private String label;
    private String title;
    private String subtitle;
    private ArrayList<InvoiceElement> items  = new ArrayList<>();
    private Double amount;

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }


    public ArrayList<InvoiceElement> getItems() {
        return items;
    }

    public Double getAmount() {
        return amount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setNote(String note) {

    }

    public void setCount(int count) {

    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * The given list is stored as is, so later changes by the caller show up in this transaction.
     */
    public void setItems(ArrayList<InvoiceElement> items) {
        this.items = items;
    }
}
