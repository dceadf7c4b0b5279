/*
 * Runs one timed exercise step of a workout. onCreate shows the exercise's name, image and looping
 * GIF, wires the control buttons and starts a 20-second countdown that drives the progress bar and
 * the seconds label. Pause, info, share, close and the back key set isPaused, and the running
 * timer then cancels itself on its next tick, leaving the unelapsed milliseconds in timeRemaining;
 * continue builds a fresh timer from that value. onStop and onStart use the same pair of steps to
 * suspend and resume across backgrounding. The countdown's end and the right arrow move on to P6,
 * the left arrow goes to P5, and the close dialog's exit goes to C5N1E4; ads appear only while the
 * stored monthly flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.C5N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.DialogInfoClases5Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /*** Counter ***/
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should stop the countdown; the timer does not stop at once, it
     * cancels itself on the next onTick that sees this true.
     */
    private boolean isPaused = false;
    /**
     * True once the activity is leaving for another screen; with isPaused it stops ticks, and it
     * makes onStop skip the resume flag so a screen being left is not restarted.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to run, copied from each live tick; the continue button restarts from
     * this value, which stays 0 until a first tick records one.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it only in that case;
     * onStart clears it before resuming so the resume happens once.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, also the base of the progress divisor in onTick.
     */
    private int duration;

    /*** Ad Mob ***/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /*** Preferences ***/

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preference store, read for the "voz" voice switch and the "pito" whistle switch,
     * both true when unset; subscription flags live in PREF_FILE instead.
     */
    private SharedPreferences sharedPref;

    /**
     * Opens PREF_FILE in mode 0 (private) through the application context, so any screen opening
     * the same name shares these values.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }


    /**
     * Returns false for a key never written, so a user with no stored purchase is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }


    /*** To Show Gif ***/

    private GifImageView gifImageView;
    /**
     * Text and asset names for the current exercise; ejercicioNext is the name spoken when moving
     * forward to P6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        /*** Dialog Info ***/

        ImageView infoClases5Nivel1Entreno4 = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and pauses the countdown; nothing here restarts
        // it, so the user resumes with the continue button.
        infoClases5Nivel1Entreno4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel1Entreno4(M5.this);
            }
        });


        /*** Para Cambiar el Nombre, Gif y Desc ***/

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // Asset file name read by the GIF loader below and passed on to the detail screen.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be opened, the view stays without animation and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown, then opens DetailActCls with the title, description, GIF name and
        // video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        /*** Obtener tiempo por segundos ***/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 20-second step: duration becomes 20, so the first timer runs 20000 ms.
        final String time = ("20");
        duration = Integer.parseInt(time);

        /*** Ocultar banner ***/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //isSubscribed
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is hidden whenever the monthly flag is stored true; when it is false the
            // banner is loaded, whatever the other two flags hold.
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


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes a paused countdown: clears both flags before the new timer's first tick reads
        // them, cancels any older timer so two never run at once, and starts a new one from
        // timeRemaining with a 100 ms interval.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled)
                        {
                            // Whole seconds by integer division, e.g. 19999 ms shows 19.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining share in hundredths: millis/(duration*10), so with
                            // duration 20 it is 20000/200 = 100 at the start, 10000/200 = 50
                            // halfway and 0 at the end.
                            int progress = (int) (millisUntilFinished/(duration*10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            // Cancelling from inside the callback is what halts a paused timer;
                            // timeRemaining keeps the value from the last live tick.
                            this.cancel();
                        }

                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }


                }.start();

                /*** Voz ***/

                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken cue queued through TTSManager while the voice preference is on.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                /*** Voz ***/

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                    // Set after the voice cue is queued; the timer stops on its next tick.
                    isPaused = true;
            }
        });


        ImageView el = (ImageView) findViewById(R.id.left);
        el.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Setting both flags before leaving makes any pending tick cancel the timer and
                // keeps onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                /*** Voz ***/

                if (sharedPref.getBoolean("voz", true)) {
                    String tiempoPausa = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(tiempoPausa + text);
                }


                // Goes back to P5 with no transition animation and finishes this screen so it does
                // not stay on the back stack.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView er = (ImageView) findViewById(R.id.right);
        er.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;

                /*** Voz ***/

                if (sharedPref.getBoolean("voz", true)) {
                    String tiempoPausa = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(tiempoPausa + text);
                }


                // Same forward step as onCountdownFinish: announce the next exercise, open P6,
                // finish.
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView cerrarr = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit confirmation and pauses the countdown; dismissing the dialog does not
        // resume it.
        cerrarr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(M5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text share through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });


        /*** Setup progress bar ***/

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar fills from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        /*** Por Voz ***/

        ttsManager = new TTSManager();
        // Created before the first timer starts and before any button can queue speech.
        ttsManager.init(this);


        /*** Cronometro ***/

        final long temps = duration * 1000;

        // Initial countdown of duration * 1000 = 20000 ms with the same tick logic as the continue
        // button's timer, started at once on create.
        countDownTimer = new CountDownTimer(temps, 100) {


            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled)
                {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished/(duration*10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
                else
                {
                    this.cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }


        }.start();



        /*** Setup Admob ***/

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        //noinspection deprecation
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new request, so a later exit has an ad loading
        // again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load starts here so an ad can be ready by the time the user exits.
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF and, if onStop suspended a running countdown, replays the continue button,
     * which clears the flags and restarts from timeRemaining.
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
     * Only a running countdown (neither flag set) is marked for resumption; one the user paused or
     * left stays stopped. The timer is cancelled directly here instead of waiting for a tick.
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

    /*** Boton atras ***/

    @Override
    public void onBackPressed() {
        // The back key opens the exit confirmation instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(M5.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows a title-less, cancelable dialog with a transparent window background; its
     * close and continue buttons only dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {


                    // Exit opens C5N1E4, shows the interstitial only when the monthly flag is
                    // false, then marks this screen cancelled and finishes it.
                    startActivity(new Intent(M5.this.getApplicationContext(), C5N1E4.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }

                    } else {

                        mInterstitialAd.show();

                    }


                    // Makes any pending tick cancel the timer and stops onStop from flagging a
                    // resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });
            dialog.show();

        }
    }

    /**
     * Reached from onFinish of either timer: empties the bar, plays the whistle if "pito" is on,
     * announces the next exercise if "voz" is on, then replaces this screen with P6.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        /*** Sonido de Final ***/

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        /*** Voz ***/

        if (sharedPref.getBoolean("voz", true)) {
            String tiempoPausa = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(tiempoPausa + text);
        }

        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



//******************************************************************
/*** Banner ***/

    private void setUpBottomBanner() {
        //request test ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //load and display
        mBottomBanner.loadAd(adRequest);
        //set ad listener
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
     * Resumes the banner after onPause paused it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is out of the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*** Interstitial ***/

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device, the same way the banner request does.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loading runs in the background; the listener set in onCreate calls this again after
        // every close.
        mInterstitialAd.loadAd(adRequest);
    }
}
