/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts 20 seconds down on a text timer and a progress bar, and
 * then moves on to P5; the left and right arrows jump to P4 or P5 early. The flags isPaused and
 * isCanceled and the value timeRemaining are shared by every button, dialog and lifecycle method.
 * Pausing only sets a flag, the running timer cancels itself on its next tick, and resuming builds
 * a new timer from the last saved remaining time. Spoken cues and a whistle follow the default
 * preferences "voz" and "pito", and a bottom ad banner is loaded unless a subscription flag is
 * stored in the "MyPrfDB" preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.Clase6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.DialogInfoClases6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Exercise data fixed in onCreate; ejercicioNext is the name spoken when leaving toward P5.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds; it is also the base of the divisor used for the progress
     * value.
     */
    private int duration;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by any action that pauses or leaves the screen; the live timer checks it on each tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned by navigation or exit, so a pending tick stops the timer
     * instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to run, saved on each unpaused tick and used as the start length when
     * resuming.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the file holding subscription flags, kept apart from the default preferences that
     * hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context keeps the lookup independent of
     * this activity.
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
     * Returns the flag stored under the product ID, or false when nothing has been saved for it.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously, so the value is stored by the time this returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice on the banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //*** setRequestedOrientation  SENSOR, USER, PORTRAIT ***//
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses both the animation and the countdown; nothing in
                // this listener resumes them, so the continue button is needed afterward.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno3 showDialogInfoClases6Nivel2Entreno3 = new DialogInfoClases6Nivel2Entreno3(M4.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        // Name of the following exercise, spoken by the right arrow and by onCountdownFinish.
        ejercicioNext = getResources().getString(R.string.z38);

        //***Top image header***//
        ImageView header = (ImageView) findViewById(R.id.image);
        header.setImageResource(R.drawable.clases_06);
        //*** setText with position ***//
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //***selected images***//
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before setBytes. If the asset cannot be opened,
            // the catch leaves the view without animation and the rest of the screen still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into finals so the info click listener can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the exercise's title, description, GIF file and
                // video ID under these keys.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo" , titulo1 );
                intent.putExtra("desc" , desc );
                intent.putExtra("gif", gif );
                intent.putExtra("video", video );
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Always 20 seconds, which gives 20000 ms for the first timer and a progress divisor of
        // 200.
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is set, the banner is hidden whatever the biyearly and yearly
        // flags hold; an ad is requested only when that flag is missing.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            //Goes inside if user has already subscribed to this item.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final ImageView buttonWeiter = (ImageView) findViewById(R.id.continuar);
        buttonWeiter.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last saved remaining time rather than from the full duration.
                long timeInMillis = timeRemaining;
                // Cancelling any earlier timer first keeps two timers from ticking and both
                // calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The pause flags are tested on every tick, so a pause takes effect at the next
                // tick.
                countDownTimer = new CountDownTimer(timeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same scaling as the first timer: 7,400 ms left gives 7400 /
                            // 200 = 37.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so spoken cues play unless the user has turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        final ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // Only the flag is set here; the timer stops at its next tick, and timeRemaining
                // keeps the value from the last unpaused tick.
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the still-running timer cancels itself and cannot finish
                // into P5 after this screen has gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String prev1 = getResources().getString(R.string.pausa);
                    String ejercicioNext1 = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's own name.
                    ttsManager.initQueue(prev1 + ejercicioNext1);
                }

                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the next screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String siguiente = getResources().getString(R.string.pausa);
                    String ejercicioNext1 = ejercicioNext;
                    // Speaks the pause phrase followed by the next exercise's name, matching
                    // onCountdownFinish.
                    ttsManager.initQueue(siguiente + ejercicioNext1);
                }

                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so creating it is all
                // that is needed.
                DialogCerrarRutina showDialogCerrarRutina = new DialogCerrarRutina(M4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store listing as plain text through the system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //***progress bar***//
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are attached; they use it only once clicked, by which time
        // this line has run.
        ttsManager = new TTSManager();
        ttsManager.init(M4.this);

        final long timeInMillis = duration * 1000;
        // First run of the countdown, started as soon as the screen is built.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12,700 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0–100: with a duration of 20, 20000 ms gives
                    // 20000 / 200 = 100 and 10000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation and resumes a countdown paused by onStop; one the user paused
        // stays paused.
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, when this flag is still false, so the fresh
        // countdown is not started twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button reuses its logic: the flags are cleared, a new timer
            // runs from timeRemaining, and the spoken cue plays.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is flagged for resume; one the user paused or
        // abandoned is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the exit dialog and pauses the screen instead of
        // closing it.
        DialogCerrarRutina showDialogCerrarRutina = new DialogCerrarRutina(M4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside the dialog or Back dismiss it, which leaves the
            // countdown paused, just as the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Marks the countdown as abandoned so its next tick stops it before this
                    // activity goes away.
                    isCanceled = true;

                    // finishAffinity closes this activity and the ones below it in the task before
                    // the workout's start screen is opened.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    /**
     * Called by either timer's onFinish. The whistle and the voice each depend on their own
     * preference, and then the flow always moves to P5 and this screen closes.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String weiter1 = getResources().getString(R.string.pausa);
            String ejercicioNext1 = ejercicioNext;
            ttsManager.initQueue(weiter1 + ejercicioNext1);
        }

        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // One request is made each time the screen is created, and the listener callbacks do
        // nothing.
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
        // The banner follows the activity's lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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
