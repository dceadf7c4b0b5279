/*
 * Runs one timed exercise step of a workout. It shows the exercise's animated GIF from assets,
 * counts down 35 seconds with a text readout and a progress bar, and then opens P11. The play,
 * pause, back (P10) and forward (P11) buttons share the flags isPaused and isCanceled and the last
 * ticked timeRemaining. A running timer cancels itself on its next tick once either flag is set,
 * and play starts a new timer from timeRemaining. onStop pauses a running countdown and onStart
 * resumes it through the play button; spoken cues and a whistle follow switches in the default
 * shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate: the name feeds the title and spoken cues, the four
     * name/desc/gif/video values go to DetailActCls, and ejercicioNext is the name spoken before
     * moving to P11.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Subscription flags live in this named preferences file, separate from the default
     * preferences that hold the "voz" and "pito" switches.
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
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created in onCreate after the listeners are registered; the listeners only use it on later
     * clicks, once it exists.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every screen action that stops the exercise; the timer's onTick checks it and cancels
     * itself, so pausing takes effect on the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (back, forward, exit dialog) so that neither a tick nor onStop
     * treats the countdown as still running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; play restarts from this value. If play runs before
     * any tick has stored a value, the new timer starts from 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a countdown that was running, so onStart resumes it and leaves
     * a user pause alone.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it also scales the progress value in onTick.
     */
    private int duration;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is fixed so a rotation does not recreate the activity and start a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases= (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog freezes the animation and, through isPaused, the
                // countdown; play resumes both.
                gifImageView.stopAnimation();
                isPaused = true;

                Context context = M10.this;
                DialogInfoClases6Nivel1Entreno18 dialogInfoRutinas = new DialogInfoClases6Nivel1Entreno18(context);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        ejercicioNext = getResources().getString(R.string.z22);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory because GifImageView animates from a byte array.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // without the asset the exercise is shown without animation
        }

        // Final local copies are what the anonymous click listener captures and passes to
        // DetailActCls.
        final String titulo_ = ejercicioName;
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;

        ImageView tool_type = (ImageView)findViewById(R.id.ejer10);
        tool_type.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Leaving for the detail screen pauses the countdown first, so on return onStop's
                // resumeOnStart is false and the user must press play.
                Intent i = new Intent(M10.this, DetailActCls.class);

                i.putExtra("titulo", titulo_);
                i.putExtra("desc", desc_);
                i.putExtra("gif", gif_);
                i.putExtra("video", video_);

                startActivity(i);
            }
        });

        // Initialize shared preferences

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, which gives 35 × 1000 = 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthlyId flag is true; the nested biyearly and yearly
        // checks set the same GONE visibility. In every other case setUpBottomBanner loads an ad.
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

        ImageView play = (ImageView)findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each press cancels the old timer and starts a new one from the last ticked value.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The second argument, 100, is the tick interval passed to the helper timer, which
                // is why a pause is noticed within roughly one tick.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Cancelling from inside the tick, instead of in the pause handler, means
                        // the last stored timeRemaining is the value play resumes from.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350. At 35000 ms the progress is
                            // 100, at 17500 ms it is 50, and it falls to 0 at the end, so the bar
                            // runs from 100 down to 0.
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

                // "voz" defaults to true, so spoken cues are on unless the user turned them off.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the flag is set here; the running timer stops itself at its next tick.
                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                isPaused = true;
            }
        });

        ImageView retro = (ImageView)findViewById(R.id.left);
        retro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so the current timer cancels and onStop does
                // not mark it for resuming.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String msg = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(msg+next);
                }
                // Returns to P10 without a transition animation and finishes this screen, so it is
                // not left on the back stack.
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView forward = (ImageView)findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String msg = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(msg+next);
                }
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Context context = M10.this;
                // Building the object shows the close dialog at once; the timer is paused while it
                // is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(context);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored as its progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // El TTS de iniziaLizaciòN
        ttsManager = new TTSManager();
        // The engine must be initialised here because the first timer, started next, can reach
        // onCountdownFinish, which speaks.
        ttsManager.init(this);

        // Start the countdown timer
        long timeInMilliseconds = duration * 1000;
        // The first countdown starts at once when the screen opens, with the same tick logic as
        // the play button.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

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

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }



    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation and resumes a countdown that onStop paused. If the user
        // paused the countdown, it stays paused until play.
        gifImageView.startAnimation();
        // The flag is cleared first so a later onStart does not resume again. performClick runs
        // the play handler, which also speaks the resume cue when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets resumeOnStart; one the user paused or left stays
        // stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the close dialog and pauses, and leaving happens
        // only through the dialog's exit button.
        Context context = M10.this;
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(context);
        M10.this.gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the close-workout dialog from its constructor; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(
                Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or an outside tap closes the dialog just like the close
            // icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ic_clasico_cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button)dialog.findViewById(R.id.buttonSalir);
            Button weiter = (Button)dialog.findViewById(R.id.buttonContinuar);

            ic_clasico_cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // isCanceled stops the timer before finishAffinity closes this activity and
                    // the ones below it in the task; Clase6Nivel1Entreno18 is then started.
                    isCanceled = true;
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class);
                    startActivity(i);
                }
            });

            weiter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Continuing only dismisses the dialog; isPaused stays true, so the user must
                    // press play to restart the countdown.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }

    }


    /**
     * Called by the timer when it finishes. It clears the bar, plays the whistle if "pito" is on,
     * speaks the next exercise's name if "voz" is on, then opens P11.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // Like "voz", "pito" defaults to true, so the whistle plays unless it was turned off.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String msg = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(msg+next);
        }

        // Same move as the forward button, but without setting the flags, since the timer has
        // already ended.
        Intent nextExercise = new Intent(M10.this, P11.class);
        startActivity(nextExercise);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // The null check keeps these lifecycle calls from failing if the banner view was not found
        // in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing the banner matches the resume call in onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The banner is destroyed with the activity, after super.onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
