/*
 * Supplies SubSuplemento with this supplement's toolbar title and its four page fragments, which
 * become tabs in array order.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.T;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 20 (suplemento20): its 4 pages.
 */
public class SubT extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento20;
    }

    /**
     * Four pages use every entry of PESTANAS, the most the tab titles allow; page D gets
     * sup_tab_4.
     */
    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{new FragmentSuplementoT_A(), new FragmentSuplementoT_B(), new FragmentSuplementoT_C(), new FragmentSuplementoT_D()};
    }
}
