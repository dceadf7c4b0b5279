package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.Q;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.FragmentSuplemento;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 17 (suplemento17): no file gives its pages, so one page shows its name.
 */
public class SubQ extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento17;
    }

    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{FragmentSuplemento.newInstance(R.string.suplemento17)};
    }
}
