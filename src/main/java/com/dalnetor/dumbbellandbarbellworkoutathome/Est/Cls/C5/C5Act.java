package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.RutEst;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of stretch class 5 (row 5 of AdaptadorEstClases): its 7 stretches, then M1; close and
 * back return to RutEst. Title and subtitle as the row shows them (est_clases_05).
 */
public class C5Act extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.est_clases_05, R.string.est_clases_05, R.string.Desc_est_clases_05);
        row(R.string.est_12, R.string.Desc_est_12, "est_12.gif", "V5vSCrZca9A", 25);
        row(R.string.est_13, R.string.Desc_est_13, "est_13.gif", "7e3JrYVCCVI", 25);
        row(R.string.est_15, R.string.Desc_est_15, "est_15.gif", "nbjVR-l42RY", 25);
        row(R.string.est_16, R.string.Desc_est_16, "est_16.gif", "odv9Dx2dkv0", 25);
        row(R.string.est_48, R.string.Desc_est_48, "est_48.gif", "mAmGvYBPGTQ", 25);
        row(R.string.est_49, R.string.Desc_est_49, "est_49.gif", "4G_cnf3oEUk", 25);
        row(R.string.est_59, R.string.Desc_est_59, "est_59.gif", "8XToAM3I8YE", 25);
        chain(M1.class, RutEst.class);
    }
}
