package com.dalnetor.dumbbellandbarbellworkoutathome.Tools;

import android.view.View;

/**
 * A tools row was clicked; pos is its adapter position, the index in DatosMas.EJER.
 */
public interface ItemClickListener {
    void onItemClick(View view, int pos);
}
