/*
 * Runs one timed superset exercise: it shows the exercise name, a GIF read from assets and a
 * 35-second countdown with a progress bar and a seconds label. The countdown's ticks check the
 * shared isPaused and isCanceled flags. A handler that pauses only sets a flag; the timer cancels
 * itself on its next tick, and timeRemaining keeps the last active value. The continue button
 * builds a new timer from timeRemaining, and onStop and onStart use that same path to halt and
 * resume. When the countdown ends it can whistle and speak the next exercise, then opens Pause_2
 * and finishes; users without the monthly subscription flag get a banner and an interstitial on
 * exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it also sets the progress divisor duration * 10, so the bar
     * value is the share of the duration still left, in percent.
     */
    private int duration;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither paused nor canceled; continue
     * restarts from this value, not from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it by clicking continue; a
     * timer the user had already paused stays paused on return.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Private preference file that holds the subscription flags, separate from the default
     * preferences read for the speech and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioVideo;
    private TTSManager ttsManager = null;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, so a user with no saved subscription is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Fixed values for this screen. The name, description, GIF asset and video id go to the
        // detail screen, and the next exercise name is spoken before the pause screen.
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";
        ejercicioNext =  getResources().getString(R.string.barra_m9_6);


        ImageView image = (ImageView) findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Leer el GIF como un array de bytes
        InputStream is = null;
        // The whole GIF is read into memory before the view gets it; if the asset can't be opened
        // or read, the IOException is swallowed and no animation is shown.
        try {
            is = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulos = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);

        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Opening details sets isPaused before the new screen hides this one, so onStop does not
        // mark the timer for resume and the user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titulos);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        // Default preferences hold the two switches read before speech and before the whistle;
        // both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds; the string is a constant, so parsing it cannot throw.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoSuperSet(MainActivity1.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. If it is true the banner is hidden, and the nested
        // biyearly and yearly checks just hide it again; otherwise the banner is loaded. The exit
        // dialog gates the interstitial the same way.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the time saved by the last unpaused tick, not from the full
                // duration. A fresh timer is created after the previous one is cancelled.
                final long finalString = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking at once and both
                // reaching onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(finalString, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms left gives 100 and
                            // 17500 ms gives 50.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing never cancels the timer directly; this tick sees the flag
                            // and stops it, so timeRemaining keeps the previous tick's value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Texto a voz
                if(sharedPref.getBoolean("voz",true)){
                    String hola;

                    // ttsManager is created later in onCreate, but clicks only arrive after
                    // onCreate returns, so it exists by the time this runs.
                    hola = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(hola);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);

        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Texto a voz
                if(sharedPref.getBoolean("voz",true)){
                    String hola;

                    hola = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(hola);
                }

                // Only the flag is set; the running timer cancels itself on its next tick.
                isPaused = true;
            }
        });

        // Opens the close dialog.
        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets isCanceled as well as isPaused; both stop the timer the same way, and
                // continue clears both.
                new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();

                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping stops this countdown and opens Pause_2 without calling finish, so this
                // activity stays underneath. Unlike onCountdownFinish, it plays no whistle.
                isPaused = true;
                isCanceled = true;

                // Texto a voz
                if(sharedPref.getBoolean("voz",true)){
                    String hola;
                    String next;

                    hola = getResources().getString(R.string.pausa);
                    next = ejercicioNext;
                    ttsManager.initQueue(hola+next);
                }

                Intent inte = new Intent(MainActivity1.this, Pause_2.class);

                startActivity(inte);
                overridePendingTransition(0,0);
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sets only isPaused, unlike the left arrow; the dialog's exit button sets
                // isCanceled itself.
                new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();

                isPaused = true;

                // The shared text is a store listing link built from this package name.
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent( Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=" + appPackageName;
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // The bar is drawn rotated by 180 degrees, which flips the side its fill runs from.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, computed in int and widened to long.
        final long finalString = duration * 1000;

        countDownTimer = new CountDownTimer(finalString, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded for every user; only showing it is gated, in the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloading after each close keeps an ad requested for the next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Siguiente full obtiene los ajustes de la publicidad
                requestNewInterstitial();
            }
        });

        // Primer full obtiene los ajustes de la publicidad
        requestNewInterstitial();
    }

    /**
     * Also runs right after onCreate, when resumeOnStart is still false, so the first start only
     * restarts the GIF.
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
     * Only a running timer is marked for resume. cancel stops it now rather than at the next tick,
     * and timeRemaining keeps the last tick's value.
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
     * Doesn't call super, so back never closes the activity directly; leaving goes through the
     * dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        // Dialog
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It empties the bar, whistles and speaks the pause cue
     * plus the next exercise name when those switches are on, then moves on to Pause_2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Tono
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        // Texto a voz
        if(sharedPref.getBoolean("voz",true)){
            String hola;
            String next;

            hola = getResources().getString(R.string.pausa);
            next = ejercicioNext;
            ttsManager.initQueue(hola+next);
        }

        Intent inte = new Intent(MainActivity1.this, Pause_2.class);

        startActivity(inte);
        overridePendingTransition(0, 0);

        // Unlike the skip arrow, this removes the activity, so it is not left underneath Pause_2.
        finish();
    }

    /**
     * Called only when the monthly flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Loading Ads into the Banner ...
        AdRequest adRequest = new AdRequest.Builder()
                // Add the test device ...
                .addTestDevice(DEVICE_ID)
                .build();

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
     * mBottomBanner is assigned in onCreate even for subscribers, so these lifecycle calls also
     * reach the hidden banner.
     */
    @Override
    public void onResume() {
        super.onResume();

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
        AdRequest adRequest = new AdRequest.Builder()
                // Add the test device ...
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Builds and shows the exit confirmation inside its constructor; callers create it only for
     * that effect and keep no reference.
     */
    private class DialogCerrarRutina{
        final Dialog dialog;

        private DialogCerrarRutina(Context context) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it like the close icon, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            // Incluir el diseño xml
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
                    // Starts the class screen and shows the interstitial only when the monthly
                    // flag is false. Then it finishes this activity; the nested checks do nothing.
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Stops the running countdown at its next tick so it does not also reach
                    // onCountdownFinish, then dismisses the dialog and finishes this activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            // Mostrar el cuadro de diálogo
            dialog.show();

        }
    }
}
