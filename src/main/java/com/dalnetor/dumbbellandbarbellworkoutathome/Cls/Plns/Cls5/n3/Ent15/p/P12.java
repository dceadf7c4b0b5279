/*
 * Sets up the get-ready step that shows exercise 12 of Ent15, chaining it between exercise screens
 * M11 and M12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 12 of Cls.Plns.Cls5.n3.Ent15 (z78, 40 s), generated from the chain data.
 */
public class P12 extends ClsP {

    @Override
    protected void data() {
        // R.id.ejer12 follows the class number, as on the other Ent15 screens.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer12, 0);
        // z78 is row 12 of C5N3E15 and the fifth argument, z74, is row 11, the exercise before it.
        // The value 40 is shared by the Ent15 get-ready screens.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z74, 40);
        // Passes M11 first and M12 second. M12's own chain call in turn starts with P12, which
        // ties the two screens together.
        chain(M11.class, M12.class, C5N3E15.class);
    }

    @Override
    protected void info() {
        // Builds the same Ent15 info dialog as the other Ent15 screens.
        new DialogInfoClases5Nivel3Entreno15(this);
    }
}
