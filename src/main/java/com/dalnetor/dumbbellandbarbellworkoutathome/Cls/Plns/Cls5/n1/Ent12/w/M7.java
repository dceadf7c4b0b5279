/*
 * Runs one timed exercise screen in a workout sequence. It shows an animated GIF read from assets
 * and counts down 40 seconds on a text label and a progress bar. When the time is up it whistles,
 * speaks the next exercise name and moves to P8; the arrow buttons jump to P7 or P8 instead. Each
 * button and the stop hook set the shared flags isPaused and isCanceled, and the timer's onTick
 * reads them and cancels itself. timeRemaining keeps the last ticked value so the play button, or
 * a return to the screen, can build a new timer from that point. Subscription flags in a private
 * preference file decide whether banner and interstitial ads are loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.C5N1E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.DialogInfoClases5Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent12.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds. It also scales the progress value: remainingTime / (duration*10)
     * gives 40000 / 400 = 100 at the start and 0 at the end.
     */
    private int duration;
    /**
     * Created near the end of onCreate, after the click listeners are set. The listeners only use
     * it when tapped, which happens after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Set by every action that covers or leaves the screen. The timer does not stop at once; its
     * next tick, within 100 ms, sees the flag and cancels.
     */
    private boolean isPaused =false;
    /**
     * Set only when leaving the exercise (arrows, exit dialog), so a late tick stops the timer
     * even if isPaused were cleared.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick taken while running. The play button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the timer was running, so onStart resumes only runs that leaving the
     * screen interrupted, not ones the user paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Texts for the current and next exercise, used by the title, the detail screen and the spoken
     * cues.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;

    /*AdMob*/
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //IAP
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens PREF_FILE with mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reads a stored purchase flag. A key that was never saved yields false, so ads show until a
     * purchase is recorded.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sku, false);
    }
    /**
     * commit() writes to disk synchronously before returning, so a following read on any thread
     * sees the new value.
     */
    public void saveSubscribeItemValueToPref(String purchaseToken, boolean value) {
        SharedPreferences.Editor prefEdit = getPreferenceEditObject();
        prefEdit.putBoolean(purchaseToken, value);
        prefEdit.commit();
    }

    /* *****************************************************************************************
     * Your device id.
     * ****************************************************************************************/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and sets isPaused, so the timer cancels on its
        // next tick. Nothing here restarts it; the play button does that.
        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno12(M7.this);
            }
        });

        //Nombre ejercicio
        ejercicioName = getResources().getString(R.string.z102);
        //Descripción ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        //Nombre GIF de ejercicio
        ejercicioGif = "z102.gif";
        //Nombre Video de ejercicio de Youtube
        ejercicioVideo = "qWGC6RQJqGk";
        //Nombre Siguiente ejercicio
        ejercicioNext = getResources().getString(R.string.z37);
        //Imagen secundaria
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);
        //Encabezado titulo del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The GIF bytes are read fully into memory and handed to the view. If the asset cannot be
        // read, the screen carries on without an animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Detalles del ejercicio
        final String exerciseName = ejercicioName;
        // Final locals for the listener below to capture. They hold the field values as they are
        // at this point.
        final String exerciseDesc = ejercicioDesc;
        final String exerciseGif = ejercicioGif;
        final String exerciseVideo = ejercicioVideo;

        //Imagen Info de ejercicio
        ImageView Image = (ImageView) findViewById(R.id.ejer7);
        Image.setImageResource(R.drawable.ic_tool_8);

        //LinearLayout para detalle ejercicio
        LinearLayout InfoClick = (LinearLayout) findViewById(R.id.info);
        InfoClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF asset name and video id under
                // these four extra keys.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", exerciseName);
                intent.putExtra("desc", exerciseDesc);
                intent.putExtra("gif", exerciseGif);
                intent.putExtra("video", exerciseVideo);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) toggles. Each read
        // uses true as its default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Resolves to 40, so the countdown below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        //Controlador de AdMod para outros casos, ADS mostrado en algujar vista de la actividad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested checks only hide it
        // again. When the monthly flag is false, setUpBottomBanner runs whatever the other two
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        //Control el cronometro play - start
        final ImageView playImage = (ImageView)findViewById(R.id.continuar);
        playImage.setOnClickListener(new View.OnClickListener() {

            // Resume: clears both flags, cancels any previous timer and starts a new one from
            // timeRemaining, ticking every 100 ms. Example: paused at 23400 ms gives a label of 23
            // and a progress of 23400 / 400 = 58.
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long remainingTime) {
                        // This is the same tick logic as the first timer. A set flag cancels on
                        // the next tick, so timeRemaining keeps the value from the last active
                        // tick.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(remainingTime / 1000));
                            int progress = (int) (remainingTime / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = remainingTime;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The resume cue is spoken only while the "voz" preference is on, which it is by
                // default.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Control del cronometro pausa - stop
        final ImageView pauseImage = (ImageView)findViewById(R.id.pausa);
        pauseImage.setOnClickListener(new View.OnClickListener() {

            // Pause only sets the flag. The running timer stops itself on its next tick, and
            // timeRemaining is left for play to resume from.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }
                isPaused = true;
            }
        });

        //Control del cronometro back - left
        final ImageView leftImage = (ImageView)findViewById(R.id.left);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer stops on its next tick and cannot run
                // onCountdownFinish after this screen has moved on to P7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioName);
                }
                // The previous exercise opens with no transition animation, and finish() removes
                // this screen so Back does not return to it.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Control del cronometro next - right
        final ImageView rightImage = (ImageView)findViewById(R.id.right);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same move to P8 as when the countdown ends, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar actividad
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Closing the dialog leaves the timer paused
                // until play is tapped.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir APP
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store link as plain text through the system chooser. The timer stays
                // paused when the user comes back.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it empties from the opposite side as the
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int countDownInterval = 1000;
        long millisInFuture = duration*countDownInterval;

        // The first timer starts as soon as the screen is created. It counts from 40000 ms in 100
        // ms ticks and, when it ends, goes to onCountdownFinish.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long remainingTime) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(remainingTime / 1000));
                    int progress = (int) (remainingTime / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = remainingTime;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        //Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                //Load the next Interstitial
                requestNewInterstitial();
            }
        });
        // The first interstitial load starts here, so one may be ready by the time the exit dialog
        // is used.
        requestNewInterstitial();
    }

    //Control GIF-Animado, GIF se reanuda.
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start. If the timer was interrupted by onStop, a simulated
        // play click builds a new timer from timeRemaining and speaks the resume cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    //Control GIF-Animado, GIF está pausado.
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume. It is cancelled at once instead of waiting
        // for a tick, since the screen is no longer visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Control el boton back, dispositivo fisico
    @Override
    public void onBackPressed() {
        // The hardware Back key opens the exit dialog and pauses, instead of closing the screen.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by either timer's onFinish: it zeroes the bar, plays the whistle if "pito" is on,
     * speaks the next exercise if "voz" is on, then replaces this screen with P8 without
     * animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /* *****************************************************************************************
     * Bottom Banner stuff...
     * ****************************************************************************************/
    private void setUpBottomBanner() {
        // Builds a banner request that registers DEVICE_ID as a test device. The listener's
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume on to the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the activity's pause on to the banner view, so it stops its work while the screen
        // is not in front.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner view along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /* ******************************************************************************************
     * Dialogo de salida de la rutina de entrenamiento
     * *****************************************************************************************/

    private class DialogCerrarRutina{
        /**
         * A title-less dialog with a transparent window background. Because it is cancelable, Back
         * or an outside tap dismisses it like the close icon does.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the workout stays stopped until play is
                    // tapped.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and the ones below it with the same
                    // affinity, then the plan screen C5N1E12 opens. The interstitial is shown only
                    // when the monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E12.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //No Ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //No Ads
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //No Ads
                            }
                        }
                    } else {
                        //AdsMob Interstitial
                        mInterstitialAd.show();
                    }
                    // Marks the run as cancelled so any pending tick stops the timer.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: the dialog goes away and the timer stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    // Interstitial Ad - advertisement timing
    //Create and LoadMobile Ad
    private void requestNewInterstitial() {
        // Uses the same test-device request as the banner. Once loaded, mInterstitialAd.show() in
        // the exit dialog can display it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
