/*
 * Runs a 60-second "get ready" countdown screen that shows one exercise's title, animated GIF and
 * a progress bar, then moves on to MainActivity17 when the count ends. onCreate builds the views
 * and starts the first timer. Pause-type handlers only raise isPaused or isCanceled, and the
 * running timer stops itself on its next tick. The continuar handler cancels any old timer and
 * builds a new one from timeRemaining, and onStop/onStart use the same handler to resume after the
 * screen is hidden. Subscription flags stored under PREF_FILE decide whether the bottom ad banner
 * loads, and the default preferences decide whether whistle and speech play.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    /**
     * Subscription flags are read from this private preferences file, which is separate from the
     * default preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the matching device are
     * marked as test requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Raised by every handler that covers or leaves the screen, and checked by the running timer
     * on each tick; only the continuar handler lowers it again.
     */
    private boolean isPaused = false;
    /**
     * Raised only when the user leaves for another screen; continuar clears it together with
     * isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick the timer acted on; it stays 0 until the first such tick,
     * and continuar uses it as the new timer's length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes it automatically
     * and does not undo a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Total countdown length in seconds; both progress formulas divide by it, so the bar is always
     * scaled to the full length, even after a resume.
     */
    private int duration;
    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the flags are visible only to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an item that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously, so the value is on disk when the call returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same resource; the previous button speaks ejercicio0Name and
        // the next button and finish paths speak ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m8_14);
        ejercicioName = getResources().getString(R.string.man_m8_14);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_14);
        ejercicioGif = "man_m8_14.gif";
        ejercicioVideo = "srnTNb93xU4";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for the view; on an IOException the view is left
        // without an image and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer17 = (ImageView)findViewById(R.id.ejer17);
        ejer17.setImageResource(R.drawable.ic_ejercicios);
        ejer17.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies are captured by the info click listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses and opens the detail screen. Because isPaused is already true when onStop runs,
        // resumeOnStart stays false, so on return the GIF restarts but the countdown waits for
        // continuar.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                Intent action = new Intent(Pause_17.this, DetailActCls.class);
                action.putExtra("titulo", title);
                action.putExtra("desc", desc);
                action.putExtra("gif", gif);
                action.putExtra("video", video);
                startActivity(action);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the biyearly and yearly
        // checks only run inside that branch. If the monthly flag is false, the banner is loaded
        // regardless of the other two flags.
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

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Sound settings come from the default preferences, and both "pito" and "voz" default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duration1 = "60";
        duration = Integer.parseInt(duration1);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 × 1000 = 60000 ms; the int product stays far below overflow.
        final long millisInFuture = duration * 1000;


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause the timer
                isPaused = true;
                // The timer is paused before the info dialog is built, so time does not run while
                // it is open.
                DialogInfoClase9Entreno5 b1 = new DialogInfoClase9Entreno5(Pause_17.this);
            }
        });


        // Ticks every 100 ms. Each tick either updates the display or, once a flag is raised,
        // cancels this timer, so a pause takes effect within one tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(final long milliseconds) {

                if (!isPaused && !isCanceled) {
                    long seconds = milliseconds / 1000;
                    textView.setText(String.valueOf(seconds));
                    // 1000 / 100 is integer 10, so the divisor is 60 × 10 = 600 and the result is
                    // a 0–100 percentage. For example, 30000 ms left gives 50, and 60000 ms gives
                    // 100.
                    final int progress = (int) (milliseconds / (duration * (1000 / 100)));
                    progressBar.setProgress(progress);

                    // Save the time remaining
                    timeRemaining = milliseconds;

                } else {
                    cancel();
                }

            }

            // Reached only if the timer ran to zero without being cancelled: optional whistle,
            // then optional speech of the exercise name, then the next screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }

                progressBar.setProgress(0);
                Intent action = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(action);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it in the task, so back from
                // MainActivity17 does not return to this countdown.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close-routine dialog and pauses; choosing to continue in that dialog
                // only dismisses it, and the timer stays paused until continuar is pressed.
                new DialogCerrarRutina(Pause_17.this);
                gifImageView.stopAnimation();
                // Pause the timer
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares plain text through the system chooser after pausing, so the countdown
                // does not run out while the share target is open.
                Intent action = new Intent(Intent.ACTION_SEND);
                action.setType("text/plain");
                action.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(action, "Share with"));
            }
        });

        // Resumes the countdown, speaking the resume phrase when "voz" is on. onStart also calls
        // this handler through performClick, so an automatic resume speaks too.
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming builds a new timer from the last saved tick. The old timer is cancelled
                // first, so only the new one runs.
                final long length = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick rule as the first timer, but it starts from timeRemaining. For
                // example, 25000 ms left resumes at 25 seconds with progress 41.
                countDownTimer = new CountDownTimer(length, 100) {
                    public void onTick(final long milliseconds) {
                        if (!isPaused && !isCanceled) {
                            long seconds = milliseconds / 1000;
                            textView.setText(String.valueOf(seconds));
                            // Still divides by the full duration, so the bar continues from where
                            // it stopped rather than refilling: 25000 / 600 = 41.
                            final int progress = (int) (milliseconds / (duration * (1000 / 100)));
                            progressBar.setProgress(progress);

                            // Save the time remaining
                            timeRemaining = milliseconds;

                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's onFinish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text1 = ejercicioName;
                            ttsManager.initQueue(text1);
                        }
                        progressBar.setProgress(0);
                        Intent action = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(action);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only raises isPaused; the running timer notices on its next tick and cancels itself,
        // keeping timeRemaining at its last value.
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause the timer
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView previus = (ImageView) findViewById(R.id.left);
        previus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising both flags stops the running timer at its next tick; finish closes only
                // this activity before MainActivity16 is shown.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text0 = ejercicio0Name;
                    ttsManager.initQueue(text0);
                }
                Intent action = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(action);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity17 without the
                // whistle, closing only this activity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent action = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(action);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The GIF restarts every time the screen becomes visible, but the timer restarts only when
     * onStop had paused a running countdown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the new timer is built from timeRemaining exactly
            // as a manual resume would be.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * If the countdown was running, it is paused and remembered for onStart. The timer is
     * cancelled directly rather than waiting for a tick, because ticks may not arrive while the
     * screen is stopped.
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
     * Building an instance shows the dialog; nothing keeps a reference to it, so all of its
     * effects come from the button listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog1 = new Dialog(context);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog1.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog1.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog1.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Marks the countdown as cancelled so the paused timer cannot resume, then
                    // leaves for Clase12ActivityEntreno13.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno13.class));

                }
            });

            // Only dismisses the dialog; the user must still press continuar to restart the timer.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });

            dialog1.show();
        }
    }

    /**
     * Back never leaves directly; it behaves like the close button and asks through the dialog
     * while the timer is paused.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_17.this);
        gifImageView.stopAnimation();
        // Pause the timer
        isPaused = true;
    }


    /**
     * Called only when the monthly subscription flag is false; both listener callbacks are empty,
     * so load results do not change the screen.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Forwards resume to the banner so it restarts its activity; the null check guards against a
     * layout without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources once the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
