/*
 * Runs a 60-second rest countdown before the next exercise of a workout, showing that exercise's
 * title and looping GIF. onCreate wires everything: a CountDownTimer updates a seconds label and a
 * progress bar, and when it ends it plays a whistle and speaks the exercise name, as the "pito"
 * and "voz" preferences allow, then opens MainActivity14. The flags isPaused and isCanceled are
 * the shared state: the pause, info, close, share, back and navigation actions set them, and each
 * timer's onTick cancels itself when it sees either one. timeRemaining keeps the last tick so the
 * continue button can build a fresh timer from it, and onStop and onStart use resumeOnStart to
 * pause and resume around the activity leaving the screen. The bottom banner and the interstitial
 * shown on exit depend on the stored monthly subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    // CARGAR PREFERENCIA
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Reads the "MyPrfDB" file in mode 0 (private to the app) through the application context, so
     * every caller reaches the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext()
                .getSharedPreferences(Pause_14.PREF_FILE, 0);
    }

    /**
     * Opens an editor on the same "MyPrfDB" file; changes are stored only once the caller commits
     * or applies them.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(Pause_14.PREF_FILE, 0);
        return pref.edit();
    }
    // SEGUIR CARGANDO

    public boolean getSubscribeItemValueFromPref(String subscribeName) {
        // Subscription flags are booleans keyed by product id; a key that was never written reads
        // as false, so a fresh install counts as unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(subscribeName, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeName, boolean value) {
        // commit() writes synchronously, so a flag saved here is seen at once by the next
        // getSubscribeItemValueFromPref call.
        getPreferenceEditObject().putBoolean(subscribeName, value).commit();
    }

    // Ad Inters
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds; it also sets the divisor that turns remaining milliseconds
     * into the progress bar value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and navigation actions and by back; a running timer
     * notices it on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for another screen; together with isPaused it keeps onStop from
     * scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran normally; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it pauses a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the next exercise: shown as the title, sent to the detail screen and spoken when the
     * rest ends or the right arrow is pressed.
     */
    String ejercicioName;
    private GifImageView gifImageView;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Spoken when the left arrow goes back to the previous exercise.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names are loaded from the same string resource here.
        ejercicio0Name = getResources().getString(R.string.man_m3_18);

        ejercicioName = getResources().getString(R.string.man_m3_18);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_18);
        ejercicioGif = "man_m3_18.gif";
        ejercicioVideo = "T7TWaIo9Oxs";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // READ GIFIMAGEVIEW FROM ASSET FOLDER
        try {
            // The whole asset GIF is read into memory; if opening or reading fails the exception
            // is swallowed, the view stays without animation and the rest of the screen still
            // loads.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // INDICADOR GRUPO MUSCULAR
        ImageView ejercicio = findViewById(R.id.ejer14);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels red, keeping its shape.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagenMenu = findViewById(R.id.image);
        imagenMenu.setImageResource(R.drawable.clases_b_09);

        // Copied into final locals so the anonymous click listener below can capture them.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before opening the detail screen; on
                // return onStart restarts only the animation, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_14.this, DetailActCls.class);
                i.putExtra("titulo", titleText);
                i.putExtra("desc", descText);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });


        // ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the inner checks of the biyearly
        // and yearly flags only set the same GONE again. When the monthly flag is false the banner
        // is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Textos Traducibles Pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // this is our reference variables to our progress bar and how long it takes to complete
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest is fixed at 60 seconds.
        duration = Integer.parseInt("60");

        // this is the reference variable to our progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar, whose value falls as time runs out, shrinks from the
        // opposite end.
        progressBar.setRotation(180);

        // this is the text view that is used to display the timer
        textView = findViewById(R.id.timer);

        // initialize our voice
        ttsManager = new TTSManager();
        // Created once and reused by the timer and by every button that speaks.
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed as int and widened to long.
        long startTime = duration * 1000;

        // Dialog info clase
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor; the countdown stays
                // paused after it closes.
                new DialogInfoClase9Entreno13(Pause_14.this);
            }
        });

        // this is the "core" of the work out timer
        // we provide it with the start time, and by how much it should change each call
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A pause is only noticed on the next tick, and that tick does not update
                // timeRemaining, so a resumed timer starts from the value stored by the tick
                // before it.
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    // Whole seconds, truncated: 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 = 600, so 60000 ms gives 100 and 30000 ms gives 50, the
                    // percentage of the rest still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {

                // play a whistle sound
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                // play with the voice
                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                progressBar.setProgress(0);

                // so we load the activity MainActivity14
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from MainActivity14 does not return to earlier workout
                // screens.
                finishAffinity();
            }
        };

        // at the end, we must call .start() to actually start our count down
        countDownTimer.start();

        // Dialog cerrar rutina
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog is shown first, then the GIF stops and the countdown pauses while the
                // user decides.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Share the app
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                // Plain text with the app's store page; the chooser lets the user pick the target
                // app.
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continue the countdown
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // play with the voice
                if(sharedPref.getBoolean("voz", true)){
                    // The resume phrase is queued before the countdown restarts.
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared, because the new timer's onTick cancels itself while
                // either one is set.
                isCanceled = false;

                // Resumes from the last stored tick, not from the full minute: paused at 42300 ms,
                // the new timer runs from 42300.
                long startTime = timeRemaining;

                // this is the "core" of the work out timer
                // we provide it with the start time, and by how much it should change each call
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from both updating the view
                    // and both opening MainActivity14 when continue is pressed twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration is unchanged, so the bar continues from the value where it
                            // stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }

                    }

                    // Like the first timer's onFinish, this one plays the whistle and the voice as
                    // "pito" and "voz" say.
                    @Override
                    public void onFinish() {

                        // play with the voice
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }

                        progressBar.setProgress(0);

                        // so we load the activity MainActivity14
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                };

                // at the end, we must call .start() to actually start our count down
                countDownTimer.start();

            }

        });


        // Pause the countdown
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself on its next tick and keeps
                // timeRemaining for the continue button.
                isPaused = true;

                // play with the voice
                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        // Previous exercise
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from setting resumeOnStart
                // when this activity leaves the screen.
                isCanceled = true;

                // play with the voice
                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }

                // Opens the previous exercise's screen; finish(), unlike finishAffinity, closes
                // only this activity.
                Intent i = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(i);

                overridePendingTransition(0, 0);

                finish();
            }
        });

        // Next exercise
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // play with the voice
                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                // Skips the rest of the pause and opens the next exercise at once.
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);

                overridePendingTransition(0, 0);

                finish();
            }
        });

        // Ad Intert Code
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Listener for Ads
        mInterstitialAd.isLoaded();
        // A fresh ad is requested each time one is closed, so another is loading for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        // Se solicita el nuevo Interst
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation on every return, including from DetailActCls. After
        // DetailActCls the countdown does not restart because isPaused stays true; after onStop
        // paused it, it does.
        gifImageView.startAnimation();
        // The flag is cleared before the click because the continue handler never resets it;
        // performClick runs the same code as a tap, including the spoken resume phrase when "voz"
        // is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for restart; one the user
        // paused or left keeps its state.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: like the close icon it shows the close dialog and pauses
        // the countdown.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequestInter = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequestInter);
    }

    /**
     * Setup the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // BANNER INFERIOR
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Both listener methods are empty, so nothing happens in this activity when the banner
        // loads or closes.
        mBottomBanner.loadAd(adRequestBanner);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's resume, pause and destroy are forwarded to the banner, as the Mobile Ads
        // AdView expects; the null checks skip this when no banner view was found.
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

    // DIALOGO PARA CERRAR LA RUTINA
    private class DialogCerrarRutina{
        /**
         * As an inner class its handlers can call the activity's startActivity, finish and
         * preference methods directly; the constructor builds and shows the dialog and no
         * reference to it is kept.
         */
        private DialogCerrarRutina (Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it like the cross and continue buttons, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cruz = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button cancelar = dialog.findViewById(R.id.buttonContinuar);

            // Close Dialogo CuadroDialogo
            cruz.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    dialog.dismiss();
                }
            });

            // Exit the routine
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // so we load the activity Clase13ActivityEntreno20
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno20.class);
                    startActivity(intent);

                    // Ad Intertsicial call
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //Adds are OFF
                            }
                        }
                    }
                    else{
                        //Adds are ON
                        mInterstitialAd.show();
                    }

                    // Setting this stops the countdown on its next tick, so its onFinish does not
                    // also open MainActivity14. The dialog is then dismissed and this activity is
                    // finished.
                    isCanceled = true;

                    dialog.dismiss();
                    // finish() closes only this activity.
                    finish();
                }
            });

            // Close Dialogo CuadroDialogo
            cancelar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view){
                    // Dismissing keeps the pause; the user resumes with the continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
