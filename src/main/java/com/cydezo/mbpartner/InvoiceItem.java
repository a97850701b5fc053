/*
 * List element for one invoice that builds its own row view. It holds a description, amount, state
 * code and category, and createView turns them into text and icons. The state code picks a status
 * label and icon, and the category picks a category icon, with each category matched under either
 * of two labels.
 */
package com.cydezo.mbpartner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

/**
 * Serializable because UserProfile keeps a list of these and is written to disk by Java
 * serialization.
 */
public class InvoiceItem extends ListElement implements Serializable  {


    private String description;
    private Double amount;
    /**
     * createView handles state codes 0, 1 and 2, and the field is 0 until setState is called.
     */
    private int  state;
    private String category;

    @Override
    public View createView(Context context) {
        // Inflating without a parent leaves the root's XML layout parameters unapplied.
        View view = LayoutInflater.from(context).inflate(R.layout.invoice_layout, null);

        TextView valueTextView = view.findViewById(R.id.textViewValue);
        TextView headerTextView = view.findViewById(R.id.textViewHeader);
        TextView infoTextView = view.findViewById(R.id.textViewInfo);
        TextView stateTextView = view.findViewById(R.id.textViewState);
        // The raw code is written first, so a code other than 0, 1 or 2, say 5, shows as "5" and
        // the status icon keeps its layout default.
        stateTextView.setText(String.valueOf(getState())  );

        ImageView imageViewState = view.findViewById(R.id.imageView2);
        if(getState() == 1) {
            stateTextView.setText(R.string.invoice_accepted);
            imageViewState.setImageResource(R.drawable.ic_check_circle_green_24dp);
        } else if(getState() == 0) {
            stateTextView.setText(R.string.invoice_processing);
            imageViewState.setImageResource(R.drawable.ic_timelapse_blue_24dp);
        } else if(getState() == 2) {
            stateTextView.setText(R.string.invoice_rejected);
            imageViewState.setImageResource(R.drawable.ic_baseline_error_24_red);
        }

        ImageView categoryIcon = view.findViewById(R.id.imageViewIcon);
        // The amount is printed with %s and the pln string, so 45.0 becomes "45.0 " plus that
        // string, and a null amount prints as "null".
        valueTextView.setText(String.format("%s %s",getAmount(),context.getString(R.string.pln)));
        headerTextView.setText(getCategory());
        infoTextView.setText(getDescription());

        int imageId;


        // Switching on a null category throws NullPointerException, so category must be set before
        // the view is built.
        switch (getCategory()) {
            case "Zakup paliwa":
            case "Fuel":
                imageId = R.drawable.ic_001_fuel;
                break;
            case  "Medical report":
            case "Badania lekarskie":
                imageId = R.drawable.ic_002_heart;
                break;
            case "Car parts":
            case "Części samochodowe":
                imageId = R.drawable.ic_003_car_parts;
                break;
            case "Wash":
            case "Myjnia":
                imageId = R.drawable.ic_009_car_service;
                break;
            case "Technical tests of the vehicle":
            case "Badania techniczne pojazdu":
                imageId = R.drawable.ic_005_car;
                break;
            case "Car accessories":
            case "Akcesoria samochodowe":
                imageId = R.drawable.hubcap;
                break;
            case "Electronic accessories":
            case "Akcesoria elektroniczne":
                imageId = R.drawable.ic_006_broken_cable;
                break;
            case "Bike parts":
            case "Części rowerowe":
                imageId = R.drawable.ic_007_fork;
                break;
            case "Car rent":
            case "Wynajem samochodu":
                imageId = R.drawable.ic_008_rental_car;
                break;
            case  "Service and repair":
            case "Serwis i naprawa":
                imageId = R.drawable.ic_004_maintenance;
                break;
            case "Operating fluids":
            case "Płyny eksploatacyjne":
                imageId = R.drawable.ic_010_funnel;
                break;
            // Any category not listed here, including other spellings, gets the generic icon.
            default:
                imageId = R.drawable.buy;
                break;
        }

        categoryIcon.setImageResource(imageId);

        return view;
    }




    public String getDescription() {
        return description;
    }

    public Double getAmount() {
        return amount;
    }

    public int getState() {
        return state;
    }

    public String getCategory() {
        return category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setReference(String reference) {
    }

    public void setNumber(String invoiceNumber) {
    }

    public void setVat(Double vat) {
    }

    public void setState(int state) {
        this.state=state;
    }

    public void setBalance(Double balance) {
    }

    public void setDate(String date) {
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCurrency(String currency) {
    }
}
