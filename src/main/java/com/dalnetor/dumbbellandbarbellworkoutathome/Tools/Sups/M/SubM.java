package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.M;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.FragmentSuplemento;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 13 (suplemento13): no file gives its pages, so one page shows its name.
 */
public class SubM extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento13;
    }

    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{FragmentSuplemento.newInstance(R.string.suplemento13)};
    }
}
