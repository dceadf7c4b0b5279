/*
 * Supplies SubSuplemento with this supplement's toolbar title and its two page fragments, which
 * become tabs in array order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.V;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 22 (suplemento22): its 2 pages.
 */
public class SubV extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento22;
    }

    /**
     * Page i gets tab title PESTANAS[i], so page B gets sup_tab_2.
     */
    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{new FragmentSuplementoV_A(), new FragmentSuplementoV_B()};
    }
}
