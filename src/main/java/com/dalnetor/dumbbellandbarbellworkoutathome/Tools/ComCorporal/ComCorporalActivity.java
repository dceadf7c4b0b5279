/*
 * Reads the weight and the six skinfold fields through CuadroDialogo.leer, which marks each bad
 * field with an error. Only when all seven hold numbers does it compute the result and open
 * ResultadosActivity. Every field is read even after one fails, so all errors show at once. The
 * options menu is chosen by the monthly subscription flag; its info item opens PliegueActivity,
 * and every item is then passed on to menuItemSelected.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.ComCorporal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsAds;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.CuadroDialogo;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.ComCorporal.Pliegue.PliegueActivity;

import java.util.Locale;

/**
 * Body fat from six skinfolds (mm, the six sites of PliegueActivity) with the Yuhasz equation:
 * men 0.1051 x sum + 2.585, women 0.1548 x sum + 3.580 (percent). With the weight it also gives
 * fat and lean mass. The four results go to ResultadosActivity as the String extras
 * textView_a (percent), textView_b (fat kg), textView_c (lean kg), textView_d (sum mm).
 */
public class ComCorporalActivity extends ClsAds {

    private RadioButton hombre;
    private EditText peso;
    /**
     * Six fields; the order does not change the sum, but each one must hold a number.
     */
    private EditText[] pliegues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comcorporal);

        setUpBanner();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.percent_grasa);

        hombre = (RadioButton) findViewById(R.id.radioHombre);
        peso = (EditText) findViewById(R.id.peso);
        pliegues = new EditText[]{
                (EditText) findViewById(R.id.pliegue1), (EditText) findViewById(R.id.pliegue2),
                (EditText) findViewById(R.id.pliegue3), (EditText) findViewById(R.id.pliegue4),
                (EditText) findViewById(R.id.pliegue5), (EditText) findViewById(R.id.pliegue6)};

        Button calcular = (Button) findViewById(R.id.calcular);
        calcular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null when the field is empty or not a number; a comma is accepted as the decimal
                // point.
                Double kg = CuadroDialogo.leer(peso);
                double suma = 0;
                // Starts false if the weight failed, but the loop still reads every skinfold so
                // their errors appear too.
                boolean completo = kg != null;
                for (EditText pliegue : pliegues) {
                    Double mm = CuadroDialogo.leer(pliegue);
                    if (mm == null) {
                        completo = false;
                    } else {
                        suma += mm;
                    }
                }
                if (!completo) {
                    return;
                }
                // Example: a man whose skinfolds sum to 80 mm gets 0.1051 x 80 + 2.585 = 10.993,
                // shown as 11.0 %.
                double grasa = hombre.isChecked() ? 0.1051 * suma + 2.585 : 0.1548 * suma + 3.580;
                // Percent to kilograms: 80 kg at 10.993 % gives 8.8 kg of fat, and the lean line
                // shows 80 - 8.79 = 71.2 kg.
                double masaGrasa = kg * grasa / 100;

                Intent i = new Intent(ComCorporalActivity.this, ResultadosActivity.class);
                // Locale.US fixes '.' as the decimal mark whatever the device language, and %%
                // prints a literal percent sign; ResultadosActivity receives ready-made text, not
                // numbers.
                i.putExtra("textView_a", String.format(Locale.US, "%.1f %%", grasa));
                i.putExtra("textView_b", String.format(Locale.US, "%.1f kg", masaGrasa));
                i.putExtra("textView_c", String.format(Locale.US, "%.1f kg", kg - masaGrasa));
                i.putExtra("textView_d", String.format(Locale.US, "%.1f mm", suma));
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the monthly subscription flag decides which of the two menus is inflated.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_info_pro, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_info, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            // There is no return here, so the info item also reaches menuItemSelected below.
            startActivity(new Intent(ComCorporalActivity.this, PliegueActivity.class));
        }
        // Its result is what the system receives for every item, including the info item.
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=0000000000000000000", false);
    }
}
