/*
 * Runs a 60-second countdown before an exercise, showing its title, an animated GIF read from
 * assets and a reversed progress bar, then opens the next workout screen when time runs out. A
 * CountDownTimer ticking every 100 ms writes the remaining seconds and progress and stores
 * timeRemaining. The pause, info, share, close and navigation handlers set the isPaused and
 * isCanceled flags, and the next tick then cancels the timer. The continue button builds a fresh
 * timer from timeRemaining, and onStop and onStart use resumeOnStart to halt the count and later
 * restart it through that same button. The banner loads, and the interstitial is shown on exit,
 * only when the monthly subscription flag in the MyPrfDB preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; speaks exercise names and spoken cues whenever the
     * "voz" preference is true, which is the default.
     */
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It sets the timer's start value and is also the progress
     * divisor, so the bar stays scaled from 100 down to 0 whatever value it holds.
     */
    private int duration;
    private GifImageView gifImageView;

    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Set by every handler that interrupts the count; a running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;

    /**
     * Set when leaving for another screen or exiting the routine; it also halts ticks, and only
     * the continue handler clears it.
     */
    private boolean isCanceled = false;

    /**
     * Last millisecond count seen by a live tick; continue restarts the timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was still running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo;

    /***
     * PRE DE MY PRF DB
     * @return pref object
     * **/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; each call reopens the same named file rather than the default
        // preferences used for sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /***
     * PRE DE MY PRF DB
     * @return pref edit object
     * **/
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /***
     * PRE DE MY PRF DB
     * @return boolean value (whether user has subscribe or not)
     * **/
    public boolean getSubscribeItemValueFromPref(String key){
        // A missing key reads as false, so a flag that was never stored counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    /***
     * PRE DE MY PRF DB
     * This will help to save if user has subscribe
     * store in sharedPreferences
     * **/
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        /**Previo ejercicio*/
        ejercicio0Name= getResources().getString(R.string.barra_m1_8);

        /**ejercicio actual*/
        ejercicioName= getResources().getString(R.string.barra_m1_8);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m1_8);
        ejercicioGif="barra_m1_8.gif";
        ejercicioVideo="X7-hLipTyZY";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        //layout de las imagenes del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole into memory from assets; if the asset cannot be opened the
        // IOException is swallowed and the view stays blank.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ej = (ImageView) findViewById(R.id.ejer12);
        ej.setImageResource(R.drawable.ic_ejercicios);
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);


        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final  String  gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here keeps the countdown from expiring while the detail screen is open;
                // the user restarts it with the continue button.
                isPaused = true;
                Intent intent =new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });
        /**
         * **********************PRF DE MY PRF DB********************************
         * */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends on the monthlyId flag alone: when it is true the banner
        // is hidden, and the nested biyearly and yearly checks only repeat the same hide.
        if (getSubscribeItemValueFromPref( SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref( SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref( SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
        else{
            setUpBottomBanner();
        }
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Parses to 60, so the timer below starts at 60,000 ms.
        duration = Integer.parseInt("60");

        // The bar is rotated 180 degrees right after lookup, so its shrinking fill drains from the
        // opposite side.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //reverse progress bar
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);


        /*********************** TTS *******************/
        ttsManager = new TTSManager();
        // Initialised with this activity before any timer or handler can queue speech.
        ttsManager.init(this);
        /**counter start **/
        long millisInFuture=duration*1000;

        /**
         * INFO DIALOGUE CLASE 9 ENTRENO 9
         * **/
        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                //----info dialogue
                new DialogInfoClase9Entreno9(Pause_12.this);



            }

        });

        /**
         *En esa actividad usar el período de 60 segundos usando la cuenta regresiva
         */
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            // Runs every 100 ms while the count is live, updating the text, the bar and
            // timeRemaining together.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 60 the divisor is 600: at 60,000 ms progress is 100, at 30,000
                    // ms it is 50, and at 599 ms it truncates to 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else{
                    // Cancelling from inside the tick is how a pause takes effect, within at most
                    // 100 ms of the flag being set.
                    this.cancel();
                }
            }

            // On expiry it plays the whistle if "pito" is true, announces the current exercise if
            // "voz" is true, empties the bar and moves to MainActivity12.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String weitereUebung = ejercicioName;
                    ttsManager.initQueue(weitereUebung);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this,MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from MainActivity12 does not return here.
                finishAffinity();

            }

        }.start();


        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog opens and the count pauses; closing the dialog does not resume it,
                // only continue does.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The count pauses before the share chooser opens, so it is still paused when the
                // user returns.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent,"Share with"));

            }

        });

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sharedPref.getBoolean("voz", true)){
                    String goonn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(goonn);
                }
                //dynamic timer
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it again.
                isPaused = false;
                isCanceled = false;


                // timeRemaining is copied before the old timer is cancelled; for example, pausing
                // at 42,300 ms restarts a timer of 42,300 ms that shows 42.
                long timeRemaining2 = timeRemaining;
                // Cancelling the previous timer first keeps two timers from both ticking and both
                // firing onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, so a change to one must be
                // made in both.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ueb = ejercicioName;
                            ttsManager.initQueue(ueb);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this,MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();



            }

        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag; the timer itself stops on its next tick, and timeRemaining
                // keeps the last value it recorded.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }

            }

        });

        //*** BTN IZQ PREVIO EJERCICIO
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting both flags stops the timer and keeps onStop, which runs after finish,
                // from arming resumeOnStart.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String weitereUebung = ejercicio0Name;
                    ttsManager.initQueue(weitereUebung);
                }
                Intent intent = new Intent(Pause_12.this,MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        /*** ejercicio actual, repetir el ejercicio
         * NEXT BTN
         */
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the pause and opens MainActivity12 at once, announcing the
                // current exercise first if "voz" is true.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String weitereUebung = ejercicioName;
                    ttsManager.initQueue(weitereUebung);
                }
                Intent intent = new Intent(Pause_12.this,MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        /**
         * INTERSTITIAL AD NO SUBSCRIPTION
         * */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources; the interstitial loads whatever the
        // subscription state, but is only shown for non-subscribers.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad after each close keeps one loaded for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {


                requestNewInterstitial();

            }


        });
        // First load request, made once the listener is attached.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, so the GIF restarts every time the screen
        // becomes visible, even while the count stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue handler, so it also speaks the sn_weiter cue when "voz"
            // is true and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is still running is stopped and marked to resume; a user pause is left
        // as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave; it opens the close-routine dialog and pauses the count like the
        // close button.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**DIALOGUE QUITAR RUTINA
     *
     */
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself; callers create the object only for
         * this effect and keep no reference.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancellable by tapping outside; as with the close icon and continue button, the
            // count stays paused afterwards.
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


                    // The routine screen is started before the interstitial is shown and before
                    // this activity finishes.
                    Intent Click = new Intent(getApplicationContext(), Clase13ActivityEntreno16.class);
                    startActivity(Click);

                    if (getSubscribeItemValueFromPref( SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref( SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref( SubsActivity.yearlyId)){
                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }

                    // Marks the count as abandoned, so no tick or onStop can restart it once
                    // finish runs.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**INTERSTITIAL AD NO SUBSCRIPTION
     *
     */
    private void requestNewInterstitial() {
        // Every request carries the DEVICE_ID test device, for this interstitial and for the
        // banner alike.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /***
     * BANNER AD BOTTOM
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so banner events have no effect on the screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }


    /**
     * BANNER AD
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed with the activity even when it was hidden
        // and never loaded.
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
