/*
 * Runs one timed exercise screen in a workout sequence. It shows a title and an animated GIF from
 * assets, counts down 40 seconds on a text view and a progress bar, then whistles, optionally
 * speaks, and moves on to M12. The pause, info, share and close actions stop the GIF and set
 * isPaused. Each timer tick checks that flag to cancel itself, while timeRemaining keeps the last
 * tick's value. The continue button rebuilds a timer from that value, and onStop and onStart reuse
 * this same pause and continue path. Subscription flags in a private preference file decide
 * whether the banner and interstitial ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Holds the subscription flags. It is separate from the default preferences, which hold the
     * "pito" and "voz" switches read by the timer and the buttons.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to both ad requests built in this class through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, set to 40 in onCreate. It is also the divisor that scales
     * milliseconds into progress values.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown. A running timer checks it on each tick and
     * cancels itself once it or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this exercise, so a running timer stops and onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently counting. Continue replaces it and onStop cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when it interrupted a running countdown. onStart consumes it to resume
     * exactly once.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is announced when stepping back to M11. ejercicioName is the title and the
     * name announced when moving on to M12.
     */
    String
            ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Using the application context gives every caller the
        // same file regardless of which activity asks.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getPreferenceObject().edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        // A flag that was never stored reads as false, so a user with no saved purchase counts as
        // unsubscribed and sees ads.
        boolean yesOrNo = pref.getBoolean(itemName, false);
        return yesOrNo;
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean yesOrNo) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.putBoolean(itemName, yesOrNo).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown from 40.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z75);
        ejercicioName = getResources().getString(R.string.z91);
        ejercicioDesc = getResources().getString(R.string.Desc_z91);
        // The GIF is looked up in assets by this file name. The same name and the video string are
        // forwarded to the detail screen.
        ejercicioGif = "z91.gif";
        ejercicioVideo = "z53Hkzkpvic";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and hands the bytes to the view. If the asset cannot
        // be opened, the exception is swallowed and the screen runs without animation.
        try {
            byte[] bytes;
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in the red colour resource.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_03);


        // Final copies so the anonymous click listener below can capture them.
        final  String titu = ejercicioName;
        final  String des = ejercicioDesc;
        final  String gifName = ejercicioGif;
        final  String videoName = ejercicioVideo;

        LinearLayout onDetail = (LinearLayout) findViewById(R.id.info);
        onDetail.setOnClickListener(new View.OnClickListener() {
            // Opening the details pauses the exercise. The timer cancels on its next tick, and the
            // user resumes with the continue button.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is stored true, and the nested checks set
        // that same visibility. Only when the flag is false is an ad requested into it.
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


        // This local shadows the field of the same name. The field is assigned to the timer view
        // further down, and that is the view the countdown writes to.
        TextView textView = findViewById(R.id.textPausa);
        (textView).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 40, so the countdown below starts at 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar reversed, so it shrinks from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised here, before any handler queues speech through initQueue.
        ttsManager.init(this);

        long millisInFuture = (duration) * 1000;


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the exercise like the other overlays. Resuming still
                // needs the continue button.
                new DialogInfoClases3NoEquip(P12.this);
            }
        });


        // A 100 ms interval means a pause set by any button takes effect within about one
        // interval, when onTick sees the flag.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // check if paused
                if (!isPaused && !isCanceled) {
                    // continue timer
                    P12.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // update progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // stop timer
                    cancel();
                }
            }

            public void onFinish() {

                // Both switches default to true when never set, so a fresh install whistles and
                // speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }


                progressBar.setProgress(0);
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task with the same affinity, so
                // Back from M12 does not land in this screen.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the confirm dialog and pauses; the timer stays paused if the dialog is
                // dismissed.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text message through the system chooser. The exercise is
                // paused first so the countdown does not run out behind the chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both branches restart from timeRemaining and end with the whistle if "pito" is
                // on. The voice branch also says the resume cue and announces the next exercise at
                // the end. The other branch finishes silently.
                if (sharedPref.getBoolean("voz", true)) {
                    String go = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(go);

                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    // The paused timer is cancelled and a new one is built.
                    long millisInFuture2 = timeRemaining;

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The new timer uses the same duration divisor, so progress continues on the
                    // original scale. For example, 12000 ms left gives 12000 / 400 = 30.
                    countDownTimer = new CountDownTimer(millisInFuture2, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                P12.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else
                                cancel();
                        }

                        @Override
                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            String ejercicio = ejercicioName;
                            // "voz" is not checked again here, because this branch was chosen from
                            // it when continue was pressed.
                            ttsManager.initQueue(ejercicio);

                            progressBar.setProgress(0);
                            Intent intent = new Intent(P12.this, M12.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();

                } else {

                    // Same restart as the voice branch, but without the resume cue or the closing
                    // announcement.
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    long millisInFuture2 = timeRemaining;

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(millisInFuture2, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                P12.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                // stop timer
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }

                            progressBar.setProgress(0);
                            Intent intent = new Intent(P12.this, M12.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();

                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing only sets the flag. The timer cancels itself on its next tick, and
                // timeRemaining keeps the value continue will restart from.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick. It also
                // stops onStop, which runs once the new screen covers this one, from arming a
                // resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so only this screen is removed from the task.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to M12, with the same flag
                // handling as the back arrow.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // After each close, the listener loads a fresh ad so one can be ready for the next show.
        // The first load is started at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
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
        // Runs on every start, including the first, so the GIF restarts after returning from the
        // detail screen or the share chooser.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking continue, so the restart path and its spoken cue are the same as
            // a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running gets armed for auto-resume. One the user had
        // already paused or left stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close confirmation instead of leaving, and pauses the exercise while it
        // is shown.
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog. The instance itself is not kept by callers.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it; the exercise then stays paused
            // until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Exiting opens Cl3Act, shows the interstitial only when the monthly flag is
                    // false, marks the exercise cancelled, and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Cl3Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }

                    } else {

                        mInterstitialAd.show();

                    }
                    // Marks the exercise as left, so onStop after finish does not arm a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // This dialog's continue button only dismisses the dialog. The countdown resumes only
            // through the main continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Built anew for each load, with the same test device as the banner request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner's visibility does not change with ad events.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner so it can resume its work. The null check guards
        // against a layout that lacks the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }

    }
}
