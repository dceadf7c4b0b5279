package com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina;

import android.view.View;

/**
 * A tap on a day card, reported with the card's adapter position.
 */
public interface ItemClickListener {
    void onItemClick(View v, int position);
}
