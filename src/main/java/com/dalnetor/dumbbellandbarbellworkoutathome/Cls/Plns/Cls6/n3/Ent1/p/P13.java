/*
 * One timed exercise step of a workout sequence, shown as a portrait screen with an animated GIF,
 * a countdown, text-to-speech cues and an optional banner ad. The 40-second countdown runs from
 * onCreate, and the four buttons for pause, continue, previous and next all share the isPaused,
 * isCanceled and timeRemaining fields. The timer stops itself on its next tick once either flag is
 * set, and continue builds a fresh timer from the last remaining time. When the time runs out, or
 * on "right", the screen moves to M13, and "left" moves to M12. onStop and onStart pause and
 * resume the countdown across visibility changes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private TTSManager ttsManager = null;

    private TextView textView;

    private ProgressBar progressBar;

    private int duration;

    /**
     * Set by every action that leaves or interrupts the screen; the running timer reads it on each
     * 100 ms tick and cancels itself rather than being cancelled directly.
     */
    private boolean isPaused = false;
    /**
     * Unlike isPaused, only previous, next and the exit dialog set this, and only the continue
     * button clears it, together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; it stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop stopped a running timer, so onStart knows to restart it and does not
     * resume a countdown the user paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;



    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opened with mode 0, which is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB"; // All sharedPreferences related file

    // FOR Preference Purpose
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Subscribe Item keys
    public boolean getSubscribeItemValueFromPref(final String SubscribeKey) {
        // An absent key reads as false, so a device with no stored purchase counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(SubscribeKey, false);
    }

    public void saveSubscribeItemValueToPref(final String SubscribeKey, boolean is_purchased) {
        // commit() writes synchronously; its boolean success result is ignored here.
        getPreferenceEditObject().putBoolean(SubscribeKey, is_purchased).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so rotation does not recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is halted through the flag alone; the info dialog has no code here
                // that clears it, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno1(P13.this);
            }
        });
        // ejercicio0Name is only spoken by the "left" button, and ejercicioName is spoken on
        // finishing or moving forward.
        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from the app assets into memory; on an IOException the view is
        // left without an animation and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout)  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extra keys "titulo", "desc", "gif" and "video" must match what DetailActCls
                // reads.
                Intent ide = new Intent(P13.this, DetailActCls.class);
                ide.putExtra("titulo", titu);
                ide.putExtra("desc", des);
                ide.putExtra("gif", g);
                ide.putExtra("video", v);

                startActivity(ide);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides whether the ad loads; the inner biyearly and yearly checks
        // run only after monthly is already true and just hide the banner again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide banner when user subscribed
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

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Sound settings come from the default preferences file, which is separate from PREF_FILE
        // that holds the subscription flags.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite visual direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The countdown length is 40 × 1000 = 40000 ms, ticking every 100 ms.
        long duracion = duration*1000;
        countDownTimer = new CountDownTimer(duracion, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // The label truncates to whole seconds, for example 39950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 400, so progress runs from 40000 / 400 = 100
                    // at the start down toward 0; a resumed timer keeps the same divisor, so the
                    // bar continues from where it stopped.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both the whistle ("pito") and the voice ("voz") default to on when the settings
                // were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent ide = new Intent(P13.this, M13.class);
                startActivity(ide);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M13 does not return to this step.
                finishAffinity();
            }
        }.start();




        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog also pauses the countdown; dismissing it leaves the
                // timer stopped.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textContinuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before a new one starts, so two timers never both
                // update the label and progress.
                long longValue = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer has the same tick and finish logic as the first one but lasts only
                // longTimeRemaining ms. If no tick was recorded yet, it starts from 0.
                countDownTimer = new CountDownTimer(longValue, 100) {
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

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent ide = new Intent(P13.this, M13.class);
                        startActivity(ide);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag, so up to one more 100 ms tick may happen before the
                // timer cancels itself; timeRemaining keeps the value from the last unpaused tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ((ImageView) findViewById(R.id.left)). setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick instead of
                // finishing and launching M13 behind the new screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent ide = new Intent(P13.this, M12.class);
                startActivity(ide);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity used when the
                // timer ends.
                finish();
            }
        });
        ((ImageView) findViewById(R.id.right)). setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same transition as the timer running out, but triggered at once and without
                // the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent ide = new Intent(P13.this, M13.class);
                startActivity(ide);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, which already started the
        // animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the continue button, which also speaks the continue cue if the
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resumption; a user pause or
        // cancel stays in effect after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens the exit dialog and pauses instead of
        // closing the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All of the work is in the constructor, which builds and shows the dialog; callers create it
     * with new and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context){
            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView close = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) mDialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the timer on its next tick, so it cannot fire
                    // onFinish and open M13 after the user chose to exit to Clase6Nivel3Entreno1.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
                }
            });
            // The dialog's continue button only dismisses it; the countdown stays paused until the
            // screen's own continue control is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the ad lifecycle calls, and the banner receives them even when it
        // was hidden for subscribers.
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
     * Called only for users without the monthly flag. The builder registers DEVICE_ID as a test
     * device, and both listener callbacks are empty, so load and close events have no effect here.
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequestBottomWidget = new AdRequest.Builder()

                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)
                .build();

        // Load Ads into Banner Ads
        mBottomBanner.loadAd(adRequestBottomWidget);
        // Set Ad Listener to use the callbacks below
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

}
