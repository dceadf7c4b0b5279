/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise name, a looping GIF
 * read from assets, and a 40-second countdown with a progress bar, then opens M7 when time runs
 * out. The isPaused and isCanceled flags are shared by the buttons, the lifecycle callbacks and
 * the timer: setting either flag makes the timer cancel itself on its next tick, and the continue
 * button builds a fresh timer from timeRemaining. Whistle and spoken cues follow the "pito" and
 * "voz" default preferences, and a stored subscription flag decides whether the bottom banner ad
 * is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise step: the timer runs from onCreate, while the buttons, onStop/onStart
 * and the close dialog pause, resume or leave it through the shared flags.
 */
public class P7 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue (exercise name, pause, continue) is
     * queued through initQueue on this one instance.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * Countdown length in seconds; it also gives the progress divisor duration * 10, so it must
     * stay set for as long as any timer runs.
     */
    private int duration;

    /**
     * Set by pause, info, share, close and back, and by onStop when the timer was running; only
     * the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the step is being left (left, right, or the dialog's exit button); like isPaused,
     * it makes the next tick cancel the timer, and continue clears it.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by a tick while neither flag was set; it starts at 0, and the
     * continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes just that
     * case and leaves a countdown the user paused alone.
     */
    private boolean resumeOnStart = false;

//----------------------------------------------------------------------------------------------------------------------------------------------

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    
//----------------------------------------------------------------------------------------------------------------------------------------------

    private SharedPreferences sharedPref;

//----------------------------------------------------------------------------------------------------------------------------------------------

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // Set your Device ID

    /**
     * Bottom banner view; it is hidden when a subscription flag is stored, and otherwise
     * setUpBottomBanner loads an ad into it.
     */
    private AdView mBottomBanner;

//----------------------------------------------------------------------------------------------------------------------------------------------

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the PREF_FILE store is private to the app; it is
        // separate from the default preferences held in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        // A new editor comes from each call, so a put and its commit must be chained on the same
        // returned object, as saveSubscribeItemValueToPref does.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // Returns false for an item that was never stored, so an unknown subscription id counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public static final String PREF_FILE = "MyPrfDB";

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously before returning, so a read straight after this call sees
        // the new value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

//----------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The rest of onCreate wires the views, loads the exercise data and starts the first
        // 40-second timer; every listener below relies on fields set here.
        super.onCreate(savedInstanceState);
//--------------------------------------------------------------------------------------------------------------
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
//--------------------------------------------------------------------------------------------------------------
        setContentView(R.layout.activity_clase_ejercicio);
//--------------------------------------------------------------------------------------------------------------
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Info icon: the GIF stops and the countdown pauses before the class info dialog opens;
        // the timer stays paused until the continue button is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno15(P7.this);
            }
        });
//--------------------------------------------------------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.z11);

        // Name of this exercise: it is shown as the title, passed to DetailActCls, and spoken when
        // the timer ends or the right button is pressed.
        ejercicioName = getResources().getString(R.string.z15);

        ejercicioDesc = getResources().getString(R.string.Desc_z15);

        // Asset file name: it is read below for the GIF view and also passed as the "gif" extra to
        // DetailActCls.
        ejercicioGif = "z15.gif";

        ejercicioVideo = "SzlE8B9SV6U";
//--------------------------------------------------------------------------------------------------------------
        final TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);
//--------------------------------------------------------------------------------------------------------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into a byte array because GifImageView takes the GIF as
            // bytes rather than as a stream.
            byte[] decode = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(decode);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
//--------------------------------------------------------------------------------------------------------------
        ImageView ejer = (ImageView) findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
//--------------------------------------------------------------------------------------------------------------
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);
//--------------------------------------------------------------------------------------------------------------
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen pauses the countdown first, so the exercise time does not run
        // out while the user reads the details.
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });
//--------------------------------------------------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // A stored true for the monthly item hides the banner and skips the ad request; without
        // it, setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
        } else {

            setUpBottomBanner();
        }
