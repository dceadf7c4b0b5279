package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.ZC;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.FragmentSuplemento;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 29 (suplemento29): no file gives its pages, so one page shows its name.
 */
public class SubZC extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento29;
    }

    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{FragmentSuplemento.newInstance(R.string.suplemento29)};
    }
}
