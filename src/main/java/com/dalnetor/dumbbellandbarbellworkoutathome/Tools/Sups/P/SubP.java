package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.P;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.FragmentSuplemento;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 16 (suplemento16): no file gives its pages, so one page shows its name.
 */
public class SubP extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento16;
    }

    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{FragmentSuplemento.newInstance(R.string.suplemento16)};
    }
}
