/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, a header image and a
 * looping GIF from assets, and counts down 45 seconds on a progress bar and in timer text. When
 * the count ends, it plays a whistle, announces the next exercise and opens P7. The pause,
 * continue, back, next, close and info controls work through two shared flags, isPaused and
 * isCanceled, which every countdown tick checks; continue builds a fresh timer from timeRemaining.
 * onStop and onStart use resumeOnStart to stop a running countdown and restart it, and
 * subscription flags decide whether a bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Fields here are shared between the click listeners, both timer callbacks and the lifecycle
 * methods, all running on the activity's thread.
 */
public class M6 extends AppCompatActivity {

    /**
     * Default preferences holding the "voz" and "pito" switches; both are read with a default of
     * true, so speech and whistle stay on until stored as false.
     */
    private SharedPreferences sharedPref;
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Filled once in onCreate; ejercicioNext is the name spoken when leaving forward, by the next
     * button or by the countdown ending.
     */
    String ejercicioName,  ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;

    /**
     * Length in whole seconds; both the first timer's length and the progress scale in onTick
     * derive from it.
     */
    private int duration;
    /**
     * When either flag is true, the next tick cancels its timer instead of updating the display,
     * so setting a flag is how every control stops the count.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last milliseconds value seen by an updating tick; continue restarts the countdown from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running count, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;


    /**
     * A separate preferences file for subscription flags, distinct from the default preferences
     * behind sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so an unknown subscription counts as inactive
     * and the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        SharedPreferences sharedPreferences = getPreferenceObject();
        return sharedPreferences.getBoolean(sku, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value){
        SharedPreferences.Editor speditor = getPreferenceEditObject();
        speditor.putBoolean(sku, value);
        speditor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClasesPlan = findViewById(R.id.buttonInfoClases);
        buttonInfoClasesPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown on its next tick while
                // the info dialog is open; it stays halted until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno12(M6.this);
            }

        });

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        ejercicioNext = getResources().getString(R.string.z102);

        ImageView ACHeaderImg = (ImageView) findViewById(R.id.image);
        ACHeaderImg.setImageResource(R.drawable.clases_06);

        TextView TCHeader = (TextView) findViewById(R.id.titulo);
        TCHeader.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory. If it cannot be opened, no GIF is set and the
            // rest of setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        // Copied into locals so the info listener sends exactly these values to the detail screen.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView ser6Image = findViewById(R.id.ejer6);
        ser6Image.setImageResource(R.drawable.ic_tool_8);

        LinearLayout clasesInfo = (LinearLayout) findViewById(R.id.info);
        clasesInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing "45" gives 45 seconds, so the first countdown runs 45 × 1000 = 45000 ms.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuarPlan = findViewById(R.id.continuar);
        buttonContinuarPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue restarts the GIF, clears both flags and replaces any timer
                // with one starting at timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the new timer starts, because its ticks overwrite timeRemaining.
                long remaining = timeRemaining;

                // The old timer is cancelled first, so two timers never tick into the same views
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales milliseconds to a 0 to 100 range: with duration 45, 45000 /
                            // 450 gives 100, 22500 / 450 gives 50 and 449 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside the tick is what actually stops the count
                            // after a control sets a flag.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if(sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }

        });

        ImageView buttonPausarPlan = findViewById(R.id.pausa);
        buttonPausarPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                // Pause does not cancel the timer itself; the next tick sees isPaused and cancels
                // it, leaving timeRemaining at the last displayed value.
                isPaused = true;
            }

        });

        ImageView buttonAtrasPlan = findViewById(R.id.left);
        buttonAtrasPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the running timer cancels itself on its
                // next tick.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The spoken text is the pausa string followed by the current exercise's name.
                    String toSpeak = pausa + ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                // A zero transition animation plus finish replaces this screen with P6 rather than
                // stacking on top of it.
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView buttonSiguientePlan = findViewById(R.id.right);
        buttonSiguientePlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String toSpeak = pausa + ejercicioNext;
                    ttsManager.initQueue(toSpeak);
                }

                // Same path as the end of the countdown, apart from the whistle, which only plays
                // in onCountdownFinish.
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView buttonCancelarPlan = findViewById(R.id.buttonClose);
        buttonCancelarPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows at once; pausing here means that dismissing it leaves the count
                // stopped until continue is pressed.
                new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShareH = findViewById(R.id.buttonShare);
        buttonShareH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store listing link as plain text through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }

        });

        // These views are assigned before the first timer starts, because onTick writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks toward the opposite end as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners but before any of them can fire, since clicks are only
        // delivered after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(M6.this);

        // Multiplied as int and then widened: 45 × 1000 gives 45000 ms.
        long DURATION_MS = duration * 1000;
        countDownTimer = new CountDownTimer(DURATION_MS, 100) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation and resumes a countdown paused by onStop. If the user left through
        // a pausing action, isPaused stays true and the countdown stays stopped until continue is
        // pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener to rebuild the timer from timeRemaining, including its
            // spoken cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is interrupted and marked for resuming; a count
        // that is already paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the confirmation dialog instead of finishing the
        // activity.
        new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to 0 explicitly, because the last tick can leave a small value behind.
        progressBar.setProgress(0);
        // The whistle depends on "pito", the announcement on "voz"; both default to on.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String toSpeak = pausa + ejercicioNext;
            ttsManager.initQueue(toSpeak);
        }
        // Opens P7 without an animation and finishes this screen, as the next button does.
        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // Initiate a generic request to load it with an ad
        AdRequest.Builder builder = new AdRequest.Builder();
        // The request carries DEVICE_ID as a test device; the listener below has empty callbacks.
        AdRequest adRequest = builder.addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner; the null check guards the case where the view
        // is absent.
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
     * Constructing an instance builds and shows the dialog; the object is not kept, and its
     * listeners write the outer activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrarAlert = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCancelar = dialog.findViewById(R.id.buttonSalir);
            Button buttonAceptar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing leaves isPaused true, so the countdown stays stopped.
                    dialog.dismiss();
                }

            });

            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the count cancelled, closes this task's activities with
                    // finishAffinity, then starts Clase6Nivel3Entreno12 as the new screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
                }

            });

            buttonAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Behaves like the close icon: the dialog goes away and the countdown stays
                    // paused.
                    dialog.dismiss();
                }

            });

            dialog.show();
        }

    }

}
