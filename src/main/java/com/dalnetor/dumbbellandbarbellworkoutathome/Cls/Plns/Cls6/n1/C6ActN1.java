/*
 * Supplies the base level screen CActN with this level's layout, image, title and level string, a
 * text prefix, and the 23 training classes in number order. All behaviour lives in the base class,
 * which receives both calls from data(). Changing the level's content therefore means editing
 * those two calls and the imports.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.CActN;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.Clase6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.Clase6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.Clase6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.Clase6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent21.Clase6Nivel1Entreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.Clase6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.Clase6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.Clase6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.Clase6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.Clase6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Level 1 of plan 6: its 23 trainings and rest days, each with a done tick. Generated.
 */
public class C6ActN1 extends CActN {

    @Override
    protected void data() {
        // The layout name ends in 23, and exactly 23 classes are passed below, so keep both in
        // mind when the number of trainings changes. The last argument is a literal text prefix,
        // while the other arguments are resource ids.
        screen(R.layout.activity_clase_no_eq_detalle_23, R.drawable.clases_06, R.string.planes_06, R.string.levelFacil, "Clase6nivel1_");
        // Classes go in number order, Entreno1 to Entreno23, while the imports above sort by text
        // (Ent1, Ent10, Ent11 and so on). Java ignores import order, so only this argument order
        // fixes the sequence the base class receives. A new training is placed by its number here
        // and needs its own import.
        trainings(Clase6Nivel1Entreno1.class,
                Clase6Nivel1Entreno2.class,
                Clase6Nivel1Entreno3.class,
                Clase6Nivel1Entreno4.class,
                Clase6Nivel1Entreno5.class,
                Clase6Nivel1Entreno6.class,
                Clase6Nivel1Entreno7.class,
                Clase6Nivel1Entreno8.class,
                Clase6Nivel1Entreno9.class,
                Clase6Nivel1Entreno10.class,
                Clase6Nivel1Entreno11.class,
                Clase6Nivel1Entreno12.class,
                Clase6Nivel1Entreno13.class,
                Clase6Nivel1Entreno14.class,
                Clase6Nivel1Entreno15.class,
                Clase6Nivel1Entreno16.class,
                Clase6Nivel1Entreno17.class,
                Clase6Nivel1Entreno18.class,
                Clase6Nivel1Entreno19.class,
                Clase6Nivel1Entreno20.class,
                Clase6Nivel1Entreno21.class,
                Clase6Nivel1Entreno22.class,
                Clase6Nivel1Entreno23.class);
    }
}
