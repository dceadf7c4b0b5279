/*
 * Runs a ten-second "get ready" countdown before the next exercise of a giant-set routine. It
 * shows that exercise's animated GIF and title, and the info panel opens a detail screen for it.
 * One CountDownTimer updates the seconds text and a ProgressBar. When it finishes, it plays a
 * whistle and speaks the exercise name if the default preferences allow, then starts MainActivity8
 * and closes the task's activities. The pause, info, share, close and back handlers set isPaused,
 * and the timer cancels itself on its next tick; the continue button starts a new timer from
 * timeRemaining. onStop and onStart use resumeOnStart to stop a running countdown when the screen
 * is left and resume it on return, and ads load only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Shows the countdown as a value that falls from 100 toward 0, set from milliseconds left on
     * each tick.
     */
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds; it scales both the total milliseconds and the progress value.
     */
    private int duration;

    /**
     * Set by every handler that should stop the countdown; onTick sees it and cancels the timer,
     * and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the left, right or exit buttons; onStop then does not
     * mark the countdown for resumption.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a countdown that was still running, so onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String InAppitemname){
        // A product id that was never saved reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(InAppitemname,false);
    }

    public void saveSubscribeItemValueToPref(String InAppitemname, boolean isSubscribed){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(InAppitemname, isSubscribed);
        // commit writes synchronously, so the flag can be read back right after this call returns.
        editor.commit();
    }

    /**
     * Filled in onCreate; ejercicio0Name is spoken only by the left button, which returns to
     * MainActivity7.
     */
    String ejercicio0Name,ejercicioName, ejercicioDesc,ejercicioGif,ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = this.getResources().getString(R.string.man_m2_1);
        ejercicioName = this.getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m2_2);
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";

        TextView txt = (TextView) findViewById(R.id.titulo);
        txt.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the GIF from assets as bytes; on an IOException the view is left without an
        // animation and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ignored) {

        }
        ImageView img = (ImageView) findViewById(R.id.ejer8);
        img.setImageResource(R.drawable.ic_ejercicios);
        // Tints the routine's progress icon with the red colour resource.
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN );
        ImageView img2 = (ImageView) findViewById(R.id.image);
        img2.setImageResource(R.drawable.clases_b_02);

        // Final copies let the anonymous listener capture the strings it sends to the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout slider = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so onStop will not schedule an
        // automatic resume; the user resumes with the continue button.
        slider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        // add ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads; the nested biyearly and yearly
        // checks just hide the banner again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            // is Subscribed -> should not get ads
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                // is Subscribed -> should not get ads
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                    // is Subscribed -> should not get ads
                }
            }
        }else {
            setUpBottomBanner();
        }
        // ad delete--

        TextView title  = (TextView) findViewById(R.id.textPausa);
        title.setText(R.string.preparate);

        // The default preferences hold "pito" (whistle) and "voz" (voice), both read as true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds times 1000 gives 10000 ms; the int product is widened to long.
        long totalTime = duration * 1000;
        final ImageView infoClase = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown while the giant-set info is shown; nothing here resumes it.
                DialogInfoGiantSet info = new DialogInfoGiantSet(Pause_8.this);
            }
        });
        // Ticks every 100 ms. For example, with 7350 ms left the text shows 7 and the progress is
        // 7350 / (10 * 10) = 73; at the start, 10000 ms gives 100.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling from inside a tick, so timeRemaining keeps the
                // previous tick's value, up to about 100 ms more than was really left.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            // Runs only if the timer reached zero without a tick first seeing a pause or cancel
            // flag.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String activity = ejercicioName;
                    ttsManager.initQueue(activity);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from MainActivity8 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView close  = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store page address as plain text through the system chooser,
                // after pausing the countdown.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the countdown: it speaks the continue phrase, restarts the GIF, clears
                // both flags and builds a new timer from timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Shadows the outer totalTime. For example, a pause at 6400 ms left gives a new
                // 6400 ms timer whose progress continues from 64.
                long totalTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first means two timers never tick and change the
                    // shared fields at the same time.
                    countDownTimer.cancel();
                }
                // Its callbacks repeat the first timer's callbacks, so a change to one must be
                // made in both.
                countDownTimer = new CountDownTimer(totalTime, 100) {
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
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String activity = ejercicioName;
                            ttsManager.initQueue(activity);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer stops at its next tick, within about 100
                // ms.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // before this activity moves back to MainActivity7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String activity0 = ejercicio0Name;
                    ttsManager.initQueue(activity0);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and goes to MainActivity8 as onFinish does, but uses
        // finish() instead of finishAffinity(), so the activities below stay in the task.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String activity = ejercicioName;
                    ttsManager.initQueue(activity);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Once an interstitial is closed, the next one is requested so a later exit can show it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargar siguiente anuncio intersticial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF whenever the screen becomes visible again. If onStop stopped a running
     * countdown, a simulated click on continue resumes it from timeRemaining, speaking the
     * continue phrase when voice is on.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running gets marked for resumption. It is cancelled right
     * away instead of waiting for a tick, so it cannot finish and start the next exercise while
     * the screen is hidden.
     */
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
     * Does not call super, so Back opens the exit dialog and pauses the countdown instead of
     * leaving.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds the request with DEVICE_ID registered as a test device and starts loading the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //BANNER MÉTODOS

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    /**
     * Forwards the lifecycle to the banner; the null checks cover a banner that was never
     * assigned.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Its constructor builds and shows the exit dialog, and no reference to it is kept. The close
     * and continue buttons only dismiss it and leave isPaused set, so the countdown stays stopped
     * until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own drawable show around its
            // content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes back to the level's class list. The interstitial is shown only when the
                    // monthly flag is false; the nested checks change nothing.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // is Subscribed -> should not get ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // is Subscribed -> should not get ads
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // is Subscribed -> should not get ads
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled after leaving, so it cannot later open the
                    // next exercise. The exit dialog is then dismissed and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
