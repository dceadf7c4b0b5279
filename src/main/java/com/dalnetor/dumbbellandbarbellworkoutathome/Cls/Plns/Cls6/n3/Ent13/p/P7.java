/*
 * Runs one timed exercise screen in a workout sequence, showing an animated GIF, a ten-second
 * countdown with a progress bar, and controls to pause, continue, skip or quit. A single
 * CountDownTimer field drives the countdown, and the shared flags isPaused and isCanceled stop it.
 * Every tick saves the time left in timeRemaining, so continuing means building a new timer from
 * that value rather than resuming the old one. When the count reaches zero, or the right arrow is
 * pressed, the screen opens M7. The left arrow opens M6. onStop and onStart pause and resume the
 * countdown around the screen going out of view. A bottom banner ad is loaded unless a
 * subscription flag is stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.Clase6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.DialogInfoClases6Nivel3Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent13.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The exercise data is fixed in onCreate, and every listener and lifecycle method shares the timer
 * state through the fields below.
 */
public class P7 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences, which hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE with mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
    return getApplicationContext()
        .getSharedPreferences(PREF_FILE, 0);
}
    /**
     * Returns a fresh editor each time it is called, so each save commits on its own editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
    SharedPreferences.Editor mPreferenceEdit = getApplicationContext()
            .getSharedPreferences(PREF_FILE, 0)
            .edit();

        return mPreferenceEdit;
    }

    /**
     * A key that was never written reads as false, so the user counts as not subscribed until a
     * true value is saved.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().
                getBoolean(key,
                        false);
    }

    /**
     * commit writes the value to disk synchronously, and its boolean success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key,
                                             boolean
                                                     value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back, and by the arrows. The running timer reads it on
     * its next tick, up to 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by an arrow or by the quit dialog. Continuar clears it again, and onStop
     * skips auto-resume while it is set.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Milliseconds left on the count, updated on every tick. Continuar builds the replacement
     * timer from this value, so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running count. onStart then presses continuar to restart
     * it.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Spoken by the left arrow. It holds the same string as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog freezes the GIF and, through isPaused, the countdown.
                // Only continuar restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno13 dialogInfoClases6Nivel3Entreno13 = new DialogInfoClases6Nivel3Entreno13(P7.this);
            }
        });

        // All exercise data comes from resources and fixed literals. The GIF name is an asset
        // path, and the info and finish steps reuse these values.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView plays from a byte array. If the
        // read fails, the IOException is swallowed and the view stays without an animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer = findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_06);

        // These final copies let the anonymous listener below capture the exercise values.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Opens the DetailActCls screen with the exercise's title, description, GIF and video as
        // extras. The countdown is paused first, so the user returns to a paused timer.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // Only the monthly key decides visibility. The banner is hidden whenever it is true, and
        // the biyearly and yearly checks can only hide an already hidden banner. If monthly is
        // false, ads load even when the other keys are true.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        if(
                getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                    //Is user subscribes.
                }
            }
        } else {
            //if the user subscription is off!
            setUpBottomBanner();
        }

        // Unlike PREF_FILE, the sound and voice settings come from the default shared preferences.
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Get preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration in seconds
        String durationPref = "10";
        // The count length is fixed at ten seconds. The progress formula below divides by duration
        // * 10, so duration must stay nonzero.
        duration = Integer.parseInt(durationPref);

        // Get the Progress Bar
        progressBar =  findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the count
        // falls.
        progressBar.setRotation(180);

        // Get the Text View
        textView =  findViewById(R.id.timer);

        // Speech needs this init before any initQueue call, and every voice prompt below goes
        // through this one manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the count down timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Each 100 ms tick either cancels the timer, if a pause or cancel was requested, or
            // updates the display and timeRemaining.
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update text with the whole seconds left
                    String value = "" + millisUntilFinished / 1000;
                    textView.setText(value);

                    // Converts the milliseconds left into a percentage of the full count. For
                    // example, with duration 10 and 7300 ms left, 7300 / 100 gives 73, and the
                    // full 10000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    // Store the time remaining
                    timeRemaining = millisUntilFinished;
                }
            }

            // The whistle and the voice both default to on when the user has never set these
            // preferences.
            @Override
            public void onFinish() {

                // Play whistle sound if preference is enabled
                boolean pitoPref = sharedPref.getBoolean("pito",
                        true); // default to true
                if (pitoPref) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Play text to speech if preference is enabled
                boolean vozPref = sharedPref
                        .getBoolean("voz", true); // default to true
                if (vozPref) {
                    String output = ejercicioName;
                    ttsManager.initQueue(output);
                }

                // The bar is emptied before leaving, then M7 opens with no transition animation.
                // finishAffinity closes this activity and the ones below it in the task, so back
                // does not return here.
                progressBar.setProgress(0);
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        // The count starts immediately, during onCreate.
        countDownTimer.start();

        //close
        ImageView close= findViewById(R.id.buttonClose);
        // Close, like the back button, pauses everything and asks for confirmation through
        // DialogCerrarRutina.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store page as plain text through the system chooser. The timer
                // stays paused when the user returns.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,
                        "Share with"));
            }
        });

        // Get the Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Restarts the count from timeRemaining with a new timer, because a canceled timer here is
        // not restarted. Any existing timer is canceled first, so pressing it while already
        // running does not leave two timers counting.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play text to speech if preference is enabled
                boolean vozPref = sharedPref
                        .getBoolean("voz", true); // default to true
                if (vozPref) {
                    String output = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(output);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before starting, otherwise the new timer's first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                // Resume from the time remaining
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            @Override
                            public void onTick(long l) {
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    // Update text
                                    String value = "" + l / 1000;
                                    textView.setText(value);

                                    // Still divides by the original duration, not by
                                    // timeRemaining, so the bar continues from where it stopped
                                    // instead of refilling to 100.
                                    int progress = (int) (l / (duration * 10));

                                    progressBar.setProgress(progress);

                                    // Store the time remaining

                                    timeRemaining = l;
                                }
                            }

                            // Same finish sequence as the first timer: whistle, speak the name,
                            // open M7, then close the task's activities.
                            @Override
                            public void onFinish() {

                                boolean pitoPref = sharedPref.getBoolean("pito",
                                        true); // default to true
                                if (pitoPref) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                // Play text to speech if preference is enabled
                                boolean vozPref = sharedPref
                                        .getBoolean("voz", true); // default to true
                                if (vozPref) {
                                    String output = ejercicioName;
                                    ttsManager.initQueue(output);
                                }

                                progressBar.setProgress(0);
                                Intent intent = new Intent(P7.this, M7.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        };

                countDownTimer.start();

            }
        });

        // Get the Pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF. The timer ends itself on its next tick,
        // and timeRemaining keeps the value continuar needs.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Play text to speech if preference is enabled
                boolean vozPref = sharedPref
                        .getBoolean("voz", true); // default to true
                if (vozPref) {
                    String output = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(output);
                }
            }
        });

        // Get the Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set so the timer stops, and so that onStop, which runs as this
                // screen leaves, does not arm auto-resume.
                isCanceled = true;
                // Play text to speech if preference is enabled
                boolean vozPref = sharedPref
                        .getBoolean("voz", true); // default to true
                if (vozPref) {
                    String output = ejercicio0Name;
                    ttsManager.initQueue(output);
                }
                // Opens M6 and uses finish rather than finishAffinity, so only this activity
                // closes.
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Get the Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Play text to speech if preference is enabled
                boolean vozPref = sharedPref
                        .getBoolean("voz", true); // default to true
                if (vozPref) {
                    String output = ejercicioName;
                    ttsManager.initQueue(output);
                }
                // Skips straight to M7 without waiting for the count and without the whistle.
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Also runs on the first launch, right after onCreate, when resumeOnStart is still false, so
     * only the GIF is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Pressing continuar reuses its whole restart path: the voice prompt, clearing the
            // flags and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A count that was running when the screen left view is frozen and marked to resume. A count
     * the user had already paused stays paused when they come back.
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
     * Back never leaves directly. It pauses and shows the quit confirmation.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor alone builds, wires and shows the quit dialog. Creating an instance is the
     * whole call, and the caller must pause the timer itself.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(
                final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside tap. Like the close
            // and continue buttons, this only hides it, and the count stays paused until continuar
            // is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Quit marks the count canceled, closes this activity and opens Clase6Nivel3Entreno13.
            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno13.class));
                }
            });

            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }//Constructor
    }

    /**
     * Sets up and loads all the ads on Banner listener.
     */
    private void setUpBottomBanner() {

        // Set up an AdRequest.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load the banner ad.
        mBottomBanner.loadAd(adRequest);

        // Both ad callbacks are empty, so load and close events trigger nothing here.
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
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The banner view is assigned in onCreate whether or not it is hidden, so after onCreate
        // it is paused here even for subscribers.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        // Resumes the banner's ad activity paused in onPause.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
