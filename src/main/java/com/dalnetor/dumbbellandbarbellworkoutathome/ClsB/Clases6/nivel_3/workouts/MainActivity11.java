/*
 * Runs one timed exercise of a giant-set workout. It shows the exercise name, an animated GIF read
 * from assets and a 35-second countdown that drives a text timer and a reversed progress bar.
 * Pausing is cooperative: controls set isPaused or isCanceled, and the running CountDownTimer
 * cancels itself on its next tick after saving the remaining milliseconds in timeRemaining, so the
 * continuar control can start a fresh timer from that point. When the countdown ends, or the left
 * or right control is used, the activity may speak a cue through TTSManager, opens a pause screen
 * (Pause_11 or Pause_12) and finishes itself. Banner and interstitial ads are used only when the
 * monthly subscription flag is false, and onStop and onStart pause and resume a running countdown
 * through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every click listener, both timers, onStop and onStart read and write the same fields below, so
 * the flags act as the only link between the UI controls and whichever timer is currently alive.
 */
public class MainActivity11 extends AppCompatActivity {
        private GifImageView gifImageView;
        private SharedPreferences sharedPref;
        private TextView textView;
        private ProgressBar progressBar;
        /**
         * Length of the exercise in seconds, set once in onCreate. It sets the first timer's
         * length (duration*1000 ms) and the progress scale (duration*10 ms per progress unit).
         */
        private int duration;
        private TTSManager ttsManager = null;
        /**
         * Either flag makes a ticking timer cancel itself. continuar clears both, while left,
         * right and the exit button also set isCanceled, and onStop reads both to decide whether
         * to arm resumeOnStart.
         */
        private boolean isPaused = false;
        private boolean isCanceled = false;
        /**
         * Last millisUntilFinished seen by a live tick; continuar uses it as the length of the new
         * timer. It stays 0 until the first tick runs.
         */
        private long timeRemaining = 0;
        /**
         * Currently live timer. continuar replaces it and onStop cancels it directly.
         */
        private CountDownTimer countDownTimer;
        /**
         * Set only by onStop when a timer was running, and cleared by onStart after it triggers
         * continuar.
         */
        private boolean resumeOnStart = false;
        //DATOS DEL EJERCICIO
        String ejercicioName; // ES EL TITULO = NOMBRE
        String ejercicioDesc; // ES LA DESCRIPCION DEL EJERCICIO
        String ejercicioGif; // ES EL GIF = GRAFICO
        String ejercicioVideo;
        String ejercicioNext; // LLAMAMOS AL EJERCICIO = NEXT

        //VARIABLES PREFERENCE PARA SUSCRIPCION------------------------------
        public static final String PREF_FILE = "MyPrfDB";
        /**
         * Subscription flags live in this named file, apart from the default preferences that hold
         * the "voz" and "pito" switches.
         */
        private SharedPreferences getPreferenceObject() {
                return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        }

        private SharedPreferences.Editor getPreferenceEditObject() {
                SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
                return pref.edit();
        }

        /**
         * A missing key reads as false, so with no stored flag the user is treated as unsubscribed
         * and ads are used.
         */
        public boolean getSubscribeItemValueFromPref(String key) {
                return getPreferenceObject().getBoolean(key , false);
        }

        //FIN VARIABLES PREFERENCE PARA SUSCRIPCION------------------------------

        //GOOGLE ADS

        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
        /**
         * Loaded in onCreate, reloaded after each close, and shown only from the exit dialog.
         */
        private InterstitialAd mInterstitialAd;
        private AdView mBottomBanner;
        //GOOGLE ADS

        public void saveSubscribeItemValueToPref(String key, boolean value) {
                // commit writes synchronously before returning.
                getPreferenceEditObject().putBoolean(key, value).commit();
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Locking portrait keeps rotation from recreating the activity, which would run
                // onCreate again and start a new full-length countdown.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.activity_clase_ejercicio_giantset);
                //INICIO DEL CODIGO QUE TENDRA QUE SER DISTINTO
                // EJERCICIO ACTUAL
                ejercicioName = getResources().getString(R.string.barra_m9_12); // ES EL NOMBRE
                ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_12); // ES LA DESCRIPCION
                ejercicioGif = "barra_m9_12.gif"; // ES EL GIF
                ejercicioVideo = "UpeQDYAVK2s";
                //EJERCICIO SIGUIENTE
                ejercicioNext = getResources().getString(R.string.barra_m9_4); // EJERCICIO SIGUIENTE = NEXT (EL NOMBRE EN STRING)
                // Final local copies captured by the info listener; they hold the values as set
                // just above.
                final String titu=ejercicioName;
                final String des=ejercicioDesc;
                final String g=ejercicioGif;
                final String v=ejercicioVideo;
                //CARGAMOS LA FOTO
                ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
                //CARGAMOS EL NOMBRE
                ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
                //CARGAMOS EL GIF
                gifImageView = (GifImageView) findViewById(R.id.gifImageView);
                InputStream inputStream;
                try {
                        // The whole asset is read into memory and handed to the view. If opening
                        // or reading throws IOException, the GIF stays blank and the rest of
                        // onCreate, including the timer, still runs.
                        inputStream = getAssets().open(ejercicioGif);
                        byte[] bytes = IOUtils.toByteArray(inputStream);
                        gifImageView.setBytes(bytes);
                        gifImageView.startAnimation();
                } catch (IOException e) { } // AQUI SE CARGA EL GIF (EN ASSETS) SE INVOCA CON EL STRING ejercicioGif
                //AQUI FINALIZA LOS DATOS QUE TENDRAN QUE CAMBIAR PARA CADA EJERCICIO EN SU CLASE

