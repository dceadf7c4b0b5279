/*
 * Runs a 70-second rest countdown before an exercise: it shows the exercise's animated GIF, title
 * and controls, then opens MainActivity9 when time runs out. One countDownTimer field drives the
 * seconds text and the progress bar. The pause, info, share, close and back handlers only set
 * isPaused or isCanceled, and the running timer cancels itself on its next tick. Resuming, either
 * from the continue button or from onStart after the screen was hidden while counting, builds a
 * new timer from timeRemaining, which every tick keeps current. Voice and whistle cues follow the
 * default preferences "voz" and "pito", and the bottom banner ad loads only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Rest length in seconds. It sets the timer's starting milliseconds and is the divisor that
     * scales the progress bar.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when the left button goes back to MainActivity8, and ejercicioName
     * when moving on to MainActivity9. Here both hold the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set by every pause-like action. Each timer tick checks it and cancels that timer, so the
     * countdown stops within one 100 ms tick.
     */
    private boolean isPaused = false;

    /**
     * Marks that the screen is being left rather than paused. This stops the timer and keeps
     * onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last processed tick. The continue handler restarts the countdown
     * from this value, so a pause loses at most one tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes it. A pause the user
     * chose is left in place when the screen comes back.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE. Subscription flags live in this named file, separate from
     * the default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored purchase is treated as unsubscribed
     * and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // These values feed the title, the GIF asset and the four extras handed to the detail
        // screen when the info area is tapped.
        ejercicio0Name = getResources().getString(R.string.man_m2_9);
        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif = "man_m2_9.gif";
        ejercicioVideo = "ZtcHYLIKiho";

        final TextView tvPlayerName = findViewById(R.id.titulo);
        tvPlayerName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array for GifImageView. If the asset cannot be
        // opened, the screen carries on with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicio = findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        Context contextCompat = getApplicationContext();
        ejercicio.setColorFilter(ContextCompat.getColor(contextCompat, R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView fullBody = findViewById(R.id.image);
        fullBody.setImageResource(R.drawable.clases_b_02);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the details pauses the countdown. On return onStart does not resume it, because
        // isPaused was already true when onStop ran, so the user must press continue.
        final LinearLayout infoEjer = findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent cambioDetail = new Intent(Pause_9.this, DetailActCls.class);
                cambioDetail.putExtra("titulo", titulo);
                cambioDetail.putExtra("desc", desc);
                cambioDetail.putExtra("gif", gif);
                cambioDetail.putExtra("video", video);
                startActivity(cambioDetail);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the ad loads: when it is true the banner is
        // hidden, and the biyearly and yearly checks below are reached only in that case. When it
        // is false the banner is requested, whatever the other two flags hold.
        boolean checkItemValue = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (checkItemValue == true) {

            mBottomBanner.setVisibility(View.GONE);

            boolean checkItemValueBi = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if (checkItemValueBi == true) {

                mBottomBanner.setVisibility(View.GONE);

                boolean checkItemValueY = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if (checkItemValueY == true) {

                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        } else {

            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        String preparate = getResources().getString(R.string.preparate);
        textPausa.setText(preparate);

        // Default preferences hold the user's cue settings. The keys "pito" and "voz" default to
        // true, so whistle and voice are on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 s × 1000 = 70000 ms. With a 100 ms interval that is about 700 ticks.
        long timerLow = ((duration) * 1000);

        final ImageView infoOrden = findViewById(R.id.buttonInfoClases);
        infoOrden.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet cdd;
                cdd = new DialogInfoSuperSet(Pause_9.this);
            }
        });

        countDownTimer = new CountDownTimer(timerLow, 100) {
            public void onTick(long millisUntilFinished) {

                // The pause and exit handlers only set flags and never cancel the timer themselves.
                // The timer stops itself here on its next tick, at most about 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 69999 ms shows as 69 and the label reads 0
                    // during the last second.
                    long progress = (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(progress));

                    // Dividing by duration × 10 maps the remaining time onto 0–100. For example,
                    // 70000 / 700 = 100 at the start and 35000 / 700 = 50 halfway.
                    int progresss = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progresss);

                    timeRemaining = millisUntilFinished;
                }
            }

            // finishAffinity closes this activity and any below it in the same task before the
            // next screen takes over, so back does not return to this rest screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent cambio = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(cambio);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina cdd;
                cdd = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the timer first because the chooser hides this screen. The
                // countdown stays paused after returning until continue is pressed.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Restarts the countdown from timeRemaining. Any earlier timer is cancelled first so that
        // two timers never update the same views; the tick and finish logic mirror the first
        // timer's.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them set and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The value is captured before the new timer is built. From then on, that timer's
                // ticks overwrite timeRemaining.
                long timerAgain = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerAgain, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            long progress = (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(progress));

                            int progresss = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progresss);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent cambio = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(cambio);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only raises the flag and stops the GIF. The timer cancels itself on its next
        // tick, leaving timeRemaining at its last value for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // Setting isCanceled as well as isPaused stops the timer and keeps onStop, which runs as
        // this screen closes, from scheduling a resume. finish() closes only this activity, unlike
        // the finishAffinity used when time runs out.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent cambio = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(cambio);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent cambio = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(cambio);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * onStart resumes through a simulated tap on continue, so a lifecycle resume and a user resume
     * share one code path.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * The countdown stops while the screen is not visible. The flag is recorded only if the timer
     * was running, which separates a background interruption from a deliberate pause or exit.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave at once: it pauses the countdown and asks for confirmation through the
     * close dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd;
        cdd = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * addTestDevice registers DEVICE_ID so that this device is served test ads. The listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Ad view lifecycle calls are forwarded only when the view was found, matching onPause and
     * onDestroy.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor, so creating an instance
     * is enough to display it. Its buttons act on the enclosing activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside dismisses the dialog. Like the close and
            // continue buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving marks the screen as canceled so that onStop does not schedule a resume,
            // closes this activity, and opens Clase12ActivityEntreno2.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno2.class);
                    startActivity(intent);
                }
            });

            // Continue only closes the dialog. isPaused stays true, so the countdown resumes only
            // through the screen's continue button.
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
