/*
 * Alert dialog with an optional title, an optional message and up to two buttons. The constructor
 * only stores the values; onCreate inflates the layout, shows or hides the title and message, and
 * picks the button layout by type. Every button press first dismisses the dialog and then tells
 * the listener. Cancelling with back or outside touch reports onCancelClick, just like the left
 * button.
 */
package com.alterel.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renlerix.app.R;

/**
 * Dialog提示
 */
public class XMgerAlertDialog extends XMgerBaseDialog implements View.OnClickListener {

    /**
     * May be null, and every call through it is guarded. Setting it any time before a click is
     * enough.
     */
    private XMgerOnDialogButtonClickListener listener;

    // components

    private TextView dialog_title;

    private TextView dialog_msg;


    private String title;
    private String message;
    private int type;

    public XMgerAlertDialog(Context context, String message) {
        // Type 0 matches neither constant in initDialogButton, so both buttons are shown.
        this(context, null, message, 0);
    }

    public XMgerAlertDialog(Context context, String title, String message, int type) {
        super(context);
        this.title = title;
        this.message = message;
        this.type = type;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xmger_alert_dialog);

        // components
        dialog_title = (TextView) findViewById(R.id.dialog_title);
        ViewGroup dialog_footer = (ViewGroup) findViewById(R.id.dialog_footer);
        View dialog_header_divider = findViewById(R.id.dialog_header_divider);

        dialog_msg = (TextView) findViewById(R.id.dialog_msg);

        Button dialog_left_but = (Button) findViewById(R.id.dialog_left_but);
        Button dialog_right_but = (Button) findViewById(R.id.dialog_right_but);
        View dialog_center_line = findViewById(R.id.dialog_center_line);

        dialog_left_but.setOnClickListener(this);
        dialog_right_but.setOnClickListener(this);

        // Cancelling by back key or outside touch reaches onCancelClick just as the left button
        // does.
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });

        // A null title hides both the title and the divider under it.
        if (title != null) {
            dialog_title.setVisibility(View.VISIBLE);
            dialog_title.setText(title);
            dialog_header_divider.setVisibility(View.VISIBLE);
        } else {
            dialog_title.setVisibility(View.GONE);
            dialog_header_divider.setVisibility(View.GONE);
        }

        if (message != null) {
            dialog_msg.setVisibility(View.VISIBLE);
            dialog_msg.setText(message);
        } else {
            dialog_msg.setVisibility(View.GONE);
        }

        initDialogButton(dialog_footer, dialog_left_but, dialog_center_line);

    }

    protected void initDialogButton(ViewGroup footer, View buttonLeft, View lineCenter) {
        switch (type) {
            // With the footer hidden, the dialog can only be closed by cancelling or by code.
            case DIALOG_HIDE_BUTTON:
                footer.setVisibility(View.GONE);
                break;
            // Only the right button remains, and it reports onConfirmClick.
            case DIALOG_CONFIRM_BUTTON:
                buttonLeft.setVisibility(View.GONE);
                lineCenter.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The views exist only after onCreate, so calling setTitle or setMessage earlier throws
     * NullPointerException. Neither method changes visibility, so a section hidden by a null value
     * stays hidden.
     */
    public void setTitle(String title) {
        dialog_title.setText(title);
    }

    public void setMessage(String message) {
        dialog_msg.setText(message);
    }

    public void setOnDialogButtonClickListener(XMgerOnDialogButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Dismissing first means the dialog is already closing when the listener runs.
        dismiss();
        switch (view.getId()) {
            case R.id.dialog_left_but:
                if (listener != null) {
                    listener.onCancelClick();
                }
                break;
            case R.id.dialog_right_but:
                if (listener != null) {
                    listener.onConfirmClick();
                }
                break;
        }
    }

    public interface XMgerOnDialogButtonClickListener {
        public void onCancelClick();

        public void onConfirmClick();
    }

}
