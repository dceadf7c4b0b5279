/*
 * Runs one timed exercise screen of a workout: it loads the exercise GIF from assets, shows its
 * name and a 40-second countdown, and when time runs out it can whistle and speak the name (per
 * preferences), then opens M2 and closes the activity stack. Pause, continue, info, share, close,
 * back and the left/right arrows all steer the countdown through the shared isPaused and
 * isCanceled flags, which every timer tick checks before it cancels itself. Continue builds a
 * fresh timer from the saved timeRemaining, and onStop/onStart use resumeOnStart to halt a running
 * countdown while hidden and restart it afterwards. Banner and interstitial ads run only when the
 * saved monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.C5N1E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.DialogInfoClases5Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) toggles; both
     * count as on when the key has never been saved.
     */
    private SharedPreferences sharedPref;

    /**
     * Private preferences file holding the subscription booleans, kept apart from the default
     * preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so a device with no stored subscription value is
     * treated as a non-subscriber and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit() writes synchronously and returns a success flag, which this method drops.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    /**
     * Length of the countdown in seconds; it sets the starting milliseconds and is also the
     * divisor that turns remaining time into bar progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Every tick of whichever timer is running reads isPaused and isCanceled, and either one being
     * true makes that timer cancel itself, so setting these flags is how the handlers below stop
     * the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining-time value seen by a running tick; continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before showing the info dialog; nothing
                // here resumes it, so the user must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases5Nivel1Entreno13 dialogInfoClases5Nivel1Entreno13 = new DialogInfoClases5Nivel1Entreno13(P2.this);
            }
        });
        // ejercicio0Name is spoken when the left arrow goes back to M1; ejercicioName is spoken
        // when this screen moves on to M2.
        ejercicio0Name=getResources().getString(R.string.z11);
        ejercicioName=getResources().getString(R.string.z15);
        ejercicioDesc=getResources().getString(R.string.Desc_z15);
        ejercicioGif=("z15.gif");
        ejercicioVideo=("SzlE8B9SV6U");

        // Hides all five exercise thumbnail images in the shared layout.
        ImageView ejer1 = (ImageView) findViewById(R.id.ejer11);
        ejer1.setVisibility(View.GONE);
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer12);
        ejer2.setVisibility(View.GONE);
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer13);
        ejer3.setVisibility(View.GONE);
        ImageView ejer4 = (ImageView) findViewById(R.id.ejer14);
        ejer4.setVisibility(View.GONE);
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer15);
        ejer5.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array before handing it to the view; if opening or
        // reading fails, the view keeps no image.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
            // GIF stays empty if the asset can't be read
        }

        // Tints the second progress icon red with SRC_IN, so the drawable's shape keeps its alpha
        // but takes the solid colour.
        ImageView ejercicioActual2 = (ImageView) findViewById(R.id.ejer2);
        ejercicioActual2.setImageResource(R.drawable.ic_ejercicios);
        ejercicioActual2.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = (ImageView) findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them and pass them as
        // extras to DetailActCls.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(P2.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                P2.this.startActivity(myIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag changes the outcome: when it is true the banner is hidden (the
        // nested biyearly and yearly checks set the same GONE again), and otherwise the banner is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        //TIMER
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String duracion = "40";
        duration = Integer.parseInt(duracion);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored, so it empties from the other side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds gives 40,000 ms; the product is computed in int before widening, which fits
        // for any realistic duration.
        long timeInMilliseconds = duration * 1000;

        // Ticks every 100 ms. The label truncates to whole seconds (12,345 ms shows "12"), and
        // progress is millis / (duration * 10), which for 40 s gives 40,000 / 400 = 100 at the
        // start and 20,000 / 400 = 50 halfway.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Reached only if no pause or cancel stopped the timer first; it also resets the bar
            // and uses finishAffinity so this screen and the activities below it with the same
            // affinity are closed once M2 starts, with no transition animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(P2.this, M2.class);
                P2.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        //TIMER

        // BUTTON CERRAR
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation dialog and pauses; the countdown stops on its next
                // tick.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // FIN BUTTON CERRAR

        // BUTTON COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store link as plain text through the system chooser; the
                // countdown stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // FIN BUTTON COMPARTIR

        // BUTTON CONTINUAR
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume path: speaks the resume prompt when voice is on, clears both flags, then
                // swaps in a new timer so only one timer ticks at a time.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no tick has run yet this is still 0, so the new timer starts with zero
                // length.
                long timeRemaining1 = timeRemaining;

                // The old timer is cancelled before being replaced; otherwise it could keep
                // ticking against the now-cleared flags alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the saved time;
                // progress still divides by the full duration, so pausing at 23,400 ms resumes the
                // bar at 23,400 / 400 = 58, not 100.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(P2.this, M2.class);
                        P2.this.startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // FIN BUTTON CONTINUAR

        // BUTTON PAUSA
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only raises the flag and speaks the prompt; the running timer notices on
                // its next tick, at most about 100 ms later, and timeRemaining keeps the last
                // tick's value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });
        // FIN BUTTON PAUSA

        // BUTTON LEFT
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume; unlike the timeout path this calls finish(), closing only
                // this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                Intent myIntent = new Intent(P2.this, M1.class);
                P2.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // FIN BUTTON LEFT

        // BUTTON RIGHT
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M2 the same way the timeout does, but ends only this activity
                // with finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent myIntent = new Intent(P2.this, M2.class);
                P2.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // FIN BUTTON RIGHT

        // AD CONTINUAR
        mInterstitialAd = new InterstitialAd(P2.this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load at creation, so an ad can be ready by the time the user exits through the
        // dialog.
        requestNewInterstitial();
        // FIN  AD CONTINUAR
    }

    /**
     * Restarts the GIF whenever the screen becomes visible; if onStop had interrupted a running
     * countdown, clicking continue programmatically resumes it from timeRemaining and also speaks
     * the resume prompt when voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    /**
     * Only a countdown that is actually running is marked for resume; one the user had paused or
     * cancelled stays stopped after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the exit confirmation and pauses instead of closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the exit dialog; no reference is kept. The close icon
     * and continue button only dismiss it, so the countdown stays paused until the screen's
     * continue button is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }

            });

            // Exit finishes the activity stack, opens the C5N1E13 screen, and shows the
            // interstitial only when the monthly flag is false; isCanceled is set so onStop will
            // not schedule a resume.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E13.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {

                            }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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

    /**
     * Builds an ad request with a test device registered and loads it into the interstitial;
     * called at creation and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Loads the bottom banner; reached only from onCreate when the monthly flag is false. The
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new
                AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").
                build();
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

    /**
     * Resumes the banner along with the activity so it can start refreshing again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /**
     * Destroys the banner with the activity to release its resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
