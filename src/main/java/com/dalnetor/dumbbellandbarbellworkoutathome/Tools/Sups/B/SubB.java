/*
 * Gives SubSuplemento a name as a string resource id and four page fragments, built the same way
 * as the other supplement subclasses.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.B;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 2 (suplemento2): its 4 pages.
 */
public class SubB extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento2;
    }

    @Override
    protected Fragment[] getPaginas() {
        // Every call creates new fragments, so no page instance is shared between calls; the array
        // holds them in A to D order.
        return new Fragment[]{new FragmentSuplementoB_A(), new FragmentSuplementoB_B(), new FragmentSuplementoB_C(), new FragmentSuplementoB_D()};
    }
}
