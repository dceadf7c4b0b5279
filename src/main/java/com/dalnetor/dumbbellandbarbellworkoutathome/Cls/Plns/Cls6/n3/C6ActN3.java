/*
 * Builds the level page of plan 6, level 3 through CActN's data hook. One screen call passes the
 * layout, image, plan and level names and a text prefix, then trainings receives the ordered home
 * classes of all 23 trainings. Each home shown, Clase6Nivel3Entreno1 and Clase6Nivel3Entreno10,
 * passes C6ActN3 back as the last class of its own chain, so the level page and its trainings name
 * each other. Adding a training therefore touches this list and the new home's chain call.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.CActN;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent10.Clase6Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.Clase6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent14.Clase6Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.Clase6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.Clase6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent20.Clase6Nivel3Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent21.Clase6Nivel3Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.Clase6Nivel3Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.Clase6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent4.Clase6Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.Clase6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent8.Clase6Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent9.Clase6Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Level 3 of plan 6: its 23 trainings and rest days, each with a done tick. Generated.
 */
public class C6ActN3 extends CActN {

    /**
     * Unlike ClsHome and the step screens, this class overrides only data; no info hook is given
     * here.
     */
    @Override
    protected void data() {
        // Unlike the four-argument screen of the homes, this call takes five arguments. The layout
        // name ends in 23, the same number as the classes passed to trainings below. The prefix
        // string is the only plain text among the arguments, so leave it as it is unless CActN's
        // use of it is checked too.
        screen(R.layout.activity_clase_no_eq_detalle_23, R.drawable.clases_06, R.string.planes_06, R.string.levelDificil, "Clase6nivel3_");
        // The classes go in numeric order, Entreno1 to Entreno23, not in import order, which sorts
        // Ent10 before Ent2. Only the argument position ties a class to its place, so reordering
        // here changes which class each position receives. The day labels are kept separately:
        // Entreno10 shows dia13, not a label derived from its position.
        trainings(Clase6Nivel3Entreno1.class,
                Clase6Nivel3Entreno2.class,
                Clase6Nivel3Entreno3.class,
                Clase6Nivel3Entreno4.class,
                Clase6Nivel3Entreno5.class,
                Clase6Nivel3Entreno6.class,
                Clase6Nivel3Entreno7.class,
                Clase6Nivel3Entreno8.class,
                Clase6Nivel3Entreno9.class,
                Clase6Nivel3Entreno10.class,
                Clase6Nivel3Entreno11.class,
                Clase6Nivel3Entreno12.class,
                Clase6Nivel3Entreno13.class,
                Clase6Nivel3Entreno14.class,
                Clase6Nivel3Entreno15.class,
                Clase6Nivel3Entreno16.class,
                Clase6Nivel3Entreno17.class,
                Clase6Nivel3Entreno18.class,
                Clase6Nivel3Entreno19.class,
                Clase6Nivel3Entreno20.class,
                Clase6Nivel3Entreno21.class,
                Clase6Nivel3Entreno22.class,
                Clase6Nivel3Entreno23.class);
    }
}