//----------------------------------------------------------------------------------------------------------------------------------------------
        final String preparate = getResources().getString(R.string.preparate);

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        // The pause label shows the "preparate" text.
        textPausa.setText(preparate);
//----------------------------------------------------------------------------------------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P7.this);
//----------------------------------------------------------------------------------------------------------------------------------------------
        duration = Integer.parseInt("40");
//----------------------------------------------------------------------------------------------------------------------------------------------
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation draws the bar mirrored, so its fill shrinks from the other end as
        // the countdown runs.
        progressBar.setRotation(180);
//--------------------------------------------------------------------------------------------------------------
        textView = findViewById(R.id.timer);
//--------------------------------------------------------------------------------------------------------------
        ttsManager = new TTSManager();
        // TTS is initialised here, before the timer starts, because the timer's onFinish and the
        // button listeners queue speech through this instance.
        ttsManager.init(this);
//----------------------------------------------------------------------------------------------------------------------------------------------
        long countdownDurationMillis = duration * 1000;

        // First countdown: 40 * 1000 = 40000 ms with a 100 step, so ticks arrive about ten times a
        // second and the text and bar stay close to the real time left.
        countDownTimer = new CountDownTimer(countdownDurationMillis, 100) {

            public void onTick(long millisUntilFinished) {

                // The timer keeps no pause state of its own; a pause or cancel takes effect here,
                // where a tick that sees either flag cancels the timer and leaves timeRemaining at
                // the previous tick's value.
                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds, for example 25300 ms is shown as 25.
                    textView.setText("" + millisUntilFinished / 1000);

                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0; the bar goes from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }else{

                    // Stops this timer; resuming needs the new timer that the continue button
                    // builds.
                    cancel();
                }

            }

            @Override
            public void onFinish() {
//----------------------------------------------------------------------------------------------------------------------------------------------
                Boolean pito = sharedPref.getBoolean("pito", true);
                // "pito" defaults to true, so the whistle plays unless the user has turned it off.
                if (pito) {

                    SoundPool.playWhistle(getApplicationContext());

                }
//----------------------------------------------------------------------------------------------------------------------------------------------
                Boolean voz = sharedPref.getBoolean("voz", true);
                // "voz" defaults to true; when it is on, this exercise's name is queued for speech
                // as the step ends.
                if (voz) {

                    String ejercicioNom = ejercicioName;

                    ttsManager.initQueue(ejercicioNom);

                }
//----------------------------------------------------------------------------------------------------------------------------------------------
                progressBar.setProgress(0);
                // Moves on to M7 with no transition animation.
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back navigation from M7 does not return into this
                // sequence, unlike the right button's plain finish.
                finishAffinity();
            }
        }.start();
//----------------------------------------------------------------------------------------------------------------------------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        // Close icon: it shows the exit dialog and pauses the countdown; the dialog's continue and
        // X buttons only dismiss it, so the countdown stays paused until the continue button below
        // is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
//----------------------------------------------------------------------------------------------------------------------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        // Share pauses the countdown, then sends a fixed plain-text message through the system
        // chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });
//----------------------------------------------------------------------------------------------------------------------------------------------
        ImageView botonContinuar = (ImageView) findViewById(R.id.continuar);

        // Continue resumes a paused or stopped countdown: it restarts the GIF, clears both flags
        // and starts a new timer from timeRemaining. onStart also triggers it through
        // performClick.
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//----------------------------------------------------------------------------------------------------------------------------------------------
                Boolean voz = sharedPref.getBoolean("voz", true);
                // With "voz" on, the continue cue is spoken each time, including when onStart
                // resumes automatically.
                if (voz) {

                    String signal = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(signal);

                }
