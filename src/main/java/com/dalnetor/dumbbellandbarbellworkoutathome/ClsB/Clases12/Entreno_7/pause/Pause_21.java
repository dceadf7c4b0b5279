/*
 * Runs a 60-second rest countdown before the next exercise of a workout sequence. It shows that
 * exercise's title, looping GIF and a progress bar, then opens the next exercise screen when time
 * runs out. onCreate wires every control, and the countdown, pause, continue, lifecycle and dialog
 * handlers all share the isPaused, isCanceled and timeRemaining fields. Pausing only sets a flag;
 * the running timer cancels itself on its next tick and leaves timeRemaining as the starting point
 * for a fresh timer built by the continue button. Subscription flags in a private preference file
 * decide whether a banner ad loads, while sound and voice switches come from the default
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
        private GifImageView gifImageView;
        private AdView mBottomBanner;
        /**
         * Name of the private preference file that holds subscription flags, separate from the
         * default preferences that hold the pito and voz switches.
         */
        public static final String PREF_FILE = "MyPrfDB";
        /**
         * Passed to AdRequest.Builder.addTestDevice when the banner is requested.
         */
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
        /**
         * Mode 0 is Context.MODE_PRIVATE, and the application context is used, so the store does
         * not depend on this activity instance.
         */
        private SharedPreferences getPreferenceObject() {
                return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        }
        private SharedPreferences.Editor getPreferenceEditObject() {
                SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
                return pref.edit();
        }

        /**
         * Returns false when the key has never been stored, so a user with no saved flag is
         * treated as unsubscribed.
         */
        public boolean getSubscribeItemValueFromPref(String SUBSCRIBE_ITEM_KEY) {
                SharedPreferences pref = getPreferenceObject();
                return pref.getBoolean(SUBSCRIBE_ITEM_KEY,false);
        }

        /**
         * commit() writes synchronously on the calling thread, and its boolean success result is
         * discarded.
         */
        public void saveSubscribeItemValueToPref(String SUBSCRIBE_ITEM_KEY,boolean value) {
                SharedPreferences.Editor editor = getPreferenceEditObject();
                editor.putBoolean(SUBSCRIBE_ITEM_KEY, value);
                editor.commit();
        }
    /**
     * ejercicio0Name is spoken when moving back; here it is loaded from the same string resource
     * as ejercicioName.
     */
    String ejercicio0Name;
        String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Length of the rest period in seconds; it is also the base of the divisor used for the
     * progress value.
     */
    private int duration;
    /**
     * isPaused stops the timer at its next tick while keeping timeRemaining resumable. isCanceled
     * marks leaving the screen, and onStop schedules no resume while either flag is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, which the continue button restarts from; it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts it exactly
     * once.
     */
    private boolean resumeOnStart = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
                ejercicio0Name = getResources().getString(R.string.barra_m1_4);
                ejercicioName = getResources().getString(R.string.barra_m1_4);
                ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
                ejercicioGif= "barra_m1_4.gif";
                ejercicioVideo="8MSIKTs9b24";

                final TextView titulo = (TextView)findViewById(R.id.titulo);
                titulo.setText(ejercicioName);

                gifImageView = findViewById(R.id.gifImageView);
                // The GIF asset is read fully into memory and handed to the view as bytes. If the
                // asset cannot be opened, the error is swallowed and the view stays blank while
                // the rest of the screen still works.
                try {
                        final InputStream inputStream = getAssets().open(ejercicioGif);
                        final byte[] bytes = IOUtils.toByteArray(inputStream);
                        gifImageView.setBytes(bytes);
                        gifImageView.startAnimation();
                } catch (IOException ignored) { }
                ImageView tintEjer = (ImageView) findViewById(R.id.ejer21);
                int icResource=R.drawable.ic_ejercicios;
                tintEjer.setImageResource(icResource);
                int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
                tintEjer.setColorFilter(color, PorterDuff.Mode.SRC_IN);

                ImageView imgZoom= (ImageView) findViewById(R.id.image);
                imgZoom.setImageResource(R.drawable.clases_b_09);

                // Final copies let the anonymous listener below capture the texts.
                final String titu=ejercicioName;
                final String des =ejercicioDesc;
                final String g=ejercicioGif;
                final String v=ejercicioVideo;
                final LinearLayout info =findViewById(R.id.info);
                // Opening the detail screen pauses the countdown so it cannot expire while the
                // user is away. The extras carry the title, the description, the GIF asset name
                // and the video id.
                info.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                                gifImageView.stopAnimation();
                                isPaused = true;
                                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                                intent.putExtra("titulo", titu);
                                intent.putExtra("desc", des);
                                intent.putExtra("gif", g);
                                intent.putExtra("video", v);
                                startActivity(intent);
                        }
                });

                mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

                // The banner is hidden if any one of the monthly, bi-yearly or yearly flags is
                // true; an ad is requested only when all three are false.
                boolean valueMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                if (valueMonthly){
                        mBottomBanner.setVisibility(View.GONE);
                }else {
                        boolean valueBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (valueBiYearly){
                                mBottomBanner.setVisibility(View.GONE);
                        }else {
                                boolean valueYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                if (valueYearly) {
                                        mBottomBanner.setVisibility(View.GONE);
                                }else {
                                        setUpBottomBanner();
                                }
                        }
                }
                final TextView text =findViewById(R.id.textPausa);
                text.setText(R.string.preparate);

                // In the default preferences, pito gates the whistle and voz gates spoken text,
                // and each is read with a default of true.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                duration = Integer.parseInt("60");
                progressBar = (ProgressBar) findViewById(R.id.progressBar);
                // Rotating the bar half a turn makes it drain from the opposite end as the
                // progress value falls.
                progressBar.setRotation(180);
                textView = (TextView) findViewById(R.id.timer);

                ttsManager = new TTSManager();
                // Initialised here so that the initQueue calls in the finish and button handlers
                // below can speak.
                ttsManager.init(this);

                // 60 * 1000 = 60,000 ms; the int product is far below overflow before it widens to
                // long.
                final  long millis = duration*1000;

                ImageView buttonC =findViewById(R.id.buttonInfoClases);
                buttonC.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                gifImageView.stopAnimation();
                                isPaused = true;
                                new DialogInfoClase9Entreno14(Pause_21.this);
                        }
                });


                // The first countdown starts immediately in onCreate with the full 60,000 ms.
                countDownTimer = new CountDownTimer(millis, 100) {
                        public void onTick(long millisUntilFinished) {
                                // Pausing is detected here rather than in the handlers: the first
                                // tick after isPaused or isCanceled is set cancels this timer, so
                                // timeRemaining keeps the value from the previous tick.
                                if (!isPaused && !isCanceled){
                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                                        // Maps remaining milliseconds onto 0 to 100. With duration
                                        // 60 the divisor is 600, so 60,000 ms gives 100, 45,000 ms
                                        // gives 75 and 599 ms gives 0.
                                        int progress = (int) (millisUntilFinished / (duration * 10));
                                        progressBar.setProgress(progress);
                                        timeRemaining = millisUntilFinished;
                                }else {
                                        cancel();
                                }
                        }

                        // On expiry it plays the whistle and speaks the next exercise name if
                        // those are enabled, and zeroes the bar. It then opens MainActivity21 with
                        // no transition and uses finishAffinity to close this activity together
                        // with those below it in the task that share its affinity.
                        public void onFinish() {
                                boolean pito = sharedPref.getBoolean("pito", true);
                                if (pito) {
                                        SoundPool.playWhistle(getApplicationContext());
                                }
                                boolean voz = sharedPref.getBoolean("voz", true);
                                if (voz) {
                                        String text = ejercicioName;
                                        ttsManager.initQueue(text);
                                }
                                progressBar.setProgress(0);
                                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                        }
                }.start();

                ImageView close = (ImageView) findViewById(R.id.buttonClose);
                close.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                                // The dialog appears as soon as it is constructed. The countdown
                                // is paused alongside it, and only the screen's continue button
                                // restarts it.
                                new DialogCerrarRutina(Pause_21.this);
                                gifImageView.stopAnimation();
                                isPaused = true;
                        }
                });

                ImageView share = (ImageView) findViewById(R.id.buttonShare);
                share.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                                // Pauses first so the countdown does not run out behind the system
                                // chooser, then offers a plain-text share message.
                                gifImageView.stopAnimation();
                                isPaused = true;
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(intent, "Share with"));
                        }
                });

                ImageView continuar = (ImageView) findViewById(R.id.continuar);
                continuar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Resumes from timeRemaining by discarding any old timer and
                                // building a new one. onStart also triggers this handler after an
                                // interrupted stop, so the voice cue is spoken then too.
                                boolean voz = sharedPref.getBoolean("voz", true);
                                if (voz) {
                                        String text = getResources().getString(R.string.sn_weiter);
                                        ttsManager.initQueue(text);
                                }
                                gifImageView.startAnimation();
                                isPaused = false;
                                isCanceled = false;
                                // Read before the new timer starts, because that timer's ticks
                                // overwrite timeRemaining.
                                long mRemaining = timeRemaining ;
                                // Cancelling the previous timer first keeps two timers from
                                // ticking and both reaching onFinish, for example when continue is
                                // tapped while the countdown is already running.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                // Same tick and finish logic as the first timer, but it starts
                                // from the saved remainder, so the bar continues from its last
                                // value: 30,000 ms left restarts at 50, not 100.
                                countDownTimer = new CountDownTimer(mRemaining, 100) {
                                        public void onTick(long millisUntilFinished) {
                                                if (!isPaused && !isCanceled){
                                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                                                        int progress = (int) (millisUntilFinished / (duration * 10));
                                                        progressBar.setProgress(progress);
                                                        timeRemaining = millisUntilFinished;
                                                }else {
                                                        cancel();
                                                }
                                        }
                                        public void onFinish() {
                                                boolean pito = sharedPref.getBoolean("pito", true);
                                                if (pito) {
                                                        SoundPool.playWhistle(getApplicationContext());
                                                }
                                                if (sharedPref.getBoolean("voz", true)) {
                                                    String text = ejercicioName;
                                                    ttsManager.initQueue(text);
                                                }
                                                progressBar.setProgress(0);
                                                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                                                startActivity(i);
                                                overridePendingTransition(0, 0);
                                                finishAffinity();
                                        }
                                }.start();
                        }
                });

                ImageView imageView4 = findViewById(R.id.pausa);
                imageView4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The timer object is left alive here and stops itself at its next
                                // tick; timeRemaining then holds the resume point.
                                gifImageView.stopAnimation();
                                isPaused = true;
                                boolean voz = sharedPref.getBoolean("voz", true);
                                if (voz) {
                                        String text =getResources().getString(R.string.sn_pause);
                                        ttsManager.initQueue(text);
                                }
                        }
                });

                ImageView left = (ImageView) findViewById(R.id.left);
                left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Both flags are set before navigating, so the running timer
                                // cancels itself on its next tick instead of firing onFinish after
                                // this screen is gone.
                                isPaused = true;
                                isCanceled = true;
                                boolean voz = sharedPref.getBoolean("voz", true);
                                if (voz) {
                                        String text = ejercicio0Name;
                                        ttsManager.initQueue(text);
                                }
                                // Goes back to MainActivity20 and uses finish(), not
                                // finishAffinity, so only this activity is closed.
                                Intent i = new Intent(Pause_21.this, MainActivity20.class);
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                finish();
                        }
                });

                ImageView right = (ImageView) findViewById(R.id.right);
                right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Skips the rest of the countdown. Unlike expiry, no whistle plays
                                // and only this activity is finished.
                                isPaused = true;
                                isCanceled = true;
                                boolean voz = sharedPref.getBoolean("voz", true);
                                if (voz) {
                                        String text = ejercicioName;
                                        ttsManager.initQueue(text);
                                }
                                Intent i = new Intent(Pause_21.this, MainActivity21.class);
                                startActivity(i);
                                overridePendingTransition(0, 0);
                                finish();
                        }
                });
        }

        @Override
        protected void onStart() {
                // Restarts the GIF on every start, including the first one after onCreate;
                // resumeOnStart is false then, so the countdown already running is left alone.
                super.onStart();
                gifImageView.startAnimation();
                if (resumeOnStart) {
                    resumeOnStart = false;
                    // performClick reuses the continue handler, so resume logic lives in one
                    // place.
                    findViewById(R.id.continuar).performClick();
                }
        }

        @Override
        protected void onStop() {
                super.onStop();
                // Only a countdown that is actually running is marked for resume; one the user
                // paused or left stays that way when the activity returns. The timer is cancelled
                // directly rather than at its next tick, so it stops at once while the screen is
                // hidden.
                if (!isPaused && !isCanceled) {
                    resumeOnStart = true;
                    isPaused = true;
                    countDownTimer.cancel();
                }
                gifImageView.stopAnimation();
        }

        @Override
        public void onBackPressed() {
                // Back does not leave the screen directly; it shows the close dialog and pauses
                // the countdown.
                new DialogCerrarRutina(this);
                gifImageView.stopAnimation();
                isPaused = true;
        }

        /**
         * Builds and shows the close-routine dialog inside its constructor; callers create
         * instances only for that effect and keep no reference.
         */
        private class DialogCerrarRutina {
                private DialogCerrarRutina(Context context) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Being cancelable, the dialog can also be dismissed by an outside touch
                        // or by back. Like the close icon and the continue button, that leaves the
                        // countdown paused.
                        dialog.setCancelable(true);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                        Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


                        buttonCerrar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        dialog.dismiss();
                                }
                        });
                        buttonSalir.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // isCanceled is set so that a late tick cancels the timer
                                        // instead of moving on. This activity then finishes and
                                        // Clase12ActivityEntreno7 is started.
                                        isCanceled=true;
                                        finish();
                                        startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno7.class));
                                }
                        });
                        buttonContinuar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        dialog.dismiss();
                                }
                        });;

                        dialog.show();

                }


        }


        private void setUpBottomBanner() {
                // The request registers DEVICE_ID as a test device before loading, and both
                // listener callbacks are empty.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
                mBottomBanner.loadAd(adRequest);
                mBottomBanner.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }
                        @Override
                        public void onAdClosed() {
                        }
                });
        }

        @Override
        public void onResume() {
                super.onResume();
                // The banner is forwarded the activity's resume, pause and destroy events; the
                // null checks cover findViewById having returned null.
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
}
