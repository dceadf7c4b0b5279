/*
 * Runs one timed superset exercise screen. It shows the exercise name, description and looping
 * GIF, counts down 35 seconds with a rotated progress bar and spoken cues, then hands over to a
 * pause screen and finishes itself. Every control shares the isPaused and isCanceled flags, which
 * each timer tick checks, so a running CountDownTimer cancels itself within 100 ms. onStop and
 * onStart use resumeOnStart to freeze the countdown and restart it from timeRemaining.
 * Subscription flags in a private preference file decide whether the banner loads and whether the
 * interstitial is shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Preference file for the subscription flags, kept apart from the default preferences that
     * hold the voice and whistle switches.
     */
    public static final String PREF_FILE="MyPrfDB";
    /**
     * Passed through addTestDevice to every AdRequest built here.
     */
    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Unknown keys read as false, so a device with no stored purchase counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey, false);
    }
    /**
     * commit writes synchronously and returns whether it succeeded, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean value) {
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait so turning the device does not recreate the activity and restart the
        // countdown from onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif = "man_m2_9.gif";
        ejercicioVideo = "ZtcHYLIKiho";
        // The next-exercise name spoken by the right arrow and on expiry comes from the same
        // string resource as the current name.
        ejercicioNext = getResources().getString(R.string.man_m2_9);

        ImageView imageViewAb = (ImageView) findViewById(R.id.image);
        imageViewAb.setImageResource(R.drawable.clases_b_02);

        TextView textViewAb = (TextView) findViewById(R.id.titulo);
        textViewAb.setText(ejercicioName);

        // Effectively final copies, so the info listener below can capture them for the detail
        // screen extras.
        String titu= ejercicioName;
        String des= ejercicioDesc;
        String gi= ejercicioGif;
        String vid= ejercicioVideo;

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array. If the file cannot be opened, the
        // IOException is caught, the view stays without animation and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageViewTool = (ImageView) findViewById(R.id.ejer11);
        imageViewTool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.info);
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // Sets isPaused, so the timer cancels itself on its next tick and onStop will not
                // arm resumeOnStart. After returning from the detail screen, the user must press
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity11.this,DetailActCls.class);

                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",gi);
                i.putExtra("video",vid);
                startActivity(i);
            }
        });

        // The voice ("voz") and whistle ("pito") switches live in the default preferences, and
        // both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration is in seconds and scales both the initial timer length and the progress
        // formula.
        String timerValue = "35";
        duration = Integer.parseInt(timerValue);

        ImageView ImageViewInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        ImageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Only pauses the timer; closing the info dialog does not resume it, which is left
                // to the continue button.
                new DialogInfoSuperSet(MainActivity11.this);

            }
        });


        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Subscribe
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Banner visibility rests only on the monthly flag. When it is true, the banner is
            // hidden whatever the other two flags hold; when it is false, setUpBottomBanner loads
            // an ad.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // Resumes from timeRemaining, the value saved on the last tick before the pause.
                // For example, pausing at 20400 ms left starts a 20400 ms timer whose first tick
                // shows 20 and a progress of 58.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The previous timer is cancelled first, so two live timers cannot both reach
                // onFinish and open the pause screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                };

                countDownTimer.start();

                Boolean check = sharedPref.getBoolean("voz",true);
                if(check){
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }

            }

        });
        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                gifImageView.stopAnimation();

                Boolean check = sharedPref.getBoolean("voz",true);
                if(check){
                    String msg = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(msg);
                }
                // Setting the flag is enough to stop counting: the running timer checks it on its
                // next tick and cancels itself, keeping timeRemaining at its last value.
                isPaused = true;
            }
        });
        ImageView Left = (ImageView) findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // Both flags stop the timer at its next tick and keep onStop from arming
                // resumeOnStart while this screen closes.
                isPaused = true;
                isCanceled = true;
                Boolean check = sharedPref.getBoolean("voz",true);
                if(check){
                    String msg = getResources().getString(R.string.pausa);
                    String NextExe = ejercicioName;
                    ttsManager.initQueue(msg + NextExe);
                }
                // The left arrow leads to Pause_11, the right arrow to Pause_12.
                // overridePendingTransition(0, 0) removes the switch animation, and finish drops
                // this screen from the back stack.
                Intent newAct=new Intent(MainActivity11.this,Pause_11.class);
                startActivity(newAct);
                overridePendingTransition(0, 0);
                finish();
            }

        });
        ImageView Right = (ImageView) findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                isPaused = true;
                isCanceled = true;
                Boolean check = sharedPref.getBoolean("voz",true);
                if(check){
                    String msg = getResources().getString(R.string.pausa);
                    // Speaks the pause cue followed by ejercicioNext, the same announcement
                    // onCountdownFinish makes before opening the same Pause_12 screen.
                    String NextExe = ejercicioNext;
                    ttsManager.initQueue(msg + NextExe);
                }
                Intent newAct=new Intent(MainActivity11.this,Pause_12.class);
                startActivity(newAct);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // The dialog shows itself from its constructor, and the timer is frozen through
                // isPaused while it is up.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through the system chooser; the timer is paused first so it
                // does not run out while the chooser covers the screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });


        // Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the falling progress value drains it from the
        // opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // Built after the listeners are registered; clicks are only delivered once onCreate has
        // returned, by which time the manager exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // Converts seconds to milliseconds: 35 gives a 35000 ms timer ticking every 100 ms.
        long duration2 = duration * 1000;

        countDownTimer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer stops itself here rather than being stopped by the
                // buttons, so a pause takes effect within one 100 ms tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time onto 0 to 100. With
                    // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 gives 50 and
                    // 349 gives 0. The label shows whole seconds rounded down, so 34950 ms reads
                    // 34.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        };

        countDownTimer.start();

        // The interstitial is only shown from the close dialog's exit button. Each time a shown ad
        // is closed, the listener below requests a fresh one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        // First load, so an ad can be ready by the time the user leaves through the close dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Set by onStop when the timer was running. Clicking the continue button restarts the
        // countdown from timeRemaining, restarts the GIF and speaks the resume cue when voice is
        // on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; a screen the user already paused
        // stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it opens the same confirmation dialog as the close button
        // and pauses the timer.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from a timer's onFinish when no tick has cancelled it. It empties the bar, plays the
     * whistle when "pito" is on and announces the next exercise when "voz" is on, then replaces
     * this screen with Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        Boolean check = sharedPref.getBoolean("pito",true);
        if(check){
            SoundPool.playWhistle(getApplicationContext());
        }
        Boolean check2 = sharedPref.getBoolean("voz",true);
        if(check2){
            String msg = getResources().getString(R.string.pausa);
            String NextExe = ejercicioNext;
            ttsManager.initQueue(msg + NextExe);
        }
        Intent newAct=new Intent(MainActivity11.this,Pause_12.class);
        startActivity(newAct);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when the monthly flag is false; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Bottom Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }


        });
    }

    /**
     * The banner is forwarded each lifecycle step, so it pauses, resumes and is destroyed together
     * with the activity.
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

    /**
     * Loads a new interstitial with the same kind of request the banner uses.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set once in onCreate and used as the progress scale.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by every control that stops the exercise; timers read it on each tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so neither timer ticks nor onStop treat the countdown as
     * running.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick, the start value for any restarted timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Confirmation for the close button and the back key. The dialog is built and shown inside the
     * constructor, so creating the object is all a caller does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the continue button.
            dialog.setCancelable(true);

            // A transparent colour lets the layout's own shape show instead of the default window
            // background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnConfirm = dialog.findViewById(R.id.buttonCerrar);
            Button btnCancel = dialog.findViewById(R.id.buttonSalir);
            Button btnCancel2 = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; the timer stays paused until
            // the continue control on the screen is pressed.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to the level screen and shows the interstitial only when the
                    // monthly flag is false. It then marks the run canceled, so no later tick or
                    // onStop treats it as running, before finishing.
                    startActivity(new Intent(getApplicationContext(),Clase2ActivityNivel_2.class));
                    // Subscribe
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            btnCancel2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
