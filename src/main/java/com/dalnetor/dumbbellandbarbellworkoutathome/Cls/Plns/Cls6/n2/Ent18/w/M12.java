/*
 * Runs a single timed exercise screen. It shows the exercise's title and a GIF read from assets,
 * counts down 35 seconds with a number and a progress bar, gives optional whistle and spoken cues,
 * and then opens the next screen. The click handlers and both countdown timers share three fields:
 * isPaused, isCanceled and timeRemaining. Setting a flag makes the running timer cancel itself on
 * its next tick, and resuming starts a new timer from timeRemaining. onStop pauses a running
 * countdown and marks it, so onStart can replay the resume click. A banner ad loads only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {

    /**
     * Exercise text and asset names set in onCreate; ejercicioNext is the name spoken before
     * moving to the following exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext,ejercicioVideo;
    /**
     * Name of the app-private preferences file that holds subscription booleans keyed by item id,
     * separate from the default preferences used for the sound toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it sets the first timer's length and scales the progress bar
     * value on every tick.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Read on each 100 ms tick: setting it does not stop the timer at once, the next tick cancels
     * it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds recorded by a tick while running; the resume handler starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart restarts it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemIdInApp) {
        // Returns false when the item id has never been stored.
        return getPreferenceObject().getBoolean(itemIdInApp, false);
    }
    public void saveSubscribeItemValueToPref(String itemIdInApp,
                                             boolean value) {

        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject()
                .putBoolean(itemIdInApp, value)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        // Pauses the animation and countdown before opening the info dialog; nothing here resumes
        // them, so the user must press the resume button.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pause the countdown when the dialog is shown
                new DialogInfoClases6Nivel2Entreno18(M12.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext =  getResources().getString(R.string.z45);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies let the anonymous listener below capture the values for the intent extras.
        String Titulo = ejercicioName;
        String Desc = ejercicioDesc;
        String Gif = ejercicioGif;
        String Video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo", Titulo);
                intent.putExtra("desc", Desc);
                intent.putExtra("gif", Gif);
                intent.putExtra("video", Video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (speech) and "pito" (whistle) toggles, both treated
        // as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so the first timer runs for 35000 ms.
        duration =  Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden and no ad is
        // requested, and the nested checks only hide it again. When it is false the ad loads,
        // whatever the other two flags hold.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume handler, also triggered from onStart; it clears both flags so the new
                // timer's ticks update the UI.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and starts a new one from the last saved remaining
                // time, not from duration.
                long millisInFuture = timeRemaining;
                // Cancels any previous timer first so two timers never write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. This body is the same as the first timer in onCreate, so a
                // change to one needs the same change in the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps milliseconds to 0–100: with duration 35, 35000/350 = 100 at the
                            // start and 17500/350 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        } else {
                            // Self-cancel is how pause and skip take effect; timeRemaining keeps
                            // the last running value for the next resume.
                            cancel(); // Pause the countdown
                        }
                    }

                    public void onFinish() {
                        // when timer is finished
                        onCountdownFinish();
                    }
                }.start();
                // The spoken resume cue is queued after the timer starts, so speech and counting
                // overlap.
                if (sharedPref.getBoolean("voz", true)) {
                    String TxtRest = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TxtRest);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The pause cue is spoken before the flag is set; the timer stops on its next
                // tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String TxtWeiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TxtWeiter);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any pending tick cancel the timer before this activity
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TxtWeiter = getResources().getString(R.string.pausa);
                    String TxtNext = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise name, then opens
                    // P12 with no transition animation.
                    ttsManager.initQueue(TxtWeiter + TxtNext);
                }
                Intent YogaCalm = new Intent(M12.this, P12.class);
                M12.this.startActivity(YogaCalm);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips forward to P13, the same target onCountdownFinish uses, announcing
                // ejercicioNext.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TxtWeiter = getResources().getString(R.string.pausa);
                    String TxtNext = ejercicioNext;
                    ttsManager.initQueue(TxtWeiter + TxtNext);
                }
                Intent YogaCalm = new Intent(M12.this, P13.class);
                M12.this.startActivity(YogaCalm);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open.
                new M12.DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pause the countdown when the dialog is shown
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pause the countdown when the dialog is shown
                // Sends plain text through the system chooser; the countdown stays paused after
                // returning until resume is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // The click handlers above use ttsManager only when clicked, which happens after this
        // assignment.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms.
        long millisInFuture = duration*1000;
        // First timer, started as soon as the screen is created.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the remaining time
                } else {
                    cancel(); // Pause the countdown
                }
            }

            public void onFinish() {
                // when timer is finished
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * On the first start resumeOnStart is false, so only the animation restarts. After an
     * interrupted countdown, performClick reuses the resume handler, including its spoken cue.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the click so the replay happens only once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for auto-resume; one the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, because ticks may not be delivered
            // while stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses and asks through the close dialog.
        new M12.DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true; // Pause the countdown when the dialog is shown
    }

    /**
     * Builds and shows the leave-workout dialog from its constructor; the created instance is
     * never kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or back only closes the dialog; the countdown stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // Marks the countdown canceled, closes this activity and those below it in the
                    // task, then opens the workout overview screen.
                    isCanceled = true;
                    M12.this.finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class);
                    startActivity(intent);
                }
            });

            // Only dismisses; the countdown resumes only when the main resume button is pressed.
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
     * Called from both timers' onFinish. It empties the progress bar, plays the whistle and speech
     * cues if enabled, and moves on to P13.
     */
    private void onCountdownFinish(){

        progressBar.setProgress(0);
        // The whistle plays before the speech is queued.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String TxtWeiter = getResources().getString(R.string.pausa);
            String TxtNext = ejercicioNext;
            ttsManager.initQueue(TxtWeiter + TxtNext);
        }

        Intent YogaCalm = new Intent(M12.this, P13.class);
        M12.this.startActivity(YogaCalm);
        overridePendingTransition(0, 0);
        // Finishing keeps this exercise screen off the back stack.
        finish();
    }

    private void setUpBottomBanner() {
        // Passes DEVICE_ID to addTestDevice when building the request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events have no effect.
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
     * Forwards the lifecycle to the banner; it is null-checked because onCreate may not have
     * assigned it yet.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
