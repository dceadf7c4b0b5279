/*
 * Supplies the data for a ClsHome screen. It makes one screen() call with a layout, an image and
 * two titles, fifteen row() calls, and one chain() call that names M1 and Cl1Act. Cl1Act is the
 * list whose first row opens this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.Cl1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of mode 1 of class 1: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class C1ActM1 extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_01, R.string.clases_01, R.string.cls1_modo_1);
        // Rows are in list order, not numeric order, so z80 sits between z50 and z55. The DC1ActM1
        // arrays use the same order. Row k matches the exercise screen using R.id.ejerk: row 10 is
        // z50, used by M10 with R.id.ejer10. Every row passes 40.
        row(R.string.z11, R.string.Desc_z11, "z11.gif", "FgA3zq0ygXE", 40);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 40);
        row(R.string.z17, R.string.Desc_z17, "z17.gif", "mDIeogZ8SYQ", 40);
        row(R.string.z18, R.string.Desc_z18, "z18.gif", "2lynchmmi9k", 40);
        row(R.string.z21, R.string.Desc_z21, "z21.gif", "MXCiTkb6AOU", 40);
        row(R.string.z23, R.string.Desc_z23, "z23.gif", "hovRGLJPQtU", 40);
        row(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", 40);
        row(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", 40);
        row(R.string.z40, R.string.Desc_z40, "z40.gif", "Mg-fZKe2OuA", 40);
        row(R.string.z50, R.string.Desc_z50, "z50.gif", "ZCYXlIwMCVw", 40);
        row(R.string.z80, R.string.Desc_z80, "z80.gif", "ua4CCDebjy0", 40);
        row(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", 40);
        row(R.string.z56, R.string.Desc_z56, "z56.gif", "PefclAK8zFk", 40);
        row(R.string.z59, R.string.Desc_z59, "z59.gif", "diViHOkOZyg", 40);
        row(R.string.z75, R.string.Desc_z75, "z75.gif", "sFNgGBd9M7w", 40);
        chain(M1.class, Cl1Act.class);
    }
}
