/*
 * A countdown screen that shows one exercise's title, looping animation and info before the
 * workout moves on. A 60-second helper timer redraws the seconds and progress bar on each tick and
 * saves the time left in timeRemaining. When it finishes, it optionally whistles and speaks the
 * exercise name, then opens MainActivity3. Every button handler and both timers share the isPaused
 * and isCanceled flags: a handler sets a flag, and the running timer cancels itself on its next
 * tick. Continuing builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to
 * pause a running countdown and restart it automatically.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds, set to 60 in onCreate. The tick handlers also use it as
     * the divisor that scales the remaining milliseconds into a progress value.
     */
    private int duration;
    /**
     * Default preferences that hold the "pito" (whistle) and "voz" (voice) switches. A missing key
     * counts as on. They are kept apart from the subscription flags stored under PREF_FILE.
     */
    private SharedPreferences sharedPref;
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick of every timer this screen builds. isPaused stops the countdown but keeps
     * it resumable. isCanceled is set when the screen is being left for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays 0 until the first such
     * tick, and continuar uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the countdown was running, so that onStart resumes it. A
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file can be read only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subsItemKey) {
        // A key that was never written reads as false, so a missing subscription flag counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(subsItemKey, false);
    }

    public void saveSubscribeItemValueToPref(String subsItemKey, boolean value) {
        // commit() writes synchronously on the calling thread, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(subsItemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m7_1);

        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif  = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is swallowed. The gif view then stays empty
        // and the rest of onCreate still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener capture the values when it builds the
        // detail intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the countdown. It stays paused when the user
                // comes back, because onStop then sees isPaused and leaves resumeOnStart false.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intentDetailClase = new Intent(Pause_3.this, DetailActCls.class);
                intentDetailClase.putExtra("titulo", title);
                intentDetailClase.putExtra("desc", desc);
                intentDetailClase.putExtra("gif", gif);
                intentDetailClase.putExtra("video", video);
                startActivity(intentDetailClase);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag picks the branch. When it is true the banner is hidden, and the
        // nested checks hide it again. When it is false an ad is requested, whatever the other
        // flags hold.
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

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duration = "60";
        // The string is parsed, so this.duration becomes 60. It is a different variable from the
        // local String of the same name above it.
        this.duration = Integer.parseInt(duration);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored. As the progress value falls, the filled
        // part shrinks from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The 1000L literal makes the product a long: 60 seconds gives 60000 ms.
        long durationMillis = this.duration * 1000L;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's constructor shows it. Closing the dialog does not clear isPaused,
                // so the countdown waits for continuar.
                new DialogInfoClase9Entreno8(Pause_3.this);
            }
        });

        // First countdown, started right away from the full 60000 ms. Its body matches the timer
        // that continuar builds, so a change to one should go into the other.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long l) {
                // Pausing only sets a flag. Setting either flag makes
                // the running timer cancel itself on the next tick, which also keeps its onFinish
                // from opening the next screen.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    // With duration 60, the divisor is 600. A tick reporting 30000 ms shows "30"
                    // and sets progress to 50, and the full 60000 ms gives 100.
                    int step = (int)(l / (long)(Pause_3.this.duration * 10));
                    progressBar.setProgress(step);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name play only when the timer runs out. Skipping with
                // left or right goes through other code.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String notifyNextEx = ejercicioName;
                    ttsManager.initQueue(notifyNextEx);
                }

                progressBar.setProgress(0);
                Intent intentDescanso = new Intent(Pause_3.this, MainActivity3.class);

                startActivity(intentDescanso);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen and the activities beneath it in the task.
                // Back from MainActivity3 therefore doesn't return to earlier workout screens.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView createActionButton = (ImageView) findViewById(R.id.buttonClose);
        createActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pauses the countdown just as back does. The dialog decides whether to
                // leave or stay paused.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaking the resume cue comes before the timer is rebuilt, so the cue plays even
                // if timeRemaining is 0.
                if (sharedPref.getBoolean("voz", true)) {

                    final String notifWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(notifWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts. Otherwise its first tick
                // would find a flag still set and cancel at once.
                isCanceled = false;

                // The paused timer is cancelled first, and a new timer is built from the
                // last saved remaining time instead of restarting the old one.
                long durationMillis = timeRemaining;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancelling first means that, if continuar is pressed while a countdown is
                    // still running, only one timer is left ticking and only one onFinish can
                    // fire.
                    countDownTimer.cancel();
                }
                // A paused at 42000 ms resumes here as a 42000 ms timer. The progress formula
                // still divides by 600, so the bar carries on from 70 rather than resetting to
                // 100.
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int step = (int)(l / (long)(Pause_3.this.duration * 10));
                            progressBar.setProgress(step);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String notifyNextEx = ejercicioName;
                            ttsManager.initQueue(notifyNextEx);
                        }
                        progressBar.setProgress(0);
                        Intent intentDescanso = new Intent(Pause_3.this, MainActivity3.class);

                        startActivity(intentDescanso);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausaButton = (ImageView) findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets a flag. The live timer cancels itself on its next tick, and
                // timeRemaining keeps the last value recorded before the pause.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {

                    final String notifPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(notifPause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the old timer on its next tick, so its onFinish can't
                // open MainActivity3 after MainActivity2 has been launched. It also makes onStop
                // skip resumeOnStart.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String notifyNextEx = ejercicio0Name;
                    ttsManager.initQueue(notifyNextEx);
                }

                Intent rightIntent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(rightIntent);
                overridePendingTransition(0,0);
                // finish() closes only this screen, unlike the finishAffinity call used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward also silences the old timer through the flags. The spoken name
                // matches the one onFinish would have used.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String notifyNextEx = ejercicioName;
                    ttsManager.initQueue(notifyNextEx);
                }
                Intent rightIntent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(rightIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every start, including the first one after onCreate,
        // because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar handler in full: the optional spoken cue, clearing
            // the flags, and a new timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for automatic resume. A paused or
        // abandoned screen stays as it was when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for the next tick to see the
            // flag, so no tick runs while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so back always opens the exit dialog and pauses the
        // countdown rather than leaving the screen.
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Building an instance shows the dialog; no reference is kept. Only the exit button changes
     * state; the other two buttons just dismiss, and the countdown stays paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside also dismisses the dialog. The timer then
            // remains paused, as with the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish, so the onStop that follows can't set
                    // resumeOnStart. The old timer's onFinish can't run either.
                    isCanceled = true;
                    finish();
                    // The routine's screen is opened from the application context after this one
                    // is told to finish. Leaving therefore returns the user to the routine, not to
                    // the previous activity.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno8.class));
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

    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device for the Mobile Ads SDK, and loadAd then
        // fetches the banner asynchronously.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events don't affect the countdown or the layout.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
            }
            @Override
            public void onAdLoaded(){
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner is looked up in onCreate and can still be null here. Forwarding resume, pause
        // and destroy keeps the AdView's own activity in step with this screen's lifecycle.
        if (mBottomBanner  != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){

        super.onPause();
        if (mBottomBanner  != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner  != null) {
            // destroy() releases the AdView's resources, and the banner isn't used after this.
            mBottomBanner.destroy();
        }
    }
}