//----------------------------------------------------------------------------------------------------------------------------------------------
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: a pause whose last tick saw 25300 ms starts the new timer at 25300, and
                // its first progress value is 25300 / 400 = 63.
                long countdownDurationMillis = timeRemaining;

                // A new timer is built for the remaining time. Like the first timer's onFinish,
                // its onFinish follows the pito and voz settings.
                if (countDownTimer != null) {
                    // The old timer is canceled before the field is replaced, so only one timer
                    // updates the text and the bar.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownDurationMillis, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);

                            // The divisor still uses the full duration rather than the remaining
                            // time, so the bar continues from where it stopped instead of
                            // refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }else{

                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // The finish steps match the first timer's: optional whistle, optional
                        // spoken name, progress reset, then M7 with finishAffinity.
                        Boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        Boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {

                            String ejercicioNom = ejercicioName;

                            ttsManager.initQueue(ejercicioNom);

                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
//----------------------------------------------------------------------------------------------------------------------------------------------
        ImageView botonPausa = (ImageView) findViewById(R.id.pausa);

        // Pause sets only the flag; the running timer notices it and cancels itself on its next
        // tick, about 100 ms later.
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
//----------------------------------------------------------------------------------------------------------------------------------------------
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {

                    // The pause cue is spoken only when "voz" is on; the pause itself happens
                    // either way.
                    String signal = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(signal);

                }
//----------------------------------------------------------------------------------------------------------------------------------------------
            }
        });
//----------------------------------------------------------------------------------------------------------------------------------------------
        ImageView right = (ImageView) findViewById(R.id.right);

        // Skip forward: both flags stop the running timer on its next tick before M7 opens.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
//----------------------------------------------------------------------------------------------------------------------------------------------
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {

                    String ejercicioNom = ejercicioName;

                    // The right button speaks this exercise's name, as the timer's onFinish does.
                    ttsManager.initQueue(ejercicioNom);

                }
//----------------------------------------------------------------------------------------------------------------------------------------------
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity call at the end
                // of the timer.
                finish();
            }
        });
//----------------------------------------------------------------------------------------------------------------------------------------------
        ImageView left = (ImageView) findViewById(R.id.left);

        // Skip back to M6; both flags stop this step's timer, and the previous exercise's name is
        // spoken instead of this one's.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
//----------------------------------------------------------------------------------------------------------------------------------------------
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {

                    String ejercicioNom = ejercicio0Name;

                    ttsManager.initQueue(ejercicioNom);

                }
//----------------------------------------------------------------------------------------------------------------------------------------------
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, as with the right button.
                finish();

            }
        });
//--------------------------------------------------------------------------------------------------------------
    }

//----------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onStart(){

        // onStart runs both on first launch and after onStop; resumeOnStart separates the second
        // case.
        super.onStart();

        // This restarts the GIF whenever the activity becomes visible again, even while a countdown
        // the user paused stays paused.
        gifImageView.startAnimation();

        // The flag is cleared before the click so that the resume happens once per onStop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which rebuilds the timer from timeRemaining
            // and, with "voz" on, speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){

        super.onStop();
        // Only a running countdown is marked for automatic resume; one already paused by the user
        // stays paused after the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is canceled directly here rather than left to the next tick.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

//----------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it shows the same exit dialog as the close icon
        // and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation built and shown from its constructor; callers set isPaused themselves, and
     * only the exit button leaves the step.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key dismiss the dialog, which leaves the countdown
            // paused like the X and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir  = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar  = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog only; the countdown stays paused.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so that any tick that still arrives cancels the
                    // timer instead of updating the views.
                    isCanceled = true;
                    finish();
                    // After finishing this step, the user is taken to the Clase6Nivel2Entreno15
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog only; resuming the countdown still needs the activity's
                    // continue button.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

//----------------------------------------------------------------------------------------------------------------------------------------------

    private void setUpBottomBanner() {

        // The request is built with DEVICE_ID registered through addTestDevice.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad is loaded before the listener is attached.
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

//----------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();

        // The null checks cover a layout without av_bottom_banner; when the banner is only hidden,
        // it still receives these lifecycle calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override

    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Pausing the AdView while the activity is paused follows the Mobile Ads lifecycle;
            // onResume resumes it.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // The AdView is destroyed together with the activity.
            mBottomBanner.destroy();
        }
    }

//----------------------------------------------------------------------------------------------------------------------------------------------

}
