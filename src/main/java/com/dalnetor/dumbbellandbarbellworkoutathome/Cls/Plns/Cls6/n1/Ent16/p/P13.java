/*
 * Runs one timed exercise step of a workout. It shows the exercise name and an animated GIF read
 * from assets, counts down 40 seconds on a text view and a progress bar, and then opens the M13
 * screen. Buttons and lifecycle callbacks stop the running timer by setting the shared flags
 * isPaused and isCanceled, which each tick checks before cancelling itself. timeRemaining keeps
 * the last ticked value, so the continue button can start a new timer for whatever time is left.
 * Spoken cues and a whistle follow the "voz" and "pito" default preferences, and subscription
 * flags in a separate preferences file decide whether the bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise. All views, the timer and the speech manager are assigned in
 * onCreate, so the listeners and lifecycle methods below assume onCreate has already run.
 */
public class P13 extends AppCompatActivity {

    /**
     * The first four strings describe the exercise shown here and are passed on to the detail
     * screen. ejercicio0Name is the name spoken when the left button moves back a step.
     */
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the timer length and is also the divisor that scales
     * milliseconds into progress units.
     */
    private int duration;
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Private preferences file that holds only the subscription flags; the sound settings are read
     * from the default preferences into sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;
    /**
     * Set by every action that pauses the screen and cleared only by the continue button; a
     * running timer cancels itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through left, right or the exit dialog, so onStop does not
     * arrange an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the most recent tick, and the start length for each timer the
     * continue button creates; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running timer, so onStart can resume it; a pause the
     * user made stays paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {

        // commit writes synchronously, and its success result is ignored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The GIF stops at once, but the timer only stops on its next tick after isPaused
                // is set.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel1Entreno16(P13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView textViewName = (TextView) findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // The whole GIF is read into memory as bytes and handed to the view. If opening or
            // reading fails, the view is left without animation and onCreate carries on with the
            // timer.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imag = (ImageView) findViewById(R.id.ejer13);

        imag.setImageResource(R.drawable.ic_ejercicios);
        imag.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so that the anonymous click listener below can capture them for the intent
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {

                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(P13.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly subscription flag is set; otherwise
        // setUpBottomBanner loads an ad into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        }else {

            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(P13.this);

        // 40 seconds, so the first timer runs for 40000 ms with a tick interval of 100 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so as the value falls it empties from
        // the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P13.this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                // Cancelling from inside the tick is how pausing works: no other code stops this
                // first timer while the screen is visible.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Worked example: with duration 40 the divisor is 400, so 40000 ms gives 100
                    // and 25300 ms gives 63, while the text shows 25 because integer division
                    // truncates.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both sound settings default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    //Play Whistle
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    // Speak
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                P13.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so going back from the next screen does not return into this
                // sequence.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creating the dialog shows it, and the timer is paused while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                // The timer is paused before the system chooser opens to send a plain-text store
                // link.
                final Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (sharedPref.getBoolean("voz", true)) {
                    // The resume phrase is spoken only when voice cues are on.
                    String ejercicio = getResources().getString(R.string.sn_weiter);

                    // Speak
                    ttsManager.initQueue(ejercicio);
                }

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;

                // Resuming cancels the earlier timer and starts a fresh one from timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, so the countdown carries on from the
                // last tick. For example, 25300 ms resumes showing 25 with progress 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if(isPaused||isCanceled){
                            cancel();
                        }else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full duration rather than by the
                            // resumed length, so the bar continues from where it stopped instead
                            // of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }

                    }

                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        // As on the first timer, the exercise name shown here is announced as the
                        // step ends.
                        String ejercicio = ejercicioName;
                        // Speak
                        if (sharedPref.getBoolean("pito", true)) {
                            //Play Whistle
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P13.this, M13.class);
                        startActivity(intent);
                        P13.this.overridePendingTransition(0, 0);
                        // Same ending as the first timer: the next screen opens with no transition
                        // animation and this task chain is finished.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa1 = (ImageView) findViewById(R.id.pausa);
        pausa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused=true;

                // Pausing only sets the flag; the pause phrase is spoken if voice cues are on.
                if (sharedPref.getBoolean("voz", true)) {
                    String stop = getResources().getString(R.string.sn_pause);

                    // Speak
                    ttsManager.initQueue(stop);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume once this screen closes.
                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // Moving back speaks the previous exercise name, which is loaded from string
                    // z55.
                    String ejercicio = ejercicio0Name;
                    // Speak
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(P13.this, M12.class);
                startActivity(intent);
                P13.this.overridePendingTransition(0, 0);
                // Unlike the timer's onFinish, finish closes only this activity.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips ahead to M13 before the countdown ends, with the same flags set as the
                // left button.
                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    // Speak
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(P13.this, M13.class);
                startActivity(intent);
                P13.this.overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible, even when the timer is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click reuses the continue listener, so a fresh timer starts from
            // timeRemaining and the resume phrase is spoken if voice cues are on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume. It is cancelled directly here because no tick
        // will arrive to cancel it while the screen is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key opens the exit dialog and pauses the timer instead of
     * closing the screen.
     */
    public void onBackPressed() {

        DialogCerrarRutina dialog=new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor. The close icon and the continue
     * button only dismiss it, so the timer stays paused until the on-screen continue image is
     * tapped.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            btSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finishing so that the onStop that follows does not
                    // mark the timer for resume; the workout overview screen then opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));

                }
            });

            btContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    // set up the bottom banner.
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events for the ad.
        mBottomBanner.setAdListener(new AdListener() {

            // Both listener callbacks are empty, so ad events change nothing on this screen.
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Lifecycle calls are forwarded to the banner view, which is assigned in onCreate even when it
     * is hidden and no ad was requested.
     */
    public void onResume() {

        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {

        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {

        // The banner is destroyed after the activity's own teardown; if the timer is still
        // counting, it is not cancelled here.
        super.onDestroy();
        if (mBottomBanner != null) {

            mBottomBanner.destroy();
        }
    }

}
