/*
 * Runs a ten-second get-ready countdown for one exercise and then moves on to the next screen,
 * showing the exercise GIF, a draining progress bar and spoken cues. onCreate wires up every
 * control and starts the first CountDownTimer. The resume button replaces that timer with a new
 * one built from timeRemaining, so timeRemaining, isPaused and isCanceled are the state that every
 * handler reads and writes. Pausing only sets flags, and the running timer cancels itself on its
 * next tick. onStop and onStart pause the count and later resume it through a simulated resume
 * click. When the count reaches zero, M3 opens and this task's activities are finished.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.Clase6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.DialogInfoClases6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Checked by every tick, so the countdown stops itself at most 100 ms after this is set. Every
     * handler that interrupts or leaves the exercise sets it, and only the resume button clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through left, right or the dialog's exit button. onStop checks
     * it so that a screen that is going away is never marked for resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran. The resume button restarts the countdown
     * from this value, which keeps progress across pauses and across stop and start.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the countdown was still running. onStart uses it once and then clears
     * it.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * Holds the subscription flags and is separate from the default preferences that hold the
     * "pito" and "voz" sound toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE. The file is opened through the application context, so every screen
     * that uses this file name sees the same flags.
     */
    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}

    private SharedPreferences.Editor getPreferenceEditObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();}

    @Override
    protected void onStart() {
        super.onStart();
        // gifImageView is assigned in onCreate, which always runs before the first onStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the resume listener, which speaks the resume cue, clears both flags and starts
            // a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets marked for resume. A user pause or a cancel
        // stays in place after the user comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick, because isPaused alone would stop the
            // timer only on its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes this screen by itself. Creating the
        // dialog object shows the close confirmation, and the exit choice is made there.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno3 dialog = new DialogInfoClases6Nivel1Entreno3(P3.this);
            }
        });
        // ejercicio0Name is spoken when the left button returns to M2. ejercicioName is shown as
        // the title and spoken when the countdown ends or right is tapped.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name that is loaded into the GIF view below and also passed to the detail
        // screen.
        ejercicioGif = "z78.gif";
        // Passed unchanged as the "video" extra to the detail screen.
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // If the asset cannot be read, the view is left without bytes and the countdown still
        // runs.
        try {
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView categoria = (ImageView) findViewById(R.id.ejer3);
        categoria.setImageResource(R.drawable.ic_ejercicios);
        categoria.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // These final copies are captured by the listener below. The local ejercicioGif and
        // ejercicioVideo shadow the fields of the same names.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String ejercicioGif = P3.this.ejercicioGif;
        final String ejercicioVideo = P3.this.ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(P3.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", ejercicioGif);
                myIntent.putExtra("video", ejercicioVideo);
                startActivity(myIntent);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is set, the banner is hidden, and the inner
        // checks hide it again. When it is not set, an ad loads whatever the other two flags hold.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // A missing "pito" or "voz" key reads as true, so the whistle and the speech are on until
        // they are turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds. The timer below runs for 10 * 1000 = 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The progress value falls from 100 to 0 during the count, so turning the bar by 180
        // degrees makes it empty from the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // A single TTSManager serves every spoken cue on this screen.
        ttsManager.init(this);

        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A paused or canceled timer cancels itself here without changing timeRemaining,
                // so the next resume continues from the last displayed value.
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated: 7300 ms shows 7.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int startPoint2 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(startPoint2);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken exercise name each depend on their own toggle in the
                // default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String title = ejercicioName;
                    ttsManager.initQueue(title);
                }

                progressBar.setProgress(0);
                // finishAffinity also finishes the activities below this one in the task, so
                // pressing back in M3 does not return here.
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The screen is paused first, then the system chooser opens with the store link as
                // plain text.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The resume word is spoken before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    final String title = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(title);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long interval = 100;
                // The old timer is cancelled so that two timers never tick at once and write over
                // each other's progress and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The timer restarts from timeRemaining, not from the full duration. Progress
                // still divides by the full duration, so the bar picks up where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: with duration 10 the divisor is 100, so 4250 ms left gives
                            // 42, which is 42% of 10000 ms.
                            int startPoint2 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(startPoint2);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String title = ejercicioName;
                            ttsManager.initQueue(title);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is not cancelled here. It sees isPaused on its next tick and cancels
                // itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String title = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(title);
                }

            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags make the old timer cancel itself on its next tick, so it cannot reach
                // onFinish and open M3 after this screen has left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String title = ejercicio0Name;
                    ttsManager.initQueue(title);
                }

                Intent i = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish, unlike finishAffinity, leaves the earlier activities of the task in
                // place.
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String title = ejercicioName;
                    ttsManager.initQueue(title);
                }

                // Skips the rest of the countdown and goes to the same screen that onFinish opens.
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Registered as a test device in every ad request that setUpBottomBanner builds.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";



    /**
     * A missing key reads as false, so an installation that has stored no flags is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemValue) { return getPreferenceObject().getBoolean(subscribeItemValue, false); }

    /**
     * commit writes to disk before it returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemValue, boolean value) {getPreferenceEditObject().putBoolean(subscribeItemValue, value).commit();}

    private AdView mBottomBanner;

    /**
     * Called only when the monthly flag is not set. It loads one request into the banner, and both
     * listener callbacks are left empty.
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
     * onResume, onPause and onDestroy pass the lifecycle on to the banner. The null checks cover a
     * banner view that was not found.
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
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the close-confirmation dialog, so callers only create an
     * instance. The callers set isPaused themselves.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by an outside touch, like the close and continue buttons,
            // leaves isPaused set. The countdown then stays stopped until the resume button is
            // tapped.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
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
                    // Set before finishing so that onStop, which runs as the screen leaves, does
                    // not mark the countdown for resume.
                    isCanceled = true;
                    finish();
                    // Leaves the exercise and returns to Clase6Nivel1Entreno3.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
