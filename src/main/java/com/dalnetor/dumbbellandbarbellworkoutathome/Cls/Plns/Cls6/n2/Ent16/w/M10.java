/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF from the assets and
 * a 40-second countdown that drives a text counter and a progress bar. The countdown timer is
 * replaced each time the user resumes. The shared flags isPaused and isCanceled make a running
 * timer cancel itself on its next tick, and timeRemaining carries the last ticked value into the
 * next timer. The arrow buttons and the end of the countdown move to P10 or P11 and finish this
 * screen, with optional spoken and whistle cues read from the default preferences. Subscription
 * flags kept in a separate preference file decide whether an ad banner is loaded, and a close
 * dialog can leave the whole routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class M10 extends AppCompatActivity {
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise and cleared only by the continue button; a
     * tick that sees it true cancels its timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen or the routine, so a tick that still arrives afterwards cancels
     * instead of updating views.
     */
    private boolean isCanceled = false;
    private int duration; // in seconds
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Updated on each running tick and used as the length of the resumed timer; it stays 0 until
     * the first tick has run.
     */
    private long timeRemaining = 0; // in milliseconds
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop paused a running countdown, so onStart knows to resume it; a pause chosen
     * by the user leaves it false.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the voz and pito switches, both treated as on when absent; kept
     * apart from the PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    /**
     * Title, description, asset file name, video value and next exercise title, fixed in onCreate
     * and read by the listeners and onCountdownFinish.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Opens the PREF_FILE store in mode 0, the private mode; the subscription flags are kept
     * there.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a flag that was never saved, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }
    /**
     * commit writes synchronously before returning, so a read made right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; nothing here resumes it, so the user must
        // press continue.
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(M10.this);
            }
        });
        ejercicioName = this.getResources().getString(R.string.z64);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = this.getResources().getString(R.string.z33);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array and hands it to the view; if the asset can't
        // be read the view gets no animation and the rest of the screen still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        String tituloActividad = ejercicioName;
        String descActividad = ejercicioDesc;
        String gifActividad = ejercicioGif;
        String videoActividad = ejercicioVideo;
        ImageView ejer = findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown, then opens the detail screen with the title, description, GIF name
        // and video value as the extras titulo, desc, gif and video.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo", tituloActividad);
                intent.putExtra("desc", descActividad);
                intent.putExtra("gif", gifActividad);
                intent.putExtra("video", videoActividad);
                startActivity(intent);
            }
        });

        // Get the default SharedPreferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Timer duration in seconds
        duration = Integer.parseInt("40");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag alone chooses the branch: true hides the banner, false requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { // Banner
            // Add bottom banner
            setUpBottomBanner();
        }
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears both flags, cancels the old timer and starts a new one from
                // timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisUntilFinished = timeRemaining;
                // The previous timer is canceled before it is replaced, so two timers never write
                // into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) { // Update every 100 milliseconds
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the remaining time and progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms left gives 100,
                            // 20000 gives 50 and 399 gives 0; the value shrinks as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Store the remaining time in milliseconds
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer if the activity is paused or canceled
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Do something when the countdown finishes
                        onCountdownFinish();
                    }
                }.start();
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    // Speaks the resume announcement when the voz switch is on or unset.
                    ttsManager.initQueue(s);
                }
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // Only the flag is set; the running timer sees it on its next tick, at most 100 ms
                // later, and cancels itself, so timeRemaining keeps the value of the tick before.
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before switching, so any tick still due cancels the timer
                // instead of touching this screen's views.
                isPaused = true;
                isCanceled = true;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = getResources().getString(R.string.pausa);
                    String s2 = ejercicioName;
                    // Speaks the pause string followed by the current exercise name.
                    ttsManager.initQueue(s1 + s2);
                }
                // Goes to P10 with no transition animation and closes this screen.
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String s1 = getResources().getString(R.string.pausa);
                    String s2 = ejercicioNext;
                    // Unlike the left button, this announces the next exercise's name.
                    ttsManager.initQueue(s1 + s2);
                }
                // P11 is also the target of onCountdownFinish, so skipping forward and letting the
                // countdown end lead to the same screen.
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView Close = findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog; the countdown is paused while the
                // dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page link as plain text through the system chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the click listeners that use it; those only run once onCreate has
        // returned, so it is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(this); // Initialize the TTS manager

        // Create a CountDownTimer object with the given duration and updateInterval
        long millisInFuture = duration * 1000; // Convert seconds to milliseconds
        // 40 s becomes 40000 ms, ticking every 100 ms; this first timer starts from the full
        // duration, while later timers start from timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) { // Update every 100 milliseconds
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the remaining time and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Store the remaining time in milliseconds
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if the activity is paused or canceled
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Call the onCountdownFinish() method when the countdown finishes
                onCountdownFinish();
            }
        };
        // Starts at once, so the countdown runs as soon as the screen is created.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility. A running countdown pauses while the screen is stopped
        // and resumes here.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is really running is paused here; after a user pause or a
        // departure resumeOnStart stays false, so coming back does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled at once rather than left for the next tick to notice the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves the screen directly; it opens the close dialog
        // and pauses instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // A method to handle the countdown finish event
    private void onCountdownFinish() {
        // Clears the bar explicitly rather than relying on the value from the last tick.
        progressBar.setProgress(0);
        // The whistle plays when pito is on or unset.
        if (sharedPref.getBoolean("pito", true)) { // true is the default value
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) { // true is the default value
            String s1 = getResources().getString(R.string.pausa);
            String s2 = ejercicioNext;
            ttsManager.initQueue(s1 + s2);
        }
        // Then moves on to P11, as the right arrow does.
        Intent intent = new Intent(this, P11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device and loads it into the banner;
        // both listener callbacks do nothing.
        AdRequest adRequest = (new AdRequest.Builder())
                .addTestDevice(DEVICE_ID) // add your real device id
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so the ad view pauses, resumes and is
        // destroyed with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Builds and shows the close dialog from its constructor; as an inner class it reaches the
     * activity's flags and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just as the close icon
            // does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView Cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);
            Cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays paused until continue
                    // is pressed.
                    dialog.dismiss();
                }
            });
            Salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the exercise canceled, clears this task's activities with
                    // finishAffinity, then starts Clase6Nivel2Entreno16.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
                }
            });
            Continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same as the close icon: it only dismisses the dialog.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
