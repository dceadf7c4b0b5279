/*
 * Runs a 60-second rest countdown before one exercise of a workout routine, showing that
 * exercise's title, animated GIF and a shrinking progress bar, then opens MainActivity12 when time
 * runs out. Pause, info, dialog and share actions set isPaused, and onTick cancels the running
 * countdown once it sees that flag, leaving timeRemaining as the point to restart from. The
 * continue button builds a new countdown from timeRemaining. onStop and onStart reuse that path
 * through resumeOnStart, so leaving the screen pauses the rest and coming back resumes it.
 * Subscription flags stored in a private preference file decide whether the bottom banner and the
 * exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    /**
     * Rest length in seconds; also the base of the divisor that turns remaining milliseconds into
     * the progress value on every tick.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that stops the rest and read by onTick, which cancels the countdown when
     * it is true; only the continue button clears it.
     */
    private boolean isPaused =false;
    /**
     * Set when the screen is being left (left, right, exit dialog), so a tick that still arrives
     * updates no views and cancels instead.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; continue restarts from this value, so each live
     * tick must store it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes only rests
     * the user had not paused.
     */
    private boolean resumeOnStart = false;


    /**
     * ejercicio0Name is spoken when going back and ejercicioName when going forward; onCreate
     * loads both from the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc,ejercicioGif, ejercicioVideo;

    /******************** ANUNCIOS *************************/
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /*****************************************************************/

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Name of the preference file holding subscription flags, separate from the default
     * preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    //Metodos para las compras
    // Get Preference Object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // Get Editor Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // Get Boolean Value from SharedPreferences
    public boolean getSubscribeItemValueFromPref(String key) {
        // An absent key reads as false, so a flag that was never saved counts as no subscription.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing portrait means a rotation never recreates the activity, which would run onCreate
        // again and start a second countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = this.getResources().getString(R.string.barra_m7_17);
        ejercicioName = this.getResources().getString(R.string.barra_m7_17);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m7_17);
        // Asset file name, also passed to the detail screen as the "gif" extra.
        ejercicioGif = "barra_m7_17.gif";
        ejercicioVideo = "2U73BepNO-I";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes; if reading
        // throws IOException, the view has no animation and setup continues.
        try {
            byte[] a = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(a);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView firstImage = (ImageView)findViewById(R.id.image);
        firstImage.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info =findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the rest, and because isPaused is already true
                // when onStop runs, coming back does not resume automatically; the user must press
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_12.this, DetailActCls.class);
                i.putExtra("titulo",titulo1);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        /******************** ANUNCIOS *************************/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the stored monthly flag decides here: true hides the banner, false loads it through
        // setUpBottomBanner.
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true ) {
            mBottomBanner.setVisibility(View.GONE);

            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true ) {
                mBottomBanner.setVisibility(View.GONE);

                if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true ) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }
        /*****************************************************************/


        TextView pausa =findViewById(R.id.textPausa);

        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is always 60 here, and timeCountInMilliSeconds
        // below becomes 60 * 1000L = 60000.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains in the opposite direction as the
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The 1000L literal makes the multiplication use long arithmetic.
        long timeCountInMilliSeconds = duration * 1000L;


        ImageView infoClases =findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the class info dialog pauses the rest; nothing in this listener restarts
                // it, so the continue button is needed afterwards.
                new  DialogInfoClase9Entreno8(Pause_12.this);
            }
        });

        // First countdown of the rest: 60000 ms in total, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {
            public void onTick(long millisUntilFinished) {
                // When paused or canceled, the tick updates nothing and calls cancel() on this
                // timer, so timeRemaining keeps the last live value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is 600 for a 60 s rest, so the value is 100 at 60000 ms, 50 at
                    // 30000 ms and 0 near the end, i.e. the percent of rest left.
                    int progressCalculated = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressCalculated);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Whistle and spoken exercise name are both on when the "pito" and "voz"
                // preferences were never set.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());}

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity12 does not return to this rest screen.
                finishAffinity();



            }
        }.start();

        ImageView close =findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                  // The exit dialog is shown first and then the rest is paused; the dialog's
                  // continue button only dismisses it, so the timer stays stopped until the
                  // screen's continue button is pressed.
                  new DialogCerrarRutina(Pause_12.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share =findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text ACTION_SEND through a chooser; the rest is already paused, so onStop
                // will not mark it for automatic resume.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar =findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume path shared by the continue button and by onStart through performClick,
                // so an automatic resume also speaks the continue phrase when voice is on.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Flags are cleared before the new timer starts; otherwise its first tick would
                // see the old flags and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeCountInMilliSeconds = timeRemaining;

                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two countdowns from writing
                    // timeRemaining and the views at once, for example when continue is pressed
                    // while a countdown is running.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first countdown, but the total is the
                // remaining time, e.g. 23400 ms if paused there; progress still divides by
                // duration * 10, so the bar continues from 39.
                countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progressCalculated = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressCalculated);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa2 =findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing keeps timeRemaining and the current bar; the next tick sees isPaused and
                // cancels the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left =findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so any tick still delivered only cancels.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right =findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping forward opens the same screen that the finished countdown opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        /******************** ANUNCIOS *************************/

        mInterstitialAd = new InterstitialAd (getApplicationContext());
        // Ad unit id comes from a string resource; the ad is loaded here and reloaded after each
        // close, so one can be ready for the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an interstitial closes, a fresh one is requested, because one that has been shown
        // is not shown again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.

                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        /*****************************************************************/

    }

    /***************** GIF ******************************************/
    private GifImageView gifImageView;

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click, so the resume runs once per stop/start pair.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; a rest the user paused
        // stays paused across stop and start.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /********************************************************************/

    private class DialogCerrarRutina {

        /**
         * Builds and shows an exit dialog with no title and a transparent background; constructing
         * it is enough, and the instance is not kept.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close button and leaves
            // the rest paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Exit opens the routine screen, shows the interstitial unless the monthly
                    // flag is set, marks the rest canceled and finishes this screen.
                    startActivity(new Intent(getApplicationContext(),Clase9ActivityEntreno8.class));

                    /******************** ANUNCIOS *************************/

                    if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true ) {
                        // Only the monthly flag leads to a different outcome, as for the banner in
                        // onCreate.
                        if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true ) {
                        if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true ) {

                        }}
                    } else {
                       mInterstitialAd.show();
                    }
                    /*****************************************************************/

                    isCanceled = true;
                    // isCanceled makes any late tick cancel instead of updating the views of a
                    // finishing activity.
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    /************************* INTERSTITIAL ANUNCIOS ***********************************************/

    @Override
    public void onBackPressed() {

        // Back does not leave directly; like the close button, it opens the exit dialog and pauses
        // the rest.
        new DialogCerrarRutina(Pause_12.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /************************* INTERSTITIAL ANUNCIOS ***********************************************/
    private void requestNewInterstitial() {

        // Both ad requests are built the same way and add the same literal as DEVICE_ID as a test
        // device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /***********************************************************************************************/

    /************************* BOTTOM ANUNCIOS ***********************************************/
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        // Loading starts before the listener is attached; both listener callbacks are empty.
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
        // The banner is resumed and paused with the activity, so it does its work only while the
        // screen is in the foreground.
        if (mBottomBanner != null)
            mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases it when this activity ends.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /***********************************************************************************************/
}
