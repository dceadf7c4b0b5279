/*
 * Runs one timed exercise screen. It loads an animated GIF from assets and starts a 45-second
 * countdown that drives a timer label and a progress bar, then opens M14 when the time runs out.
 * Pause, continue, close and the info buttons all work through the shared flags isPaused and
 * isCanceled and the field timeRemaining: each tick checks the flags, and continuing starts a
 * fresh timer from the saved remainder. Ads load only when the stored monthly-subscription flag is
 * false, and the sound and voice cues depend on the default preferences "pito" and "voz".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Countdown length in seconds. It sets the timer length (duration * 1000 ms) and the divisor
     * that turns milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Name of the preference store that holds the subscription flags. The "pito" and "voz"
     * switches live in the default store instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Every tick of the active countdown reads these two flags. When either is set, the tick
     * cancels its own timer, so a pause takes effect on the next tick and not at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, so a paused countdown can restart from this
     * point.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes a timer the system
     * stopped but leaves one the user paused.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(final String item_name) {
        // An item with no stored value counts as not subscribed.
        return getPreferenceObject().getBoolean(item_name, false);
    }

    public void saveSubscribeItemValueToPref(final String item_name,
                                             final boolean val) {
        // commit writes synchronously. Its boolean result is not checked.
        getPreferenceEditObject().putBoolean(item_name, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView button = (ImageView) findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info button freezes the GIF and marks the countdown paused before handing
                // this activity to DialogInfoClases6Nivel1Entreno1. Resuming is left to the
                // continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno1 dialogoInfoClases6Nivel1Entreno1 = new DialogInfoClases6Nivel1Entreno1(P14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF View
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes raw bytes. If the
            // asset cannot be read, the catch lets setup continue and the view gets no frames.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView text = (ImageView) findViewById(R.id.ejer14);
        text.setImageResource(R.drawable.ic_ejercicios);
        text.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //EJERCICIO
        ImageView imageImageView = (ImageView) findViewById(R.id.image);
        imageImageView.setImageResource(R.drawable.clases_06);

        // The anonymous click listener needs final copies of these values to capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout btnDesc = (LinearLayout) findViewById(R.id.info);
        btnDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P14.this,
                        DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthlyId flag is true. The inner checks for the other
        // plans only set GONE again, so only a false monthly flag leads to setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
            setUpBottomBanner();

        //PREPARATE
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Preference Manager
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //PROGRESSBAR
        this.duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        //Timer
        textView = (TextView) findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(P14.this);

        // Ticks every 100 ms. The label shows whole seconds left, found by integer division, so
        // 44999 ms shows 44.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // update progress bar as well
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the user never set the preference.
                if (sharedPref.getBoolean("pito",true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this,
                        M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task, so M14
                // ends up as the only screen left.
                finishAffinity();
            }
        }.start();

        //Cerrar
        ImageView imageClerrar = (ImageView) findViewById(R.id.buttonClose);
        imageClerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView imageCompartir = (ImageView) findViewById(R.id.buttonShare);
        imageCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView imageContinuar = (ImageView) findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Also triggered by onStart through performClick, so an automatic resume speaks
                // the same cue.
                if(sharedPref.getBoolean("voz",true)) {
                    String valContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(valContinuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer keeps two countdowns from running at once when continue
                // is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last saved remainder. Its onTick and onFinish mirror the first
                // timer, so changes to the tick or finish logic must be made in both places.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // update progress bar as well
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first countdown, this finish path plays the whistle and speaks
                        // the name under "pito" and "voz".
                        if (sharedPref.getBoolean("pito",true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this,
                                M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView imagePausar = (ImageView) findViewById(R.id.pausa);
        imagePausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here. The running timer stops on its next tick, leaving
                // timeRemaining at that tick's value.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String valPausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(valPausar);
                }
            }
        });

        //Anterior
        final ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick and also keeps onStop from
                // scheduling an automatic resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    // Speaks the previous exercise's name, which was loaded from R.string.z49 in
                    // onCreate.
                    String valPrevio = ejercicio0Name;
                    ttsManager.initQueue(valPrevio);
                }

                Intent intent = new Intent(P14.this,
                        M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish removes only this screen, unlike the finishAffinity used when the
                // countdown finishes.
                finish();
            }
        });

        //Siguiente
        final ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    // The next button announces and opens the same exercise and screen that the
                    // countdown's finish leads to.
                    String valSiguiente = ejercicioName;
                    ttsManager.initQueue(valSiguiente);
                }

                Intent intent = new Intent(P14.this,
                        M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //ADS INTERSTICIALES
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, another one is loaded, so one is ready for the next
        // close-routine exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //Reanudar el gif
    @Override
    protected void onStart() {
        // This restarts the GIF and resumes a countdown that onStop paused. A timer the user paused
        // stays paused.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    //Pausar el gif
    @Override
    protected void onStop() {
        super.onStop();
        // When the user paused or left the screen, nothing is flagged, and returning does not
        // resume the countdown.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // This cancels the timer directly rather than waiting for the next tick, and it keeps
            // timeRemaining for the later resume.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen. It pauses and asks through the close dialog instead,
        // like the close button.
        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //BANNER
    private void setUpBottomBanner() {
        // The same request setup is used in requestNewInterstitial.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {


            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has done something in the ad that causes the user to return to the app, for example, pressing the Back button.
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad view has to follow the activity lifecycle: it is paused in onPause, resumed in
        // onResume and destroyed in onDestroy.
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

    //ADS INTERSTICIALES
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //DIALOGO PARA CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog. Callers pause the countdown around it, and
         * dismissing it does not resume anything, so the user must press continue.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, with the same effect as the
            // close icon and the keep button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonMantener = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clears this task and opens the Clase6Nivel1Entreno1 workout screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                    // As with the banner, the interstitial shows only when the monthlyId flag is
                    // false. The nested checks for the other plans take no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so any tick that runs before teardown stops the
                    // timer instead of updating views.
                    isCanceled = true;
                }
            });

            buttonMantener.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
