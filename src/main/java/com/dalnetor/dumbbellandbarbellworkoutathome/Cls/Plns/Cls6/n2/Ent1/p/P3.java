/*
 * Runs one timed exercise screen in a workout sequence. onCreate shows the exercise title and
 * looping GIF, hides or loads a bottom ad banner based on stored subscription flags, and starts a
 * 40-second countdown. The countdown, the pause and continue buttons, the dialogs and
 * onStop/onStart all coordinate through the shared isPaused, isCanceled and timeRemaining fields.
 * Setting isPaused makes the next tick cancel the timer, and continuing builds a new timer from
 * timeRemaining. When the countdown ends, or an arrow is tapped, the screen may whistle and speak
 * a name, then opens M3 or M2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, close, share and pause buttons and by onStop; a running timer checks it on
     * every tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (arrows, exit dialog), so that onStop does not
     * schedule an automatic resume.
     */
    private boolean isCanceled =false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last tick that ran while not paused; continuar builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running timer; onStart reads it to resume
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private preference store that holds the subscription flags, separate from the
     * default preferences used for whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the store.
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
    public boolean getSubscribeItemValueFromPref(final String monthlyId) {
        return getPreferenceObject().getBoolean(monthlyId, false);
    }

    /**
     * commit writes synchronously and returns only after the write finishes, unlike apply.
     */
    public void saveSubscribeItemValueToPref(final String monthlyId, boolean purchased) {
        getPreferenceEditObject().putBoolean(monthlyId, purchased).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait because a rotation would recreate the activity, and onCreate would
        // then start a fresh 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick; the
                // timer restarts only through the continue button, which reads timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(P3.this);
            }
        });

        // ejercicio0Name is spoken when the left arrow goes back to M2; ejercicioName is spoken
        // when moving on to M3.
        ejercicio0Name= getResources().getString(R.string.z15);
        ejercicioName= getResources().getString(R.string.z78);
        ejercicioDesc=getResources().getString(R.string.Desc_z78);
        ejercicioGif= "z78.gif";
        ejercicioVideo="P4JLDGwpY1w";

        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory because GifImageView takes the GIF as a byte array;
        // if the asset cannot be opened, no bytes are set and nothing animates.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red colour.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView2 = (ImageView) findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_06);

        // The anonymous listener below captures these local final copies and sends them as extras
        // to DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P3.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any of the three subscription flags is true. The checks run
        // monthly, then biyearly, then yearly and stop at the first true one. An ad is requested
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
            else{
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }
            else{
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId )) {
                    mBottomBanner.setVisibility(View.GONE);
                }
                else{
                    setUpBottomBanner();
                }
            }
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches, and each
        // counts as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40"); //In seconds
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The text-to-speech manager is initialised here, before any initQueue call from the timer
        // or the buttons.
        ttsManager.init(this);
        Long lon = duration * 1000L; //in milisecond
        // Ticks every 100 ms, counting down from 40,000 ms.
        countDownTimer = new CountDownTimer(lon, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 to give the remaining share in hundredths of the full
                    // duration. With 40 s the divisor is 400, so 20,000 ms left gives 50.
                    int progres = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progres);
                    // Updated only while running, so after a pause it holds the last running
                    // tick's value, at most about 100 ms stale.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling stops this timer for good, which is why continuar builds a new
                    // one.
                    cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String someText = ejercicioName;
                    ttsManager.initQueue(someText);
                }
                progressBar.setProgress(0);
                // The finish path opens the next exercise screen with no transition animation.
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity.
                finishAffinity();

            }
        };
        countDownTimer.start();


        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog is shown while the countdown is paused; the dialog's own buttons
                // decide whether to leave.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the workout before sending a plain-text store link through the
                // system chooser.
                isPaused = true;
                /**
                 * share intent
                 */
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume phrase, restarts the GIF and clears both flags so the new
                // timer's ticks are not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    final String someText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(someText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, if paused with 23,400 ms left, the new timer runs 23,400 ms.
                // Progress still divides by the full duration*10, so the bar resumes at 58 instead
                // of refilling.
                long lon =timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never update the views
                    // at once; tapping while already running simply replaces the timer.
                    countDownTimer.cancel();
                }
                // Has the same tick and finish behaviour as the first timer, so pausing and
                // finishing work identically after a resume.
                countDownTimer = new CountDownTimer(lon, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progres = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progres);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String someText = ejercicioName;
                            ttsManager.initQueue(someText);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it and cancels itself on its next
                // tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String someText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(someText);
                }

            }
        });


        ImageView clasesRutinasl = (ImageView) findViewById(R.id.left);
        clasesRutinasl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well means the onStop that follows finish does not
                // schedule a resume. finish, unlike finishAffinity, closes only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String someText = ejercicio0Name;
                    ttsManager.initQueue(someText);
                }
                Intent i = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView clasesRutinasr = (ImageView) findViewById(R.id.right);
        clasesRutinasr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips straight to M3 without waiting for the countdown or playing the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String someText = ejercicioName;
                    ttsManager.initQueue(someText);
                }

                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible; on first launch this follows
        // the start already made in onCreate.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not resume twice;
        // performClick reuses the continue button's logic.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted and marked for resume. If the user had already
        // paused, the screen stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the exit dialog from its constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; the user resumes with the continue
                    // button on the main screen.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as cancelled, so a still-running timer stops at its next
                    // tick and onStop schedules no resume, then returns to Clase6Nivel2Entreno1.
                    isCanceled = true;
                    P3.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's continue button only closes the dialog and does not restart the
                    // timer.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device, then loads it into the
        // banner; the listener callbacks are empty.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();//para probar anuncios
        mBottomBanner.loadAd(request);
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

        // Forwards the activity lifecycle to the ad view; the null check covers the case where the
        // banner was never found.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            // Pauses the ad view together with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            // Destroys the ad view when the activity is destroyed so it releases its resources.
            mBottomBanner.destroy();
        }
    }
}
