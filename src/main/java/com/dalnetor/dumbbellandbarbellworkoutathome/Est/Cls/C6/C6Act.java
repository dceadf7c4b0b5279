package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.RutEst;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of stretch class 6 (row 6 of AdaptadorEstClases): its 7 stretches, then M1; close and
 * back return to RutEst. Title and subtitle as the row shows them (est_clases_06).
 */
public class C6Act extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.est_clases_06, R.string.est_clases_06, R.string.Desc_est_clases_06);
        row(R.string.est_08, R.string.Desc_est_08, "est_08.gif", "uyuu4ur-XpY", 25);
        row(R.string.est_09, R.string.Desc_est_09, "est_09.gif", "Kktue1_MVGs", 25);
        row(R.string.est_17, R.string.Desc_est_17, "est_17.gif", "F1190s7XwEc", 25);
        row(R.string.est_18, R.string.Desc_est_18, "est_18.gif", "pkzm1ktbjrc", 25);
        row(R.string.est_22, R.string.Desc_est_22, "est_22.gif", "eDT5JzUUG2M", 25);
        row(R.string.est_41, R.string.Desc_est_41, "est_41.gif", "sp28oU5Iiac", 25);
        row(R.string.est_42, R.string.Desc_est_42, "est_42.gif", "-5gda_AtYeU", 25);
        chain(M1.class, RutEst.class);
    }
}
