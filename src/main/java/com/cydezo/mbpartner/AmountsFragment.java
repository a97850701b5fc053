/*
 * Shows the user's balance figures (total, income, costs, fuel, cash) as coloured circles and lets
 * the user pick one of three options and send it. onCreateView binds the views, registers this
 * fragment as the client's listener, paints the cached profile from disk and starts a fetch. A
 * fetched profile comes back through onSyncCompleted into updateView. After a send succeeds or
 * fails the data is fetched again, so the radios and figures match the server. The colour helpers
 * paint a value, its header, its VAT line and its circle in one shade.
 */
package com.cydezo.mbpartner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Receives send results through SyncListener and the send button's clicks through OnClickListener,
 * on top of the sync callbacks from the base class.
 */
public class AmountsFragment extends AbstractProfileFragment implements DataSyncClient.SyncListener, View.OnClickListener {

    /**
     * The three radios stand for option values 0, 1 and 2, both in updateView and in onClick.
     */
    RadioButton radioOption;
    RadioButton radioOption1;
    RadioButton radioOption2;
    TextView costsVatValue;
    TextView totalValue;
    TextView totalVatValue;
    ConstraintLayout totalCircleLayout;
    TextView incomeHeader;
    TextView incomeValue;
    TextView incomeVatValue;
    ConstraintLayout incomeCircleLayout;
    TextView costsHeader;
    TextView  costsValue;
    ConstraintLayout costsCircleLayout;
    TextView fuelHeader;
    TextView  fuelValue;
    TextView fuelVatValue;
    ConstraintLayout fuelCircleLayout;
    TextView  cashHeader;
    TextView  cashValue;
    TextView cashVatValue;
    ConstraintLayout cashCircleLayout;
    Button sendButton;
    /**
     * Shows the number of free payments followed by a localized suffix.
     */
    TextView freePayments;

    public static AmountsFragment newInstance() {
        return new AmountsFragment();
    }

    /**
     * Each colour helper gives the three text views the same colour selector and the circle the
     * matching drawable selector, so a whole figure changes shade together.
     */
    private void applyBlueStyle(TextView  valueView, TextView headerView, TextView vatView, ConstraintLayout circleView ) {
        valueView.setTextColor(getResources().getColorStateList(R.color.text_blue_selector) );
        headerView.setTextColor(getResources().getColorStateList(R.color.text_blue_selector) );
        vatView.setTextColor(getResources().getColorStateList(R.color.text_blue_selector) );
        circleView.setBackgroundResource(R.drawable.circle_blue_selector);
    }

    private void applyGreenStyle(TextView  valueView, TextView headerView, TextView  vatView, ConstraintLayout circleView ) {
        valueView.setTextColor(getResources().getColorStateList(R.color.text_green_selector) );
        headerView.setTextColor(getResources().getColorStateList(R.color.text_green_selector) );
        vatView.setTextColor(getResources().getColorStateList(R.color.text_green_selector) );
        circleView.setBackgroundResource(R.drawable.circle_green_selector);
    }

    private void applyRedStyle(TextView  valueView, TextView  headerView,TextView  vatView, ConstraintLayout circleView ) {
        valueView.setTextColor(getResources().getColorStateList(R.color.text_red_selector) );
        headerView.setTextColor(getResources().getColorStateList(R.color.text_red_selector) );
        vatView.setTextColor(getResources().getColorStateList(R.color.text_red_selector) );
        circleView.setBackgroundResource(R.drawable.circle_red_selector);
    }


    @Override
    public void onUpdateFailed() {
        // The snackbar attaches to the activity's content_frame view, so the hosting activity
        // needs one.
        Snackbar.make(getActivity().findViewById(R.id.content_frame), "Request failed, please try again later", Snackbar.LENGTH_SHORT).show();
        // Fetching again after a failed send brings the radios back to the option the server still
        // holds.
        presenter.fetchData();
    }

    @Override
    public void onUpdateStarted() {
        Snackbar.make(getActivity().findViewById(R.id.content_frame), "Sending request...", Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onUpdateSucceeded() {
        Snackbar.make(getActivity().findViewById(R.id.content_frame), "Request sent successful", Snackbar.LENGTH_SHORT).show();
        // Refetching after success shows the server's view of the newly chosen option.
        presenter.fetchData();
    }

    @Override
    public void onClick(View view) {


        // Radio 1 gives "1", radio 2 gives "2", and anything else, including radio 0 or no radio
        // checked, gives "0".
        String value = "0";
        if (radioOption1.isChecked()) {
            value = "1";
        } else  if (radioOption2.isChecked()) {
            value = "2";
        }


        ArrayList<DataSyncClient.KeyValue> keyValues = new ArrayList<>();
        // The choice goes out as a single key/value pair, and the outcome arrives in
        // onUpdateStarted, onUpdateSucceeded or onUpdateFailed.
        keyValues.add(new DataSyncClient.KeyValue("wyplac", value));
        presenter.sendUpdate(keyValues);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_amounts, container, false);

        radioOption = rootView.findViewById(R.id.radioButton0);
        radioOption1 = rootView.findViewById(R.id.radioButton1);
        radioOption2 = rootView.findViewById(R.id.radioButton2);


        refreshLayout = rootView.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);

        totalValue = rootView.findViewById(R.id.textViewTotal);
        totalVatValue = rootView.findViewById(R.id.textViewTotalVat);
        totalCircleLayout = rootView.findViewById(R.id.totalCircle);

        incomeHeader = rootView.findViewById(R.id.textViewIncomeHeader);
        incomeValue = rootView.findViewById(R.id.textViewIncome);
        incomeVatValue = rootView.findViewById(R.id.textViewIncomeVat);
        incomeCircleLayout = rootView.findViewById(R.id.incomeCircle);

        costsHeader = rootView.findViewById(R.id.textViewCostsHeader);
        costsValue = rootView.findViewById(R.id.textViewCosts);
        costsVatValue = rootView.findViewById(R.id.textViewCostsVat);
        costsCircleLayout = rootView.findViewById(R.id.CostsCircle);

        fuelHeader = rootView.findViewById(R.id.textViewFuelHeader);
        fuelValue = rootView.findViewById(R.id.textViewFuel);
        fuelVatValue = rootView.findViewById(R.id.textViewFuelVat);
        fuelCircleLayout = rootView.findViewById(R.id.FuelCircle);

        cashHeader = rootView.findViewById(R.id.textViewCashHeader);
        cashValue = rootView.findViewById(R.id.textViewCash);
        cashVatValue = rootView.findViewById(R.id.textViewCashVat);
        cashCircleLayout = rootView.findViewById(R.id.CashCircle);

        sendButton = rootView.findViewById(R.id.button2);
        sendButton.setOnClickListener(this);

        freePayments = rootView.findViewById(R.id.textView13);



        // presenter is already set here, since onAttach runs before onCreateView in the fragment
        // lifecycle.
        presenter.setListener(this);

        // This local profile hides the inherited field. It paints the last saved figures at once,
        // and nothing is painted if no file could be read.
        UserProfile profile = UserProfile.loadFromFile(getActivity());
        if(profile != null) {
            updateView(profile);
        }


        // The fresh data arrives later through onSyncCompleted, which calls updateView again.
        presenter.fetchData();
        return rootView;
    }




