/*
 * Runs a ten-second rest countdown before the exercise whose name, description, gif and video are
 * set in onCreate, then opens MainActivity12. A CountDownTimer ticking every 100 ms updates the
 * digits and the progress bar. Click handlers and lifecycle callbacks control it only through the
 * shared fields isPaused, isCanceled and timeRemaining, because a tick that sees either flag
 * cancels its own timer. Play builds a new timer from timeRemaining, and onStop and onStart reuse
 * that path by pausing and later clicking Play. Subscription booleans in a private preferences
 * file decide whether ads appear, and the default preferences switch the whistle and voice
 * prompts.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    //Ejercicio
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    /**
     * Name of the private preferences file that holds the subscription booleans. It is opened with
     * mode 0, which is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Interstitial
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Countdown
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 10 in onCreate. It is also the divisor that turns the
     * remaining milliseconds into a progress value.
     */
    private int duration;

    //TTS
    private TTSManager ttsManager = null;

    //Pause, Continue, back, next
    private boolean isPaused = false;
    /**
     * Set when the user leaves through back, next or the exit dialog. Only the Play handler clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that found neither flag set. It starts at 0 and only live
     * ticks change it, so it freezes at the moment of a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes only a
     * countdown the user had not paused.
     */
    private boolean resumeOnStart = false;

    //Bottom Banner
    private AdView mBottomBanner;

    //Gif
    private GifImageView gifImageView;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        // Every subscription key defaults to false when it is missing from the file.
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Ejercicio
        ejercicio0Name = getResources().getString(R.string.barra_m8_9);
        ejercicioName = getResources().getString(R.string.barra_m8_16);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_16);
        ejercicioGif = "barra_m8_16.gif";
        ejercicioVideo = "oa1nVvMlWwk";

        TextView ejercicioname = findViewById(R.id.titulo);
        ejercicioname.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into a byte array. An IOException is caught and ignored,
            // so in that case no bytes are set and no animation starts.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex) {

        }

        //Serie
        ImageView serie = findViewById(R.id.ejer12);
        serie.setImageResource(R.drawable.ic_ejercicios);
        Context context = getApplicationContext();
        // SRC_IN keeps the icon's shape and fills it with the given color resource.
        serie.setColorFilter(ContextCompat.getColor(context,R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Imagen Clase
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);

        // These values are copied into final locals so the anonymous click listener below can
        // capture them.
        final String tituloEjercicio = ejercicioName;
        final String descrip = ejercicioDesc;
        final String ejerciciogif = ejercicioGif;
        final String ejercicioVideo2 = ejercicioVideo;
        LinearLayout cuadroInfojercicio = findViewById(R.id.info);
        cuadroInfojercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means onStop later sees isPaused and
                // leaves resumeOnStart false. On return the countdown stays stopped until the user
                // presses Play.
                isPaused = true;
                Intent i = new Intent(Pause_12.this, DetailActCls.class);
                i.putExtra("titulo",tituloEjercicio);
                i.putExtra("desc",descrip);
                i.putExtra("gif",ejerciciogif);
                i.putExtra("video",ejercicioVideo2);
                startActivity(i);

            }
        });

        //Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the biyearly and yearly
        // flags hold. It is loaded only when the monthly flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        //Preparate
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        //TTS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Count
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar, so it drains from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager  = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this is 10 * 1000 = 10000 ms.
        final long millisInFuture = duration * 1000;

        //Info Clases
        ImageView informacion = findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog pauses the countdown in the same way; Play is needed to
                // continue.
                isPaused = true;
                new DialogInfoGiantSet(Pause_12.this);
            }
        });

        // Ticks arrive every 100 ms. Because a paused or canceled state only takes effect when the
        // next tick cancels the timer, a pause lands within about one interval.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds; for example, 7300 ms left displays 7.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 gives the percentage of the full duration that
                    // remains. With duration 10 that divisor is 100, so 7300 ms left gives 73.
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle ("pito") and voice ("voz") preferences default to true when
                // they have never been set.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                 if(sharedPref.getBoolean("voz", true)){
                    String ejercicioNombre = ejercicioName;
                    // The voice prompt announces the exercise that is about to start.
                    ttsManager.initQueue(ejercicioNombre);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so exercise screens do not pile up on the back stack.
                finishAffinity();
            }

        }.start();

        //Cerrar Rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing shows the exit dialog and pauses the countdown. Choosing to continue in
                // that dialog only dismisses it, so the user resumes with Play.
                new Pause_12.DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        //Compartir Rutina
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txtMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                gifImageView.stopAnimation();
                // Pausing before the chooser opens keeps the countdown stopped while the user is
                // away sharing.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, txtMessage+"");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        //Play
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)){
                    final String estado = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(estado);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts. Otherwise its first tick
                // would see them still set and cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Play starts a fresh timer from the last recorded remaining time, after
                // cancelling the previous timer.
                long remainingTime = timeRemaining;
                // Cancelling the old timer first means pressing Play while the countdown is
                // running leaves only one timer ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so the bar continues from where it
                // stopped instead of refilling. For example, resuming at 4200 ms shows 42.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same percentage formula as the first timer: 10 * 10 = 100
                            // is the divisor.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This finish path is identical to the first timer's, so reaching zero
                        // after a resume behaves just like an uninterrupted countdown.
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNombre = ejercicioName;
                            ttsManager.initQueue(ejercicioNombre);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag. The running timer stops itself at its next tick, and
                // timeRemaining keeps that tick's value for Play.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    final String estado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(estado);
                }
            }
        });

        //Back Ejercicio
        ImageView backejercicio = findViewById(R.id.left);
        backejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick. It
                // also stops onStop from arming resumeOnStart as this screen leaves.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    // Announces the previous exercise, using the name stored in ejercicio0Name.
                    String ejercicioNombre = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNombre);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // A plain finish closes only this activity, unlike the finishAffinity used when
                // the countdown ends.
                finish();
            }
        });

        //Next Ejercicio
        ImageView nextejercicio = findViewById(R.id.right);
        nextejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next skips the rest of the countdown and opens the same screen as onFinish,
                // without the whistle.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Inter prepare
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener requests a fresh interstitial each time one is closed, and the first
        // request is made straight after. This way an ad can be ready when the exit dialog shows
        // one.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded()) {
        }mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {requestNewInterstitial();
            }
        });requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif whenever the screen becomes visible again, and the countdown too if
        // onStop paused it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the Play handler, which clears both flags, queues the resume voice
            // prompt if voice is on, and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; a user pause or a cancel is left untouched, so
        // onStart does not resume it. countDownTimer is always assigned in onCreate before onStop
        // can run.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the exit dialog and pauses the
        // countdown, just like the close icon.
        new Pause_12.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //Método Inter CArgar
    private void requestNewInterstitial() {
        // A new request is built on every call, marking the configured device as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        //banner listener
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

        // mBottomBanner is assigned in onCreate even when the banner is hidden, so it is non-null
        // in all three lifecycle callbacks.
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


    /**
     * Builds and shows the exit confirmation from its constructor; callers create it and keep no
     * reference. As an inner class, its handlers reach the activity's flags, preferences and
     * interstitial.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView exit = dialog.findViewById(R.id.buttonCerrar);
            Button  buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {dialog.dismiss();
                }
            });

            // Exit opens the class screen and shows the interstitial only when the monthly flag is
            // false. It then sets isCanceled, so onStop does not arm resumeOnStart, and finishes
            // this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {startActivity(new Intent(Pause_12.this.getApplicationContext(),
                        Clase13ActivityEntreno5.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }
                    else {
                        //One Interstitial Ad
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                        dialog.dismiss();
                        finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only dismisses the dialog. isPaused stays true, so the countdown
                    // waits for Play.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
