/*
 * Runs a 60-second rest countdown before the next exercise of a workout sequence, showing that
 * exercise's name, animated GIF and a link to its details. A CountDownTimer updates a seconds
 * label and a progress bar every 100 ms. When it finishes it plays a whistle and speaks the
 * exercise name if those preferences allow, then opens MainActivity18 and closes the task's
 * activities. The flags isPaused and isCanceled are shared by every click handler and the timer:
 * setting either one makes the next tick cancel the timer, while timeRemaining keeps the last
 * ticked value so the continue button can start a fresh timer from there. onStop and onStart use
 * resumeOnStart to pause a running countdown while the screen is hidden and resume it on return,
 * and a bottom banner ad loads unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    /**
     * Names the preference file used by the subscription getters and setters below. It is separate
     * from the default preferences, which hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the rest. The running timer checks it on each tick and
     * cancels itself, so a pause takes effect within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks a countdown that is abandoned because the user navigates away. Like isPaused, it stops
     * the timer at its next tick, and it also keeps onStop from setting up a resume.
     */
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last unpaused tick, and the continue handler starts
     * its new timer from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes a countdown the screen
     * interrupted but not one the user paused.
     */
    private boolean resumeOnStart = false;


    private GifImageView gifImageView;
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Spoken by the left button before it opens MainActivity17; in onCreate it is set to the same
     * string as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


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
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_7);

        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";
        TextView titulo = findViewById(R.id.titulo);titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the GIF from the app assets as a byte array and hands it to the view. If the asset
        // cannot be opened, the catch leaves the view without animation data and the screen
        // carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer18 = findViewById(R.id.ejer18);
        ejer18.setImageResource(R.drawable.ic_ejercicios);
        ejer18.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = findViewById(R.id.image);imagen.setImageResource(R.drawable.clases_b_09);
        // These final copies let the anonymous listener below capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown. It resumes only through the
                // continue button or through the onStart resume path.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailActCls = new Intent(Pause_18.this, DetailActCls.class);
                        detailActCls.putExtra("titulo", title);
                        detailActCls.putExtra("desc", desc);
                        detailActCls.putExtra("gif", gif);
                        detailActCls.putExtra("video", video);
                        startActivity(detailActCls);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner. When all three are
        // false, which is the default if none was ever saved, the ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) || getSubscribeItemValueFromPref(SubsActivity.biyearlyId) || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { mBottomBanner.setVisibility(View.GONE);
        } else { setUpBottomBanner(); }

        TextView textPausa = findViewById(R.id.textPausa);textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives a rest of 60 seconds, so millisInFuture below becomes 60 * 1000 = 60000.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS engine is set up before any handler or timer callback queues speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int segundos = duration;
        long millisInFuture  = segundos * 1000;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno7 dialog = new DialogInfoClase9Entreno7(Pause_18.this);
            }
        });
        // Ticks arrive every 100 ms, and the label shows whole seconds, so 59999 ms shows 59.
        // Progress divides by duration * 10 = 600, so 60000 ms gives 100 and 30000 ms gives 50.
        countDownTimer = new CountDownTimer(millisInFuture, 100){
            @Override public void onTick(long millisUntilFinished) {
                // When the timer is paused or canceled it cancels itself from inside the tick,
                // which leaves timeRemaining at the previous tick's value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else { cancel(); } }
            // Sound and speech each depend on their own default preference, and both count as true
            // when unset. The screen then moves to MainActivity18 with no transition animation.
            @Override public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName; ttsManager.initQueue(text);
                    } progressBar.setProgress(0);
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so going back from the next exercise does not
                // return here.
                finishAffinity();
                }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The close button and the back key both open the exit dialog and pause the
                // countdown. Dismissing the dialog leaves the countdown paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true; }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the countdown. The chooser offers any app that accepts a
                // plain-text ACTION_SEND.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String txtweiter = getResources().getString(R.string.sn_weiter);ttsManager.initQueue(txtweiter);
                }
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it again. onStart reuses this handler through performClick, so resuming
                // after the screen returns also speaks the continue phrase.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is started from the saved remaining time after the earlier one is
                // cancelled. Its ticks write timeRemaining again, so repeated pause and
                // continue cycles keep counting down from where they stopped.
                long initialTimeRemaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(initialTimeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing relies on the next tick to cancel the timer, and timeRemaining keeps the
                // last shown value for the continue button.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) { String txtpause = getResources().getString(R.string.sn_pause);ttsManager.initQueue(txtpause); }
            }
        });

        ImageView bleft = findViewById(R.id.left);
        bleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick, and it also keeps onStop
                // from scheduling a resume once this screen is hidden.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { String txtas = ejercicio0Name;ttsManager.initQueue(txtas); }
                // Uses finish rather than finishAffinity, so only this pause screen is removed
                // before MainActivity17 opens.
                Intent i = new Intent(Pause_18.this, MainActivity17.class);startActivity(i);overridePendingTransition(0, 0);finish();
            }
        });
        ImageView bright = findViewById(R.id.right);
        bright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { String txtnext = ejercicioName;ttsManager.initQueue(txtnext); }
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);startActivity(intent);overridePendingTransition(0, 0);finish();
            }
        });
    }
    /**
     * onStart always restarts the GIF. The countdown resumes only when onStop set resumeOnStart,
     * and it does so by clicking the continue button in code so both paths share the same restart
     * logic.
     */
    @Override protected void onStart() {super.onStart();gifImageView.startAnimation();
        if (resumeOnStart) { resumeOnStart = false;findViewById(R.id.continuar).performClick(); } }
    @Override protected void onStop() {super.onStop();gifImageView.stopAnimation();
        // Only a running countdown is cancelled and marked for resume here. A countdown the user
        // already paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) { resumeOnStart = true;isPaused = true;countDownTimer.cancel(); } }
    /**
     * super.onBackPressed is not called, so the back key never leaves directly and the exit dialog
     * decides instead.
     */
    @Override public void onBackPressed() { DialogCerrarRutina dialog2 = new DialogCerrarRutina(Pause_18.this);gifImageView.stopAnimation();
        isPaused = true; }


    /**
     * Creates, wires and shows the exit dialog entirely within its constructor, so callers do not
     * need to keep the object.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets an outside tap or the back key dismiss the dialog. This has
            // the same effect as the close and continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show in place of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss(); }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Setting isCanceled keeps any tick that still arrives from updating the
                    // screen. The pause screen is finished first, and then
                    // Clase13ActivityEntreno14 opens.
                    isCanceled = true;
                    Pause_18.this.finish();
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno14.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss(); }
            });
            dialog.show();
        }

    }
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads, and the
        // listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate. These three overrides forward the activity
        // lifecycle to the ad view so that it pauses, resumes and is destroyed along with the
        // screen.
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

}
