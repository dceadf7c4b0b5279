/*
 * Supplies SubSuplemento with a string resource id for the name and an array of page fragments.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.A;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 1 (suplemento1): its 3 pages.
 */
public class SubA extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento1;
    }

    @Override
    protected Fragment[] getPaginas() {
        // Each call builds a new array holding new fragment instances, in A, B, C order.
        return new Fragment[]{new FragmentSuplementoA_A(), new FragmentSuplementoA_B(), new FragmentSuplementoA_C()};
    }
}
