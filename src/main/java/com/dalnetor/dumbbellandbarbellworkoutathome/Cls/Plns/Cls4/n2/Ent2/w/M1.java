/*
 * Runs one timed exercise screen: it shows the exercise title and a GIF from assets, counts down
 * 40 seconds on a progress bar and a seconds label, and when time runs out plays an optional
 * whistle and spoken cue, then opens P2 and closes itself. The shared flags isPaused and
 * isCanceled drive every pause: buttons and lifecycle calls only set them, and the running timer
 * cancels itself on its next tick, leaving the last live value in timeRemaining. The continue
 * button, also triggered from onStart after an onStop interruption, builds a fresh timer from that
 * value. Subscription flags in a private preference file decide whether banner and interstitial
 * ads appear, while voice and whistle settings come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.C4N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.DialogInfoClases4Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * duration is the exercise length in seconds, set to 40 in onCreate and used both to start the
 * first timer and to scale the progress value.
 */
public class M1 extends AppCompatActivity { private int duration; private ProgressBar progressBar; private
TextView textView;
    /**
     * Created and initialised in onCreate before any listener can fire; every spoken cue goes
     * through its initQueue, gated by the voz preference.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise; the running timer reads it on its next
     * tick and cancels itself rather than updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when moving to the next screen or leaving the routine; like isPaused it stops ticks, and
     * the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as stored by the last live tick; 0 until the first tick runs, and the
     * starting value for any timer the continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes an interruption caused by
     * leaving the screen but not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private file holding the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences holding the voz and pito switches, both treated as on when the key is
     * missing.
     */
    private SharedPreferences sharedPref;
    /**
     * Registered as a test device on every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Exercise title, description, asset GIF name, video id and next exercise name, all fixed in
     * onCreate.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Mode 0 is the private mode, and the application context is used so the same file is read
     * from any screen.
     */
    private SharedPreferences getPreferenceObject() {

        return       getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return this.getPreferenceObject().edit();
    }
    /**
     * Returns false for a key never saved, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously and blocks until the write is done.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait locked, rotating the device does not recreate the activity, which would
        // run onCreate again and start a new 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView setInfoClases = findViewById(R.id.buttonInfoClases);
        setInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and sets isPaused so the timer cancels on its next tick; resuming
                // needs the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel2Entreno2(M1.this);
            }
        });




  // Fixed content for this exercise; ejercicioNext is the name spoken when moving on.
  ejercicioName  = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif  = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext  = getResources().getString(R.string.z15);




        final ImageView backdrop = findViewById(R.id.image);
        backdrop.setImageResource(R.drawable.clases_04);
        TextView setTitulo = findViewById(R.id.titulo);
        setTitulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // An IOException leaves the GIF view empty while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies so the anonymous listener below can capture them.
        final String  titulo  = ejercicioName;
        final String  desc    = ejercicioDesc;
        final String  gif     = ejercicioGif;
        final String  video   = ejercicioVideo;



        ImageView setear = findViewById(R.id.ejer1);
        setear.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Because isPaused is already true when onStop runs, coming back from the detail
                // screen does not auto-resume; the user presses continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent swapIntent = new Intent(M1.this, DetailActCls.class);
                swapIntent.putExtra("titulo",titulo);
                swapIntent.putExtra("desc",desc);
                swapIntent.putExtra("gif",gif);
                swapIntent.putExtra("video",video);
                startActivity(swapIntent);
            }
        });



        // Hides the five extra exercise slots of the shared layout.
        ImageView setEjer11 = findViewById(R.id.ejer11);
        setEjer11.setVisibility(View.GONE);
        ImageView setEjer12 = findViewById(R.id.ejer12);
        setEjer12.setVisibility(View.GONE);
        ImageView setEjer13 = findViewById(R.id.ejer13);
        setEjer13.setVisibility(View.GONE);
        ImageView setEjer14 = findViewById(R.id.ejer14);
        setEjer14.setVisibility(View.GONE);
        ImageView setEjer15 = findViewById(R.id.ejer15);
        setEjer15.setVisibility(View.GONE);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(M1.this);
        // duration becomes 40, so the first timer starts at 40000 ms.
        String zeitDaueur = String.valueOf("40");
        duration = Integer.parseInt(zeitDaueur);


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // A true monthly flag hides the banner whatever the other two flags hold; only when it is
        // false is a banner ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {

            setUpBottomBanner();
        }


                ImageView setContinuar = findViewById(R.id.continuar);
                setContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.startAnimation();

                        isPaused = false;
                        isCanceled = false;

                        // Resumes from the last value a live tick stored. The paused timer is
                        // cancelled first, so only the new one runs.
                        long currentTimeRemaining = timeRemaining;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Example: paused after a tick stored 23400 ms, the new timer starts at
                        // 23400 and the label shows 23 through integer division.
                        countDownTimer = new CountDownTimer(currentTimeRemaining, 100) {
                            @Override
                            public void onTick(long timeRemaining) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(timeRemaining / 1000));
                                    // Remaining time over duration*10 gives a 0 to 100 value:
                                    // 40000 / 400 = 100 at the start, 20000 / 400 = 50 halfway.
                                    int progress = (int) (timeRemaining / (duration * 10));
                                    progressBar.setProgress(progress);

                                    // Only live ticks store the value, so a paused or cancelled
                                    // timer leaves the last shown time for continue to resume
                                    // from.
                                    M1.this.timeRemaining = timeRemaining;
                                } else {
                                    // A tick after a pause or cancel stops this timer instead of
                                    // touching the screen.
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                                onCountdownFinish();
                            }
                        };

                        countDownTimer.start();

                        // Voice cues default to on when the voz key is missing.
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(text);
                        }
                    }
                });






        ImageView setPausa = findViewById(R.id.pausa);
        setPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only sets isPaused after speaking; the countdown stops on its next tick and
                // timeRemaining keeps its last live value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });




        ImageView setIzq = findViewById(R.id.left);
        setIzq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Opens the exit dialog and pauses; closing the dialog without leaving keeps the
                // timer paused until continue is pressed.
                new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });





        ImageView setAde = findViewById(R.id.right);
        setAde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the running timer on its next tick, keeping it from reaching
                // onCountdownFinish and opening P2 again.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(text + name);
                }

                // Unlike onCountdownFinish, this does not call finish, so this screen stays on the
                // back stack.
                Intent swapIntent = new Intent(M1.this, P2.class);
                startActivity(swapIntent);
                overridePendingTransition(0, 0);
            }
        });




        ImageView setClose = findViewById(R.id.buttonClose);
        setClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same exit path as the left arrow and the back key.
                new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });






        ImageView setShare = findViewById(R.id.buttonShare);
        setShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                    // Pauses before the chooser covers the screen.
                    gifImageView.stopAnimation();
                    isPaused = true;

                // Shares a plain-text store link through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });





        // Rotated 180 degrees so the bar fills from the opposite end.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Speech is set up here, before the first timer starts, because clicks and onFinish can
        // only queue speech after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 = 40000 ms, ticking every 100 ms.
        long currentTimeRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(currentTimeRemaining, 100) {
            @Override
            public void onTick(long timeRemaining) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);

                    M1.this.timeRemaining = timeRemaining;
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


        // A load is requested at once and again after every close, through the listener below.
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
        // Restarts the GIF on every start, including the first, when resumeOnStart is still false
        // and the first timer is left alone.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to build a new timer from timeRemaining, clear both
            // flags and speak the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for auto-resume; an exercise the user had
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Shows the exit dialog instead of leaving directly.
        new DialogCerrarRutina(M1.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }





    /**
     * Runs when a timer completes without being cancelled: clears the bar, plays the whistle if
     * pito is on, speaks the pause text followed by the next exercise name if voz is on, then
     * opens P2 without a transition and finishes this activity so back does not return to a spent
     * countdown.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String name = ejercicioNext;


            ttsManager.initQueue(text + name);
        }



        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Constructing one builds and shows the exit dialog at once; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView alarmClose = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);

              Button continuar = dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the continue button only dismiss the dialog, so the exercise
            // stays paused.
            alarmClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clickedView) {
                    dialog.dismiss();
                }
            });



            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {


                    // finishAffinity closes this activity and those below it in the same task
                    // before C4N2E2 is started.
                    M1.this.finishAffinity();
                    Intent swapIntent = new Intent(getApplicationContext(), C4N2E2.class);
                    startActivity(swapIntent);


                    // The interstitial is shown only when the monthly flag is false.
                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

                    if (monthly == false) {
                        mInterstitialAd.show();
                    } else {

                        boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearly) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }


                    // Also marks the countdown cancelled, so no later tick updates this screen.
                    isCanceled = true;
                }
            });





            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View clickedView) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Loads a banner with the test device registered; both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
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
        // mBottomBanner is null only if the layout lacks the view; these checks keep the lifecycle
        // forwarding from failing then.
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

    /**
     * Builds a fresh request on each call, since it runs in onCreate and again after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



}
