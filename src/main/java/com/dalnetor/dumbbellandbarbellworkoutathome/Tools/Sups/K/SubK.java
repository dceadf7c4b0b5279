package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.K;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.FragmentSuplemento;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 11 (suplemento11): no file gives its pages, so one page shows its name.
 */
public class SubK extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento11;
    }

    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{FragmentSuplemento.newInstance(R.string.suplemento11)};
    }
}
