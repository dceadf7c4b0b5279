/*
 * Runs one timed exercise step of a workout. On creation it fills the screen with the exercise's
 * title, an animated GIF read from assets and an ad banner that appears only for non-subscribers,
 * then starts a 50-second countdown that drives a text label and a progress bar. When the
 * countdown ends it optionally whistles and speaks, then moves on to M3. Pause, the info screens,
 * the close dialog and leaving the screen all set the shared isPaused/isCanceled flags, and the
 * running timer cancels itself on its next tick. Resuming builds a new timer from timeRemaining,
 * and onStop/onStart use resumeOnStart to pause and resume automatically.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.C5N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.DialogInfoClases5Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Created and initialised in onCreate and shared by every timer callback and button that
     * speaks a phrase.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * When true, the next onTick of whichever timer is running cancels it, so pausing takes effect
     * within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (back, next, or exit from the close dialog), so a
     * pending tick stops the timer for good.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and the start length of the timer
     * built on resume; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown that the
     * system interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Reads a subscription flag from the private MyPrfDB file; an item never saved counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ItemName) {
        return getPreferenceObject().getBoolean(ItemName, false);

    }

    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String SubscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(SubscribeItem, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog is enough to show it; pausing first keeps the countdown
                // still while it is open.
                DialogInfoClases5Nivel2Entreno2 dialog = new DialogInfoClases5Nivel2Entreno2(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        TextView t_titulo = findViewById(R.id.titulo);
        t_titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because the GIF view takes its frames from a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // GIF asset could not be read; the view stays empty
        }

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of its pixels in the red colour resource.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // details
        ImageView v = findViewById(R.id.image);
        v.setImageResource(R.drawable.clases_05);

        // These final copies are what the click listener below captures, so the detail screen gets
        // the values present at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v2 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown, and it stays paused on return
                // until the user presses resume.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v2);
                startActivity(intent);
            }
        });

        ImageView ejer11 = findViewById(R.id.ejer11);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ImageView ejer15 = findViewById(R.id.ejer15);

        // This step uses none of these five exercise icons, so they are removed from the layout
        // entirely.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested checks can only
        // hide it again. An ad is requested only when the monthly flag is false.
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

        // TextView texto pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String s = "50";
        // The step always lasts 50 seconds, because the parsed string is fixed.
        duration = Integer.parseInt(s);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so that it drains from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 50 × 1000 = 50000 ms in total, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 49999 ms shows as 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration × 10 = 500, so 50000 ms gives 100, 25000 ms gives 50 and
                    // anything under 500 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                // Whistle and voice are both on unless the user's default preferences turn them
                // off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and every activity below it in the same task affinity, so
                // M3 is left as the remaining screen of the workout.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the dialog pauses the countdown, and dismissing it does not resume it;
                // only the resume button restarts the timer.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // resume
        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reached both from a user tap and from onStart's performClick, so an automatic
                // resume also speaks the resume phrase.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                // The flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first stops two timers from ticking and both navigating
                // to M3 if resume is pressed while a countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The countdown continues from the last unpaused tick. For example, a pause at
                // 32400 ms resumes a 32400 ms timer, and its bar starts at 32400 / 500 = 64.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the original duration, not the remaining time, so the bar picks
                            // up where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer sees it on its next tick and
                // cancels itself, leaving timeRemaining at the last value shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // back
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current countdown for good, so its onFinish cannot
                // also navigate away from this screen.
                isPaused = true;
                isCanceled = true;

                // sonido al go
                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise's name, which was read from
                    // resources in onCreate.
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward stops this countdown the same way and announces this exercise's
                // name before opening M3.
                isPaused = true;
                isCanceled = true;

                // sonido al go
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike a finished countdown, skipping closes only this activity and not the rest
                // of the task.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the user had paused; the countdown itself
        // restarts only through the auto-resume below.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before clicking so that the resume runs once per stop/start
            // cycle.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for auto-resume; a user pause
        // survives the trip into the background unchanged.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the countdown at once while the activity is not visible,
            // instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The system back action never leaves the screen directly; it opens the close confirmation
        // and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog from the constructor, so creating an instance is all a caller
     * needs to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or the back key dismiss the dialog, which leaves
            // the countdown paused just like the close and continue buttons do.
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // Marking the step cancelled ensures no queued tick or finish of the timer
                    // acts after the user exits to C5N2E2.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E2.class));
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

        // The request registers the DEVICE_ID constant as a test device for the Mobile Ads SDK's
        // test-ad handling.
        AdRequest adRequestCheck = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestCheck);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing else on
        // this screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        if (mBottomBanner!= null) {
            // Forwards the activity's lifecycle to the banner; the null check guards against the
            // banner view being missing.
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's ad activity while this screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
