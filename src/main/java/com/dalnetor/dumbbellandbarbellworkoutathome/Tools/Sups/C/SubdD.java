package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.C;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.FragmentSuplemento;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 3 (suplemento3): no file gives its pages, so one page shows its name.
 */
public class SubdD extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento3;
    }

    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{FragmentSuplemento.newInstance(R.string.suplemento3)};
    }
}
