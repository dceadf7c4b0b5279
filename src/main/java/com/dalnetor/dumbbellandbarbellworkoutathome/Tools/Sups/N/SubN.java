/*
 * Supplies SubSuplemento with this supplement's toolbar title and its three page fragments, which
 * become tabs in array order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.N;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 14 (suplemento14): its 3 pages.
 */
public class SubN extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento14;
    }

    /**
     * Page i gets tab title PESTANAS[i], so page C gets sup_tab_3.
     */
    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{new FragmentSuplementoN_A(), new FragmentSuplementoN_B(), new FragmentSuplementoN_C()};
    }
}
