package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.L;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.FragmentSuplemento;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 12 (suplemento12): no file gives its pages, so one page shows its name.
 */
public class SubL extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento12;
    }

    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{FragmentSuplemento.newInstance(R.string.suplemento12)};
    }
}
