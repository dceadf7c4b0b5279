package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.I;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.FragmentSuplemento;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 9 (suplemento9): no file gives its pages, so one page shows its name.
 */
public class SubA extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento9;
    }

    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{FragmentSuplemento.newInstance(R.string.suplemento9)};
    }
}
