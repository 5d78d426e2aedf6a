/*
 * Shows the in-production screen with no Next button and offers two ways out. A reset button opens
 * a confirmation dialog. On OK, processDialogButtonOk runs the mfg_util command to clear the
 * in-production flag, reports the outcome in an alert, and reboots the device when that alert is
 * dismissed. Every touch also passes through onTouch into a gesture detector whose onDown feeds
 * SequenceDetector. Four alternating edge taps (left, right, left, right) within 1.5 seconds of
 * the first tap set result code 9999 and move on. SequenceDetector keeps the step count and a
 * timeout timer between touches.
 */
package com.garrobex.oobe.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrobex.oobe.R;
import com.garrobex.oobe.fragments.OOBEDialogFragment;
import com.garrobex.oobe.templates.SUWActivity;
import com.garrobex.oobe.utils.OOBELogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen shown while the device still carries the in-production flag.
 */
public class OOBEInProductionActivity extends SUWActivity
    implements OOBEDialogFragment.DialogInteractionListener {

    /**
     * Run through Runtime.exec, which splits the string on whitespace into the tool path and its
     * single argument.
     */
    private static final String COMMAND_MFG_UTIL_CLEAR_FLAG =
        "/system/bin/mfg_util --clear_inproductionflag";

    /**
     * Success is detected only when one output line equals this text exactly; the same text is the
     * message of the success alert.
     */
    private static final String EXPECTED_RESULT_FROM_MFG_UTIL =
        "In-production flag cleared";

    /**
     * Replaces the collected output when exec or reading throws IOException, for example when the
     * tool cannot be started.
     */
    private static final String ERROR_MESSAGE_TOOL_NOT_FOUND =
        "Can not find mfg_util tool at /system/bin/";

    private GestureDetectorCompat mDetector;
    /**
     * Created with the activity so its progress carries across onDown calls; it is an inner class
     * because it reads this window's display metrics.
     */
    private SequenceDetector seqDetector = new SequenceDetector();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragment(new PlaceholderFragment());
        // Only onDown is overridden, so each finger-down counts once toward the sequence, whatever
        // drag or long press follows.
        mDetector =
            new GestureDetectorCompat(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent event) {
                        if (seqDetector.processDownEvent(event)) {
                            // Hidden tap sequence completed: leave with a
                            // special result code
                            setResultCode(9999);
                            onNavigateNext();
                        }
                        return true;
                    }
                });
        // With Next hidden, the completed tap sequence is the only place in this class that calls
        // onNavigateNext.
        setNextButtonVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The gesture detector sees every event first; the base class still receives the event and
        // decides the return value.
        mDetector.onTouchEvent(event);
        return super.onTouch(v, event);
    }

    @Override
    public void processDialogButtonOk(OOBEDialogFragment.DIALOG_TYPE dialogType) {
        // Clear Flag out and then reset device
        OOBELogger.d("Chose to reboot");
        // Starts non-empty, so the emptiness check below always passes and each output line is
        // appended; for example, one output line "error" gives "mfg_util returns\nerror".
        String errorMessage = "mfg_util returns";
        String line = "";

        boolean succeedToClearFlag = false;

        try {
            Process p =
                Runtime.getRuntime().exec(
                    OOBEInProductionActivity.COMMAND_MFG_UTIL_CLEAR_FLAG);

            BufferedReader in =
                new BufferedReader(new InputStreamReader(p.getInputStream()));

            // Only standard output is read; reading ends at end of stream or at the first exact
            // match.
            while ((line = in.readLine()) != null) {
                if (!errorMessage.isEmpty()) {
                    errorMessage += "\n" + line;
                }

                if (OOBEInProductionActivity.EXPECTED_RESULT_FROM_MFG_UTIL
                    .equals(line)) {
                    succeedToClearFlag = true;
                    // Stops at the match, so any later output is neither read nor shown.
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            errorMessage = OOBEInProductionActivity.ERROR_MESSAGE_TOOL_NOT_FOUND;
        }

        // The two branches differ only in title and message; in both, pressing OK dismisses the
        // alert and reboots through PowerManager with a null reason.
        if (!succeedToClearFlag) {
            AlertDialog alertDialog =
                new AlertDialog.Builder(OOBEInProductionActivity.this).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage(errorMessage);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PowerManager pMgr =
                            (PowerManager) getSystemService(Context.POWER_SERVICE);
                        pMgr.reboot(null);
                    }
                });
            alertDialog.show();
        } else {
            AlertDialog alertDialog =
                new AlertDialog.Builder(OOBEInProductionActivity.this).create();
            alertDialog.setTitle("Success");
            alertDialog
                .setMessage(OOBEInProductionActivity.EXPECTED_RESULT_FROM_MFG_UTIL);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PowerManager pMgr =
                            (PowerManager) getSystemService(Context.POWER_SERVICE);
                        pMgr.reboot(null);
                    }
                });
            alertDialog.show();
        }

    }

    /**
     * Cancel closes the confirmation with no action, leaving the flag and the screen as they were.
     */
    @Override
    public void processDialogButtonCancel(OOBEDialogFragment.DIALOG_TYPE dialogType) {
    }

    /**
     * In-production Placeholder fragment.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Constructor.
         */
        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            // retain this fragment
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
            View rootView =
                inflater.inflate(R.layout.fragment_in_production, container,
                    false);

            final OOBEInProductionActivity activity =
                (OOBEInProductionActivity) getActivity();
            activity.setHeader(R.string.inprod_title);

            Button resetButton = (Button) rootView
                .findViewById(R.id.resetDeviceButton);

            // The activity implements the dialog's DialogInteractionListener, whose OK handler
            // processDialogButtonOk holds the flag-clearing and reboot steps.
            resetButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ask for confirmation before clearing the flag
                    OOBELogger.d("Chose to reboot");
                    OOBEDialogFragment
                        .show(activity, OOBEDialogFragment.DIALOG_TYPE.IN_PRODUCTION);
                }
            });

            return rootView;
        }
    }

    /**
     * Detects a hidden sequence of alternating left and right edge taps.
     */
    private class SequenceDetector {
        // How fast you have to make the sequence
        private final int SEQ_DURATION = 1500;

        /**
         * Number of correct taps so far: 0 means idle, 1 follows the opening left tap, and a value
         * above 3 (that is, 4) completes the sequence.
         */
        private int seqStepsComplete = 0;

        /**
         * Started by the first tap and not restarted by later steps, so the whole sequence must
         * fit in SEQ_DURATION milliseconds; its task runs on the Timer's own thread and sets the
         * count back to 0.
         */
        private Timer seqTimer = null;

        /**
         * Called to signal the start of a user screen touch.
         *
         * @param event
         *            The touch event.
         * @return true if the user has now performed the sequence.
         */
        public boolean processDownEvent(MotionEvent event) {
            int screenWidth;
            DisplayMetrics dm = new DisplayMetrics();
            OOBEInProductionActivity.this.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
            screenWidth = dm.widthPixels;

            // Only the outer quarters count. With a 1080-pixel width, x <= 270 is left and x >=
            // 810 is right, and a tap in the middle half is neither, which always breaks the
            // sequence.
            boolean isOverLeft = event.getX() <= (screenWidth / 4);
            boolean isOverRight = event.getX() >= (screenWidth * 3 / 4);

            if ((seqStepsComplete == 0) && isOverLeft) {
                // Only an over_left press is valid if no other steps done
                startSequence();
            } else {
                // After this swap, isOverRight means "tapped the expected side": at counts 1 and 3
                // the right edge is expected, at 2 the left; at 0 a non-left tap lands here and
                // fails.
                if (expectLeftNext()) {
                    // If left is expected, a left press counts as the step
                    isOverRight = isOverLeft;
                }

                if (isOverRight) {
                    seqStepsComplete++;
                    OOBELogger.d("Sequence progress: " + seqStepsComplete);
                    // Trace: left gives 1 through startSequence, right gives 2, left gives 3, and
                    // right gives 4, which returns true.
                    if (seqStepsComplete > 3) {
                        // Sequence complete
                        OOBELogger.d("Valid Sequence Detected");
                        return true;
                    }
                } else {
                    OOBELogger.d("Sequence broken");
                    // A wrong tap on the left edge begins a new sequence at once, so a repeated
                    // left tap restarts rather than resets; any other wrong tap cancels the timer
                    // and returns to idle.
                    if (isOverLeft) {
                        startSequence();
                    } else {
                        if (seqTimer != null) {
                            seqTimer.cancel();
                            seqTimer = null;
                        }
                        seqStepsComplete = 0;
                    }
                }
            }
            return false;
        }

        /**
         * Starts or restarts a sequence.
         */
        private void startSequence() {
            OOBELogger.d("New sequence started");

            // Cancelling the old timer keeps its pending timeout from zeroing the new sequence.
            if (seqTimer != null) {
                seqTimer.cancel();
                seqTimer = null;
            }

            seqStepsComplete = 1;
            OOBELogger.d("Sequence progress: " + seqStepsComplete);

            seqTimer = new Timer();
            seqTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    OOBELogger.d("Sequence timed out with " + seqStepsComplete
                        + " steps complete");
                    seqStepsComplete = 0;
                }
            }, SEQ_DURATION);
        }

        /**
         * Simple helper to determine if the next step is expected to be
         * over_left or over_right
         */
        private boolean expectLeftNext() {
            // Even counts expect left and odd counts expect right; for example, 2 expects left and
            // 3 expects right.
            return (seqStepsComplete % 2 == 0);
        }
    }
}
