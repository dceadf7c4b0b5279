/*
 * Supplies SubSuplemento with this supplement's toolbar title and its two page fragments, which
 * become tabs in array order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.Z;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 26 (suplemento26): its 2 pages.
 */
public class SubZ extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento26;
    }

    /**
     * Page i gets tab title PESTANAS[i], so page B gets sup_tab_2.
     */
    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{new FragmentSuplementoZ_A(), new FragmentSuplementoZ_B()};
    }
}
