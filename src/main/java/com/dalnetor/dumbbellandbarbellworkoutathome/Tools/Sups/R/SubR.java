/*
 * Supplies SubSuplemento with this supplement's toolbar title and its three page fragments, which
 * become tabs in array order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.R;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 18 (suplemento18): its 3 pages.
 */
public class SubR extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento18;
    }

    /**
     * Page i gets tab title PESTANAS[i], so page C gets sup_tab_3.
     */
    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{new FragmentSuplementoR_A(), new FragmentSuplementoR_B(), new FragmentSuplementoR_C()};
    }
}
