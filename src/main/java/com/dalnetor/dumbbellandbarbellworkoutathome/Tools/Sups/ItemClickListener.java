package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups;

import android.view.View;

/**
 * A supplement row was clicked; position is its adapter position, the index in
 * DatosSuplementos.gymtotal.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
