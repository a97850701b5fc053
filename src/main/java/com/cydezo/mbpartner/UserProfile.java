/*
 * Snapshot of the user's account amounts, name and identifier, list data and chosen option, kept
 * between launches in the private file profile.mb through Java serialization. saveToFile, or save
 * on an instance, writes the whole object graph. loadFromFile reads it back and reports any
 * failure as null, which callers test before use.
 */
package com.cydezo.mbpartner;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class UserProfile implements Serializable {

    /**
     * Amounts are boxed Doubles and stay null until set, so a comparison such as getIncome() < 0
     * throws when one is missing.
     */
    private Double total;
    private Double totalVat;
    private Double income;
    private  Double incomeVat;
    private Double costs;
    private Double cash;
    private Double fuel;
    private Double executionAmount;
    /**
     * freePayments and selectedOption are ints and are 0 in a fresh profile.
     */
    private int freePayments;

    private String name;
    private String identifier;

    /**
     * Every object in these lists must be Serializable too, or writing the profile throws
     * NotSerializableException.
     */
    private ArrayList<InvoiceItem2> operations = new ArrayList<>();
    private ArrayList<Transaction> transactions = new ArrayList<>();
    private ArrayList<NameValue> vouchers = new ArrayList<>();

    private ArrayList<InvoiceItem>  invoices= new ArrayList<>();
    private ArrayList<DatedRecord> payments= new ArrayList<>();

    private int selectedOption;


    public  UserProfile() {
        setVouchers(new ArrayList<InvoiceElement>());
    }


    /**
     * Returns null for any failure. Examples are no file yet on first run, corrupt data, or a
     * stored class shape that no longer matches; since no serialVersionUID is declared, a changed
     * class gets a different computed one.
     */
    public static UserProfile loadFromFile(Context context) {
        UserProfile userProfile;
        try (FileInputStream fis = context.openFileInput("profile.mb");
             ObjectInputStream is = new ObjectInputStream(fis)) {
            userProfile = (UserProfile) is.readObject();
        } catch (Exception e) {
            return null;
        }
        return  userProfile;
    }


    /**
     * Any error while opening or writing reaches the caller, which then knows the profile was not
     * saved.
     */
    public static void saveToFile(Context context, UserProfile userProfile) throws IOException {
        // MODE_PRIVATE replaces any earlier file content, and try-with-resources closes both
        // streams even when writing fails.
        try (FileOutputStream fos = context.openFileOutput("profile.mb", Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            os.writeObject(userProfile);
        }
    }

    public void setFuel(Double fuel) {
        this.fuel = fuel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setSelectedOption(int selectedOption) {
        this.selectedOption = selectedOption;
    }

    public void setVouchers(ArrayList<InvoiceElement> vouchers) {

    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public void setIncome(Double income) {
        this.income = income;
    }

    public void setCostsAdjustment(Double costsAdjustment) {

    }

    public void setIncomeVat(Double incomeVat) {
        this.incomeVat = incomeVat;
    }

    public void setTotalVat(Double totalVat) {
        this.totalVat = totalVat;
    }


    /**
     * The list getters hand out the stored lists themselves, not copies.
     */
    public ArrayList<InvoiceItem2> getOperations() {
        return operations;
    }





    public Double getCash() {
        return cash;
    }

    public Double getCosts() {
        return costs;
    }


    public ArrayList<Transaction> getTransactions() {
        return transactions;
    }

    public ArrayList<InvoiceItem> getInvoices() {
        return invoices;
    }

    public ArrayList<DatedRecord> getPayments() {
        return payments;
    }

    public Double getExecutionAmount() {
        return executionAmount;
    }

    public int getFreePayments() {
        return freePayments;
    }

    public Double getFuel() {
        return fuel;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public ArrayList<NameValue> getVouchers() {
        return vouchers;
    }

    public int getSelectedOption() {
        return selectedOption;
    }

    public Double getTotal() {
        return total;
    }

    public Double getIncome() {
        return income;
    }

    public Double getIncomeVat() {
        return incomeVat;
    }

    public Double getTotalVat() {
        return totalVat;
    }

    /**
     * Same as saveToFile with this instance, including its IOException.
     */
    public void save(Context context) throws IOException {
        saveToFile(context, this);
    }

    public void setVerified(Boolean verified) {

    }

    public void setCash(Double cash) {
        this.cash = cash;
    }

    public void setNote(String note) {

    }

    public void setCosts(Double costs) {
        this.costs = costs;
    }

    public void setExecutionAmount(Double executionAmount) {
        this.executionAmount = executionAmount;
    }

    public void setFreePayments(int freePayments) {
        this.freePayments = freePayments;
    }
}
