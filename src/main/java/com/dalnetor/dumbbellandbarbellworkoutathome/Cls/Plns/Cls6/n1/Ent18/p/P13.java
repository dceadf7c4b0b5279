/*
 * Runs a 40-second "get ready" countdown before one exercise, with the exercise GIF from assets, a
 * banner ad for users without a subscription, and controls to pause, resume, skip, open details,
 * share or leave. The timer callbacks and the button handlers share isPaused, isCanceled and
 * timeRemaining. Pausing only sets a flag, the running timer cancels itself on its next tick, and
 * resuming builds a new timer from the remaining time. onStop and onStart pause the countdown and
 * later resume it through the resume button's own click logic. When the countdown ends it
 * optionally whistles and speaks, then opens M13 and closes the task's activities.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    /**
     * Subscription flags live in this named file, apart from the default preferences that hold the
     * sound and voice switches read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicio0Name, ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc;

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context gives the same file from any
     * activity.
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
     * Returns false for a key that was never stored, so a user with no saved subscription is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // commit() writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused does not stop the timer at once; its next tick, at most 100 ms
                // later, sees the flag and cancels it, and only the resume button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(P13.this);
            }

        });

        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        // The asset file name and the video id are passed on to the detail screen when the info
        // row is tapped.
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes; if the asset cannot
        // be opened the view stays empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent n = new Intent(P13.this, DetailActCls.class);
                n.putExtra("titulo", title);
                n.putExtra("desc", desc);
                n.putExtra("gif", gif);
                n.putExtra("video", video);
                startActivity(n);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden, and the nested biyearly and yearly
        // checks set the same GONE state; otherwise an ad request is made.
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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is in seconds, and the countdown and progress math below both depend on it.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the shrinking progress empty from the opposite side.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40,000 ms, computed as an int and then widened; ticks arrive every 100 ms.
        long CTinMilis = duration * 1000;
        countDownTimer = new CountDownTimer(CTinMilis, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 39,950 ms remaining shows "39".
                    textView.setText(String.valueOf(l / 1000));
                    // Scales the remaining time to 0–100: with 40 seconds, 40,000 / 400 = 100 at
                    // the start and 20,000 / 400 = 50 halfway.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    // The last remaining time seen while running is the value the resume button
                    // starts its new timer from.
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and the voice default to on when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicioName;
                    ttsManager.initQueue(ttsString);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from the next screen does not return to this countdown.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog object shows the exit dialog; the countdown is paused while
                // it is open.
                ejercicioActivity dialog = new ejercicioActivity(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }

        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming cancels any existing timer before building a new one, so two timers
                // never tick and update the same views at once.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restore the timer from the saved time remaining
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts down only what was left, but the progress formula still
                // divides by the full duration, so the bar keeps its position.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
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
                            String ttsString = ejercicioName;
                            ttsManager.initQueue(ttsString);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P13.this, M13.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsString);
                }
            }

        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the still-running timer cancels itself on its next tick
                // instead of later reaching onFinish and opening M13 after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicio0Name;
                    ttsManager.initQueue(ttsString);
                }
                Intent i = new Intent(P13.this, M12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward goes to the same next screen as a finished countdown, but uses
                // finish() instead of finishAffinity, so earlier activities stay in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = ejercicioName;
                    ttsManager.initQueue(ttsString);
                }
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted every time the screen becomes visible, because onStop always stops
        // it.
        gifImageView.startAnimation();
        // The resume reuses the button's click handler, so it also speaks the resume phrase when
        // voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; one the user paused, or
        // canceled by leaving, stays as it was when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the countdown and asks through the exit dialog.
        ejercicioActivity ecCls = new ejercicioActivity(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing this class builds and shows the exit dialog; it keeps no state of its own.
     */
    private class ejercicioActivity {

        private ejercicioActivity(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by any path leaves isPaused true, so the countdown stays
            // stopped until the resume button is pressed.
            dialog.setCancelable(true);
            // A fully transparent background lets the custom layout draw its own shape without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer on its next tick before this screen finishes and
                    // the routine's overview activity opens.
                    isCanceled = true;
                    finish();
                    P13.this.
                            startActivity(new Intent(P13.this.getApplicationContext(), Clase6Nivel1Entreno18.class));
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

    private void setUpBottomBanner() {
        // addTestDevice tells the ads SDK to serve test ads to the device with that id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing the ad changes nothing on this
        // screen.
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
        // Resume, pause and destroy are forwarded to the AdView, and each is guarded so a missing
        // banner view does not throw.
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
