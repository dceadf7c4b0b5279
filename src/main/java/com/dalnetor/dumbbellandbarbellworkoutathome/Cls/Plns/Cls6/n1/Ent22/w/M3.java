/*
 * Runs one timed exercise step: it shows an animated GIF from the app assets, counts down 35
 * seconds with a progress bar and a seconds label, then opens P4 and finishes. Every timer tick
 * checks the shared flags isPaused and isCanceled, so any handler that sets either flag stops the
 * running timer on its next tick. The continuar button clears both flags and builds a new timer
 * from the saved timeRemaining. onStop and onStart use the same path to halt and resume a running
 * countdown. Spoken prompts go through TTSManager when the "voz" preference is on, and the bottom
 * banner is loaded only when the monthly subscription flag in the "MyPrfDB" preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds subscription flags keyed by item id. The
     * "voz" and "pito" switches are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Created near the end of onCreate; every speaking handler runs from a later click or timer
     * callback and uses this instance.
     */
    private TTSManager ttsManager = null;

    /**
     * isPaused is set by pause, info, share and the exit dialog. isCanceled is also set by
     * navigation and by leaving the routine. Either flag stops the timer on its next tick, and
     * only the continuar handler clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused. The continuar handler uses it as
     * the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart can restart it; a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private TextView textView;
    private ProgressBar progressBar;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Countdown length in seconds. It is also the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;

    private SharedPreferences sharedPref;

    //For subscription preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false when nothing has been stored yet for itemId, so the default is "not
     * subscribed".
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit writes synchronously, so a read straight after this call sees the new value.
        prefEditor.putBoolean(itemId, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    DialogInfoClases6Nivel1Entreno22 dialogo = new DialogInfoClases6Nivel1Entreno22(M3.this);

                }
        });

        // Exercise data for this step. ejercicioNext is the name spoken before moving to P4.
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF bytes are read whole from assets and passed to the view. An IOException is
        // caught with nothing done, so the screen stays without animation and the timer still
        // runs.
        try {
            //Gif
            String assetName = ejercicioGif;
            InputStream is = getAssets().open(assetName);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView iconoAnt = findViewById(R.id.ejer3);
        iconoAnt.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_tv = findViewById(R.id.info);
        info_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Default shared preferences; "voz" (voice prompts) and "pito" (whistle) both default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A true monthly flag hides the banner. The nested biyearly and yearly checks only hide it
        // again, so the monthly flag alone decides whether setUpBottomBanner runs.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // Resumes from where the last active tick left off. The old timer is cancelled
                    // first so that two timers never update the same views.
                    long countdownTime = timeRemaining;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(countdownTime, 100) {
                        public void onTick(long millisUntilFinished) {
                            if(!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // Maps remaining time to a 0–100 range: with duration 35, 35000 /
                                // 350 = 100 at the start, 17500 / 350 = 50 halfway, falling toward
                                // 0.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);

                                timeRemaining = millisUntilFinished;
                            }else{
                                // The pause and navigation handlers only set flags; the timer
                                // stops itself here within about 100 ms, and timeRemaining keeps
                                // the last unpaused value.
                                cancel();
                            }
                        }

                        public void onFinish() {
                            onCountdownFinish();
                        }
                    }.start();

                    // Announces resumption when voice prompts are on (the default).
                    if(sharedPref.getBoolean("voz", true)) {
                        String sig = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(sig);
                    }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the animation and flag change here. The timer notices isPaused on its
                    // next tick and cancels itself.
                    gifImageView.stopAnimation();

                    if(sharedPref.getBoolean("voz", true)) {
                        String pause = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(pause);
                    }

                    isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting both flags makes the timer cancel on its next tick, so it does not
                    // keep running or reach onCountdownFinish after this screen has moved on.
                    isPaused = true;
                    isCanceled = true;

                    if(sharedPref.getBoolean("voz", true)) {
                        String txt = getResources().getString(R.string.pausa);
                        String ejercicio = ejercicioName;
                        // The prompt string and the exercise name are joined with no separator.
                        ttsManager.initQueue(txt + ejercicio);
                    }

                    Intent intent = new Intent(M3.this, P3.class);
                    startActivity(intent);
                    // Passing 0, 0 turns off the transition animation. finish() keeps this step
                    // off the back stack.
                    overridePendingTransition(0, 0);
                    finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    isPaused = true;
                    isCanceled = true;

                    if(sharedPref.getBoolean("voz", true)) {
                        String txt = getResources().getString(R.string.pausa);
                        String ejercicio = ejercicioNext;
                        ttsManager.initQueue(txt + ejercicio);
                    }

                    Intent intent = new Intent(M3.this, P4.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
            }
        });

        ImageView cerrarT = findViewById(R.id.buttonClose);
        cerrarT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Building the object shows the exit dialog; the reference is not kept.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(M3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Share Rutina
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the app's store link through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties from the other side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms, with a tick every 100 ms.
        long countdownTime = duration * 1000;
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded up front and reloaded in onAdClosed, so a fresh ad can be
        // loaded after each one is shown.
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
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continuar handler, which clears both flags and starts a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resumption. If the user had already
        // paused or left, resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The back button shows the exit confirmation and pauses, instead of closing the activity.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from the timer's onFinish. It empties the progress bar, whistles if "pito" is on,
     * announces the next exercise if "voz" is on, then replaces this screen with P4 without an
     * animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String txt = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(txt + ejercicio);
        }

        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The test-device id is registered on every request built here and in
        // requestNewInterstitial.
        AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate. The null check guards these lifecycle calls for
        // the banner.
        if(mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirm-exit dialog. Its constructor builds the dialog and shows it. Callers set isPaused
     * themselves, so the timer stays stopped while the dialog is open.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap can dismiss the dialog. Like the x and continuar buttons,
            // that leaves the countdown paused until the main continuar button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView x = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens Clase6Nivel1Entreno22, sets isCanceled so the stopped timer
                    // cannot resume, and finishes this step.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the countdown resumes only through the main
                    // continuar button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
