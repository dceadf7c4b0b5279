/*
 * Supplies SubSuplemento with this supplement's toolbar title and its three page fragments, which
 * become tabs in array order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.H;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 8 (suplemento8): its 3 pages.
 */
public class SubH extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento8;
    }

    /**
     * Page i gets tab title PESTANAS[i], so page C gets sup_tab_3.
     */
    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{new FragmentSuplementoH_A(), new FragmentSuplementoH_B(), new FragmentSuplementoH_C()};
    }
}
