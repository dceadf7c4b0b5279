/*
 * Supplies SubSuplemento with this supplement's toolbar title and its two page fragments, which
 * become tabs in array order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.S;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 19 (suplemento19): its 2 pages.
 */
public class SubS extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento19;
    }

    /**
     * Page i gets tab title PESTANAS[i], so page B gets sup_tab_2.
     */
    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{new FragmentSuplementoS_A(), new FragmentSuplementoS_B()};
    }
}
