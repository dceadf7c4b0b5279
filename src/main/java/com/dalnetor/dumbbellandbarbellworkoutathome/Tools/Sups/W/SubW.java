package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.W;

import androidx.fragment.app.Fragment;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.FragmentSuplemento;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.Sups.SubSuplemento;

/**
 * Supplement 23 (suplemento23): no file gives its pages, so one page shows its name.
 */
public class SubW extends SubSuplemento {

    @Override
    protected int getNombre() {
        return R.string.suplemento23;
    }

    @Override
    protected Fragment[] getPaginas() {
        return new Fragment[]{FragmentSuplemento.newInstance(R.string.suplemento23)};
    }
}
