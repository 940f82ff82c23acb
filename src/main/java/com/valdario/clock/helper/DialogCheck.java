/*
 * Shows the dialog_check layout with no title bar and forwards each click on its Yes and No
 * buttons, as the clicked view, to the listener from the constructor, so the listener can tell
 * them apart by id; the dialog does not dismiss itself.
 */
package com.valdario.clock.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.valdario.clock.R;

/**
 * Asks whether to leave without saving; a click on Yes or No goes to the listener.
 */
public class DialogCheck extends Dialog implements View.OnClickListener {

    private DialogListener mListener;

    public DialogCheck(@NonNull Context context, DialogListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_check);
        findViewById(R.id.bntYes).setOnClickListener(this);
        findViewById(R.id.bntNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mListener.onDialogButtonClick(v);
    }
}
