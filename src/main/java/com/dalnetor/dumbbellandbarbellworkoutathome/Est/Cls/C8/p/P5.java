/*
 * Runs a single timed exercise screen in portrait: it shows the exercise title and an animated GIF
 * read from assets, and counts down 30 seconds with a number and a progress bar. When the
 * countdown ends it can whistle and speak the exercise name, then opens M5 and clears this task's
 * activities. The timer never stops itself directly from the buttons. Pause, continue, info,
 * share, close, back and the arrows set the shared isPaused and isCanceled flags, which the
 * running timer checks on every tick before cancelling itself. Continue, also triggered
 * automatically from onStart after onStop, builds a fresh timer from the last saved timeRemaining.
 * A bottom ad banner loads unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.C8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Holds the exercise GIF and is stopped by every action that pauses the countdown.
     */
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Created in onCreate, so every spoken prompt after that uses this one instance.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Whole seconds of the countdown; it also scales the progress bar in onTick.
     */
    private int duration;
    private TextView textView;
    /**
     * Read by the timer on each tick. Once true, the next tick cancels the timer, and
     * timeRemaining keeps the value from the last tick that ran.
     */
    private boolean isPaused = false;
    /**
     * Also stops the timer on its next tick. Continue clears it, but the arrows and the exit
     * button set it just before this activity finishes.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick, used by continue as the length of the new timer. It
     * starts at 0 and is only updated inside onTick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Subscription flags live in this separate named preferences file. The sound and voice
     * switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        // commit() writes synchronously on the calling thread and returns a success flag, which
        // this method does not use.
        getPreferenceEditObject().putBoolean(key, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //TODO: MOVIMIENTO

        ejercicio0Name= getResources().getString(R.string.est_18);
        ejercicioName = getResources().getString(R.string.est_52);
        ejercicioDesc= getResources().getString(R.string.Desc_est_52);
        // Asset file name. The info screen receives it as-is through the "gif" extra.
        ejercicioGif = "est_52.gif";
        ejercicioVideo = "1IJZq3W32Dw";


        // BOOTOTOM ICONOS OCULTOS
        ejer8 = findViewById(R.id.ejer8);
        // These eight bottom icons are hidden here because this screen does not use them.
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        //TODO: 8 PRINCIPALES
        TextView tv = (TextView)findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory before handing it to the view. If the asset cannot
            // be opened, the view stays empty and setup continues.
            gifImageView.setBytes(IOUtils.toByteArray(getAssets().open(ejercicioGif)));
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

      //TODO: BOTON DEL RECUADRO MOVIMIENTOS
     ImageView boton = (ImageView) findViewById(R.id.ejer5);
     boton.setImageResource(R.drawable.ic_ejercicios);
     // SRC_IN keeps the icon's shape but paints all of it in the red colour.
     boton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.est_clases_08);



                //TODO: INFO
        final String title = ejercicioName;
        // Final copies let the anonymous info listener capture these values.
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting isPaused makes the countdown cancel on its next tick while the detail
                // screen is open. Continue is the way to resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P5.this, DetailActCls.class);
                i.putExtra("titulo",title);
                i.putExtra("desc",description);
                i.putExtra("gif",gifName);
                i.putExtra("video",videoId);
                startActivity(i);
            }
        });



        //ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is false, the banner loads whatever the
        // biyearly and yearly flags hold. When it is true, the nested checks can only set GONE
        // again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE); }
                }


        }else{
            setUpBottomBanner();

        }



                //ARRANQUE TIEMPO INICIO
        TextView txtpre = (TextView) findViewById(R.id.textPausa);
        txtpre.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text to 30, so the countdown lasts 30000 ms.
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain the other way as the progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);



        int milisegundos = duration * 1000;
        // The helper timer is asked for a tick every 100 ms over the full duration.
        countDownTimer = new CountDownTimer( milisegundos, 100) {
            public void onTick(long millis) {
                if (!isPaused && !isCanceled){
                    // Integer division truncates, so 29999 ms shows 29 and the display reaches 0
                    // only during the last second.
                    textView.setText(String.valueOf(millis/1000));
                    // millis/(duration*10) maps the full run onto 0..100: with 30 s, 30000/300 =
                    // 100 at the start and 15000/300 = 50 halfway.
                    int progress = (int) (millis/(duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                }else{ cancel(); } }
            public void onFinish() {
                // The whistle and voice default to on when the user has never set these keys.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    String msj = ejercicioName;
                    ttsManager.initQueue(msj); }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task with the
                // same affinity, so back from M5 does not return here.
                finishAffinity(); }
        }.start();




                //TODO: BOTON DE CERRAR EJERCICIOS (X)
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog shows it at once. The countdown then stops on its next tick,
                // and the dialog's own buttons do not restart it.
                DialogCerrarRutina cdd = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



                //TODO: BOTON PARA COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown and the GIF. They stay paused until continue is
                // pressed.
                isPaused = true;
                // Sends the app's store page as plain text through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, message);
                Intent shareIntent = Intent.createChooser(share, "Share with");
                P5.this.startActivity(shareIntent);
            }
        });


                //TODO: BOTON PARA CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Continue is also triggered by onStart after a stop, so this spoken prompt
                    // plays on automatic resumes too.
                    String msj = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msj); }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;
                // Resumes from the last tick's value, for example 12400 ms if the pause came with
                // about 12 seconds left.
                long milisegundos = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer so two timers never tick into the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer( milisegundos, 100) {
                    public void onTick(long millis) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millis/1000));
                            // Still divides by the full duration, so a resumed bar continues from
                            // its lower level instead of refilling. For example, 12400/300 = 41.
                            int progress = (int) (millis/(duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        }else{ cancel(); } }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String msj = ejercicioName;
                            ttsManager.initQueue(msj);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();





            }
        });

        //TODO: BOTON PARA PAUSA
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        // Pause stops only the GIF and the flag. The timer cancels itself on its next tick and
        // leaves timeRemaining for continue.
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msj = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msj); }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // isCanceled makes the running timer cancel on its next tick, so its onFinish cannot
            // open M5 after this screen has moved on.
            isPaused = true; isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String msj = ejercicio0Name;
                ttsManager.initQueue(msj); }
            // Plain finish() here, unlike the timer's finishAffinity, so only this activity
            // closes.
            Intent intent = new Intent(P5.this, M4.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            } });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // Same cancellation as the left arrow before jumping ahead to M5 without waiting for
            // the countdown.
            isPaused = true; isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String msj = ejercicioName;
                ttsManager.initQueue(msj); }
            Intent intent = new Intent(P5.this, M5.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
                } });






    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, even when the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming after a stop follows exactly the
            // same steps as a manual continue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was really running gets marked for automatic resume, so a user's
        // pause survives leaving and returning to the app.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels immediately instead of waiting for the next tick, so no onFinish can fire
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly. It opens the same exit dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //TODO: VENTANA EMERGENTE BACK
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside dismisses the dialog, just like the close and
            // continue buttons.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //Boton Cerrar popup
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            //Boton salir de la rutina
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            //Boton continuar
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            //Click Cerrar popup
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Click Salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops any running timer before this activity finishes, and C8Act
                    // is started in its place.
                    isCanceled = true;
                    finish();

                    Intent intent1 = new Intent(getApplicationContext(), C8Act.class);
                    startActivity(intent1);
                }
            });
            //Click continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused. The screen's own continue button is
                    // still needed to resume it.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Assigned in onCreate. The lifecycle methods below null-check it because findViewById can
     * return null.
     */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner() {
        // Requests from the device with this id are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards this activity's lifecycle to the banner so it pauses, resumes and is
            // released along with the screen.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
