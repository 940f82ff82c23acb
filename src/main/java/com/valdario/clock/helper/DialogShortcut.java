/*
 * Shows a title-less dialog on a transparent window with a custom-font exit label and a checkbox
 * tied to the boolean preference "cbx". Each checkbox click saves the new state at once, then
 * closes the dialog after a short countdown.
 */
package com.valdario.clock.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valdario.clock.R;

public class DialogShortcut extends Dialog {

    /**
     * Kept so onCreate can reach assets, string resources and shared preferences.
     */
    private Context mContext;

    public DialogShortcut(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_shortcut);
        // Makes the window behind the layout see-through, so only the layout's own background is
        // drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface tf  = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.interface_font));
        ((TextView) findViewById(R.id.txtExit)).setTypeface(tf);

        final CheckBox checkBox = findViewById(R.id.cbxSettings);
        // Defaults to checked when nothing has been stored under "cbx" yet.
        checkBox.setChecked(mContext.getSharedPreferences(mContext.getString(R.string.sharedPrefName), Context.MODE_PRIVATE).getBoolean("cbx", true));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() writes in the background, so the dialog can close without waiting for
                // the disk write.
                mContext.getSharedPreferences(mContext.getString(R.string.sharedPrefName), Context.MODE_PRIVATE).edit().putBoolean("cbx", checkBox.isChecked()).apply();
                // Waits 400 ms in total before dismissing, so the toggled checkbox stays visible
                // briefly; the 200 ms ticks do nothing.
                new CountDownTimer(400, 200) {
                    @Override
                    public void onTick(long l) {}

                    @Override
                    public void onFinish() {
                        dismiss();
                    }
                }.start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}
