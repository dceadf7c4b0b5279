/*
 * Gives SubSuplemento a string resource id for the name and an array of four page fragments.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.D;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 4 (suplemento4): its 4 pages.
 */
public class SubD extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento4;
    }

    @Override
    protected Fragment[] getPaginas() {
        // A new array and new fragment instances are built on each call, ordered A, B, C, D in the
        // array.
        return new Fragment[]{new FragmentSuplementoD_A(), new FragmentSuplementoD_B(), new FragmentSuplementoD_C(), new FragmentSuplementoD_D()};
    }
}
