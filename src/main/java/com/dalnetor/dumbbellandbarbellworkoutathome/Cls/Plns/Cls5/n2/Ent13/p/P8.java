/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF from
 * the assets and counts down 40 seconds on a progress bar and a text label. When the countdown
 * ends it can whistle and speak the exercise name, then open M8. Pause, continue, back, forward,
 * close and stop/start all coordinate through the shared isPaused, isCanceled, timeRemaining and
 * resumeOnStart fields, and a running timer notices a pause only at its next 100 ms tick. Ads are
 * loaded unless one of three subscription flags is set in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.C5N2E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.DialogInfoClases5Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent13.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preferences file that holds the subscription flags. It is separate from the
     * default preferences, which hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was shown. The continue button starts a new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was still running, so that onStart can restart it from
     * timeRemaining.
     */
    private boolean resumeOnStart = false;

    /**
     * Returns the preferences that hold the subscription state
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and it must match the mode used in
        // getPreferenceEditObject so both read the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * The method is used to get the preference editor instance
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //To get value for the key if subscribed or not
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so the user counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    //To save value for the key if subscribed or not
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes synchronously, so a read that follows at once sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stopping the GIF and setting isPaused makes the running timer cancel itself at
                // its next tick. Only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno13(P8.this);
            }
        });

        // ejercicio0Name is spoken when the user goes back to M7, while ejercicioName is spoken
        // when moving on to M8.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // The layout has exercise indicator images up to ejer15, and this screen hides ejer11
        // through ejer15.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before playback. If it cannot be read, the view
        // stays empty and the screen and timer still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // This local variable hides the ejer8 field, which stays unassigned. The red tint marks
        // this indicator as the current position.
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Final copies let the click listener below pass the current exercise's title, text, GIF
        // and video to DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout descClase = (LinearLayout) findViewById(R.id.info);
        descClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Hide the banner for any subscription (monthly, biyearly or yearly)
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            // The banner is hidden if any one of the three subscription flags is true. Otherwise
            // setUpBottomBanner loads an ad into it.
            mBottomBanner.setVisibility(View.GONE);

        } else {
            //Banner
            setUpBottomBanner();
        }

        TextView timerName = (TextView) findViewById(R.id.textPausa);
        timerName.setText(R.string.preparate);

        // "pito" (whistle) and "voz" (voice) are read from the default preferences and both count
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is set up before the timer starts because onFinish and the buttons speak through
        // ttsManager.
        ttsManager.init(P8.this);

        // The timer runs for 40 × 1000 = 40000 ms and ticks every 100 ms. The continue button
        // builds a timer with the same body, so any change here must be made there too.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing does not stop the timer directly. The next tick sees the flag, cancels,
                // and leaves timeRemaining at the last value shown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division truncates the seconds, so 39999 ms shows "39". The progress
                    // value is ms / (40 × 10): 40000 → 100 and 20000 → 50, so it runs from 100
                    // down to 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from M8 does not return to a finished countdown.
                Intent intent = new Intent(P8.this, M8.class);
                P8.this.startActivity(intent);
                P8.this.overridePendingTransition(0, 0);
                P8.this.finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens and the countdown pauses. It stays paused after the dialog is
                // dismissed until continue is pressed.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is the app's store page link, offered through the system
                // chooser.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                P8.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {

                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);

                }

                // Continue resumes from timeRemaining. The old timer is cancelled first so that
                // two timers never update the same views. If no tick has run yet, timeRemaining is
                // 0 and the new timer finishes at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P8.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P8.this, M8.class);
                        P8.this.startActivity(intent);
                        P8.this.overridePendingTransition(0, 0);
                        P8.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pause only sets the flag. The timer stops itself at its next tick, at most 100
                // ms later.
                if (sharedPref.getBoolean("voz", true)) {

                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);

                }
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled as well as isPaused keeps onStop from setting resumeOnStart while
                // this screen closes. finish() closes only this activity, unlike the
                // finishAffinity used on timeout.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(P8.this, M7.class);
                P8.this.startActivity(intent);
                P8.this.overridePendingTransition(0, 0);
                P8.this.finish();
            }
        });

        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to M8 without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(P8.this, M8.class);
                P8.this.startActivity(intent);
                P8.this.overridePendingTransition(0, 0);
                P8.this.finish();
            }
        });

        // The interstitial is loaded now so it is ready when the user leaves through the close
        // dialog. onAdClosed loads the next one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is stopped in onStop, so it is restarted on every return to the screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, so the timer resumes from timeRemaining and the
            // voice says the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for auto-resume. One that the user paused or
        // cancelled stays that way after returning. The explicit cancel stops the timer even if no
        // tick comes.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not close the screen. It opens the same confirmation dialog as the close
        // button and pauses the countdown.
        new P8.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // Both the interstitial and the banner requests register DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The method is used to load the bottom banner with ad
     */
    private void setUpBottomBanner() {

        // Build an ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //Load the adview with the ads request
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the AdView.
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so the banner's load and close events have no effect on
            // the screen.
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

        //Resume the bottom banner
        if (mBottomBanner != null) {
            // The banner's pause, resume and destroy follow the activity lifecycle. The null
            // checks matter only if onCreate did not assign the view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //Pause the bottom banner
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Destroys the bottom banner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A confirmation dialog for leaving the routine, built and shown as soon as it is constructed.
     * Its callers pause the countdown themselves.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it like cerrar does, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Leaving closes this task's activity stack and opens C5N2E13. The
                    // interstitial is shown only when none of the three subscription flags is set.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E13.class));

                    //Show ad if user has not subscribed.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        } else {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            } else {

                                mInterstitialAd.show();

                            }
                        }
                    }
                    // isCanceled keeps onStop from arming resumeOnStart, and any tick that still
                    // comes cancels the timer.
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog without restarting the countdown. The user still has to
                    // press the screen's continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
