/*
 * Runs one timed workout step as an activity: it plays a looping exercise animation, counts down
 * 35 seconds on a progress bar and a text timer, and then opens the M7 screen with an optional
 * whistle and a spoken exercise name. The flags isPaused and isCanceled are shared by the timer
 * callbacks, the buttons and the lifecycle methods. A tick that sees either flag set cancels its
 * own timer, so pausing only flips a flag. Resuming builds a new timer from timeRemaining, which
 * the last tick saved.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.Clase6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.DialogInfoClases6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Portrait screen for one exercise, built on the activity_clase_ejercicio layout and bound to the
 * subscription flags kept in the MyPrfDB preferences file.
 */
public class P7  extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; it is separate from the
     * default preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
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
     * An unknown key reads as false, so a user with no stored purchase counts as unsubscribed and
     * sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String type) {
        return getPreferenceObject().getBoolean(type, false);
    }
    /**
     * commit() writes to storage synchronously on the calling thread, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String type, boolean value) {
        getPreferenceEditObject().putBoolean(type, value).commit();
    }
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicio0Name;
    private GifImageView gifImageView;
    /**
     * ejer11 to ejer15 are hidden in onCreate, ejer7 is tinted as the current marker, and ejer8 to
     * ejer10 are never touched here.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12,ejer13,ejer14,ejer15;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; read by every tick, which cancels the timer when
     * it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog; unlike isPaused it is cleared only
     * by continuar.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent tick; continuar restarts the countdown from this
     * value, so up to one tick interval (100 ms) can be recounted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes just a timer that the
     * system stopped, not one the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Full length in seconds; the progress math divides by it, so it must stay above zero.
     */
    private int duration;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait orientation avoids the activity being recreated on rotation, which would
        // build a second timer and TTS engine.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno7(P7.this);
            }
        } );

        // ejercicio0Name is spoken when moving back to M6; ejercicioName is shown as the title and
        // spoken when moving on to M7.
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        String text = ejercicioName;
        TextView textView8 = findViewById(R.id.titulo);
        textView8.setText(text);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from the app assets into memory and handed to the view as bytes;
        // if the asset cannot be read, the view stays blank and the rest of the screen still
        // works.
        try {

            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linear = findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P7.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription keys being true hides the banner; only when all three
        // are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // Default preferences, not MyPrfDB: "pito" (whistle) and "voz" (voice) both default to
        // true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the countdown below runs 35 000 ms.
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so as the progress value falls the filled
        // part shrinks toward the opposite edge.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The engine is set up before the timer starts, so it has the full countdown to become
        // ready before onFinish speaks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms; the text shows whole seconds, so 34 999 ms displays as 34.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progressToSet = (int) (millisUntilFinished / (duration *10));
                    progressBar.setProgress(progressToSet);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Runs only when the countdown ends on its own; paused or cancelled timers have
            // already been stopped by a tick.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String voice = ejercicioName;
                    ttsManager.initQueue(voice);
                }

                // Sets the bar to 0 because the last tick can leave a small nonzero value.
                progressBar.setProgress(0);

                Intent i = new Intent(P7.this, M7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M7 does not return to this step; the left and right buttons use finish
                // instead.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is modeless toward the timer: closing it with either dismiss button
                // leaves the step paused until continuar is tapped.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses before opening the system chooser, so the countdown does not run out while the
        // user is sharing.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String YourApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, YourApp);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voice);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled, so the new timer starts from the last
                // remaining time the old timer recorded.
                long time = timeRemaining;
                // Cancelling here stops any earlier timer that is still running, so two timers
                // never tick the shared fields at once when continuar is tapped while running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the remaining
                // time while progress is still scaled against the full duration, so the bar
                // continues from where it stopped.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressToSet = (int) (millisUntilFinished / (duration *10));
                            progressBar.setProgress(progressToSet);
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
                            String voice = ejercicioName;
                            ttsManager.initQueue(voice);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(P7.this, M7.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();

            }
        });

        // Only flips the flag; the running timer cancels itself on its next tick, within 100 ms.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {

                // Both flags are set so the old timer cancels itself on its next tick and onStop
                // will not arrange a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voice = ejercicio0Name;
                    ttsManager.initQueue(voice);
                }

                Intent i = new Intent(P7.this, M6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to M7 at once, with the same voice cue onFinish gives, without waiting for
        // the countdown.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voice = ejercicioName;
                    ttsManager.initQueue(voice);
                }

                Intent i = new Intent(P7.this, M7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * On first launch resumeOnStart is false and only the animation starts; after a stop it
     * simulates a continuar tap, which also speaks the resume cue if voice is on.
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
     * Runs when the screen leaves view; a countdown the user had paused stays paused on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; the timer is cancelled directly because
        // no further ticks may arrive while stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Exit confirmation shown by the close button and by back; constructing it builds and shows
     * the dialog, and the object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back inside the dialog dismisses it with
            // the step still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked cancelled before finishing so onStop does not set up a resume, then
                    // the routine's overview screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class));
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
     * super is not called, so back never leaves the screen directly; it pauses and asks through
     * the exit dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * addTestDevice marks the given device ID to receive test ads; the listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    /**
     * The banner view is found in onCreate, so it is non-null here; the ad lifecycle calls are
     * forwarded even when it is hidden for subscribers.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner's ad refresh while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the banner with the activity; the timer and the TTS engine get no matching release
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
