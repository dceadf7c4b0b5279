/*
 * Runs a 60-second rest countdown shown between two workout screens, with an exercise GIF, a
 * progress bar and spoken or whistle cues. onCreate wires every button and starts a CountDownTimer
 * whose ticks write the seconds left, the progress and timeRemaining. The flags isPaused and
 * isCanceled are shared by all handlers: setting either makes the running timer cancel itself on
 * its next tick, and the continue button builds a new timer from timeRemaining. When the countdown
 * ends, or the user taps next or previous, another activity is started. onStop and onStart pause
 * the countdown and then resume it through the same continue button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen between MainActivity19 and MainActivity20; only the intents it starts tie it to
 * those screens.
 */
public class Pause_20 extends AppCompatActivity {

        /**
         * Passed to AdRequest.Builder.addTestDevice when the bottom banner is requested.
         */
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

        /**
         * Name of the private preference file that holds the subscription flags; the sound and
         * voice switches are read from the default preferences instead.
         */
        public static final String PREF_FILE = "MyPrfDB";

        private SharedPreferences sharedPref;
        private ProgressBar progressBar;
        private TextView textView;


        private TTSManager ttsManager = null;


        /**
         * Set by the pause, info, share, close and back actions, and by onStop; the countdown's
         * onTick checks it and cancels the timer.
         */
        private boolean isPaused =false;
        private boolean isCanceled = false;
        /**
         * Last millisUntilFinished seen by a tick; the continue button starts its new timer from
         * this value.
         */
        private long timeRemaining = 0L;
        private CountDownTimer countDownTimer;
        /**
         * True only when onStop paused a running countdown, so that onStart resumes it and leaves
         * a pause the user made alone.
         */
        private boolean resumeOnStart = false;

        private GifImageView gifImageView;

        private AdView bottomBanner;

        /**
         * Rest length in seconds; it also scales the progress formula in onTick.
         */
        private int duration;
        String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

        /**
         * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
         */
        private SharedPreferences getPreferenceObject() {
                return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        }

        private SharedPreferences.Editor getPreferenceEditObject() {
                SharedPreferences pref =
                        getApplicationContext().getSharedPreferences(PREF_FILE, 0);
                return pref.edit();
        }

        /**
         * Returns false for any id never saved, so a missing entry counts as not subscribed.
         */
        public boolean getSubscribeItemValueFromPref(String itemId){
                return getPreferenceObject().getBoolean(itemId,false);
        }
        /**
         * commit() writes synchronously, so the value is on disk when the call returns.
         */
        public void saveSubscribeItemValueToPref(String itemId,boolean value){
                getPreferenceEditObject().putBoolean(itemId,value).commit();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


                // Both names load the same string; ejercicio0Name is spoken when going back and
                // ejercicioName when the rest ends or the user skips ahead.
                ejercicio0Name = this.getResources().getString(R.string.man_m3_10);
                ejercicioName = this.getResources().getString(R.string.man_m3_10);
                ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_10);
                // Asset file name read by the loader below and passed to DetailActCls with the
                // other exercise extras.
                ejercicioGif = "man_m3_10.gif";
                ejercicioVideo = "fPjRfkdWDZc";

                TextView textName = (TextView) findViewById(R.id.titulo);
                textName .setText(ejercicioName);

                gifImageView = (GifImageView) findViewById(R.id.gifImageView);

                        // If the asset cannot be opened the IOException is swallowed, and the GIF
                        // view stays blank while the screen still works.
                        try {
                                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                                gifImageView.setBytes(bytes);
                                gifImageView.startAnimation();
                        } catch (IOException ignored) {
                        }


                ImageView ejer_20 = (ImageView) findViewById(R.id.ejer20);
                ejer_20.setImageResource(R.drawable.ic_ejercicios);
                ejer_20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

                ImageView image_banner = (ImageView) findViewById(R.id.image);
                image_banner.setImageResource(R.drawable.clases_b_09);

                // Final copies so the anonymous click listener below can capture them.
                final String titulo = ejercicioName;
                final String desc = ejercicioDesc;
                final String gif = ejercicioGif;
                final String video = ejercicioVideo;

