/*
 * Builds an AlertDialog from a button preset and shows it so that showBlocking returns only after
 * the user answers. The wait is a nested Looper.loop on the calling thread. Each button listener
 * and the cancel listener store a result code and send a message to LoopBreakHandler, whose
 * handleMessage throws. That unwinds the loop into showBlocking's catch, which returns the stored
 * code. Call order: construct with a preset, set title and message, then call showBlocking; clear
 * drops the dialog, the handler and the labels.
 */
package it.velreto.icolib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ModalDialog extends AlertDialog.Builder {
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the
     * constructing thread. That thread must have a Looper and must be the one that later calls
     * showBlocking, for the throw to end that loop.
     */
    private LoopBreakHandler handler;
    private AlertDialog dialog = null;
    private int result;

    private int positiveButton;
    private int negativeButton;
    private int neutralButton;

    private String positiveText;
    private String negativeText;
    private String neutralText;

    private int positiveResult;
    private int negativeResult;
    private int neutralResult;

    static class LoopBreakHandler extends Handler {
        public LoopBreakHandler(Context context) {
        }

        @Override
        public void handleMessage(Message msg) {
            // The exception leaves Looper.loop and is caught in showBlocking; this is how the
            // nested loop ends.
            throw new RuntimeException();  // break looper.loop()
        }
    }

    public void clear() {
        dialog = null;
        handler = null;
        positiveText = null;
        negativeText = null;
        neutralText = null;
    }

    public ModalDialog(Context context, int preset, int style_id) {
        super(context, style_id);

        handler = new LoopBreakHandler(context);
        applyPreset(preset);
    }

    /**
     * Each slot (positive, negative, neutral) pairs an Android button constant with a label and a
     * result code. Slot names need not match the Android role; for example, preset 0 puts its
     * first slot on BUTTON_NEGATIVE. A slot whose button stays 0 is skipped in showBlocking.
     * Labels and results are not reset, so they only count when that slot's button is set.
     */
    public void applyPreset(int preset) {
        positiveButton = 0;
        negativeButton = 0;
        neutralButton = 0;

        // A preset outside 0 to 12 leaves all three slots off, so only cancelling closes the
        // dialog, with result 1.
        switch (preset) {
            case 0:
                positiveButton = DialogInterface.BUTTON_NEGATIVE;
                positiveText = "INTERROMPI";
                positiveResult = 1;

                negativeButton = DialogInterface.BUTTON_POSITIVE;
                negativeText = "RIPROVA";
                negativeResult = 6;

                neutralButton = DialogInterface.BUTTON_POSITIVE;
                // Labels from android.R.string follow the device language; the literal labels are
                // shown as written.
                neutralText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.cancel);
                neutralResult = 2;
                break;
            case 1:
                positiveButton = DialogInterface.BUTTON_POSITIVE;
                positiveText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.ok);
                positiveResult = 5;
                break;
            // Example: with preset 2, OK ends showBlocking with 5 and Cancel with 3, while a back
            // press or an outside touch gives 1.
            case 2:
                positiveButton = DialogInterface.BUTTON_POSITIVE;
                positiveText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.ok);
                positiveResult = 5;

                negativeButton = DialogInterface.BUTTON_NEGATIVE;
                negativeText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.cancel);
                negativeResult = 3;
                break;
            case 3:
                positiveButton = DialogInterface.BUTTON_POSITIVE;
                positiveText = "RIPROVA";
                positiveResult = 6;

                negativeButton = DialogInterface.BUTTON_NEGATIVE;
                negativeText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.cancel);
                negativeResult = 3;
                break;
            // Presets 4 and 5 share the yes and no codes 7 and 4; preset 5 adds a Cancel on
            // BUTTON_NEUTRAL that returns 3.
            case 4:
                positiveButton = DialogInterface.BUTTON_POSITIVE;
                positiveText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.yes);
                positiveResult = 7;

                negativeButton = DialogInterface.BUTTON_NEGATIVE;
                negativeText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.no);
                negativeResult = 4;
                break;
            case 5:
                positiveButton = DialogInterface.BUTTON_POSITIVE;
                positiveText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.yes);
                positiveResult = 7;

                negativeButton = DialogInterface.BUTTON_NEGATIVE;
                negativeText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.no);
                negativeResult = 4;

                neutralButton = DialogInterface.BUTTON_NEUTRAL;
                neutralText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.cancel);
                neutralResult = 3;
                break;
            case 6:
                positiveButton = DialogInterface.BUTTON_POSITIVE;
                positiveText = "RIPROVA";
                positiveResult = 6;

                negativeButton = DialogInterface.BUTTON_NEGATIVE;
                negativeText = "INTERROMPI";
                negativeResult = 1;

                neutralButton = DialogInterface.BUTTON_POSITIVE;
                neutralText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.cancel);
                neutralResult = 2;
                break;
            case 7:
                positiveButton = DialogInterface.BUTTON_POSITIVE;
                positiveText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.cancel);
                positiveResult = 2;

                negativeButton = DialogInterface.BUTTON_NEGATIVE;
                negativeText = "INTERROMPI";
                negativeResult = 1;

                neutralButton = DialogInterface.BUTTON_POSITIVE;
                neutralText = "RIPROVA";
                neutralResult = 6;
                break;
            case 8:
                positiveButton = DialogInterface.BUTTON_NEUTRAL;
                positiveText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.cancel);
                positiveResult = 3;

                negativeButton = DialogInterface.BUTTON_POSITIVE;
                negativeText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.ok);
                negativeResult = 5;
                break;
            // Preset 9 offers one Cancel button returning 3, while dismissing by cancel returns 1.
            case 9:
                positiveButton = DialogInterface.BUTTON_NEUTRAL;
                positiveText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.cancel);
                positiveResult = 3;
                break;
            case 10:
                positiveButton = DialogInterface.BUTTON_NEGATIVE;
                positiveText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.no);
                positiveResult = 4;

                negativeButton = DialogInterface.BUTTON_POSITIVE;
                negativeText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.yes);
                negativeResult = 7;
                break;
            case 11:
                positiveButton = DialogInterface.BUTTON_NEGATIVE;
                positiveText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.no);
                positiveResult = 4;

                negativeButton = DialogInterface.BUTTON_POSITIVE;
                negativeText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.yes);
                negativeResult = 7;

                neutralButton = DialogInterface.BUTTON_NEUTRAL;
                neutralText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.cancel);
                neutralResult = 3;
                break;
            case 12:
                positiveButton = DialogInterface.BUTTON_NEUTRAL;
                positiveText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.cancel);
                positiveResult = 3;

                negativeButton = DialogInterface.BUTTON_POSITIVE;
                negativeText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.yes);
                negativeResult = 7;

                neutralButton = DialogInterface.BUTTON_NEGATIVE;
                neutralText = IcoApp.iMain_GetApplicationContext().getString(android.R.string.no);
                neutralResult = 4;
                break;
        }
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    public int showBlocking() {
        // create uses the title and message set so far, so setDialogTitle and setDialogMessage
        // must come before this.
        dialog = this.create();
        // Touching outside cancels the dialog, which runs the cancel listener below and yields
        // result 1.
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Same steps as finishWithResult, with a fixed result of 1.
                dialog.dismiss();
                setResult(1);
                Message m = handler.obtainMessage();
                handler.sendMessage(m);
            }
        });

        // Buttons are attached to the created dialog before show, each using its slot's own
        // Android constant.
        if (positiveButton != 0)
            dialog.setButton(positiveButton, positiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finishWithResult(positiveResult);
                }
            });

        if (negativeButton != 0)
            dialog.setButton(negativeButton, negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finishWithResult(negativeResult);
                }
            });

        if (neutralButton != 0)
            dialog.setButton(neutralButton, neutralText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finishWithResult(neutralResult);
                }
            });

        // show returns at once; the wait happens in the loop below.
        dialog.show();

        /* Enter a loop to receive events from Android */
        try {
            // The nested loop keeps dispatching this thread's messages, including the dialog's
            // input, until a handleMessage throws. Any RuntimeException from another message
            // dispatched here also ends it, and the current result is returned.
            Looper.loop(); // now, handler will dispatch events from the GUI toolkit
        } catch (RuntimeException re) {
            /*
             * If we get here, this is no error. The message handler throws
             * to return control to the main code.
             */
        }

        /* The dialog has sent us a message to return control to the main code */
        return result;
    }

    public void setDialogMessage(String message) {
        setMessage(message);
    }

    /*
     * Stores the return value for the message box.
     */
    public void setResult(int value) {
        // Read by showBlocking after the loop ends; the listeners set it just before sending the
        // break message.
        result = value;
    }

    public void finishWithResult(int value) {
        // Dismissing closes the window; the result code stays readable afterwards for
        // showBlocking.
        dialog.dismiss();
        // This will leave the message loop in showBlocking
        setResult(value);
        // Sent after the result is stored; handling it throws in LoopBreakHandler and ends the
        // loop in showBlocking.
        Message m = handler.obtainMessage();
        handler.sendMessage(m);
    }
}
