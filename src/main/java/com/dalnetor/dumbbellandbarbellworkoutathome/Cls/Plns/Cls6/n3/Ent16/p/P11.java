/*
 * Runs one timed exercise step of a workout: it shows the exercise title and looping GIF, counts
 * down 40 seconds with a number and a progress bar, then opens M11. Pause, the info icon, the
 * details row, share, close and the back key all stop the GIF and set isPaused. The running timer
 * sees that flag on its next tick and cancels itself, and the play button builds a new timer from
 * the last remaining time it stored. The left and right arrows jump to M10 or M11 at once. Whistle
 * and spoken cues follow the "pito" and "voz" flags in the default preferences, while subscription
 * flags in a separate preference file decide whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds all countdown state in fields so that the anonymous timers, the button listeners and the
 * lifecycle callbacks can share it.
 */
public class P11 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate, then reused for every spoken cue: pause, continue, and
     * the exercise names.
     */
    private TTSManager ttsManager = null;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set by every interruption and cleared only by the play button; a timer that sees it true on
     * a tick cancels itself instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the play button restarts from
     * this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Set once in onCreate and captured by the listeners; ejercicioName is spoken on finish and on
     * the right arrow, ejercicio0Name on the left arrow.
     */
    String ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioVideo, ejercicioGif;

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER"; // bottom banner test device ID

    /**
     * Subscription flags are read from this named file, which is separate from the default
     * preferences that hold the sound and voice toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    /**
     * Fetches the preferences through the application context on every call, so the result does
     * not depend on this activity staying alive.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a device with no stored purchase is treated as unsubscribed
     * and sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Set screen orientation to portrait

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and flags the pause before the dialog opens, so the
                // countdown halts on its next tick while the info is shown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno16(P11.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z64);

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from the app's assets into memory for the view; if the asset
            // cannot be read the exception is swallowed and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio1 = (ImageView) findViewById(R.id.ejer11);
        ejercicio1.setImageResource(R.drawable.ic_ejercicios);
        ejercicio1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture the current values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with title, description, GIF file and video id as
                // extras; the countdown stays paused on return until play is pressed.
                Intent i = new Intent(P11.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the monthly, biyearly or yearly flags is true; an ad is
        // requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }

            }
        }

        TextView info1 = (TextView) findViewById(R.id.textPausa);
        info1.setText(R.string.preparate);

        // Default preferences hold the user's "pito" (whistle) and "voz" (voice) toggles; both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; it is also the divisor base for the progress bar in every
        // tick.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P11.this);

        // Converts seconds to milliseconds: 40 becomes 40000, and the timer ticks every 100 ms.
        int durationMtm = duration * 1000;
        countDownTimer = new CountDownTimer(durationMtm, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never calls cancel from outside; the timer cancels itself here, leaving
                // timeRemaining at the last value it recorded.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration*10 so progress runs from 100 down toward 0: at 40000 ms
                    // it is 40000/400 = 100, and at 23400 ms it is 58.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // On completion it plays the whistle and speaks the exercise name if those are
            // enabled, empties the bar, and moves on to M11.
            public void onFinish() {
                boolean silbato = sharedPref.getBoolean("pito", true);
                if (silbato) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(P11.this, M11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, leaving
                // M11 as the visible screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the returned object is not
                // needed; the countdown pauses while it is open.
                DialogCerrarRutina dialogShare = new DialogCerrarRutina(P11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; the timer stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Takes a snapshot of the stored time and cancels any old timer first, so only one
                // timer updates the screen. If paused at 23400 ms, the new timer shows "23" and
                // starts the bar at 58.
                long temTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a resumed countdown ends
                // exactly as an uninterrupted one.
                countDownTimer = new CountDownTimer(temTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        //tts speech
                        String name = ejercicioName;

                        boolean silbato = sharedPref.getBoolean("pito", true);
                        if (silbato) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(P11.this, M11.class);

                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flags the pause and stops the GIF; the timer halts on its own next tick, up
                // to 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView buttonL = (ImageView) findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set as well as isPaused so that the timer stops and onStop does
                // not arrange a resume for this screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                // finish, not finishAffinity, is used here, so only this activity closes when
                // stepping back to M10.
                Intent i = new Intent(P11.this, M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonR = (ImageView) findViewById(R.id.right);
        buttonR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and advances to M11 without a whistle; it speaks
                // the exercise name if voice is enabled.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(P11.this, M11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        // Resumes through the play button's own listener, so it gets the same "continue" cue and
        // the same timer rebuild from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is halted and marked for resume; a paused or
        // cancelled one stays as the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it opens the exit dialog and pauses the countdown, as the
        // close icon does.
        DialogCerrarRutina dialogShare = new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog; its only job is to leave the workout or
     * dismiss.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it; as with the close and continue
            // buttons, the countdown stays paused until play is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the step cancelled before finishing, then opens the workout overview
                    // screen instead of the next step.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; it does not restart the timer, so the user must still press
                    // play.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    private void setUpBottomBanner() {
        // Requests an ad with DEVICE_ID registered as a test device; the listener below leaves
        // both callbacks empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null check also covers onResume running before onCreate has assigned the banner
        // field.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();

        // Pauses ad activity while the screen is not in the foreground; it is resumed in onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner's resources when the activity ends, whether or not an ad was ever
        // requested.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
