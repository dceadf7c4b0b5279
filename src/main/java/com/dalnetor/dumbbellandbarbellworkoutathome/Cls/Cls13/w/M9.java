/*
 * Runs one timed exercise step: it shows a title, a looping GIF from the assets, a 40-second
 * countdown with a progress bar and optional spoken cues, then opens P10 when time runs out. The
 * arrow buttons jump to P9 or P10 instead. Pause and resume work through the isPaused, isCanceled
 * and timeRemaining fields, which every timer tick reads; continuing builds a new timer from
 * timeRemaining. onStop halts a running timer and onStart replays the continue button. Banner and
 * interstitial ads are used only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the click listeners are registered; the listeners
     * only use it when clicked, by which time it is set.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Read by every timer tick, which cancels its own timer when this is true, so pausing needs no
     * reference to the timer.
     */
    private boolean isPaused = false;

    /**
     * Set when leaving this step; only the continue button clears it again, and onStop skips
     * arming a resume while it is true.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, which continue uses as the new timer
     * length; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes only a countdown
     * the user had not paused.
     */
    private boolean resumeOnStart = false;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the timers multiply it by 1000 and the progress math divides by
     * duration * 10.
     */
    private int duration;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;





    /**
     * Subscription flags live in the PREF_FILE store opened in private mode (0), separate from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a missing flag counts as no subscription.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the method returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, flag);
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Fixed data for this step: display name and description from resources, the GIF asset
        // file, a video id passed on to DetailActCls, and the name of the next step for the spoken
        // cue.
        ejercicioName = this.getResources().getString(R.string.z93);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z93);
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";
        ejercicioNext = this.getResources().getString(R.string.z100);


        ImageView displayImageView = (ImageView) findViewById(R.id.image);
        displayImageView.setImageResource(R.drawable.clases_13);
        TextView displayTitleView = (TextView) findViewById(R.id.titulo);


        displayTitleView.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array and handed to the view; if the asset cannot be
        // opened the exception is swallowed and no animation plays.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}


        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView displayImView2 = (ImageView) findViewById(R.id.ejer9);
        displayImView2.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting the flag makes the timer cancel itself on its next tick while
                // timeRemaining keeps the time left, so continue can pick up from there after the
                // detail screen.
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                // Pasa parametros al siguiente intent
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches; each
        // lookup below treats a missing key as true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String txtTime = "40";
        // Parsed as 40, so the first timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(txtTime); // tiempo

        ImageView displayInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        displayInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases13NoEquip infoClases13NoEquip = new DialogInfoClases13NoEquip(M9.this);


            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner loads; the biyearly and yearly checks
        // run only when monthly is already true and set the same GONE value.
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

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before a new one is built, so two timers never tick
                // at once, both writing timeRemaining and both reaching onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved time with ticks every 100 ms; for example, pausing at
                // 23400 ms gives a new 23400 ms timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives progress 100,
                            // 20000 ms gives 50 and 0 ms gives 0.
                            int progess = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progess);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // While paused or canceled the tick cancels its own timer without
                            // touching the display, leaving timeRemaining at the last running
                            // value.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = M9.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = M9.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
                // Only the flag is set here; the running timer stops itself on its next tick, at
                // most 100 ms later.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so a pending tick cancels the timer instead
                // of updating this closing screen, and onStop does not arm a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pos = M9.this.getResources().getString(R.string.pausa);
                    String ejerciclio = ejercicioName;
                    ttsManager.initQueue(pos + ejerciclio);
                }
                // Going to P9 with overridePendingTransition(0, 0) swaps screens without
                // animation, and finish removes this step from the back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pos = M9.this.getResources().getString(R.string.pausa);
                    String ejerciclio = ejercicioNext;
                    ttsManager.initQueue(pos + ejerciclio);
                }

                // Same exit as the left button but toward P10, announcing the next step's name
                // rather than this one.
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView displayButtonClose = (ImageView) findViewById(R.id.buttonClose);
        displayButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Constructing DialogCerrarRutina shows the dialog at once; the timer stays paused
                // after the dialog closes until continue is pressed.
                DialogCerrarRutina dialogClose = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView displayButtonShare = (ImageView) findViewById(R.id.buttonShare);
        displayButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text send intent wrapped in a chooser lets the user pick the sharing
                // app.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody );
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees reverses the direction in which it drains as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer) ;

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts as soon as the screen is created, covering the full 40000 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progess = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progess);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();



        // A first ad is requested now, and the close listener requests another after each ad is
        // dismissed, so the exit button has a fresh request behind it.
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
        // Restarts the GIF each time the screen becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's own handler, so the timer is rebuilt
            // from timeRemaining and the spoken cue plays exactly as on a manual press.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume; the timer is cancelled right
        // away instead of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses the countdown instead of closing the screen.
        DialogCerrarRutina dialogClose = new DialogCerrarRutina(M9.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    // listener countdown finish
    private void onCountdownFinish(){
        // Resets the bar and plays the whistle and the spoken cue for the next step, each only if
        // its switch is on, then replaces this screen with P10.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pos = M9.this.getResources().getString(R.string.pausa);
            String ejerciclio = ejercicioNext;
            ttsManager.initQueue(pos + ejerciclio);
        }

        Intent an = new Intent(M9.this, P10.class);
        startActivity(an);
        overridePendingTransition(0, 0);
        finish();

    } // end finish


    /**
     * The request registers DEVICE_ID as a test device; the listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // Banner lifecycle calls follow the activity's; the null checks cover calls made before
        // onCreate has looked up the view.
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


    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds the same test-device request as the banner and loads it into the shared interstitial
     * instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Building an instance builds and shows an untitled dialog with a transparent background; the
     * close icon and continue button only dismiss it, while the exit button leaves the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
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
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Cl13Act is started before finish is called, so it is the screen shown after
                    // this one closes.
                    Intent back = new Intent(getApplicationContext(), Cl13Act.class);
                    startActivity(back);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                // no pongas anuncios
                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false; the
                        // nested checks under a true flag do nothing.
                        mInterstitialAd.show();
                    }
                    // Marking the step canceled keeps a pending tick from updating the screen and
                    // stops onStop from arming a resume while the activity finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only closes the dialog; the countdown stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
