package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est;

import android.view.View;

/**
 * Receives a tap on a row of the stretching routine list, with the row's adapter position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
