/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise's title, an animated
 * GIF read from assets and a 40-second countdown with a progress bar and spoken cues. The
 * countdown is paused and resumed through two shared flags, isPaused and isCanceled, which every
 * tick checks: pausing lets the running timer cancel itself, and resuming builds a fresh timer
 * from the saved timeRemaining. When time runs out, or the next button is tapped, the screen opens
 * P4 and finishes, while the back button opens P3. Subscription flags in a private preference file
 * decide whether the banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Passed as a test device to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * isPaused stops screen updates without ending the exercise, and isCanceled is set once the
     * screen is leaving. Either one makes the next tick cancel the running timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it when the
     * screen returns to the foreground.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        // Missing keys read as false, so a flag that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean status) {
        // commit writes synchronously, and its boolean success result is not checked.
        getPreferenceEditObject().putBoolean(itemName, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced so the layout below is always inflated in a single orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //region INICIALIZANDO VARIABLES
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        // Name of the following exercise, spoken when moving on to P4.
        ejercicioNext = getResources().getString(R.string.z33);
        //endregion

        //region INICIALIZANDO IMAGEN

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_02);
        //endregion

        //region INICIALIZANDO NOMBRE

        TextView nameView = (TextView) findViewById(R.id.titulo);
        nameView.setText(ejercicioName);
        //endregion

        //region INICIALIZANDO GIF

        AssetManager am;
        InputStream is;
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        am = this.getAssets();

        // Reads the whole GIF asset into memory before handing it to the view. On IOException the
        // view is left empty and the screen carries on without animation.
        try {
            is = am.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //endregion

        //region INFO
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        img = (ImageView) findViewById(R.id.ejer3);
        img.setImageResource(R.drawable.ic_tool_8);
        LinearLayout liner = (LinearLayout) findViewById(R.id.info);
        liner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here makes the running timer cancel itself on its next tick while the
                // detail screen is open. It resumes only through the continue button or onStart.
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });
        //endregion

        //region INICIALIZANDO VALORES

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; every timer and progress calculation below derives from it.
        duration = Integer.parseInt("40");
        //endregion

        //region BOTON INFORMACION

        img = (ImageView) findViewById(R.id.buttonInfoClases);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog object is what displays it; the reference itself is not used
                // afterwards.
                DialogInfoClases2NoEquip dialogInfoClases2 = new DialogInfoClases2NoEquip(M3.this);
            }
        });
        //endregion

        //region AD_BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only set the same GONE value again; otherwise a banner ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // you have purchased using monthly option
            //remove ad
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            // Load an ad into the AdMob banner view.
            // not purchased so show ad

            setUpBottomBanner();
        }

        //endregion

        //region BOTON CONTINUAR

        img = (ImageView) findViewById(R.id.continuar);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous timer is cancelled below. Clearing both flags lets this new timer
                // update the UI, starting from the saved timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved value: if the user paused at 23,400 ms, the new
                // timer runs 23.4 s instead of restarting the full 40 s.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled so two timers never both update the screen or
                    // both reach onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Actualiza la información cada 100 milisegundos
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds, so 23,950 ms displays as 23.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is the number of milliseconds per progress unit, 400
                            // for 40 s. Progress therefore runs from 40,000 / 400 = 100 down to 0,
                            // and at 30,000 ms it is 75.
                            int ratio = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(ratio);
                            // Saved only on ticks that updated the screen, so a paused timer keeps
                            // the value that was shown when it stopped.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancela la cuenta regresiva
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                // The "voz" setting defaults to true, so speech stays on until the user turns it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        img = (ImageView) findViewById(R.id.pausa);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // The timer is not cancelled here. Its next tick sees the flag and cancels itself,
                // leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });
        //endregion

        //region BOTON ATRAS
        img = (ImageView) findViewById(R.id.left);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set before leaving so the running timer cancels itself on its
                // next tick rather than reaching onFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String VozEjercicio = ejercicioName;
                    ttsManager.initQueue(pausa + VozEjercicio);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Zero animation IDs switch screens with no transition, so consecutive exercises
                // replace each other directly.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //endregion

        //region BOTON SIGUIENTE
        img = (ImageView) findViewById(R.id.right);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as the back button, but it speaks the next exercise's name and opens P4,
                // the screen also reached when the countdown ends.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String VozEjercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + VozEjercicio);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //endregion

        //region CERRAR RUTINA
        img = (ImageView) findViewById(R.id.buttonClose);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
                // The countdown pauses while the close dialog is open. Dismissing the dialog
                // through its close or continue buttons leaves isPaused set, so the countdown
                // stays halted until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //endregion

        //region COMPARTIR RUTINA

        img = (ImageView) findViewById(R.id.buttonShare);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Shares fixed text rather than anything about the current exercise.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        //endregion

        //region TIMER & PROGRESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as progress falls toward 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // Created here, after the listeners are set but before any of them can run, since click
        // events are only delivered once onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40,000 ms for the first run, computed in int and then widened to long.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Actualiza la información cada 100 milisegundos
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int ratio = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(ratio);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancela la cuenta regresiva
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Starts counting as soon as the screen is created, without waiting for a tap.
        countDownTimer.start();
        //endregion

        //region INTERSTITIAL_AD

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each close of the interstitial requests a new one, so an ad can be loaded for the next
        // exit through the close dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        //endregion
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF stopped by onStop; this also runs on first launch, right after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so returning to the screen restarts the timer
            // from timeRemaining and, with voice on, speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; one the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, since no screen updates matter
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same confirmation dialog as the close button
        // and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Set to 0 explicitly because the last tick may have left a small positive value.
        progressBar.setProgress(0);
        // "pito" defaults to true, so the whistle plays unless the setting is turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String VozEjercicio = ejercicioNext;
            ttsManager.initQueue(pausa + VozEjercicio);
        }
        // Same destination as the next button, so finishing the countdown and skipping forward end
        // the same way.
        Intent intent = new Intent(this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Each call builds a new request, and the listener's empty methods react to nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards lifecycle events to the banner so it resumes, pauses and is released along with
        // the activity, even when it is hidden.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance shows the dialog, with every setup step inside the constructor. It is
     * an inner class because its buttons use the activity's flags, ads and preferences.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Cl2Act.class);
                    startActivity(intent);
                    // Same rule as the banner: a true monthly flag skips the interstitial, and the
                    // nested reads change nothing. Otherwise show is called on the interstitial
                    // while Cl2Act starts.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as leaving so a timer still ticking cancels itself before
                    // the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the countdown resumes through the activity's
                    // continue button.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
