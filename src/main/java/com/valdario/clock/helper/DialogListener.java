/*
 * Callback for reporting a dialog button click, given the clicked view.
 */
package com.valdario.clock.helper;

import android.view.View;

public interface DialogListener {

    void onDialogButtonClick(View view);
}
