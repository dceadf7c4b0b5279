/*
 * Binds the cuadro_dialogo_tipo_rutina layout and the three Clases2 level activities to the shared
 * DialogClasesN behaviour; the class adds no members beyond its constructor.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2;

import android.content.Context;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.DialogClasesN;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class DialogClases2 extends DialogClasesN {
	public DialogClases2(Context context) {
		// Level classes go in the order 1, 2, 3, so reordering them changes which level each
		// constructor slot of DialogClasesN receives.
		super(context, R.layout.cuadro_dialogo_tipo_rutina, Clase2ActivityNivel_1.class, Clase2ActivityNivel_2.class, Clase2ActivityNivel_3.class);
	}
}
