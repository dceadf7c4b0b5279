/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title and its looping
 * animation, counts down 40 seconds on a circular progress bar, then plays a whistle and speaks
 * ejercicioName (each per the sound settings) and moves to M2. The pause, continue, previous,
 * next, close and back controls all act through two shared flags, isPaused and isCanceled; the
 * running timer checks them on each tick and cancels itself when either is set. timeRemaining is
 * written on every tick, and a resume starts a new timer from it. onStop and onStart use
 * resumeOnStart to stop the count while the screen is hidden and resume it on return. Subscription
 * flags in a private preferences file decide whether the banner and the interstitial ads are
 * loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Passed as the test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Preferences file holding the subscription flags, kept apart from the default preferences
     * that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicio0Name is spoken when going back to M1; ejercicioName is the title and is spoken on
     * finishing or going forward.
     */
    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Length of the step in seconds; it is also the divisor that turns milliseconds left into
     * progress.
     */
    private int duration;
    /**
     * Set by every control that stops the count; the running timer cancels itself on its next tick
     * once this is true.
     */
    private boolean isPaused = false;
    /**
     * Marks the step as left for good, so onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; the continue control restarts the count from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time continue is pressed, and the old instance is cancelled first.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);                   //Fijar orientación en vertical (portrait)

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z46);

        ejercicioName = getResources().getString(R.string.z47);

        ejercicioDesc = getResources().getString(R.string.Desc_z47);

        ejercicioGif = "z47.gif";

        ejercicioVideo = "D7rwphgy1kY";

        TextView titulo = findViewById(R.id.titulo);//Título del ejercicio
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory; if reading
            // fails, the exception is swallowed and setup continues without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejercicioClasePorEj = findViewById(R.id.ejer2);
        ejercicioClasePorEj.setImageResource(R.drawable.ic_ejercicios);
        ejercicioClasePorEj.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);//Imagen del ejercicio
        imagen.setImageResource(R.drawable.clases_12);

        // Final copies so the anonymous click listener below can capture them.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);//Detalles del ejercicio
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because isPaused is set before leaving, onStop will not schedule a resume, so on
                // return the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner: when it is true the banner is hidden whatever
        // the other two flags hold, otherwise setUpBottomBanner loads it.
        boolean bSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(bSubscribedMonthly)
        {
            mBottomBanner.setVisibility(View.GONE);

            boolean bSubscribedHalfYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(bSubscribedHalfYearly){
                mBottomBanner.setVisibility(View.GONE);

                boolean bSubscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(bSubscribedYearly)
                {
                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);//Mostrar texto pausa
        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound settings "pito" (whistle) and "voz" (voice), both
        // read as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);//Importar preferencias de sonido

        String timeInSeconds = "40";
        duration = Integer.parseInt(timeInSeconds);

        progressBar = findViewById(R.id.progressBar);//Contador circular

        // Turned 180 degrees so the fill runs from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);//Texto del contador

        ttsManager = new TTSManager();//Voice
        // Initialised here, before any initQueue call made by the timer or the controls.
        ttsManager.init(P2.this);

        // 40 × 1000 gives 40000 ms for the first timer.
        long timeInMilliSeconds = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);//Abrir diálogo de información de la clase
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases12NoEquip(P2.this);

            }
        });

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {

            public void onTick(long millisUntilFinished) {

                // Controls never cancel the timer themselves, so up to 100 ms can pass after a
                // pause, and timeRemaining keeps the value from the last tick that ran.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division floors the value: 39950 ms shows 39, so the display reads
                    // 39 right after start and 0 during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 gives 50, and
                    // 399 gives 0, so progress is the percentage of time left.
                    int progressAux = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progressAux);

                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text_tts = ejercicioName;
                    ttsManager.initQueue(text_tts);

                }
                progressBar.setProgress(0);

                // finishAffinity closes this screen and the activities below it in the task, so
                // back from M2 cannot return here.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);//Cerrar rutina
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens first, then the animation and count are paused behind it.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);//Share app
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        // onStart also triggers this listener through performClick to resume after the screen was
        // hidden.
        ImageView continuar = findViewById(R.id.continuar);//Continuar
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text_tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_tts);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick, so a pause at 20000 ms restarts a 20000 ms
                // timer.
                long timeInMilliSeconds2 = timeRemaining;

                // Cancelling first keeps two timers from ticking together and both reaching
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliSeconds2, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration is unchanged, so the scale stays the same: resuming at
                            // 20000 ms still shows 50.
                            int progressAux = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progressAux);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text_tts = ejercicioName;
                            ttsManager.initQueue(text_tts);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text_tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_tts);
                }
            }
        });

        ImageView left = findViewById(R.id.left);//Ejer anterior
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer stops and onStop will not schedule a
                // resume for a screen that is closing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text_tts = ejercicio0Name;

                    ttsManager.initQueue(text_tts);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // Only this activity finishes here, unlike the natural end of the count, which
                // uses finishAffinity.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);//Ejer siguiente
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text_tts = ejercicioName;
                    ttsManager.initQueue(text_tts);
                }

                Intent intent = new Intent (P2.this, M2.class);
                startActivity(intent);

                overridePendingTransition(0,0);
                finish();
            }
        });

        // Built with the application context; the ad is only shown when exiting the routine
        // through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());//Anuncio interstitial

        // set the ad unit ID

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loading a new ad after each close keeps one ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load; later loads come from onAdClosed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, even if the count is paused.
        gifImageView.startAnimation();
        // Pressing continue restarts the timer from timeRemaining and speaks the resume cue if
        // voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is stopped and marked for resume; if a control had already paused
        // it, it stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly so the count stops at once instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the close-routine dialog instead of leaving, and pauses the count behind it.
     */
    @Override
    public void onBackPressed(){//Override método para botón atrás

        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called once from onCreate and again after each close of the interstitial.
     */
    private void requestNewInterstitial() {//load interstitial ad

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(P2.DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Only reached when the monthly flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {//Load and display banner ad

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(P2.DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is fetched in onCreate; the null check guards the lifecycle calls.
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
     * The dialog is built and shown inside the constructor; callers discard the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog and leaves the count paused until the
            // screen's continue control is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonAtras = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar =  (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; neither one restarts
            // the timer.
            buttonAtras.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving the routine opens Cl12Act, shows the interstitial only when the
                    // monthly flag is false, then closes this step.
                    startActivity(new Intent(getApplicationContext(),Cl12Act.class));

                    boolean bSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(bSubscribedMonthly)
                    {
                        boolean bSubscribedHalfYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(bSubscribedHalfYearly){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    }else {
                        mInterstitialAd.show();
                    }

                    // Set before finish so that onStop leaves resumeOnStart false.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
