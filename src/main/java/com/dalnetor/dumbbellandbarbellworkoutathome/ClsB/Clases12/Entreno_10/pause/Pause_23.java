/*
 * Runs a 60-second rest countdown between two exercises, showing the next exercise's title,
 * animated GIF and a progress bar, then opens the following workout screen when the time runs out.
 * One CountDownTimer updates the text and bar and records the remaining milliseconds in
 * timeRemaining. The pause, info, share, close, skip and back actions never cancel it directly;
 * they set isPaused or isCanceled, which the running timer checks on each tick. The continue
 * button builds a fresh timer from timeRemaining, and onStop/onStart reuse that button through
 * resumeOnStart, so leaving the screen pauses the countdown and returning resumes it. A bottom
 * banner ad is loaded unless the monthly subscription flag is stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen state lives in fields so the anonymous listeners and the timers created in onCreate can
 * share it; countDownTimer is replaced each time the countdown is resumed.
 */
public class Pause_23 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Set by every control that interrupts the rest; while it is true the timer cancels itself on
     * its next tick, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (skip arrows, exit dialog); like isPaused it
     * stops the ticking timer, and it also keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed by onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds; it sets both the timer length and the progress-bar scale, so the
     * two stay consistent when it changes.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice whenever setUpBottomBanner builds an ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences read for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }

    public boolean getSubscribeItemValueFromPref(String purchasedItem) {

        // Returns false when the key was never saved, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(purchasedItem, false);

    }

    public void saveSubscribeItemValueToPref(String purchasedItem, boolean value) {

        // commit() writes synchronously on the calling thread; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(purchasedItem, value).commit();

    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With portrait locked, rotation does not recreate the activity; a recreation would run
        // onCreate again and start a new full-length countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both name fields read the same string resource; ejercicio0Name is spoken by the back
        // arrow and ejercicioName by the forward arrow.
        ejercicio0Name = getResources().getString(R.string.barra_m9_1);
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";

        TextView titulo07 = (TextView) findViewById(R.id.titulo);
        titulo07.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; if the asset cannot be opened or read, the
        // exception is dropped and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer07 = (ImageView) findViewById(R.id.ejer23);
        ejer07.setImageResource(R.drawable.ic_ejercicios);
        ejer07.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous listeners below can capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayoutInfoEntreno12 = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfoEntreno12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives title, description, GIF asset name and video id as
                // extras; after returning, the countdown stays paused until continue is pressed.
                Intent i = new Intent(Pause_23.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Get a reference to the AdView defined in the layout.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Hide the banner for subscribers, otherwise load it

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            // The banner is hidden whenever the monthly flag is stored as true; every other case
            // goes to setUpBottomBanner.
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

        TextView textPausa07 = findViewById(R.id.textPausa);
        textPausa07.setText(R.string.preparate);

        // Obtain a reference to the default shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Pause duration in seconds
        String Ddur = ("60");
        // Parsed from a literal, so this is always 60 here; a non-numeric value would throw
        // NumberFormatException during onCreate.
        duration = Integer.parseInt(Ddur);

        // Initialize the ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the shrinking fill retreats toward the
        // opposite end.
        progressBar.setRotation(180);

        // Initialize the TextView
        textView = (TextView) findViewById(R.id.timer);

        //cargar SONIDOS
        ttsManager = new TTSManager();
        // Created once and shared by the timer, continue, pause and skip handlers for their spoken
        // cues.
        ttsManager.init(this  /*context a utilizarse*/);

        // Timer length in milliseconds: 60 s gives 60000 ms.
        int duracionPausaEntrenoIntervalos03 = (1 * 1000) * duration;

        final String finalTitulo = titulo;

        ImageView imageViewInfoClases = findViewById(R.id.buttonInfoClases);
        imageViewInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; because isPaused stays set, the countdown remains
                // stopped after the dialog closes until continue is pressed.
                new DialogInfoClase9Entreno2(Pause_23.this);

            }
        });

        // Start the new CountDownTimer
        countDownTimer = new CountDownTimer(/*milliseconds*/duracionPausaEntrenoIntervalos03, 100) {
            // The 100 ms interval bounds how quickly a pause is noticed and how often the display
            // refreshes; the text shows whole seconds by integer division, e.g. 59950 ms shows 59.
            public void onTick(long millisUntilFinished) {

                // The pause button never stops the timer directly; it only sets a flag, and the
                // timer cancels itself on its next tick, at most 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Convert the milliseconds to seconds, then update the TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar as the countdown timer is running
                    int i = (int) (millisUntilFinished / (duration * 10));
                    // Dividing by duration*10 maps the remaining time onto 0–100: with 60 s the
                    // divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    progressBar.setProgress(i);

                    // Saved only on uncancelled ticks, so after a pause it holds the value of the
                    // last displayed tick.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both cue settings default to on when never saved: "pito" plays the whistle and
                // "voz" speaks the next exercise's title.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String txtToBeSpoken07 = finalTitulo;
                    ttsManager.initQueue(txtToBeSpoken07);
                }
                // Reset the progress bar

                progressBar.setProgress(0);
                Intent INTENT = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(INTENT);
                // Passing zero for both animations makes the switch to the workout screen
                // immediate.
                Pause_23.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task that share
                // its affinity, so back from the workout screen does not return to this pause.
                finishAffinity();
            }
        }.start();

        ImageView imageViewclose07 = findViewById(R.id.buttonClose);
        imageViewclose07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it, so the instance is not stored; pausing here
                // keeps the countdown from running out behind the dialog.
                DialogCerrarRutina dialogCerrarRutina07 = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare07 = findViewById(R.id.buttonShare);
        buttonShare07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing opens another app, so the countdown is paused first; it does not resume
                // on return, because isPaused stays true and onStop then skips the resume
                // bookkeeping.
                isPaused = true;
                // Create an ACTION_SEND Intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                // This will be the actual content you wish you share.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // The type of the content is text, obviously.
                intent.setType("text/plain");
                // Applying information Subject and Body.
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Fire!
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        // Initialize the continue button behaviour
        ImageView continuar07 = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining rather than the full duration; onStart also uses this path to
        // resume after the screen was stopped.
        continuar07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String txtToBeSpoken07 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtToBeSpoken07);
                }
                // Both flags are cleared before the new timer starts, because it checks them from
                // its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long duE = timeRemaining;
                // The old timer would otherwise keep ticking now that the flags are cleared,
                // leaving two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, started with the saved
                // milliseconds; e.g. a pause seen at 42300 ms resumes with 42300 ms and shows 42.
                countDownTimer = new CountDownTimer(duE, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Convert the milliseconds to seconds, then update the TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar as the countdown timer is running
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String txtToBeSpoken07 = finalTitulo;
                            ttsManager.initQueue(txtToBeSpoken07);
                        }
                        // Reset the progress bar
                        progressBar.setProgress(0);
                        Intent INTENT = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(INTENT);
                        Pause_23.this.overridePendingTransition(0, 0);
                        // Closes the stack the same way as the first timer's finish, so the
                        // outcome does not depend on whether the rest was paused.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar07 = (ImageView) findViewById(R.id.pausa);
        pausar07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only raises the flag; the timer stops itself on its next tick, and timeRemaining
                // keeps the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtToBeSpoken07 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtToBeSpoken07);
                }
            }
        });

        ImageView left07 = findViewById(R.id.left);
        left07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is also set so onStop does not arrange a resume for a screen that is
                // being left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtToBeSpoken07 = ejercicio0Name;
                    ttsManager.initQueue(txtToBeSpoken07);
                }
                // The back arrow opens MainActivity22 and finishes only this activity, unlike the
                // natural end, which finishes the whole affinity stack.
                Intent INTENT = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(INTENT);
                Pause_23.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right07 = findViewById(R.id.right);
        right07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txtToBeSpoken07 = ejercicioName;
                    ttsManager.initQueue(txtToBeSpoken07);
                }
                // The forward arrow skips the rest of the pause and opens the same MainActivity23
                // that the timer opens at the end.
                Intent INTENT = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(INTENT);
                Pause_23.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        //GIFVIEW
        gifImageView.startAnimation();

        // True only when onStop interrupted a running countdown; clicking the continue view reuses
        // its resume logic, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or cancelled is left alone, so returning to the
        // screen does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for the next tick, since ticks may not be
            // delivered while the screen is stopped.
            countDownTimer.cancel();
        }

        //GIFVIEW
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Does not call super, so back never leaves the screen directly; it opens the exit dialog
        // and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // Dialog asking whether to leave the routine
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor, so callers only create the object.
         */
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap dismisses it just like the
            // close and continue buttons; none of these resumes the countdown, which stays paused
            // until the screen's continue control is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // Setting isCanceled stops the timer on its next tick and keeps onStop from
                    // scheduling a resume before the routine screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno10.class));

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
     * Called only when the monthly subscription flag is not set.
     */
    private void setUpBottomBanner() {
        // Set an AdListener for the AdView, so the Activity can take action when an ad has finished
        // loading.

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF0123456") to get test ads on this device."
        AdRequest request;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        request = adRequest;

        // Start loading the ad in the background.
        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd, and both of its callbacks do nothing.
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
     * Resumes the banner along with the screen; the null check guards against a layout without the
     * banner view.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }  /** Called when leaving the activity */

    /**
     * Pauses the banner while the screen is not in the foreground.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }  /** Called before the activity is destroyed */

    /**
     * Releases the banner's resources with the activity.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
