/*
 * Shows a dialog whose title and body text come from fragment arguments set by newInstance. It has
 * a close button and a button that copies a fixed string to the clipboard and shows a short toast.
 * onCreateDialog reads both argument keys from getArguments, so the fragment must be created
 * through newInstance. onCreateView returns null, so the AlertDialog built in onCreateDialog
 * supplies the whole content.
 */
package com.cydezo.mbpartner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

public class ExecutionDialogFragment extends DialogFragment {

    /**
     * Stores title and value in the arguments Bundle so the dialog can be rebuilt from them when
     * the fragment is recreated.
     */
    public static ExecutionDialogFragment newInstance(String title, String value) {
        ExecutionDialogFragment frag = new ExecutionDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("value", value);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String value = getArguments().getString("value");

        // Inflated with a null parent because the view becomes the AlertDialog's custom view
        // instead of being attached to a container.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.egzecution_dialog, null);

        TextView view = rootView.findViewById(R.id.textView3);
        view.setText(value);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setView(rootView);
        alertDialogBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int which) {
                // Closes the dialog through the interface passed to the callback, guarded against
                // null.
                if(alertDialog != null)
                    alertDialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.copy_account, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int which) {
                // The toast is shown before the copy. The clipboard always receives the same fixed
                // text, whatever the value argument was.
                Toast.makeText(getActivity(), "Skopiowano", Toast.LENGTH_SHORT).show();
                ClipboardManager cm = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Konto", "12 3456 7890 1234 5678 9012 3456");
                cm.setPrimaryClip(clip);
            }
        });

        return alertDialogBuilder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog from onCreateDialog already holds the layout. A view returned here would be
        // set as that dialog's content before it is created.
        return null;
    }
}
