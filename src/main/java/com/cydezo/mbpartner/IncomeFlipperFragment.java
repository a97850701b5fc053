/*
 * Shows the profile's transactions one at a time in an AdapterViewFlipper, with previous and next
 * buttons and an amount line and a date line above it. onCreateView takes the transaction list,
 * reverses it, binds it to a HistoryAdapter and starts on its last entry. Each button press moves
 * the flipper with a matching slide animation, then calls updateDisplay to sync the labels and
 * button visibility with the displayed child.
 */
package com.cydezo.mbpartner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class IncomeFlipperFragment extends AbstractProfileFragment {
    private HistoryAdapter adapter;
    private ArrayList<Transaction> items;
    AdapterViewFlipper flipper;
    ImageButton previousButton, nextButton;
    TextView amountText, dateText;

    public static IncomeFlipperFragment newInstance() {
        return new IncomeFlipperFragment();
    }

    /**
     * Slides the new page in from the right and the old one out to the left. The animations are
     * set before showNext so this step uses them.
     */
    private void showNextItem()
    {
        flipper.setInAnimation(getContext(),R.animator.in_from_right);
        flipper.setOutAnimation(getContext(),R.animator.out_from_left);
        flipper.showNext();
    }

    /**
     * Mirrors showNextItem with the slide directions reversed.
     */
    private void showPreviousItem()
    {
        flipper.setInAnimation(getContext(),R.animator.in_from_left);
        flipper.setOutAnimation(getContext(),R.animator.out_from_right);
        flipper.showPrevious();
    }

    /**
     * Uses the flipper's displayed child as an index into items, so items must keep the adapter's
     * order. With three items, child 0 hides previous and shows next, child 1 shows both buttons,
     * and child 2 hides next and shows previous.
     */
    private void updateDisplay(){
        // An empty list has no child to index, so both labels show dashes and both buttons are
        // hidden.
        if(items.size() == 0){
            amountText.setText("--");
            dateText.setText("--");
            nextButton.setVisibility(View.INVISIBLE);
            previousButton.setVisibility(View.INVISIBLE);
        }
        else{

            if(flipper.getDisplayedChild() == items.size() - 1) {
                nextButton.setVisibility(View.INVISIBLE);
            }
            else
                nextButton.setVisibility(View.VISIBLE);

            if(flipper.getDisplayedChild() == 0) {
                previousButton.setVisibility(View.INVISIBLE);
            }
            else
                previousButton.setVisibility(View.VISIBLE);

            // The amount is turned into text and followed by the zł suffix; an amount that prints
            // as 150.0 gives "150.0 zł".
            amountText.setText(String.format("%s zł", String.valueOf(items.get(flipper.getDisplayedChild()).getAmount())));
            // A single-day range shows one date, otherwise "start - end"
            if(items.get(flipper.getDisplayedChild()).getTitle().equals(items.get(flipper.getDisplayedChild()).getSubtitle()))
                dateText.setText(items.get(flipper.getDisplayedChild()).getTitle());
            else
                dateText.setText(String.format("%s - %s", items.get(flipper.getDisplayedChild()).getTitle(),items.get(flipper.getDisplayedChild()).getSubtitle()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.flipper_fragment_layout, container, false);

        flipper = rootView.findViewById(R.id.flipper);
        refreshLayout = rootView.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);

        // Collections.reverse below reorders this very list object, so anything else holding it
        // sees the new order.
        items = profile.getTransactions();

        amountText = rootView.findViewById(R.id.textView53);
        dateText = rootView.findViewById(R.id.textViewDate);

        TextView text = rootView.findViewById(R.id.textViewTotalHeader);
        text.setText(getString(R.string.income_header));

        // Reversed before the adapter is built, so adapter positions, flipper children and
        // updateDisplay indices all follow the same order.
        Collections.reverse(items);
        adapter = new HistoryAdapter(items, getContext());
        flipper.setAdapter(adapter);
        // Start on the last entry of the reversed list
        flipper.setDisplayedChild(items.size() - 1);

        previousButton = rootView.findViewById(R.id.imageButton4);
        // Moves the flipper first so updateDisplay reads the new displayed child.
        previousButton.setOnClickListener(view -> {
            showPreviousItem();
            updateDisplay();
        });

        nextButton = rootView.findViewById(R.id.imageButton5);
        nextButton.setOnClickListener(view -> {
            showNextItem();
            updateDisplay();
        });

        // Sets the labels and button visibility for the starting child before the view is shown.
        updateDisplay();

        return rootView;
    }

    @Override
    void updateView(UserProfile profile) {
        // Must run only after onCreateView, since items and adapter are set only there. The list
        // is refilled in place and in the same reversed order, so the adapter that shares it sees
        // the new entries.
        items.clear();
        items.addAll(profile.getTransactions());
        Collections.reverse(items);
        adapter.notifyDataSetChanged();
        updateDisplay();
    }
}
