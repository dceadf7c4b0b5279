/*
 * Runs one timed exercise step of a workout. The exercise title and an animated GIF come from
 * resources and assets, then a 40-second countdown updates a number and a progress bar until it
 * whistles or speaks (as the preferences allow) and jumps to M7. Every button handler and
 * lifecycle method steers that countdown through shared state: isPaused and isCanceled make a
 * running timer cancel itself, timeRemaining holds how much time was left, and the continue button
 * builds a fresh timer from it. onStop and onStart pause and resume a running countdown through
 * resumeOnStart. A bottom banner ad is loaded unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Countdown length in whole seconds; both the starting time and the progress divisor are
     * derived from it.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Checked on every tick: once true, the next tick cancels the timer instead of updating the
     * display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good, so a timer that is still running stops at its next
     * tick instead of reaching onFinish and starting another activity.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart resumes it and
     * leaves a countdown the user paused alone.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Name of the private preferences file that holds subscription flags, separate from the
     * default preferences that hold the sound settings.
     */
    public final static String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never stored reads as false, so an unknown item counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously and returns only after the write, unlike apply.
     */
    public void saveSubscribeItemValueToPref(final String itemId, final boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the animation and sets isPaused so the countdown halts at its next tick while the
        // info dialog helper is shown; the countdown stays paused until continue is tapped.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno14 dialogInfoClases5Nivel3Entreno14 = new DialogInfoClases5Nivel3Entreno14(P7.this);
            }
        });
        //end buttonInfo

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        final TextView tvTitle = findViewById(R.id.titulo);
        tvTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing it to the view; if the asset
            // cannot be read, the title still shows with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView imageTitulo = findViewById(R.id.image);
        imageTitulo.setImageResource(R.drawable.clases_05);
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout infoLayout = findViewById(R.id.info);
        // Pauses the same way, then opens the detail screen with the title, description, GIF name
        // and video id passed as extras.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoItem = new Intent(P7.this, DetailActCls.class);
                infoItem.putExtra("titulo", titulo);
                infoItem.putExtra("desc", desc);
                infoItem.putExtra("gif", gif);
                infoItem.putExtra("video", video);
                startActivity(infoItem);
            }
        });
        // end infoLayout.setOnClickListener

        // Bottom Banner //
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored; otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }
        // end Bottom Banner //

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds for this step.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Drawing the bar rotated half a turn reverses the direction in which it empties.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 40 the countdown starts at 40 * 1000 = 40000 ms and ticks every 100 ms.
        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // Pausing cancels the timer outright; resuming creates a new one from
                // timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time onto 0 to 100: with 40 s
                    // the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50. The seconds
                    // label uses integer division, so 39950 ms shows 39.
                    int dividerValue = (duration * 10);
                    long divisionResult = (millisUntilFinished / dividerValue);
                    int progressValue = (int) divisionResult;
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Whistle and voice are on by default when the settings have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                progressBar.setProgress(0);
                Intent nextActivity = new Intent(P7.this, M7.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // navigation does not return to earlier steps after a completed step.
                finishAffinity();
            }
        }.start();
        //end CountDown

        final ImageView salir = findViewById(R.id.buttonClose);
        // Pauses the countdown while the close confirmation is open; dismissing the dialog keeps
        // it paused.
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store page address as plain text through a chooser, pausing the
                // countdown first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume before restarting; onStart also triggers this handler, so
                // an automatic resume is spoken too.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // CountDown
                long secInMilli = timeRemaining;
                // Cancels any existing timer first so that two timers never update the display or
                // both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first countdown, but it starts from the time
                // saved at the last tick instead of the full duration.
                countDownTimer = new CountDownTimer(secInMilli, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int dividerValue = (duration * 10);
                            long divisionResult = (millisUntilFinished / dividerValue);
                            int progressValue = (int) divisionResult;
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }

                        progressBar.setProgress(0);
                        Intent nextActivity = new Intent(P7.this, M7.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
                //end CountDown
            }
        });
        final ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag; the running timer cancels itself on its next tick and leaves
        // timeRemaining at the last value it showed.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });
        final ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the running timer before this screen is finished, so it cannot
                // fire onFinish afterwards.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name stored in ejercicio0Name before returning to M6.
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown completes.
                Intent nextActivity = new Intent(P7.this, M6.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        final ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead stops the timer the same way as going back, then moves to M7
                // without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                Intent nextActivity = new Intent(P7.this, M7.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF whenever the activity becomes visible again, and resumes a countdown that
     * onStop paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that the resume runs only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by firing the continue button, which rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one already paused or
        // canceled stays that way after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close confirmation instead of leaving, pausing the countdown and
        // animation while it is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close confirmation as soon as it is constructed; the instance is never
     * kept, and its buttons act on the outer activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or back dismiss the dialog, with the same result
            // as the close and continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets isCanceled so the countdown cannot finish and open M7 after the user
                    // has left the routine.
                    isCanceled = true;
                    finish();
                    // Leaves the exercise sequence for the C5N3E14 screen.
                    startActivity(new Intent(getApplicationContext(), C5N3E14.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Requests are built with the test device id, and loading starts in the background.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView for bottom banner ad lifecycle events.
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
        super.onPause();

        // The banner receives these lifecycle calls even when it was hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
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
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
