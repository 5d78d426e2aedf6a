package com.garrobex.oobe.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garrobex.oobe.R;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.utils.OOBEDeviceData;
import com.garrobex.oobe.utils.OOBELogger;

/**
 * DialogFragment class asking for the password that enables demo mode.
 */
public  class OOBEVZWDemoModeDialogFragment extends DialogFragment {

    public String VZW_PASSWORD = "#VerizonDemoUnit#";
    /**
     * Counts wrong entries. It is never reset, and because the instance is retained it survives
     * configuration changes.
     */
    private int passwordCount = 0;


    private VZWDialogInteractionListener mListener;
    private View mRootView;

    /**
     * show this dialog box
     * @param activity caller
     */
    public static final void show(Activity activity) {
        OOBEVZWDemoModeDialogFragment dialog = new OOBEVZWDemoModeDialogFragment();
        dialog.show(activity.getFragmentManager(), "dialog");
    }

    /**
     * required interface for handling events in dialog. Must be implemented by the activity.
     */
    public interface VZWDialogInteractionListener {
        /**
         * Called only after the second confirmation popup is accepted.
         */
        public void processVZWDialogButtonOk();
        public void processVZWDialogButtonCancel();
        /**
         * Called after the third wrong password.
         */
        public void processVZWDialogButtonDisable();
    }

    /**
     * set listener for which this dialog will receive events
     * @param listener the listener.
     */
    public void setListener(VZWDialogInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Verify that activity implements the callbacks.
     *
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A listener passed earlier through setListener is replaced here when the activity
            // implements the interface; otherwise the earlier one is kept.
            mListener = (VZWDialogInteractionListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface
            OOBELogger.e("Must implement BasicDialogFragmentInteractionListener");
        }
    }

    /**
     * called when dialog starts.
     */
    public void onStart() {
        super.onStart();
        // Bars are hidden again on every start. The root view exists only after onCreateView has
        // run.
        if (mRootView != null)
            SUWActivity.hideSystemBars(mRootView, getActivity(), SUWActivity.HideSystemBars.STICKY_IMMERSIVE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss();
        // Reached through the back key, since outside touches don't cancel. The Cancel button
        // calls dismiss(), which does not come here, so each path reports a cancel once.
        mListener.processVZWDialogButtonCancel();
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);

        // Retain this fragment across configuration changes
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // keeps a retained dialog from being dismissed when its view is destroyed
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * The system calls this to get the DialogFragment's layout, regardless
     * of whether it's being displayed as a dialog or an embedded fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_vzw_dialog, container);

        Button button = (Button) mRootView.findViewById(R.id.button_cancel);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mListener.processVZWDialogButtonCancel();
                dismiss();
            }
        });

        button = (Button) mRootView.findViewById(R.id.button_ok);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText password = (EditText) mRootView.findViewById(R.id.edit_password);

                // A match opens the first of two confirmation popups and closes this dialog. The
                // listener's OK comes only from the second popup.
                if (password.getText().toString().equals(VZW_PASSWORD)){
                    (new VZWConfirmDialogFragment(true)).show(OOBEVZWDemoModeDialogFragment.this.getActivity().getFragmentManager(), "popup1");
                    dismiss();
                } else {
                    password.setText("");
                    passwordCount++;
                    // On the third mismatch the listener is told to disable, and the dialog
                    // closes.
                    if (passwordCount >= 3){
                        mListener.processVZWDialogButtonDisable();
                        dismiss();
                    }
                }

            }
        });

        Dialog dialog;
        // Outside touches are ignored, so the dialog closes only through its buttons or the back
        // key.
        if ((dialog = getDialog()) != null)
            dialog.setCanceledOnTouchOutside(false);

        // set the width of the dialog
        View container_view = mRootView.findViewById(R.id.main_container);
        ViewGroup.LayoutParams layoutParams = container_view.getLayoutParams();
        // The width is written into the existing params object before layout, so no
        // setLayoutParams call follows.
        layoutParams.width = OOBEDeviceData.getDialogWidthInPixels(getActivity(), false);
        SUWActivity.setFocusableFLags(getDialog(), getActivity());

        SUWActivity.hideSystemBars(mRootView, getActivity(), SUWActivity.HideSystemBars.STICKY_IMMERSIVE);

        return mRootView;
    }

    public static class VZWConfirmDialogFragment extends DialogFragment{

        private boolean isFirst = false;

        /**
         * Used by the framework when it recreates the popup; isFirst comes back from the arguments.
         */
        public VZWConfirmDialogFragment() {
        }

        /**
         * isFirst picks the warning text. It also decides whether OK opens a second popup (true)
         * or reports OK to the activity's listener (false).
         */
        public VZWConfirmDialogFragment(boolean isFirst){
            super();
            this.isFirst = isFirst;
            Bundle args = new Bundle();
            args.putBoolean("isFirst", isFirst);
            setArguments(args);
        }
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            isFirst = getArguments().getBoolean("isFirst");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            if (isFirst)
                builder.setMessage(R.string.vzw_demo_mode_warning1);
            else
                builder.setMessage(R.string.vzw_demo_mode_warning2);

            builder.setTitle(R.string.vzw_demo_mode_dialog_title)
                    .setPositiveButton(R.string.vzw_demo_mode_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (isFirst){
                                (new VZWConfirmDialogFragment(false)).show(VZWConfirmDialogFragment.this.getActivity().getFragmentManager(), "popup2");
                            } else {
                                ((VZWDialogInteractionListener) getActivity()).processVZWDialogButtonOk();
                            }

                            // Each popup dismisses itself after OK, whether it opened the next
                            // popup or reported OK.
                            dismiss();
                        }
                    })
                    .setNegativeButton(R.string.vzw_demo_mode_dialog_cancel, new DialogInterface.OnClickListener() {
                        // Cancel only closes the popup, which AlertDialog does for any button. The
                        // listener is not told, and the password dialog has already been
                        // dismissed.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
