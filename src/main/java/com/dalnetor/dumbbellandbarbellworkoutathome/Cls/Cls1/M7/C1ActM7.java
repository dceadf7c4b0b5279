/*
 * Builds the list screen for Cls1.M7 by handing ClsHome a header through screen(), one row() call
 * per exercise and, through chain(), two classes. The row order is the order the step screens in w
 * and p follow. For example, M2 shows the second row, z03, and names the third row, z08, as the
 * exercise after it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.Cl1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of mode 7 of class 1: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class C1ActM7 extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_01, R.string.clases_01, R.string.cls1_modo_7);
        // Each row gives a name string, a description, a GIF file name, an identifier string and
        // 40 seconds. The M and P screens repeat these same values, so changing a row means
        // changing them too.
        row(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", 40);
        row(R.string.z03, R.string.Desc_z03, "z03.gif", "x08sjIS7Q-Y", 40);
        row(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", 40);
        row(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", 40);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 40);
        row(R.string.z18, R.string.Desc_z18, "z18.gif", "2lynchmmi9k", 40);
        row(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", 40);
        row(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", 40);
        row(R.string.z28, R.string.Desc_z28, "z28.gif", "RpBphrBnkzM", 40);
        row(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", 40);
        row(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", 40);
        row(R.string.z40, R.string.Desc_z40, "z40.gif", "Mg-fZKe2OuA", 40);
        row(R.string.z91, R.string.Desc_z91, "z91.gif", "z53Hkzkpvic", 40);
        row(R.string.z50, R.string.Desc_z50, "z50.gif", "ZCYXlIwMCVw", 40);
        row(R.string.z105, R.string.Desc_z105, "z105.gif", "Yas0kF33MVE", 40);
        // The step screens pass three classes to chain(), but this list passes two: M1 from w and
        // the parent Cl1Act.
        chain(M1.class, Cl1Act.class);
    }
}
