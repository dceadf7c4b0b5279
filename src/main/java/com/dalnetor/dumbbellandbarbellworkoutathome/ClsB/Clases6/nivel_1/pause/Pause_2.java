/*
 * Runs a 60-second rest countdown before the next exercise, showing the exercise title, its GIF
 * from assets and a picture, and opens the next workout screen when time runs out. Every
 * pause-like action (info, share, close, back, pause, the arrows, onStop) sets the shared isPaused
 * and isCanceled flags. The timer's onTick reads those flags and cancels itself once either is
 * true, while timeRemaining keeps the last tick so the continue button can build a fresh timer
 * from it. onStop and onStart use resumeOnStart to pause a running countdown when the screen
 * leaves view and to resume it by replaying a continue click. Subscription flags in a private
 * preference file decide whether the bottom banner loads and whether leaving shows an interstitial
 * ad. Sound and voice cues follow the "pito" and "voz" entries of the default shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;

    /**
     * Sent through addTestDevice on every banner and interstitial ad request this screen builds.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Holds the subscription flags. It is opened in mode 0, the private mode, and is separate from
     * the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Set once in onCreate. Here ejercicioName and ejercicio0Name come from the same string
     * resource. The left arrow speaks ejercicio0Name, while the right arrow and the timer's finish
     * speak ejercicioName.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a device with no stored subscription gets
     * the ad path.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value){
        // commit writes the value synchronously on the calling thread before returning.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;

    private TextView textView;
    /**
     * Rest length in seconds. It also scales the progress bar: each tick divides the remaining
     * milliseconds by duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a tick that ran while neither flag was set. The
     * continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the countdown was running at that moment, so onStart knows
     * to resume it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name =  getResources().getString(R.string.barra_m9_5);
        ejercicioName = getResources().getString(R.string.barra_m9_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_5);
        ejercicioGif = "barra_m9_5.gif";
        ejercicioVideo = "pSS4m5o-L2o";

        TextView tvNombreDelEjercicio  = (findViewById(R.id.titulo));
        tvNombreDelEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory, because GifImageView plays from a byte array
            // rather than from a stream.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // GIF asset not readable: the view stays empty
        }

        //icono Ejercicios
        ImageView iconoEjer  = (findViewById(R.id.ejer2));
        iconoEjer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        iconoEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Imagen
        ImageView image  = (findViewById(R.id.image));
        image.setImageResource(R.drawable.clases_b_06);
        // Final copies so the anonymous click listener can capture them as the extras for the
        // detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout ejInfo = (findViewById(R.id.info));
        ejInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag is set before the new activity starts. By the time onStop runs the
                // countdown is already paused, so resumeOnStart stays false and the timer remains
                // stopped on return until continue is tapped.
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // adMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold; when it is false setUpBottomBanner requests an ad.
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

        TextView textPausa = findViewById(R.id.textPausa);

        // Timer

        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so the rest always lasts 60 seconds.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so as its progress falls toward zero it empties from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //metodo speech init

        ttsManager = new TTSManager();
        // Initialised before the timer starts, since the timer's finish and the buttons queue
        // speech through it.
        ttsManager.init(this);


        // 60 * 1000 = 60000 ms, computed in int and widened to long.
        final long totalTime = duration * 1000;

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_2.this);
            }
        });

        // Ticks every 100 ms, so the seconds label and the bar update ten times a second.
        countDownTimer = new CountDownTimer(totalTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled){

                    // Worked example with 45000 ms left: the label shows 45000 / 1000 = 45, and
                    // the bar gets 45000 / (60 * 10) = 75; at the start 60000 / 600 gives 100.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int ms = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(ms);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Once a pause or cancel flag is seen, the timer cancels itself on its next
                    // tick instead of updating. timeRemaining keeps the value from the last
                    // running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // A missing key counts as true, so the whistle plays unless the setting was saved
                // as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    // Local copy of the field, used as the text to speak.
                    String ejercicioName = Pause_2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so going back from MainActivity2 does not return here.
                finishAffinity();


            }
        };
        countDownTimer.start();

        //BotonClose

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // configurar cuadro de d√≠alogo
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //FIN Boton Close

        //Botton Share


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                intent.putExtra(Intent.EXTRA_TEXT,shareBody );
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });


        //FIN Boton Share
        // Boton Continuar

        ImageView continuar = (findViewById(R.id.continuar));

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    Resources voiceOut = getResources();
                    String voiceOutString = voiceOut.getString(R.string.sn_weiter);
                    ttsManager.initQueue(voiceOutString);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Snapshot of the last recorded remaining time, used as the new timer's full
                // length.
                long tiempoRestante = timeRemaining;

                // Each resume builds a new timer from timeRemaining. Like the first timer, its
                // onFinish plays the whistle only when "pito" is on.
                if (countDownTimer != null) {
                    // Cancels the previous timer first so that two timers never both drive the
                    // label, the bar and the onFinish navigation.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled){

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer, so the bar continues from where it
                            // stopped: 30000 ms left gives 30000 / 600 = 50.
                            int ms = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(ms);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_2.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }



                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });

        //FIN Boton Continuar

        // Boton Pausar

        ImageView pausar = (findViewById(R.id.pausa));

        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only pauses. The running timer sees the flag on its next tick and cancels
                // itself; nothing resumes it but the continue button or the onStart path.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    Resources voiceOut = getResources();
                    String voiceOutString = voiceOut.getString(R.string.sn_pause);
                    ttsManager.initQueue(voiceOutString);
                }


            }
        });
        //FIN Botton Pausar



        //Inicio BottonIzquierdo

        ImageView izquierda = (findViewById(R.id.left));

        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set, so the next tick cancels the timer and onStop does not arm
                // resumeOnStart while this screen is closing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_2.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);

                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);

                overridePendingTransition(0, 0);

                // Uses finish rather than finishAffinity, so earlier activities in the task stay
                // in place beneath MainActivity1.
                finish();

            }


        });
        //FIN Botton Izquierdo

        //Inicio Botton derecho

        ImageView derecha = (findViewById(R.id.right));

        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as the left arrow, but it goes forward to MainActivity2 and speaks the
                // current exercise name.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);

                finish();

            }


        });
        //FIN  Botton derecho





        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad each time one is closed, so a later show has fresh content.
        mInterstitialAd.setAdListener(new AdListener()  {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();

            }
        });

        // First load, so an ad can be ready by the time the exit dialog may show it.
        requestNewInterstitial();


    }



        /**
         * Builds a request carrying DEVICE_ID and starts loading into the shared interstitial.
         */
        private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including after the detail screen or share sheet
        // closes, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue click, which speaks the resume phrase when "voz" is on and
            // builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resume. A user pause or a
        // cancel stays in effect after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, because no tick runs while the screen is stopped to see the
            // flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Al pulsar atras ejecuta el dial√≥go
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        // The countdown stays paused behind the dialog. Dismissing it with close or continue does
        // not restart the timer.
        isPaused = true;

    }
    /**
     * Built only for its side effect: the constructor sets up and shows the dialog, and no
     * reference to it is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it with the countdown still paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView close = dialog.findViewById(R.id.buttonCerrar);
            final Button salir  = dialog.findViewById(R.id.buttonSalir);
            final Button continuar  = dialog.findViewById(R.id.buttonContinuar);


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starts the class list screen before this activity finishes, so the user
                    // lands there.
                    startActivity(new Intent(getApplicationContext(),Clase6ActivityNivel_1.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }
                        }
                    } else {

                        // Reached only when the monthly flag is false, matching the rule that
                        // decides the banner.
                        mInterstitialAd.show();
                    }

                        // Marks the countdown as cancelled so that a remaining tick cancels the
                        // timer instead of finishing and opening the next workout.
                        isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request starts before the listener is attached, and both listener callbacks are
        // empty, so nothing reacts to load or close events.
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

        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner so it can resume its work.
            mBottomBanner.resume();
        }

    }
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pauses the banner along with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
