/*
 * Declares the Cls24 class home for ClsHome: screen() sets layout, image, title and description,
 * fifteen row() calls list the exercises, and chain() links M1 as the first exercise step and
 * MainActivity. The rows run from z37 to z105, and M1 starts at z37 with z40 next, matching the
 * first two rows.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of class 24: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class Cl24Act extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_24, R.string.clases_24, R.string.Desc_clases_24);
        // Every row passes 50, the same value the M and P screens pass for that exercise; rows
        // must keep their position, since M1 to M14 show rows 1 to 14 by index, for example M10
        // shows z80, row 10.
        row(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", 50);
        row(R.string.z40, R.string.Desc_z40, "z40.gif", "Mg-fZKe2OuA", 50);
        row(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", 50);
        row(R.string.z50, R.string.Desc_z50, "z50.gif", "ZCYXlIwMCVw", 50);
        row(R.string.z54, R.string.Desc_z54, "z54.gif", "8ZT4m47m0bU", 50);
        row(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", 50);
        row(R.string.z56, R.string.Desc_z56, "z56.gif", "PefclAK8zFk", 50);
        row(R.string.z59, R.string.Desc_z59, "z59.gif", "diViHOkOZyg", 50);
        row(R.string.z75, R.string.Desc_z75, "z75.gif", "sFNgGBd9M7w", 50);
        row(R.string.z80, R.string.Desc_z80, "z80.gif", "ua4CCDebjy0", 50);
        row(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", 50);
        row(R.string.z89, R.string.Desc_z89, "z89.gif", "io7QFa_4zgk", 50);
        row(R.string.z91, R.string.Desc_z91, "z91.gif", "z53Hkzkpvic", 50);
        row(R.string.z101, R.string.Desc_z101, "z101.gif", "zZxMxLtjVgI", 50);
        row(R.string.z105, R.string.Desc_z105, "z105.gif", "Yas0kF33MVE", 50);
        chain(M1.class, MainActivity.class);
    }
}
