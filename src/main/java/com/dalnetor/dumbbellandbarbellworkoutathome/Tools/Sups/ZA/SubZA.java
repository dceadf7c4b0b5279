/*
 * Supplies SubSuplemento with this supplement's toolbar title and its three page fragments, which
 * become tabs in array order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.ZA;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 27 (suplemento27): its 3 pages.
 */
public class SubZA extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento27;
    }

    /**
     * Page i gets tab title PESTANAS[i], so page C, the last, gets sup_tab_3.
     */
    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{new FragmentSuplementoZA_A(), new FragmentSuplementoZA_B(), new FragmentSuplementoZA_C()};
    }
}
