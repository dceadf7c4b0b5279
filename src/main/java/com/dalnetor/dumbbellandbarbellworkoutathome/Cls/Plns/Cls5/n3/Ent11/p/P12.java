/*
 * Runs one timed exercise step of a workout: it shows the exercise name and a looping GIF, counts
 * 35 seconds down with a text timer and a progress bar, and on finish whistles, speaks the name
 * and moves to the M12 screen. The info, share, pause, close and back actions set isPaused, and
 * the running timer cancels itself on its next tick. The continue button then builds a new timer
 * from timeRemaining, the value the last tick stored. onStop and onStart use resumeOnStart to stop
 * a running timer while the screen is hidden and to restart it on return. Subscription flags in a
 * private preferences file decide whether the banner and exit interstitial ads are shown, and the
 * left and right arrows jump to M11 or M12.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Name of the private preferences file (mode 0 is MODE_PRIVATE) that holds the subscription
     * flags; the speech and whistle switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Each call returns a new editor, so a put only takes effect when commit or apply is called on
     * that same returned object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns the stored flag for a subscription id, or false when it was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String value) {

        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit() writes synchronously, so a read made right after it sees the new value.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {

        getPreferenceEditObject().putBoolean(value, flag).commit();
    }
    /**
     * Default shared preferences, read for the "voz" (speech) and "pito" (whistle) switches; both
     * count as on when unset.
     */
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * isPaused halts the timer at its next tick without leaving the screen; isCanceled marks that
     * the screen is being left, so onStop does not arm an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0, and the continue
     * button restarts the timer from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it had to stop a running timer, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Step length in seconds; it also sets the divisor that scales remaining milliseconds to
     * progress values.
     */
    private int duration;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and sets isPaused, so the countdown halts while the info
                // dialog is open; resuming needs the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno11 dialogInfoIzquierdaDerecha = new DialogInfoClases5Nivel3Entreno11(P12.this);

            }
        });

        // ejercicio0Name is spoken when the left arrow goes back to M11; ejercicioName is shown as
        // the title and spoken on finish and on the right arrow.
        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView title3 = findViewById(R.id.titulo);
        title3.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory before the
        // animation starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView bodypart4 = (ImageView) findViewById(R.id.image);
        bodypart4.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous click listener capture them and pass them to the detail
        // screen as the extras titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // With the monthly flag false the banner is loaded, whatever the other two flags hold;
        // with it true the banner is hidden.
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

        TextView prepara = findViewById(R.id.textPausa);
        prepara.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        progressBar = findViewById(R.id.progressBar);
        // Flipped 180 degrees, so the filled part shrinks toward the opposite edge as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over duration*1000 ms, here 35000.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A pause takes effect only here: the first tick after isPaused or isCanceled is
                // set cancels the timer and leaves timeRemaining at the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34999 ms shows as 34.
                    String time = String.valueOf(millisUntilFinished / 1000);

                    textView.setText(time);

                    // Dividing by duration*10 maps the remaining time to 100 down to 0: with 35 s
                    // the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the speech each default to on when their preference was never
                // set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Clears the bar before handing over to M12.
                progressBar.setProgress(0);
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);

                // Zero enter and exit animations make the switch to the next step instant.
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from M12 does not return to finished steps.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor builds and shows it; the timer and the animation stay
                // paused while it is open.
                final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the timer, since the chooser covers the screen.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume phrase is spoken first when speech is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer runs only the remaining time, but progress still divides by the
                // full duration, so the bar continues where it stopped: with 20000 ms left the
                // first tick shows 20 and a progress of about 57, not 100.
                long duracion = timeRemaining;

                // Cancels the earlier timer before a new one starts, so two timers are not both
                // updating the view.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String time = String.valueOf(millisUntilFinished / 1000);

                            textView.setText(time);

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finishing steps as the first timer: sound, speech, clear bar, open M12,
                    // close the task's steps.
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused; the timer stops at its next tick, up to 100 ms
                // later.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the timer stops and onStop does not schedule a resume
                // while this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity call used when the
                // timer runs out.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Interstitial shown when the user leaves through the close dialog; the listener loads a
        // new ad after each close, so a later show has one ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start; the timer restarts only if onStop stopped it, by
        // clicking continue, which also speaks the resume phrase when speech is on.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped here, so a timer the user paused stays paused after the
        // screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the timer and the
        // animation.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a dialog with no title and a transparent window background from its
     * constructor; the instance keeps no state of its own.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or choosing continue only dismisses the dialog; the timer stays paused until
            // the continue button on the screen is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this step and the steps below it in the task, then opens C5N3E11.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N3E11.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();

                    }

                    // Marks the screen as left, so the onStop that follows does not arm an
                    // automatic resume.
                    isCanceled = true;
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

    /**
     * Each request marks DEVICE_ID as a test device; the banner uses a request built the same way.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Loads the banner with a test-device request; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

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

    /**
     * Forwards the lifecycle to the banner; the null check guards against the view not being
     * found.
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
        // Pauses the banner along with the activity.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
