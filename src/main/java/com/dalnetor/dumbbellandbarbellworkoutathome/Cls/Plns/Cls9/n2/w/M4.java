/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title and an animated
 * GIF read from assets, counts 30 seconds down on a text view and a reversed progress bar, and
 * then opens P5. The pause, continue, previous (P4), next (P5), close, back, info, detail and
 * share controls all work by setting the shared isPaused and isCanceled flags, which each tick of
 * the current countdown checks; a paused timer cancels itself, and continue builds a new timer
 * from timeRemaining. The "voz" and "pito" default preferences gate voice cues and the whistle,
 * while subscription flags in a private preference file decide whether the ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.C9ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.DialogInfoClases9Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Default shared preferences, which hold the "voz" (voice) and "pito" (whistle) settings; this
     * is a different store from the private PREF_FILE that holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it also sets the progress scale, because each tick divides the
     * remaining milliseconds by duration * 10.
     */
    private int duration;
    String ejercicioName;

    String ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioDesc;

    String ejercicioGif;

    String ejercicioVideo;
    /**
     * Name of the private preference file that the subscription helpers below read and write.
     */
    public static final String PREF_FILE = "MyPrfDB"; //$NON-NLS-1$
    private TTSManager ttsManager = null;

    /**
     * While isPaused or isCanceled is set, the next tick of the running timer cancels that timer
     * instead of updating the UI, so these flags are the only way the click handlers stop the
     * countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the UI; the continue button restarts from
     * this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it; a timer the user
     * paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Unknown keys read as false, so a device that has never saved a subscription is treated as
     * unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the file is saved.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button pauses the countdown and stops the GIF before showing the class info
        // dialog; nothing here resumes it, so the user has to press continue.
        ImageView button = (ImageView) findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel2(M4.this);
            }
        });

        // The exercise data is fixed for this screen: ejercicioNext is the name spoken when moving
        // on to the following step.
        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        ejercicioGif = "z44.gif";
        ejercicioVideo ="47MsLuknI1w";
        ejercicioNext = getResources().getString(R.string.z23);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_07);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // read from assets folder
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the GIF asset cannot be opened, the exception is swallowed and the screen runs
        // without an animation; the timer is unaffected.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so that the anonymous detail listener below can put them into the intent
        // extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        // Opens DetailActCls with the title, description, GIF name and video id as extras, pausing
        // the countdown first so time does not run while the detail screen is shown.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent;
                intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String temp = "30";
        duration = Integer.parseInt(temp);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // whatever the biyearly and yearly flags hold; when it is false the ad is requested.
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

        // The continue button resumes from the stored remaining time, and onStart also triggers it
        // through performClick.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume the timer if it was paused
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Local copy taken before the old timer is cancelled; new ticks write back to the
                // field through M4.this.
                long timeRemaining = M4.this.timeRemaining;
                // Start a new timer from the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer uses the same 100 ms tick and the same callbacks as the first
                // timer in onCreate, so reaching zero still leads to onCountdownFinish.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calculate the correct fraction of the progress bar to be filled with dark color
                            int fraction = (int) (millisUntilFinished / (duration * 10));
                            // With duration 30 the divisor is 300, so 30000 ms left gives 100,
                            // 15000 gives 50 and 299 gives 0; the bar is rotated 180 degrees, so
                            // the filled part shrinks from the other side.
                            progressBar.setProgress(fraction);
                            M4.this.timeRemaining = millisUntilFinished;

                        } else {
                            // A paused or cancelled timer stops itself on its next tick, so its
                            // onFinish is not reached and the screen does not advance while
                            // paused.
                            cancel();
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();

                // The voice setting defaults to true, so the cue is spoken unless the user turned
                // it off.
                if (sharedPref.getBoolean("voz", true))
                {
                    String temp = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(temp);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the timer
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true))
                {
                    String temp = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(temp);
                }
                // The flag is set after the voice cue is queued; the timer itself stops on its
                // next tick, at most about 100 ms later.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer before leaving, so its onFinish cannot also
                // start P5 while this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String temp = getResources().getString(R.string.pausa);
                    String temp2 = ejercicioName;

                    ttsManager.initQueue(temp+temp2);
                }

                // The previous step is P4; finish() with no transition animation replaces this
                // screen rather than stacking it.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String temp = getResources().getString(R.string.pausa);
                    String temp2 = ejercicioNext;

                    ttsManager.initQueue(temp+temp2);
                }

                // Same route as a natural finish in onCountdownFinish, but taken at once.
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button shows the exit confirmation and pauses the countdown;
                // dismissing the dialog does not clear isPaused.
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Assigned after the click listeners are registered but before any timer starts, because
        // the tick callbacks use these views.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created at the end of onCreate; the handlers above call initQueue only after onCreate
        // returns, so they find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convert duration to milliseconds
        long durationInMillis = (long) duration * 1000;

        // First run of the countdown, starting from the full duration: 30 s becomes 30000 ms,
        // ticking every 100 ms.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));


                    // Calculate the correct fraction of the progress bar to be filled with dark color
                    int fraction = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(fraction);


                    // Saved on every UI tick so that continue, or onStart after onStop, can
                    // restart from the point where the countdown stopped.
                    timeRemaining = millisUntilFinished;


                } else {
                    cancel();
                }
            }

            public void onFinish() {

                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        // The GIF restarts on every start, but the countdown resumes only when onStop stopped a
        // running timer.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is still running is marked for automatic resume; one already paused or
        // cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen: it shows the same exit confirmation as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only through a timer's onFinish; it resets the bar, plays the whistle and the
     * next-exercise cue as the preferences allow, then replaces this screen with P5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String temp = getResources().getString(R.string.pausa);
            String temp2 = ejercicioNext;
            ttsManager.initQueue(temp + temp2);
        }
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad with the test device id; the listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * The banner is paused, resumed and destroyed along with the activity; the null checks guard
     * against the banner view not having been set.
     */
    @Override
    public void onResume() {
        super.onResume();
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
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Inner (non-static) class, so its listeners can set isCanceled and use M4.this; the
     * constructor builds and shows the dialog, and nothing keeps the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it like the close and continue
            // buttons do, leaving the countdown paused.
            dialog.setCancelable(true);
            Window window = dialog.getWindow();

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving cancels the countdown, finishes this task's activities and opens the
                    // C9ActN2 screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(M4.this.getApplicationContext(), C9ActN2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    }
