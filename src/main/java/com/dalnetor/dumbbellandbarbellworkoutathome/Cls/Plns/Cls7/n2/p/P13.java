/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, then counts down 60 seconds on a text view and a progress bar. When the count ends
 * it plays a whistle and/or speaks through TTSManager, as the default preferences allow, and opens
 * M13. Pausing is cooperative: the info, share, close, back and pause handlers set isPaused, the
 * running timer cancels itself on its next tick, and the continue button starts a new timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause a running countdown while the
 * screen is hidden and restart it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    /**
     * Registered as a test device in setUpBottomBanner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preference file that holds the subscription flags; it is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;

    /**
     * Set by every handler that interrupts the countdown; the running timer polls it on each tick
     * and cancels itself, and only the continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left; like isPaused it stops the timer, and it also keeps
     * onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled; the continue handler starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so the next onStart resumes it by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds; it is also the divisor base that turns remaining milliseconds
     * into progress.
     */
    private int duration;

    String ejercicio0Name, ejercicioDesc, ejercicioName, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private AdView editTextBottomBanner;

    /**
     * Returns false when the key has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String subsKey) {
        return getPreferenceObject().getBoolean(subsKey, false);
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public void saveSubscribeItemValueToPref(String subsKey, boolean value) {
        // commit() writes synchronously, so a read that follows sees the new value.
        getPreferenceEditObject().putBoolean(subsKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown and the GIF; nothing here resumes them, so
        // the user has to press continue.
        ImageView view = findViewById(R.id.buttonInfoClases);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel2(P13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // The whole GIF is read into memory before the view is given the bytes. If the asset
            // can't be opened, the exception is swallowed and the view stays empty.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej7 = findViewById(R.id.ejer13);
        ej7.setImageResource(R.drawable.ic_ejercicios);
        ej7.setColorFilter(ContextCompat.getColor(P13.this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_07);

        // Final copies let the anonymous listener below capture these values for the detail
        // screen's extras.
        final String ti7 = ejercicioName;
        final String desc7 = ejercicioDesc;
        final String gif7 = ejercicioGif;
        final String vid7 = ejercicioVideo;
        LinearLayout button1 = findViewById(R.id.info);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P13.this, DetailActCls.class);
                intent.putExtra("titulo", ti7);
                intent.putExtra("desc", desc7);
                intent.putExtra("gif", gif7);
                intent.putExtra("video", vid7);
                startActivity(intent);
            }
        });

        editTextBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is set, and the nested checks only set the
        // same GONE state again. When the monthly flag is false, an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            editTextBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                editTextBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    editTextBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so it drains in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local shadows the field and holds milliseconds: 60 * 1000 = 60000. The tick code
        // uses P13.this.duration to reach the seconds field.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing or leaving sets a flag, and the timer cancels itself on its next tick,
                // within about 100 ms.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time to 0–100: with 60 seconds
                    // the divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms
                    // gives 0.
                    int percentage = (int) (millisUntilFinished / (P13.this.duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // The "pito" and "voz" switches default to on when they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String H = ejercicioName;
                    ttsManager.initQueue(H);
                }
                progressBar.setProgress(0);
                Intent lliure = new Intent(P13.this, M13.class );
                startActivity(lliure);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so going back from M13 does not return to this
                // step.
                P13.this.finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the returned instance is not
                // used. The countdown stays paused whether the dialog is dismissed or not.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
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

        // Resumes the countdown after any pause. onStart also calls this handler programmatically
        // when resuming after onStop.
        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {//reproducir voz
                    String S = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(S);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it at once.
                isPaused = false;
                isCanceled = false;
                long continueDuration = timeRemaining;

                // Cancelling the previous timer makes sure only one countdown updates the views
                // and can reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(continueDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same 0–100 mapping as the first timer, based on the full
                            // duration rather than the resumed length, so the bar picks up where
                            // it stopped.
                            int percentage = (int) (millisUntilFinished / (P13.this.duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this path checks the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String H = ejercicioName;
                            ttsManager.initQueue(H);
                        }
                        progressBar.setProgress(0);
                        Intent lliure = new Intent(P13.this, M13.class );
                        startActivity(lliure);
                        overridePendingTransition(0, 0);
                        P13.this.finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag; the timer stops on its next tick, and timeRemaining keeps
        // the value of the last tick that was not cancelled.
        ImageView paus = findViewById(R.id.pausa);
        paus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {//reproducir voz
                    String S = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(S);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer. isCanceled also keeps onStop, which
                // runs after this screen is left, from arranging a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String S = ejercicio0Name;
                    ttsManager.initQueue(S);
                }
                Intent lliure = new Intent(P13.this, M12.class);
                startActivity(lliure);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skips ahead to M13, the same screen that a finished countdown opens. Unlike onFinish, it
        // uses finish(), so only this activity is closed.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String S = ejercicioName;
                    ttsManager.initQueue(S);
                }
                Intent lliure = new Intent(P13.this, M13.class);
                startActivity(lliure);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through the continue button reuses its logic: it clears the flags, cancels the
            // old timer and counts down again from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is interrupted here. One that the user paused, or that
        // is being left, stays as it is and is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog for leaving the workout, built and shown entirely in its constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a back press or an outside touch dismiss the dialog, with the
            // same result as the close and continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled stops the timer and keeps onStop from arranging a resume
                    // before C7ActN2 is started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C7ActN2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo = new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device. The listener callbacks below are left
        // empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        editTextBottomBanner.loadAd(adRequest);
        editTextBottomBanner.setAdListener(new AdListener() {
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
        // The banner view is looked up in onCreate; these checks skip forwarding the lifecycle
        // events when the lookup found no view.
        if (editTextBottomBanner != null) {
            editTextBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (editTextBottomBanner != null) {
            editTextBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the AdView releases its resources once the activity is gone.
        super.onDestroy();
        if (editTextBottomBanner != null) {
            editTextBottomBanner.destroy();
        }
    }

}
