package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.RutEst;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of stretch class 13 (row 13 of AdaptadorEstClases): its 7 stretches, then M1; close and
 * back return to RutEst. Title and subtitle as the row shows them (est_clases_13).
 */
public class C13Act extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.est_clases_13, R.string.est_clases_13, R.string.Desc_est_clases_13);
        row(R.string.est_12, R.string.Desc_est_12, "est_12.gif", "V5vSCrZca9A", 25);
        row(R.string.est_13, R.string.Desc_est_13, "est_13.gif", "7e3JrYVCCVI", 25);
        row(R.string.est_22, R.string.Desc_est_22, "est_22.gif", "eDT5JzUUG2M", 25);
        row(R.string.est_24, R.string.Desc_est_24, "est_24.gif", "lVppBtRRcnA", 25);
        row(R.string.est_25, R.string.Desc_est_25, "est_25.gif", "wuLLSJ11SNY", 25);
        row(R.string.est_49, R.string.Desc_est_49, "est_49.gif", "4G_cnf3oEUk", 25);
        row(R.string.est_60, R.string.Desc_est_60, "est_60.gif", "DpvzSmVCPJ4", 25);
        chain(M1.class, RutEst.class);
    }
}
