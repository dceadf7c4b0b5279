/*
 * A rest screen shows the next exercise's title, its looping GIF from assets and a 60-second
 * countdown with a progress bar, then moves on to MainActivity13 when the count reaches zero. The
 * pause, continue, left, right, info, share and close controls and the lifecycle callbacks
 * coordinate through the shared isPaused and isCanceled flags and timeRemaining. A running timer
 * calls cancel() on its next tick once either flag is set. Continue later starts a fresh timer
 * from timeRemaining. onStop pauses a running timer and onStart resumes it through resumeOnStart,
 * and the bottom ad banner is hidden when any of three subscription flags in "MyPrfDB" is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Exercise texts set in onCreate; ejercicioName is both the title and the phrase spoken on
     * finishing or skipping right, while ejercicio0Name is spoken only when going left.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private GifImageView gifImageView;
    private int duration;
    /**
     * Set by every control that halts or leaves the screen; the timers' onTick reads it and
     * cancels itself when true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving (left, right, or the dialog's exit), so a plain pause can be told
     * apart from abandoning the screen; continue clears both flags.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick; it stays 0 until the first tick runs, and
     * continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart auto-continues just in
     * that case and leaves a user pause untouched.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (speech) switches, both treated
     * as on when the key is absent.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * Separate preference file holding the subscription flags, distinct from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the item was never stored, so the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private AdView mBottomBanner;

    /**
     * Registered as a test device in every ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m1_8);
        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc  = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF from assets into memory for the view; an IOException is swallowed,
        // so the timer still runs but no animation is set.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView image0 = findViewById(R.id.ejer13);
        image0.setImageResource(R.drawable.ic_ejercicios);
        image0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies captured by the info listener below.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen sets isPaused, so the countdown stops on its next tick and
        // stays stopped until continue is pressed.
        LinearLayout linearclick = findViewById(R.id.info);
        linearclick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textpausa = findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length of 60 seconds, used both for the timer length and as the scale of the
        // progress calculation.
        int durationInSeconds = Integer.parseInt("60");
        duration = durationInSeconds;

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side as it empties.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, well within int range before widening to long.
        final long durationInMillis = durationInSeconds * 1000;

        final ImageView buttoninfoclases = findViewById(R.id.buttonInfoClases);
        buttoninfoclases.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno1(Pause_13.this);
            }
        });

        // Ticks every 100 ms, so a pause or cancel takes effect within about one tick.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));

                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled the timer stops itself here, leaving timeRemaining
                    // at the last running value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Reached only if no tick saw a flag set; the whistle and the spoken exercise name
                // each follow their own preference.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent countINTENT = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(countINTENT);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from MainActivity13 doesn't return to the rest screen.
                finishAffinity();
            }
        }.start();

        final ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The dialog's continue button only dismisses it and doesn't restart the timer, so
                // the user must press play to resume.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonshare = findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the app's store link through the system chooser; it also
                // pauses the countdown.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView buttonplay = findViewById(R.id.continuar);
        buttonplay.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Restarts the countdown from timeRemaining: both flags are cleared before the new
                // timer starts, because its onTick would otherwise cancel it immediately.
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ready);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused with 37400 ms left, the new timer runs for 37400 ms and the bar
                // resumes at 37400 / 600 = 62.
                long remainingTime = timeRemaining;
                // Cancels any earlier timer so two countdowns never update the same views or both
                // fire onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic; a change to one must be made to
                // the other as well.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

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
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }


                        progressBar.setProgress(0);

                        Intent countINTENT = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(countINTENT);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView buttonpause = findViewById(R.id.pausa);
        buttonpause.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer notices it on its next tick and
                // cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ready = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ready);
                }
            }
        });

        final ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Setting both flags stops the timer and keeps onStop from scheduling an
                // auto-resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                // Uses finish() rather than finishAffinity(), so activities below this one stay in
                // the task.
                Intent intentmain = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intentmain);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Skips the rest of the pause, reaching the same screen as onFinish but without
                // the whistle and keeping the task below.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intentpause = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intentpause);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When onStop interrupted a running countdown, the continue button is clicked
        // programmatically so the timer restarts from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only if the timer was running; a user pause or a departure leaves resumeOnStart
        // false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog and pauses instead of leaving directly.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close dialog inside its constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it while the timer stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps onStop from scheduling a resume before this screen finishes
                    // and Clase10ActivityEntreno5 starts.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds the request with the test device, then loads the ad; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
     * Forwards resume to the banner; the null check skips it if the view wasn't found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