                // Opens the detail screen with this exercise's extras. isPaused is set first, so
                // the countdown stops on its next tick and onStop will not arrange an automatic
                // resume.
                LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
                layoutInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                gifImageView.stopAnimation();
                                isPaused =true;

                                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                                intent.putExtra("titulo", titulo);
                                intent.putExtra("desc", desc);
                                intent.putExtra("gif", gif);
                                intent.putExtra("video", video);
                                startActivity(intent);

                        }
                });

                bottomBanner = findViewById(R.id.av_bottom_banner);
                // Any one of the three subscription flags hides the banner; only when all are
                // false is an ad requested.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                        || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                        || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        bottomBanner.setVisibility(View.GONE);
                } else {
                        setUpBottomBanner();
                }

                TextView textPausa = (TextView) findViewById(R.id.textPausa);
                textPausa.setText(R.string.preparate);


                // Holds the "pito" (whistle) and "voz" (voice) switches; both read as true when
                // they have never been set.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

                // Parses to 60, giving a 60-second rest.
                duration = Integer.parseInt("60");

                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                progressBar.setRotation(180);//lo gira 180 grados.

                textView = (TextView) findViewById(R.id.timer);


                ttsManager = new TTSManager();
                ttsManager.init(this);

                // Int multiplication: 60 * 1000 = 60000 ms before widening to long.
                long millisInFuture = duration * 1000;

        //PAUSA, WAIT, DESCANSO
                ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
                // Stops the GIF and pauses the countdown, then constructs
                // DialogInfoClase9Entreno10 with this activity.
                buttonInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused =true;
                        new DialogInfoClase9Entreno10(Pause_20.this);

                }
                });

                // Ticks every 100 ms. Pausing works by letting the next tick notice a flag and
                // cancel, so the shown value and timeRemaining can trail a pause by up to one
                // interval.
                countDownTimer = new CountDownTimer(millisInFuture,100) { //(millisInFuture,countDownInterval)
                        public void onTick(long millisUntilFinished) {

                                // The timer is never stopped from outside on pause; it cancels
                                // itself here, and the continue button replaces it with a new one.
                                if (isPaused || isCanceled) {
                                        cancel();
                                }else {
                                        // Integer division truncates: 59950 ms shows "59".
                                        textView.setText("" + (millisUntilFinished/1000));
                                        // duration * 10 = 600, so 60000 ms gives 100, 30000 ms
                                        // gives 50 and 599 ms gives 0, a percentage of the whole
                                        // rest.
                                        int progress = (int) (millisUntilFinished/(duration* 10));
                                        progressBar.setProgress(progress);
                                        timeRemaining = millisUntilFinished;
                                }
                        }

                        @Override
                        public void onFinish( ){

                                // Whistle and voice are chosen independently, so either, both or
                                // neither cue can fire when the rest ends.
                                boolean isSoundPlay = sharedPref.getBoolean("pito", true);
                                if(isSoundPlay){
                                        SoundPool.playWhistle(getApplicationContext());
                                }

                                boolean isPlay = sharedPref.getBoolean("voz", true);
                                if(isPlay){
                                        String next = ejercicioName;
                                        ttsManager.initQueue(next);
                                }
                                // Empties the bar, since the last tick can leave it just above
                                // zero.
                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                // finishAffinity() closes this activity and every one below it in
                                // the task, so back from MainActivity20 cannot return here.
                                finishAffinity();
                        }
                }.start();

                //CERRAR
                ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
                // Shows the exit dialog and pauses; dismissing the dialog does not resume, and the
                // countdown waits for the continue button.
                buttonClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                new Pause_20.DialogCerrarRutina(Pause_20.this);
                                gifImageView.stopAnimation();
                                isPaused = true;
                        }
                });


                //COMPARTIR
                ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
                // Pauses before the chooser opens, so sharing leaves the countdown stopped when
                // the user comes back.
                buttonCompartir.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                gifImageView.stopAnimation();
                                isPaused =true;

                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(shareIntent, "Share with"));
                        }
                });


                //CONTINUAR
                ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
                // Resumes by replacing the timer and not restarting the old one, since the old one
                // cancelled itself on a tick.
                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                                // The resume phrase is spoken on every use, including the
                                // automatic resume that onStart triggers through performClick.
                                boolean isPlay = sharedPref.getBoolean("voz", true);
                                if(isPlay){
                                        String next = (getResources().getString(R.string.sn_weiter));
                                        ttsManager.initQueue(next);
                                }

                                // Both flags are cleared before the new timer starts; otherwise
                                // its first tick would cancel it at once.
                                gifImageView.startAnimation();
                                isPaused =false;
                                isCanceled = false;
                                // Copied before the new timer starts, because its ticks overwrite
                                // timeRemaining.
                                long timeRemaining2 =timeRemaining;
                                // Cancels any timer still counting, for example after a tap with
                                // no pause before it, so two timers never drive the same views.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                // Same tick and finish logic as the first timer, but started from
                                // the saved remaining time, so the progress formula continues on
                                // the same 0 to 100 scale.
                                countDownTimer = new CountDownTimer(timeRemaining2,100){//(millisInFuture,countDownInterval)

                                        public void onTick(long millisUntilFinished) {

                                                if (isPaused || isCanceled) {
                                                        cancel();
                                                }else {
                                                        textView.setText("" + (millisUntilFinished/1000));
                                                        int progress = (int) (millisUntilFinished/ (duration* 10));
                                                        progressBar.setProgress(progress);
                                                        timeRemaining = millisUntilFinished;
                                                }
                                        }

                                        @Override
                                        public void onFinish( ){

                                                boolean isSoundPlay = sharedPref.getBoolean("pito", true);
                                                if(isSoundPlay){
                                                        SoundPool.playWhistle(getApplicationContext());
                                                }
                                                if (sharedPref.getBoolean("voz", true)) {
                                                    String next = ejercicioName;
                                                    ttsManager.initQueue(next);
                                                }

                                                progressBar.setProgress(0);
                                                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                                                startActivity(intent);
                                                overridePendingTransition(0, 0);
                                                finishAffinity();
                                        }
                                }.start();

                        }
                });

        //PAUSA
                ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
                // Pause only stops the GIF and sets the flag; the running timer cancels itself on
                // its next tick, about 100 ms later.
                buttonPausa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                gifImageView.stopAnimation();
                                isPaused =true;

                                boolean isPlay = sharedPref.getBoolean("voz", true);
                                if(isPlay){
                                        String next = (getResources().getString(R.string.sn_pause));
                                                ttsManager.initQueue(next);
                                }

                        }

                });

        //ANTERIOR
                ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
                // Sets both flags so the countdown cancels itself and onStop will not schedule a
                // resume, then goes back to MainActivity19 with ejercicio0Name spoken.
                buttonAnterior.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                isPaused =true;
                                isCanceled = true;

                                boolean isPlay = sharedPref.getBoolean("voz", true);
                                if(isPlay){
                                        String next = ejercicio0Name;
                                        ttsManager.initQueue(next);
                                }

                                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                // finish() closes only this screen, unlike the end of the
                                // countdown, which calls finishAffinity().
                                finish();

                        }
                });

        //SIGUIENTE
                ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
                // Skips the rest of the pause: both flags stop the countdown for good and
                // MainActivity20 opens as if the countdown had finished, with no whistle.
                buttonSiguiente.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                                isPaused =true;
                                isCanceled = true;

                                boolean isPlay = sharedPref.getBoolean("voz", true);
                                if(isPlay){   //ir al siguiente ejercicio
                                        String next = ejercicioName;
                                        ttsManager.initQueue(next);
                                }

                                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finish();
                        }
                });

        }

        /**
         * Also runs right after onCreate, where resumeOnStart is still false, so only the GIF
         * starts.
         */
        @Override
        protected void onStart(){
                super.onStart();
                // Animation follows visibility. The GIF can play while a countdown the user paused
                // stays paused; one paused by onStop resumes below.
                gifImageView.startAnimation();
                if (resumeOnStart) {
                    resumeOnStart = false;
                    // Goes through the continue button's listener, so the resume uses the same
                    // timer rebuild and voice cue as a tap.
                    findViewById(R.id.continuar).performClick();
                }
        }

        /**
         * Pauses a countdown that is still running when the screen is hidden, so time does not run
         * out in the background. A pause or cancel already in place is left alone and is not
         * resumed later.
         */
        @Override
        protected void onStop(){
                super.onStop();
                if (!isPaused && !isCanceled) {
                    resumeOnStart = true;
                    isPaused = true;
                    // Cancelled here directly and not left to the next tick, so no tick runs while
                    // the activity is stopped; timeRemaining keeps the last tick's value.
                    countDownTimer.cancel();
                }
                gifImageView.stopAnimation();
        }

        //AL DAR BOTON ATRAS EN EL TELEFONO Y DAMOS ATRAS NOS SALE UN ALERTDALOG CON UNA CERA PARA CERRAR EL ALERTDIALOG
        @Override
        public void onBackPressed() {
                // Back does not leave at once: it shows the exit dialog and pauses the countdown.
                new Pause_20.DialogCerrarRutina(this);
                gifImageView.stopAnimation();
                isPaused = true;
        }

        //-- ANUNCIOS --//

        private void setUpBottomBanner() {
                // Built only when no subscription flag is set; the listener's callbacks do
                // nothing.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
                bottomBanner.loadAd(adRequest);
                bottomBanner.setAdListener(new AdListener() {
                        public void onAdClosed() {
                        }

                        public void onAdLoaded() {
                        }
                });
        }
        /**
         * bottomBanner is assigned in onCreate even when hidden for subscribers, so the banner is
         * paused, resumed and destroyed in both cases.
         */
        @Override
        public void onResume() {
                super.onResume();
                if (bottomBanner != null){
                        bottomBanner.resume();
                }
        }

        @Override
        public void onPause() {
                super.onPause();
                if (bottomBanner != null){
                        bottomBanner.pause();
                }
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
                if (bottomBanner != null){
                        bottomBanner.destroy();
                }
        }

        //CUADRO DE DIALOGO al dar atras
        private class DialogCerrarRutina {

                /**
                 * Builds and shows the dialog in the constructor; callers only create it and keep
                 * no reference.
                 */
                private DialogCerrarRutina(Context context){
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Tapping outside or pressing back dismisses it like the close and
                        // continue buttons, and all three leave the countdown paused.
                        dialog.setCancelable(true);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                        ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
                        Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
                        Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                        buttonClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                        dialog.dismiss();
                                }
                        });

                        // isCanceled is set before the activity finishes, so onStop will not pause
                        // the timer for resume and any leftover tick cancels it.
                        salir.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        isCanceled = true;

                                        // Finishes this screen and opens Clase10ActivityEntreno21,
                                        // leaving the workout without reaching MainActivity20.
                                        Pause_20.this.finish();
                                        startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno21.class));

                                }
                        });

                        // Only dismisses; the countdown stays paused until the screen's own
                        // continue button is tapped.
                        continuar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        dialog.dismiss();
                                }
                        });

                        dialog.show();
                }
        }

}
