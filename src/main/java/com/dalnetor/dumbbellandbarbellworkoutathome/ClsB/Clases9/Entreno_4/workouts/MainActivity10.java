/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * from assets, then counts down 35 seconds with a text readout and a progress bar, and at the end
 * plays a whistle, speaks the next step and moves to Pause_11. Pausing works through the shared
 * isPaused and isCanceled flags, which each timer tick checks before cancelling itself, while
 * timeRemaining keeps the last tick so the continue button can build a fresh timer from it. The
 * arrow buttons leave early for Pause_10 or Pause_11, and the close button and Back open a confirm
 * dialog that can return to Clase9ActivityEntreno4. onStop and onStart pause and resume a running
 * countdown, and a bottom banner ad is loaded unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Name of the private preference file holding subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB" ;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate, before the first timer starts, so it is set by the time
     * any click listener or the finish callback speaks through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; the running timer reads it on each tick and
     * cancels itself, so clearing it alone never restarts counting.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; like isPaused, it makes the next tick cancel the timer
     * instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the latest tick; the continue button starts its new timer from this
     * value, and it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks a countdown that onStop interrupted so that onStart resumes it; pauses made by the
     * user never set it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Exercise length in seconds; the tick code divides milliseconds by duration*10 to get a
     * progress value from 100 down to 0.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";
        ejercicioNext = getResources().getString(R.string.barra_m7_14);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the animation is optional; a missing asset is ignored
        }


        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen only pauses; the timer cancels itself at its next tick
                // and counting comes back only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the user settings: "voz" enables spoken prompts and "pito" the
        // whistle, both read with true as the default when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds per exercise, parsed from a string into the duration field.
        String _moduleCount = "35";
        duration = Integer.parseInt(_moduleCount);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(MainActivity10.this);
                return; }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden and no ad is
        // requested, otherwise an ad is loaded.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer exists, otherwise its first tick
                // would find them set and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming creates a new timer from the saved remainder, after the earlier one
                // is cancelled.
                long millisInFuture = timeRemaining; // tiempo restante de la cuenta regresiva
                long countDownInterval = 100; // intervalo para actualizar la cuenta regresiva en milisegundos

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with timeRemaining 12400 gives a new 12.4 s timer whose first
                // tick shows 12 and progress 12400/350 = 35.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long timeRemaining) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf((int) (timeRemaining / 1000)));
                            // duration*10 is 350 for 35 s, so 35000 ms maps to 100 and 0 ms to 0,
                            // a share of the full length rather than of the resumed part.
                            int progress = (int) (timeRemaining / (duration*10));
                            progressBar.setProgress(progress);
                            // The parameter shadows the field, so the outer instance is named to
                            // store the remainder.
                            MainActivity10.this.timeRemaining = timeRemaining;
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume prompt is spoken after the timer starts.
                if(sharedPref.getBoolean("voz", true)){
                    String stringSpoken = MainActivity10.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stringSpoken);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer stops at its next tick, and timeRemaining
                // keeps the value from the last tick before that.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String stringSpoken = MainActivity10.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringSpoken);
                }
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any tick still delivered before finish() cancel the
                // timer instead of touching the views.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String stringSpoken = MainActivity10.this.getResources().getString(R.string.pausa);
                    String diciendo = ejercicioName;
                    ttsManager.initQueue(stringSpoken + diciendo);
                }
                Intent i = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(i);
                // Passing 0, 0 right after startActivity removes the switch animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but announces ejercicioNext and goes to Pause_11, the
                // screen the countdown also ends on.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String stringSpoken = MainActivity10.this.getResources().getString(R.string.pausa);
                    String diciendo = ejercicioNext;
                    ttsManager.initQueue(stringSpoken + diciendo);
                }
                Intent i = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the instance is not kept; since
                // this pauses, choosing Continue in the dialog leaves the countdown stopped until
                // the continue button is tapped.
                DialogCerrarRutina cuadro2 = new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown before the chooser opens, and it stays paused on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so its fill is anchored at the opposite
        // end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The local int shadows the field: 35 * 1000 = 35000 ms, while the tick code reads the
        // field through MainActivity10.this.duration.
        int duration = this.duration * 1000; // duration in milliseconds
        long countDownInterval = 100; // intervalo para actualizar la cuenta regresiva en milisegundos

        // The first timer; every later one comes from the continue button and replaces this
        // reference.
        countDownTimer = new CountDownTimer(duration, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                    int progress = (int) (millisUntilFinished / (MainActivity10.this.duration*10));
                    progressBar.setProgress(progress);
                    MainActivity10.this.timeRemaining = millisUntilFinished;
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
        // The animation restarts here; a countdown onStop paused resumes, one the user paused
        // keeps its pause state.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which restarts from timeRemaining and also
            // speaks the resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked; if the user had paused or the screen is
        // being left, the flags stay as they are and onStart does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than at the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and pauses the countdown the
        // same way the close button does.
        DialogCerrarRutina cuadro2 = new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end path for the first timer and resumed ones: it resets the bar, whistles if "pito"
     * is on, announces the next exercise if "voz" is on, then replaces this screen with Pause_11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String stringSpoken = MainActivity10.this.getResources().getString(R.string.pausa);
            String diciendo = ejercicioNext;
            ttsManager.initQueue(stringSpoken + diciendo);
        }
        startActivity(new Intent(this, Pause_11.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation inside its constructor; Close and Continue only
     * dismiss it, while Exit marks the countdown cancelled, opens Clase9ActivityEntreno4 and
     * finishes this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // isCanceled makes any tick still delivered cancel the timer, so
                    // onCountdownFinish's navigation is not reached through a running count.
                    isCanceled = true;
                    MainActivity10.this.startActivity(new Intent(MainActivity10.this.getApplicationContext(), Clase9ActivityEntreno4.class));
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        };
    }


    private void setUpBottomBanner()
    {

        // DEVICE_ID is registered as a test device on the request; both listener callbacks are
        // empty.
        AdRequest request2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request2);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // onResume, onPause and onDestroy pass the lifecycle on to the AdView so it can resume,
        // pause and release its ad work; each call is skipped when the banner reference is null.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

}
