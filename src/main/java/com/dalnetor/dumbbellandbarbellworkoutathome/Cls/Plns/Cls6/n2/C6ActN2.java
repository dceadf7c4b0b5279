/*
 * Describes level 2 of plan 6 for the CActN base. data() first gives the level's screen resources
 * and then the ordered list of its 23 training classes. Clase6Nivel2Entreno1 and
 * Clase6Nivel2Entreno10 both name this class as the last argument of their own chain calls, so the
 * level and its trainings refer to each other. The plan image clases_06 is the same one that every
 * training and step screen of this plan passes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.CActN;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.Clase6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.Clase6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.Clase6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.Clase6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.Clase6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.Clase6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent21.Clase6Nivel2Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.Clase6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.Clase6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.Clase6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent7.Clase6Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.Clase6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.Clase6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Level 2 of plan 6: its 23 trainings and rest days, each with a done tick. Generated.
 */
public class C6ActN2 extends CActN {

    @Override
    protected void data() {
        // The layout name ends in 23, the same count as the classes passed to trainings below, so
        // a change to the number of trainings affects both. The last argument, Clase6nivel2_, is a
        // fixed text value passed unchanged.
        screen(R.layout.activity_clase_no_eq_detalle_23, R.drawable.clases_06, R.string.planes_06, R.string.levelMedio, "Clase6nivel2_");
        // The arguments run from Entreno1 to Entreno23 by number, unlike the imports, which sort
        // Ent10 to Ent19 before Ent2 as text. The position in this call is the only ordering
        // information trainings receives, so a new training belongs at its numbered place here,
        // whatever its import position. Clase6Nivel2Entreno1 comes first and Clase6Nivel2Entreno10
        // tenth.
        trainings(Clase6Nivel2Entreno1.class,
                Clase6Nivel2Entreno2.class,
                Clase6Nivel2Entreno3.class,
                Clase6Nivel2Entreno4.class,
                Clase6Nivel2Entreno5.class,
                Clase6Nivel2Entreno6.class,
                Clase6Nivel2Entreno7.class,
                Clase6Nivel2Entreno8.class,
                Clase6Nivel2Entreno9.class,
                Clase6Nivel2Entreno10.class,
                Clase6Nivel2Entreno11.class,
                Clase6Nivel2Entreno12.class,
                Clase6Nivel2Entreno13.class,
                Clase6Nivel2Entreno14.class,
                Clase6Nivel2Entreno15.class,
                Clase6Nivel2Entreno16.class,
                Clase6Nivel2Entreno17.class,
                Clase6Nivel2Entreno18.class,
                Clase6Nivel2Entreno19.class,
                Clase6Nivel2Entreno20.class,
                Clase6Nivel2Entreno21.class,
                Clase6Nivel2Entreno22.class,
                Clase6Nivel2Entreno23.class);
    }
}
