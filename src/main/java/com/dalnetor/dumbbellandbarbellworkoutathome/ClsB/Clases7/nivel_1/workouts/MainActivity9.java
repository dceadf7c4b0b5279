/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * read from assets, counts down 35 seconds on a progress bar and a seconds label, then moves on to
 * the Pause_10 screen. A single CountDownTimer drives the display. It is stopped through the
 * shared isPaused and isCanceled flags, which each onTick checks before cancelling itself.
 * timeRemaining keeps the last tick, so the continue button can start a new timer from that point.
 * Spoken cues through TTSManager and a whistle depend on the "voz" and "pito" default preferences.
 * Subscription flags in a separate preference file decide whether banner and interstitial ads are
 * shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate; it sets the first timer's length and is
     * the divisor for progress in every tick.
     */
    private int duration;
    /**
     * Default app preferences, read for the voice and whistle switches; separate from the named
     * file that holds the subscription flags.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the exercise; a running timer sees it on its next tick and
     * cancels itself, so stopping takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; onStop skips its resume bookkeeping when either this or
     * isPaused is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the preference file that holds the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Both helpers open the same private file; the editor comes from a fresh lookup on each call.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * Writes with commit, which is synchronous, so the value is stored when the call returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Title, description, asset name and video id go to the detail screen; the next-exercise
        // name is spoken when moving on.
        ejercicioName = getResources().getString(R.string.barra_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_3);
        ejercicioGif = "barra_m6_3.gif";
        ejercicioVideo = "oqsJHWUQLtI";
        ejercicioNext = getResources().getString(R.string.barra_m6_3);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if opening it throws, the exception
        // is swallowed and the screen runs without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
;
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejerciciohome9 = (ImageView) findViewById(R.id.ejer9);
        ejerciciohome9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout cuadrodetail = (LinearLayout) findViewById(R.id.info);
        cuadrodetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops at its next tick and stays stopped after
                // the detail screen closes until continue is tapped.
                isPaused = true;
                Intent myIntent = new Intent(MainActivity9.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", description);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity9.this.startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds; both the timer length and the progress divisor follow from it.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity9.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; when that flag is true the
        // banner is hidden whatever the other two flags hold.
        boolean isProUser = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isProUser == true){
            mBottomBanner.setVisibility(View.GONE);
            boolean isProUser2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isProUser2 == true){
                mBottomBanner.setVisibility(View.GONE);
                boolean isProUser3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isProUser3 == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //CONTINUAR
        ImageView reanudar = (ImageView) findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last recorded tick: with 12,340 ms left, the new timer runs
                // 12.34 s and the label first shows 12.
                long tiempoRestante = timeRemaining;
                // Cancels any previous timer so that two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate; keep both in step
                // when changing either.
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress as a share of the full length: with 35 s the divisor is
                            // 350, so 35,000 ms gives 100 and 17,500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the preference has never been set.
                if(sharedPref.getBoolean("voz",true)){
                    String sn_weiter = MainActivity9.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        //PAUSA
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)){
                    String sn_pause = MainActivity9.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                // The timer stops at its next tick and timeRemaining keeps the point to resume
                // from.
                isPaused = true;
            }
        });

        //BACK
        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer and keep onStop from scheduling a resume, since this
                // screen is finishing.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String pausa = MainActivity9.this.getResources().getString(R.string.pausa);
                    String continuar = MainActivity9.this.ejercicioName;
                    ttsManager.initQueue(pausa + continuar);
                }

                // Goes back to Pause_9 with no transition animation and finishes, so this screen
                // does not stay on the back stack.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        //NEXT
        ImageView adelante = (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String pausa = MainActivity9.this.getResources().getString(R.string.pausa);
                    String continuar = MainActivity9.this.ejercicioNext;
                    ttsManager.initQueue(pausa + continuar);
                }

                // Moving forward opens the same Pause_10 screen as a finished countdown.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        //CLOSE
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPaused stays set whether the dialog is dismissed or not, so the countdown
                // remains stopped until continue is tapped.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's fill is drawn from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the timer starts, because onFinish and the buttons speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35,000 ms.
        long tiempo = duration*1000;
        // Cuenta atrás de "duration" segundos; el timer se actualiza cada 100 ms.
        countDownTimer = new CountDownTimer(tiempo,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                }else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //LOAD INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an interstitial is closed a new one is requested, so a later exit has an ad
        // loading again.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override public void onAdClosed(){
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even while the exercise is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button so resuming takes the same restart path, including its
            // spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resuming; one that is already paused
        // or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and stops the countdown the same way as
        // the close button.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog in its constructor; callers create it only for that effect and
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);  //cerrar el cuadro de dialogo al hacer click afuera
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //SORTIR
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the class screen; the interstitial is shown only when the monthly
                    // flag is false.
                    startActivity(new Intent (getApplicationContext(), Clase7ActivityNivel_1.class));
                    boolean isProUser = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(isProUser == true){
                        boolean isProUser2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isProUser2 == true){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer cancelled before finishing so that its next tick stops it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            //CONTINUAR
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Runs when the countdown reaches zero. It clears the bar, plays the whistle and speaks the
     * next exercise when those switches are on, then opens Pause_10 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)){
            String pausa = MainActivity9.this.getResources().getString(R.string.pausa);
            String continuar = MainActivity9.this.ejercicioNext;
            ttsManager.initQueue(pausa + continuar);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override public void onAdLoaded(){}
            @Override public void onAdClosed(){}
        });
    }

    //RESUME
    @Override
    public void onResume() {
        super.onResume();

        // Forwards the lifecycle to the banner so that it resumes, pauses and is destroyed along
        // with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    //PAUSE
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //DESTROY
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    private void requestNewInterstitial() {
        // Builds a fresh request each time; called once at creation and again after every closed
        // interstitial.
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest1);
    }

}
