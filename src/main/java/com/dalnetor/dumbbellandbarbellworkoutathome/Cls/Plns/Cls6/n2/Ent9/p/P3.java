/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, then counts 50 seconds down on a text view and a progress bar.
 * Each CountDownTimer built here shares the isPaused, isCanceled and timeRemaining fields; buttons
 * and lifecycle callbacks only set the flags, the running timer cancels itself on its next tick,
 * and the continue button builds a fresh timer from timeRemaining. When a countdown ends it plays
 * a whistle and speaks through TTSManager as the default preferences "pito" and "voz" allow, then
 * opens M3, while left and right jump straight to M2 or M3. Subscription flags in the "MyPrfDB"
 * preferences decide whether a bottom banner ad is loaded, and a private dialog class handles
 * leaving the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.Clase6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.DialogInfoClases6Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent9.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity{

    /**
     * Name of the preferences file holding the subscription flags, separate from the default
     * preferences that hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and navigation actions; a timer tick that sees it
     * true cancels that timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through left, right or the dialog's exit button, and cleared
     * only by continue; onStop checks it with isPaused to tell a running countdown from a stopped
     * one.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button restarts from this value.
     * It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by the continue button on each press, so only the latest instance is held here for
     * onStop to cancel.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart resumes it once and then
     * clears it.
     */
    private boolean resumeOnStart = false;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE; each call looks the file up again by name.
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
     * Returns false for any item never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit writes synchronously on the calling thread, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String itemName,
                                             boolean itemValue){
        getPreferenceEditObject().putBoolean(itemName, itemValue).commit();
    }


    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the base of the divisor that turns remaining milliseconds
     * into a 0 to 100 progress value.
     */
    private int duration;
    private TextView textView;
    /**
     * Name spoken when moving to M2 through the left button.
     */
    String ejercicio0Name;
    /**
     * Title, description, asset GIF file name and video id of this exercise, set once in onCreate
     * and handed to DetailActCls by the info panel.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Default preferences read for the "pito" and "voz" switches, both of which default to true
     * when unset.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation does not recreate the activity, which would run
        // onCreate again and start a new 50 second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the info dialog stops the animation and pauses the countdown; nothing
                // here resumes it, so the continue button must be used.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno9(P3.this);
            }
        });


        {
            ejercicio0Name = getResources().getString(R.string.z15);
            ejercicioName = getResources().getString(R.string.z78);
            ejercicioDesc = getResources().getString(R.string.Desc_z78);
            ejercicioGif = "z78.gif";
            ejercicioVideo = "P4JLDGwpY1w";

            ejer11 = (ImageView) findViewById(R.id.ejer11);
            ejer11.setVisibility(View.GONE);
            ejer12 = (ImageView) findViewById(R.id.ejer12);
            ejer12.setVisibility(View.GONE);
            ejer13 = (ImageView) findViewById(R.id.ejer13);
            ejer13.setVisibility(View.GONE);
            ejer14 = (ImageView) findViewById(R.id.ejer14);
            ejer14.setVisibility(View.GONE);
            ejer15 = (ImageView) findViewById(R.id.ejer15);
            ejer15.setVisibility(View.GONE);
        }

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before GifImageView can play it; if the asset cannot
        // be opened, the view stays empty and the rest of the screen still loads.
        try {
            AssetManager assetManager = getAssets();
            InputStream inputStream = assetManager.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // The ejer3 indicator gets the exercise icon tinted red with SRC_IN, which keeps the
        // icon's shape and replaces its colors.
        ImageView ejercicio3 = (ImageView)findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_ejercicios);
        ejercicio3.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final locals hold the values as they are now for the anonymous listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen sets isPaused first, so the following onStop arranges no
        // automatic resume and the timer stays paused on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P3.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });



        //Banner
        mBottomBanner = (com.google.android.gms.ads.AdView)findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        boolean subscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean subscribedBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean subscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if(subscribedMonthly || subscribedBiYearly || subscribedYearly){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        //Ejercicio contenidos pausa
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 50 seconds, so the timeout below is 50 × 1000 = 50,000 ms, ticking about 500 times at
        // 100 ms intervals.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn from the opposite end as it drains.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P3.this);

        int timeout = duration * 1000;

        // A pause or exit only sets isPaused or isCanceled, and the next tick of either timer, at
        // most 100 ms later, sees the flag and cancels. timeRemaining keeps the value from the
        // last tick that ran, so a resume restarts from that point.
        countDownTimer = new CountDownTimer(timeout, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 49,950 ms shows as 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is what stops this instance; setting isPaused
                    // alone does not.
                    cancel();
                }

            }

            // Sound cues come first, then the bar is zeroed and M3 opens; finishAffinity also
            // finishes the activities beneath this one in the task that share its affinity, unlike
            // left and right, which finish only this one.
            public void onFinish() {

                {
                    boolean whistleOn = sharedPref.getBoolean("pito", true);
                    if (whistleOn) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    boolean vozOn = sharedPref.getBoolean("voz", true);
                    if (vozOn) {
                        String nextExercise = ejercicioName;
                        ttsManager.initQueue(nextExercise);
                    }
                }

                progressBar.setProgress(0);

                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }


        };

        // Started during creation; onStart runs afterwards but does not start another, because
        // resumeOnStart is still false.
        countDownTimer.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open.
                new DialogCerrarRutina(P3.this);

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

                // Plain-text ACTION_SEND offered through a chooser; the countdown is paused before
                // leaving the screen.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });



        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume phrase if "voz" allows, then restarts the animation and clears
                // both flags so the new timer's ticks update the display.
                boolean vozOn = sharedPref.getBoolean("voz", true);
                if (vozOn) {
                    String resume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resume);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: if the last tick saved 32,400 ms, the new timer runs 32.4 s and its
                // first tick shows 32 with progress 32400 / 500 = 64.
                long timeout = timeRemaining;

                // The old timer is cancelled before the field is replaced, so pressing continue
                // while running does not leave two timers ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the saved
                // remainder; progress still divides by the full duration, so the bar resumes at
                // its earlier level instead of refilling.
                countDownTimer = new CountDownTimer(timeout, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {

                        {
                            boolean whistleOn = sharedPref.getBoolean("pito", true);
                            if (whistleOn) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String nextExercise = ejercicioName;
                                ttsManager.initQueue(nextExercise);
                            }
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }


                };

                countDownTimer.start();

            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; timeRemaining keeps the last tick's value and the
                // timer is cancelled by its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                {
                    boolean vozOn = sharedPref.getBoolean("voz", true);
                    if (vozOn) {
                        String pause = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(pause);
                    }
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the leftover timer cancels itself and onStop arranges no
                // resume for this finishing screen.
                isPaused = true;
                isCanceled = true;

                {
                    boolean vozOn = sharedPref.getBoolean("voz", true);
                    if (vozOn) {
                        // Announces ejercicio0Name before moving to M2.
                        String nextExercise = ejercicio0Name;
                        ttsManager.initQueue(nextExercise);
                    }
                }

                Intent i = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as left, but it announces ejercicioName and opens M3, as a finished
                // countdown does, without the whistle.
                isPaused = true;
                isCanceled = true;

                {
                    boolean vozOn = sharedPref.getBoolean("voz", true);
                    if (vozOn) {
                        String nextExercise = ejercicioName;
                        ttsManager.initQueue(nextExercise);
                    }
                }

                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate on first launch, starting the animation onCreate already
        // started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button so the spoken cue, the flag reset and the new
            // timer follow the same path as a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one the
        // user paused or left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Does not call super, so back never closes the screen directly; it opens the same exit dialog
     * as the close button and pauses.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(P3.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers need not keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            // The no-title feature has to be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonClose = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Both the cross icon and the continue button only dismiss; the countdown stays paused
            // until the screen's continue button is pressed.
            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any leftover timer tick from acting; this activity is
                    // finished and Clase6Nivel2Entreno9 is opened in its place.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * Loads one ad request; both listener callbacks are empty and change nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * The banner's resume, pause and destroy follow the activity lifecycle, each guarded by a null
     * check on the AdView.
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


}
