package com.dalnetor.dumbbellandbarbellworkoutathome.Ent;

import android.view.View;

/**
 * Receives a tap on a row of the routine list, with the row's adapter position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