                final ImageView ejercicio11 = (ImageView) findViewById(R.id.ejer11);
                ejercicio11.setImageResource(R.drawable.ic_tool_8);
                //LUEGO DE ESTO SE CARGAN LAS VARIAVLES EN EL OnClickListener
                //Info del ejercicio
                final LinearLayout info = (LinearLayout) findViewById(R.id.info);
                info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // isPaused is set before the detail screen opens, so onStop sees a
                                // paused timer and leaves resumeOnStart false; on return the user
                                // has to press continuar.
                                gifImageView.stopAnimation();
                                isPaused = true; // Establecer en true se detendrá el contador
                                Intent act_detail = new Intent(MainActivity11.this, DetailActCls.class);
                                act_detail.putExtra("titulo", (titu));
                                act_detail.putExtra("desc", (des));
                                act_detail.putExtra("gif", (g));
                                act_detail.putExtra("video", (v));
                                MainActivity11.this.startActivity(act_detail);
                        }
                });
                //Info del ejercicio
                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                // With 35 the first timer lasts 35000 ms and progress is millis/350, so it starts
                // at 100 and reaches 50 at 17500 ms.
                duration = Integer.parseInt("35");
                ImageView buttonInfoGiantSet = (ImageView) findViewById(R.id.buttonInfoClases);
                buttonInfoGiantSet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                gifImageView.stopAnimation();
                                isPaused = true; // Establecer en true se detendrá el contador
                                // Only pauses the timer and the GIF; resuming still goes through
                                // continuar.
                                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(MainActivity11.this);
                        }
                });
                //Para GOOGLE ADS ANCLADO ABAJO
                mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
                // Only the monthly flag decides whether the banner is loaded. The inner checks set
                // the same GONE visibility again, and if the monthly flag is false the banner
                // request is built even when other flags are true.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mBottomBanner.setVisibility(View.GONE);
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                mBottomBanner.setVisibility(View.GONE);
                                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                        mBottomBanner.setVisibility(View.GONE);
                                }
                        }
                } else {
                        // Runs only for non-monthly users.
                        setUpBottomBanner();
                }
                //GOOGLE ESPACIO ANCLADO FINAL

                final ImageView startResumeBtn = (ImageView) findViewById(R.id.continuar);
                ImageView stopBtn = (ImageView) findViewById(R.id.pausa);
                startResumeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Start or resume the countdown timer
                                gifImageView.startAnimation();
                                isPaused = false;
                                isCanceled = false;
                                // Start the countdown timer from the provided time remaining
                                if (countDownTimer != null) {
                                    // Cancelling the old timer first keeps two timers from ticking
                                    // together and updating timeRemaining twice.
                                    countDownTimer.cancel();
                                }
                                // The new timer runs for whatever was left. For example, paused at
                                // 20400 ms, it starts at 20400, shows 20 and sets progress
                                // 20400/350 = 58 on the first tick.
                                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                                // These flags stop a running timer. A paused
                                                // timer ends itself on its next tick, within about
                                                // 100 ms.
                                                if(isPaused || isCanceled){
                                                        cancel();
                                                }else{
                                                        textView.setText( String.valueOf(millisUntilFinished / 1000) );

                                                        // Integer division on longs, then cast. duration*10
                                                        // is 350, so each progress unit is 350 ms.
                                                        int progress = (int) (millisUntilFinished / (duration*10));
                                                        progressBar.setProgress(progress);

                                                        // Update the time remaining
                                                        timeRemaining = millisUntilFinished;
                                                }
                                        }

                                        @Override
                                        public void onFinish() {
                                                onCountdownFinish();
                                        }
                                }.start();
                                //voz
                                if (sharedPref.getBoolean("voz", true)) //marco el encendido -> on (encendido)-> voz sonara
                                {
                                        String siguiente = getResources().getString(R.string.sn_weiter);
                                        ttsManager.initQueue(siguiente);
                                }
                        }
                });
                //
                stopBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                gifImageView.stopAnimation();
                                //voz
                                if (sharedPref.getBoolean("voz", true)) //marco el encendido -> on -> voz sonara
                                {
                                        String descanso = getResources().getString(R.string.sn_pause);
                                        ttsManager.initQueue(descanso);
                                }
                                // The timer is not cancelled here. It cancels on its next tick,
                                // and timeRemaining keeps the last value written before that.
                                isPaused = true;
                        }
                });
                // Controles <<EJECUTANDO>>
                ImageView leftBtn = (ImageView) findViewById(R.id.left);
                leftBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Both flags are set before leaving so the old timer cancels on
                                // its next tick instead of reaching onCountdownFinish and opening
                                // a second pause screen; onStop then sees them and does not arm
                                // resume.
                                isPaused = true;
                                isCanceled = true; // Establecer en true se detendrá el contador

                                if (sharedPref.getBoolean("voz", true)) //marco el encendido -> on (encendido)-> voz sonara
                                {
                                        String descanso = getResources().getString(R.string.pausa);
                                        String ejerc_siguiente = ejercicioName;
                                        // The two strings are joined with no separator between
                                        // them.
                                        ttsManager.initQueue(descanso + ejerc_siguiente);
                                }
                                // Left goes to Pause_11, while the right control and a finished
                                // countdown both go to Pause_12.
                                Intent izq = new Intent(MainActivity11.this, Pause_11.class);
                                startActivity(izq);
                                // Zero resources turn off the enter and exit animations for this
                                // switch.
                                overridePendingTransition(0,0);
                                finish(); //Para que no se quede abierto
                        }
                });
                ImageView rightBtn = (ImageView) findViewById(R.id.right);
                rightBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                isPaused = true;
                                isCanceled = true; // Establecer en true se detendrá el contador

                                if (sharedPref.getBoolean("voz", true)) //marco el encendido -> on (encendido)-> voz sonara
                                {
                                        String descanso = getResources().getString(R.string.pausa);
                                        String ejerc_siguiente = ejercicioNext;
                                        ttsManager.initQueue(descanso + ejerc_siguiente);
                                }
                                Intent der = new Intent(MainActivity11.this, Pause_12.class);
                                startActivity(der);
                                overridePendingTransition(0,0);
                                finish(); //Para que no se quede abierto
                        }
                });
                //SI SE LE OPRESIONA EL BOTON CERRAR
                ImageView cerrar1 = (ImageView) findViewById(R.id.buttonClose);
                cerrar1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The dialog builds and shows itself in its constructor; the timer
                                // is paused after it is shown.
                                DialogCerrarRutina dialogAyuda = new DialogCerrarRutina(MainActivity11.this);
                                gifImageView.stopAnimation();
                                isPaused = true;
                        }

                });
                //Boton compartir
                ImageView buttonShare = findViewById(R.id.buttonShare);
                buttonShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                gifImageView.stopAnimation();
                                // Pausing first means onStop, which runs when the chooser covers
                                // this screen, leaves resumeOnStart false, so the countdown stays
                                // paused after sharing.
                                isPaused = true; // Establecer en true se detendrá el contador
                                // Define the intent
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                                // Launch the sharing dialog
                                startActivity(Intent.createChooser(shareIntent, "Share with"));
                        }
                });

                progressBar = (ProgressBar)findViewById(R.id.progressBar);
                // Rotate the progress bar 180 degrees to make it run backwards
                progressBar.setRotation(180);

                textView = (TextView)findViewById(R.id.timer);
                // Created before any click can happen; both timers' onFinish and the voice cues
                // rely on ttsManager being set.
                ttsManager = new TTSManager();
                ttsManager.init(this);
                //
                countDownTimer = new CountDownTimer(duration*1000, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                                if(isPaused || isCanceled){
                                        cancel();
                                }else{
                                        textView.setText( String.valueOf(millisUntilFinished / 1000) );
                                        // Same math as the resumed timer: 35000/350 = 100 at the
                                        // start.
                                        int progress = (int) (millisUntilFinished / (duration*10));
                                        progressBar.setProgress(progress);
                                        timeRemaining = millisUntilFinished;
                                }

                        }

                        @Override
                        public void onFinish() {
                                onCountdownFinish();

                        }
                }.start();

                //Google Ads
                mInterstitialAd = new InterstitialAd(getApplicationContext());
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
                // The returned value is not used.
                mInterstitialAd.isLoaded();
                mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                                requestNewInterstitial();
                        }
                });

                // First load happens here, so an ad may already be ready when the exit dialog is
                // used.
                requestNewInterstitial();

        }

        @Override
        protected void onStart() {
                super.onStart();
                // The animation restarts here, and a countdown paused by onStop resumes through
                // the continuar control.
                gifImageView.startAnimation();
                // performClick runs the continuar listener: it restarts the GIF, clears both
                // flags, builds a new timer from timeRemaining and speaks the resume cue if voice
                // is on.
                if (resumeOnStart) {
                    resumeOnStart = false;
                    findViewById(R.id.continuar).performClick();
                }
        }
        @Override
        protected void onStop() {
                super.onStop();
                // Only a running timer arms resume. One paused by a button or dialog, or cancelled
                // on navigation, is left as it is.
                if (!isPaused && !isCanceled) {
                    resumeOnStart = true;
                    isPaused = true;
                    // Cancelled directly as well, rather than waiting for the next tick.
                    countDownTimer.cancel();
                }
                // A running countdown is paused here and resumed by onStart; one already paused
                // stays paused.
                gifImageView.stopAnimation();
        }
        //CON ESTO SALTARA EL DIALOGO AL SALTAR O CERRAR RUTINA
        @Override
        public void onBackPressed() {
                // Back does not leave directly; it pauses and shows the same exit dialog as the
                // close button.
                DialogCerrarRutina cerrar1 = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
        }
        /**
         * Reached from either timer's onFinish. It clears the bar, plays the whistle if "pito" is
         * on or missing, speaks "pause" plus the next exercise if voice is on, then opens Pause_12
         * and finishes this activity.
         */
        private void onCountdownFinish() {
                // Reset the progress bar
                progressBar.setProgress(0);
                //
                if (sharedPref.getBoolean("pito", true)) //marco el encendido -> on
                {
                        SoundPool.playWhistle(getApplicationContext());
                }
                //voz
                if (sharedPref.getBoolean("voz", true)) //marco el encendido -> on
                {
                        String descanso = getResources().getString(R.string.pausa);
                        String ejerc_siguiente = ejercicioNext;
                        ttsManager.initQueue(descanso + ejerc_siguiente);
                }
                startActivity(new Intent(MainActivity11.this, Pause_12.class));
                overridePendingTransition(0,0);
                finish();

        }
        //FIN DEL CONTADOR -------**********************************
        //INICIAR LA PUBLICIDAD DEL BANNER
        private void setUpBottomBanner() {
                // Each request registers DEVICE_ID as a test device. The listener callbacks below
                // do nothing.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

                mBottomBanner.loadAd(adRequest);

                // The listener is attached after loadAd has already been called.
                mBottomBanner.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {

                        }

                        @Override
                        public void onAdClosed() {

                        }
                });
        }

        //RESUME- PAUSE - DESTROY PARA GOOGLE ADS
        @Override
        public void onResume() {
                // Forwards the activity lifecycle to the banner view so it pauses, resumes and is
                // released along with the screen.
                super.onResume();
                if (mBottomBanner != null) {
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
        //Fin de las ADS
        //CARGA DEL INTERSTITIAL
        private void requestNewInterstitial() {
                // Builds a new request each time, with the same test device as the banner.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

                mInterstitialAd.loadAd(adRequest);
        }
        //DIALOGO PARA CERRAR LA RUTINA
        private class DialogCerrarRutina {
                private DialogCerrarRutina(final Context context) {
                        final ImageView botoncerrar;
                        final Button buttonContinuar,buttonSalir;
                        final Dialog dialog;
                        dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        // Back or an outside touch dismisses the dialog without changing any flag,
                        // so the countdown stays paused until continuar.
                        dialog.setCancelable(true);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                        botoncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                        buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                        buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
                        botoncerrar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                        // Closing only dismisses; the timer stays paused.
                                        dialog.dismiss();
                                }
                        });
                        buttonSalir.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // The workout list is started before the interstitial is
                                        // shown and before this activity finishes.
                                        startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
                                        // As with the banner, only the monthly flag decides; the
                                        // inner checks have no effect.
                                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                                        }
                                                }
                                        } else {
                                                mInterstitialAd.show();
                                        }
                                        // Stops the timer on its next tick, so onCountdownFinish
                                        // does not open Pause_12 on top of Clase6ActivityNivel_3.
                                        // This activity itself is then finished.
                                        isCanceled = true;
                                        dialog.dismiss();
                                        finish();
                                }
                        });
                        buttonContinuar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // Continuing only dismisses the dialog. The countdown and
                                        // GIF stay stopped until the continuar control is pressed.
                                        dialog.dismiss();
                                }
                        });
                        // Shown from inside the constructor, so creating the object is enough to
                        // display the dialog.
                        dialog.show();
                }
        }
        //FIN DEL DIALOGO PARA CERRAR LA RUTINA
}
