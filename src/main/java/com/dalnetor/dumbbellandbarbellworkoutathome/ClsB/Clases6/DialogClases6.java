/*
 * Configures DialogClasesN for Clases6 with the same layout as DialogClases4 and the
 * Clase6ActivityNivel_1, _2 and _3 classes, in that order; it adds no other code.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.DialogClasesN;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class DialogClases6 extends DialogClasesN {
	public DialogClases6(Context context) {
		super(context, R.layout.cuadro_dialogo_tipo_rutina, Clase6ActivityNivel_1.class, Clase6ActivityNivel_2.class, Clase6ActivityNivel_3.class);
	}
}
