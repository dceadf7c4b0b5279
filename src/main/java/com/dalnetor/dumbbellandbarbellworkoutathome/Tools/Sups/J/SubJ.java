package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.J;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.FragmentSuplemento;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 10 (suplemento10): no file gives its pages, so one page shows its name.
 */
public class SubJ extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento10;
    }

    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{FragmentSuplemento.newInstance(R.string.suplemento10)};
    }
}
