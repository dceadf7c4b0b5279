/*
 * Supplies SubSuplemento with this supplement's toolbar title and its two page fragments, which
 * become tabs in array order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.E;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 5 (suplemento5): its 2 pages.
 */
public class SubE extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento5;
    }

    /**
     * Page i gets tab title PESTANAS[i], so page A gets sup_tab_1.
     */
    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{new FragmentSuplementoE_A(), new FragmentSuplementoE_B()};
    }
}
