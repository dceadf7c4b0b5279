/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 20-second countdown with a text readout and a progress bar, then moves on to the next
 * screen when the count ends. Every control steers the countdown through the isPaused and
 * isCanceled flags, and each timer tick checks them and cancels itself. timeRemaining, written on
 * each tick, lets the resume button start a fresh timer from where the old one stopped, and onStop
 * and onStart use resumeOnStart to pause and resume when the screen leaves view. Voice cues
 * through TTSManager and a whistle follow the "voz" and "pito" default preferences, while a
 * separate preference file holds the subscription flags that decide whether the banner ad is
 * loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.C5N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.DialogInfoClases5Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Exercise text and asset names, set once in onCreate; ejercicioNext is the title announced
     * when leaving for the following screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Name of the preference file that stores subscription flags, separate from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE ="MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value, so changing it keeps the bar
     * matched to the full run.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the running timer at its next tick and is cleared only by the resume button;
     * isCanceled also marks the screen as being left, so onStop will not schedule an automatic
     * resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; it stays 0 until the first tick, and that is the
     * length the resume button would use before any tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that the next onStart restarts it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor;
        editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * Returns false when the product id was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is saved before the call returns.
        editor.putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set Portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog only pauses; the countdown continues only after the
                // resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno4(M6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // File name inside the app's assets folder, loaded as bytes below.
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z52);
        ImageView imagenP = findViewById(R.id.image);
        imagenP.setImageResource(R.drawable.clases_05);
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because GifImageView takes a byte array; if the
            // asset cannot be opened, the view stays empty and the screen still runs.
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Copied into local variables so the click listener below can capture them.
        String titu = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);
        LinearLayout l2 = findViewById(R.id.info);
        l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a string literal, giving a fixed duration of 20 seconds.
        String duracion = "20";
        duration = Integer.parseInt(duracion);

        // Remove Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly subscription flag is true; otherwise
        // setUpBottomBanner requests an ad.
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

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags lets the new timer's ticks update the display instead of
                // cancelling themselves.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last remaining time saved by a tick rather than restarting the
                // full duration. The old timer is cancelled first, so only this one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so voice cues play unless the user has turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer applies the pause itself at its next tick, when onTick sees the flag
                // and cancels; the readout and bar keep their last values.
                isPaused = true;
            }
        });

        final ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // arming an automatic resume while this screen is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Goes back to the previous exercise screen P6 with no transition animation, and
                // finish removes this screen from the back stack.
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                // Skipping forward goes to P7, the same destination onCountdownFinish uses.
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before pausing; the countdown stops at its next tick and
                // stays stopped after the dialog is dismissed, until resume is pressed.
                new DialogCerrarRutina(M6.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored and shrinks toward the other end as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //tts
        ttsManager = new TTSManager();
        // Initialised in onCreate before the first timer starts, so every later initQueue call has
        // a manager to use.
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {// 100 mili secs
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how pauses, exits and dialogs stop this
                // timer; only onStop and the resume button call cancel on it directly.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only a return after onStop triggers an
        // automatic resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the click reuses the resume path: it restarts the GIF, clears the flags,
            // builds a timer from timeRemaining and plays the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is marked for resume; one the user had paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly so the timer stops now, rather than at a later tick while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the close dialog and pauses, like the
        // close button.
        new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is cleared because the last tick may have left it above zero.
        progressBar.setProgress(0);
        // "pito" also defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Announces the next exercise, then opens P7 and finishes, the same path as the
            // forward arrow.
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so a caller only needs to create an
     * instance; it has no other members.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it and leaves the screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnClose = dialog.findViewById(R.id.buttonCerrar);
            Button btnExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled before leaving so onStop does not arm a resume;
                    // finishAffinity closes this activity and those below it with the same
                    // affinity before the plan screen C5N2E4 is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E4.class));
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
        // The request registers DEVICE_ID as a test device before it is loaded into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the ad view, which onCreate looks up whether or not an ad was
        // requested.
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
        // Releases the ad view's resources as the screen is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
