/*
 * Runs one timed exercise step of a workout: it shows the exercise title and its looping GIF,
 * counts down 40 seconds with a progress bar and a seconds readout, and then opens M3. The pause,
 * info, share and close controls all stop the count by setting isPaused, which the running timer
 * checks on every tick; continuar replaces it with a new timer started from timeRemaining. onStop
 * and onStart use resumeOnStart to pause and then resume automatically. Whistle and speech cues
 * follow the "pito" and "voz" default preferences, and the bottom banner ad follows subscription
 * flags kept in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.DialogInfoClases16NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    /**
     * Plays the exercise GIF loaded from assets; every pause path stops it and continuar or
     * onStart restarts it.
     */
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Shows the whole seconds left, taken from each tick as millisUntilFinished / 1000.
     */
    private TextView textView;

    /**
     * ejercicio0Name is spoken when going back to M2; ejercicioName is the title, the
     * detail-screen data and the phrase spoken when moving forward to M3.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    // Preferences
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Created and initialised in onCreate and reused for every spoken cue.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also the divisor base for the progress percentage, so it must
     * stay nonzero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every pause path and cleared only by continuar; running timers read it on each tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so that no timer keeps running and onStop does not arm
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick seen while running; continuar starts its replacement
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart can resume it through the
     * continuar button.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags are read from an app-private file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keySKU) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(keySKU, false);
    }

    /**
     * commit writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String keySKU, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(keySKU, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation cannot recreate the activity and restart the
        // countdown.
        setRequestedOrientation (android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z79);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        // Hides the exercise slots ejer11 to ejer15 of the shared layout for this step.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView; if the file cannot be read, the
            // IOException is ignored and the view stays without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView libre = findViewById(R.id.ejer3);
        libre.setImageResource(R.drawable.ic_ejercicios);
        libre.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView rutina = findViewById(R.id.image);
        rutina.setImageResource(R.drawable.clases_16);

        // Final copies are needed because the anonymous click listener captures them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(P3.this, DetailActCls.class);
                myIntent.putExtra("titulo",titulo1);
                myIntent.putExtra("desc",desc1);
                myIntent.putExtra("gif",gif1);
                myIntent.putExtra("video",video1);
                startActivity(myIntent);
            }
        });

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only constructs the dialog and keeps no reference; the timer stays paused until
                // continuar is pressed.
                final DialogInfoClases16NoEquip dialogo1 = new DialogInfoClases16NoEquip(P3.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides between hiding the banner and loading an ad; the biyearly
        // and yearly checks run only when that key is set, and they leave the banner hidden either
        // way.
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
        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text "40", so every run of this step lasts 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain from the opposite side as the value falls
        // toward zero.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s * 1000 gives 40000 ms for the first timer, ticking every 100 ms.
        long totalDuration = duration * 1000;
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause is noticed only on the next tick, up to 100 ms later, and the timer then
                // cancels itself; timeRemaining keeps the last value from a running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int value = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0.
                    progressBar.setProgress(value);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the "pito" and "voz" preferences default to true, so the whistle and the
                // spoken title play unless they were switched off.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String newString = ejercicioName;
                    ttsManager.initQueue(newString);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(P3.this, M3.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, so M3 is left as the visible screen.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog also shows it; the timer pauses while it is open and is not
                // resumed when it is dismissed.
                final DialogCerrarRutina dialogo1 = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the countdown does not run out while the share chooser covers
                // the screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                P3.this.startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as both the resume button and the target of onStart's automatic resume.
                if (sharedPref.getBoolean("voz",true)) {
                    String newString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(newString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer before replacing it, so two timers never write to the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts from timeRemaining, but the percentage still uses the full
                // duration: resuming at 25000 ms gives 25000 / 400 = 62, so the bar continues from
                // where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int value = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(value);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String newString = ejercicioName;
                            ttsManager.initQueue(newString);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(P3.this, M3.class);
                        startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only raises the flag; the timer notices it on its next tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String newString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(newString);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick and keeps
                // onStop from arming resumeOnStart while leaving.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String newString = ejercicio0Name;
                    ttsManager.initQueue(newString);
                }
                Intent myIntent = new Intent(P3.this, M2.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skips forward to M3 at once, as the end of the countdown does, but closes only this
        // activity.
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String newString = ejercicioName;
                    ttsManager.initQueue(newString);
                }
                Intent myIntent = new Intent(P3.this, M3.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Also runs on the first start, when resumeOnStart is false, so then it only starts the GIF.
     */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop(){
        super.onStop();
        // Only a timer that is running is recorded for resuming; a countdown the user had paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave directly; it pauses and asks for confirmation through the close
        // dialog.
        final DialogCerrarRutina dialogo1 = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog itself; the object has no other role and is not
     * kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable (new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView cerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar =  dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the user must press continuar to restart
                    // the countdown.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step as canceled before leaving for Cl16Act, so a timer still
                    // running stops on its next tick.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl16Act.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    ////////////////////////BANNER////////////////////////////////
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device in the request; both listener callbacks are empty,
        // so loading the ad has no effect on the rest of the screen.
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
    /**
     * Forwards the lifecycle to the banner; the null guard covers the case of findViewById
     * returning no view.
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

        // Destroys the banner so that it releases its resources together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    ////////////////////////BANNER////////////////////////////////
}
