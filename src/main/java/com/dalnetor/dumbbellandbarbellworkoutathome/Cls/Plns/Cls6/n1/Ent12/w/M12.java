/*
 * Runs one timed exercise screen of a workout sequence, with a 35-second countdown; when it ends,
 * the screen moves on to P13. onCreate reads the exercise texts, plays its GIF from the assets,
 * and wires the buttons. It then starts a countdown that updates a seconds label and a progress
 * bar. The click handlers, the timer callbacks and the lifecycle methods coordinate through three
 * shared fields: isPaused, isCanceled and timeRemaining. A running tick stops itself as soon as
 * either flag is set. Continuing builds a new timer from timeRemaining, and onStop and onStart use
 * resumeOnStart to pause and resume across visibility changes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {

    /**
     * Created in onCreate only after the click listeners are registered, which is safe because
     * those listeners run later; every spoken cue is queued through it.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets the first timer's total and scales the progress value on
     * each tick.
     */
    private int duration;

    /**
     * Set by the pause, info, share, detail and close actions; a running timer cancels itself on
     * its next tick when this is true.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown was abandoned by navigating or exiting, so stray ticks stop and
     * onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen while running; the continue button restarts the countdown
     * from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes just that case
     * and not a user pause.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Store for the subscription flags; voice and whistle settings come from the default
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // getting sharedpref object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // getting editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a user with no stored subscription counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String prefName) {
        boolean ret = getPreferenceObject().getBoolean(prefName, false);
        return ret;
    }

    public void saveSubscribeItemValueToPref(String prefName, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(prefName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is used in portrait only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Dialog Info Home
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and sets the pause flag before the info dialog is built, so
                // the countdown halts on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                // create info dialog
                DialogInfoClases6Nivel1Entreno12 dialogInfoClases6Nivel1Entreno12 =
                        new DialogInfoClases6Nivel1Entreno12(M12.this);
            }
        });

        // Values for this step; ejercicioNext names the following exercise and is spoken when
        // leaving to P13.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif Start
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory as bytes because the view is fed a byte array
        // rather than a stream.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {
        }
        // Gif End

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView stringImage = this.findViewById(R.id.ejer12);
        stringImage.setImageResource(R.drawable.ic_tool_8);

        // Detail Ejercicios Start
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the captured title, description, GIF asset name and video id to the
                // detail screen; the countdown is paused first.
                Intent i = new Intent(M12.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });
        // Detail Ejercicios End


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sets 35 seconds, so the first timer runs 35000 ms and progress is scaled by 35 × 10 =
        // 350.
        duration = Integer.parseInt("35");

        // Banner ad Start
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden and the
        // inner checks set the same GONE state; when it is false an ad is loaded whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Load Banner ad
            setUpBottomBanner();
        }
        // Banner ad End

        // Set Clickable image Start
        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from the saved remaining time; both flags are cleared first so the new
                // timer's ticks are not cancelled straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any previous timer is cancelled before this one is created, so two timers never
                // drive the label and the bar at once.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining milliseconds to a percentage of the 35 s total,
                            // e.g. 17500 / 350 = 50; the label shows whole seconds rounded down,
                            // e.g. 17499 ms shows 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing takes effect here, on the next 100 ms tick; timeRemaining
                            // keeps the value from the last running tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // initialize the text to be spoken
                if (sharedPref.getBoolean("voz", true)) {
                    // Speech is on unless the "voz" preference is false; it defaults to true.
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }
            }
        });

        ImageView paus = findViewById(R.id.pausa);
        paus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the animation stops immediately; the countdown halts at its next tick after
                // isPaused is set below.
                gifImageView.stopAnimation();

                // initialize the text to be spoken
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
                // The timer object is kept, but it cancels itself once it sees this flag.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer stops ticking before this screen is
                // replaced by the previous exercise, P12.
                isPaused = true;
                isCanceled = true;

                // initialize the text to be spoken
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ttsText + ejercicioNombre);
                }

                // The transition animation is disabled and this activity is finished, so stepping
                // back does not stack screens.
                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but it speaks the next exercise's name and opens P13,
                // the same target the countdown reaches on finish.
                isPaused = true;
                isCanceled = true;

                // initialize the text to be spoken
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioNext;
                    ttsManager.initQueue(ttsText + ejercicioNombre);
                }

                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create close routine dialog
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M12.this);
                // The countdown stays paused while the dialog is open; closing the dialog does not
                // resume it.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser with a plain-text share of the app's store link,
                // pausing the countdown first.
                Intent sharingIntent = new Intent("android.intent.action.SEND");
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google" +
                        ".com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra("android.intent.extra.TEXT", shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });
        // Set Clickable image End

        // Set Progress  & Text Start
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated so it drains in the opposite direction as progress falls from 100 to
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Set Progress  & Text End

        // Set Go Timer Start

        ttsManager = new TTSManager();
        // Initialized before the first timer starts, so a voice cue can be queued from the first
        // onFinish.
        ttsManager.init(M12.this);

        // Initialize countdown timer
        long totalTimeMillis = duration * 1000;
        // Created last because its ticks write to progressBar and textView, which must already be
        // assigned; it runs 35000 ms with 100 ms ticks.
        countDownTimer = new CountDownTimer(totalTimeMillis, 100) {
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
                onCountdownFinish();
            }
        }.start();
        // Set Go Timer End
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every return to the foreground, even if the countdown is still
        // paused by the user.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so a resume recreates the timer from
            // timeRemaining and speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here, and resumeOnStart is set so onStart restarts
        // it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // create close routine dialog
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M12.this);
        // The back key does not leave the screen; it opens the exit dialog and pauses the
        // countdown.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a titleless exit dialog on a transparent background; only the exit button
     * leaves, and the other two controls just dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // custom dialog design
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, which leaves the countdown
            // paused as well.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView mOkButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mCancelarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume the countdown; the user must press continue.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // stop the running countdown
                    isCanceled = true;
                    // Cancels the countdown, closes every activity in this task, then opens the
                    // training overview screen.
                    finishAffinity();
                    // Go to the training overview
                    Intent intent = new Intent(getApplicationContext(),
                            Clase6Nivel1Entreno12.class);
                    startActivity(intent);
                }
            });
            mCancelarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Despite the continue label, this only dismisses the dialog and leaves the
                    // countdown paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Leave Countdown Start
    private void onCountdownFinish() {
        // Runs when the countdown reaches zero: it empties the bar, plays a whistle if "pito"
        // allows (default true), speaks the next exercise, and moves on.
        progressBar.setProgress(0);

        // The whistle plays through the application context, so it does not depend on this
        // activity staying alive.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // initialize the text to be spoken
        if (sharedPref.getBoolean("voz", true)) {
            String ttsText = getResources().getString(R.string.pausa);
            String ejercicioNombre = ejercicioNext;
            ttsManager.initQueue(ttsText + ejercicioNombre);
        }

        // Advances to the next step without an animation and finishes this one, so the sequence
        // does not pile up on the back stack.
        Intent intent = new Intent(M12.this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Leave Countdown End

    // Banner ad
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; the listener callbacks are left empty.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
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
        // The banner gets the same resume, pause and destroy lifecycle calls as the activity, each
        // guarded against a null view.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