    @Override
    void updateView(UserProfile profile) {
        // Any exception in here, such as unboxing a null amount in a comparison, is logged and
        // skips every update after the failing line.
        try {
            // At most one radio ends up checked, and a stored option outside 0 to 2 leaves all
            // three unchecked.
            radioOption.setChecked(profile.getSelectedOption() == 0);
            radioOption1.setChecked(profile.getSelectedOption() == 1);
            radioOption2.setChecked(profile.getSelectedOption() == 2);
            refreshLayout.setOnRefreshListener(this);
            // For example, 3 free payments display as "3" followed by the free_payments string.
            freePayments.setText(String.format("%d %s", profile.getFreePayments(), getString(R.string.free_payments)));
            // Amounts go through %s, so a Double of 120.5 shows as "120.5 zł".
            totalValue.setText(String.format("%s zł",profile.getTotal()));
            totalVatValue.setText(String.format("VAT +%s zł",profile.getTotalVat()));

            // A negative execution amount makes the total circle open a dialog with that amount;
            // otherwise the circle opens a help article in the browser. The listener is replaced
            // on every update, so it reflects the profile last passed in.
            if(profile.getExecutionAmount()  < 0) {
                totalCircleLayout.setOnClickListener(view -> {
                    FragmentManager  supportFragmentManager = getActivity().getSupportFragmentManager();
                    ExecutionDialogFragment dialogFragment =  ExecutionDialogFragment.newInstance("Zadłużenie", String.format("%s zł", profile.getExecutionAmount()));
                    dialogFragment.show(supportFragmentManager, "egzecution_dialog");
                });
            } else  {
                totalCircleLayout.setOnClickListener(view -> {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://helpdesk.example/servicedesk/customer/portal/2/article/915177506"));
                    getActivity().startActivity(browserIntent);
                });
            }


            incomeValue.setText(String.format("%s zł", profile.getIncome()));
            incomeVatValue.setText(String.format("VAT %s zł",profile.getIncomeVat()));

            // Income is red when negative, and blue, as first shown, at zero or above.
            if(profile.getIncome()  < 0) {
                applyRedStyle(incomeValue, incomeHeader, incomeVatValue, incomeCircleLayout);
            } else {
                applyBlueStyle(incomeValue, incomeHeader, incomeVatValue, incomeCircleLayout);
            }

            costsValue.setText(String.format("%s zł", profile.getCosts()));
            costsVatValue.setText(String.format("(VAT %s zł)",profile.getTotalVat()));

            // Costs, fuel and cash use three colours: red below zero, blue at exactly zero and
            // green above, so -5.0 is red, 0.0 blue and 12.0 green.
            if(profile.getCosts()  < 0) {
                applyRedStyle(costsValue, costsHeader, costsVatValue, costsCircleLayout);
            } else if(profile.getCosts() == 0) {
                applyBlueStyle(costsValue, costsHeader, costsVatValue, costsCircleLayout);
            } else {
                applyGreenStyle(costsValue, costsHeader, costsVatValue, costsCircleLayout);
            }

            fuelValue.setText(String.format("%s zł",profile.getFuel()));
            if(profile.getFuel()  < 0) {
                applyRedStyle(fuelValue, fuelHeader, fuelVatValue, fuelCircleLayout);
            } else if(profile.getFuel() == 0) {
                applyBlueStyle(fuelValue, fuelHeader, fuelVatValue, fuelCircleLayout);
            } else {
                applyGreenStyle(fuelValue, fuelHeader, fuelVatValue, fuelCircleLayout);
            }

            cashValue.setText(String.format("%s zł",profile.getCash()));
            if(profile.getCash()  < 0) {
                applyRedStyle(cashValue, cashHeader, cashVatValue, cashCircleLayout);
            } else if(profile.getCash() == 0) {
                applyBlueStyle(cashValue, cashHeader, cashVatValue, cashCircleLayout);
            } else {
                applyGreenStyle(cashValue, cashHeader, cashVatValue, cashCircleLayout);
            }
        } catch (Exception ex) {
            Log.d("MBPlog", ex.getMessage());
        }
    }



}
