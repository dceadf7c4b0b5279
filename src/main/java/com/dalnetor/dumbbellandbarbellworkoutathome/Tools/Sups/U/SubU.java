/*
 * Supplies SubSuplemento with this supplement's toolbar title and its two page fragments, which
 * become tabs in array order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.U;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 21 (suplemento21): its 2 pages.
 */
public class SubU extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento21;
    }

    /**
     * Page i gets tab title PESTANAS[i], so page A gets sup_tab_1.
     */
    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{new FragmentSuplementoU_A(), new FragmentSuplementoU_B()};
    }
}
