package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.X;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.FragmentSuplemento;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 24 (suplemento24): no file gives its pages, so one page shows its name.
 */
public class SubX extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento24;
    }

    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{FragmentSuplemento.newInstance(R.string.suplemento24)};
    }
}
