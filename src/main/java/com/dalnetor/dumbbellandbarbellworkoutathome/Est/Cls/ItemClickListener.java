package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls;

import android.view.View;

/**
 * Receives a tap on a row of the stretch class list, with the row's adapter position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
