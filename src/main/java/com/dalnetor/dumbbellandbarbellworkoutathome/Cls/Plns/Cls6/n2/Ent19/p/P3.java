/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, then counts down 40 seconds on a text label and a progress bar.
 * When the count ends, it plays the whistle and voice cues that the "pito" and "voz" settings
 * allow, opens M3 and finishes the task's activities. The pause, info, share, close and back
 * actions set isPaused; each countdown tick then cancels itself once isPaused or isCanceled is
 * set, keeping the last remainder in timeRemaining for the continue button to restart from. onStop
 * and onStart use resumeOnStart to halt a running count while the screen is hidden and resume it
 * on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.Clase6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.DialogInfoClases6Nivel2Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent19.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate before any countdown or button can queue speech on it.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also scales the progress value, so changing it changes both
     * the timer and the bar.
     */
    private int duration;
    /**
     * Set by every control that should stop the count. The running timer only sees it on its next
     * tick (at most 100 ms later), and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, exit from the close dialog) so that a timer still
     * ticking cancels itself instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running count; onStart then clears it and resumes through the
     * continue button.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Subscription flags live in this private file, separate from the default preferences that
     * hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Returns the SharedPreferences stored in [PREF_FILE]
     *
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * @return editor for the SharedPreferences stored in [PREF_FILE]
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Get the subscription status from SharedPreference [PREF_FILE]
     *
     * @param itemName Shared Preference Value [default is false when no value is found]
     * @return Shared Preference value [true/false]
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        // An absent key reads as false, so a device that never stored a flag is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * @param itemName Shared Preference key to save.
     * @param value    to save.[true/false]
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously on the calling thread; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Forzar bloqueo de orientación a vertical (Portrait)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog Info de los ejercicios
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown before showing the info dialog. Nothing here resumes it, so the
        // user must press continue afterwards.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno19 dialog = new DialogInfoClases6Nivel2Entreno19(P3.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView ntitulo = (TextView) findViewById(R.id.titulo);
        ntitulo.setText(ejercicioName);


        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF bytes come from the assets folder by file name. If reading fails, the view stays
        // empty and the screen still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e2) {

        }


        ImageView image0 = findViewById(R.id.ejer3);
        image0.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour and keeps its shape.
        image0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        //Pantalla de información de rutina
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF name and video id as extras.
        // isPaused is set first, so onStop does not set resumeOnStart, and the count stays stopped
        // after returning until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Comprobar si es versión PRO o FREE
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags being true hides the banner. Otherwise an ad is
        // requested.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean isBiYearlyId = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean isYearlyId = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if (isMonthlySubscribed || isBiYearlyId || isYearlyId) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound settings read by the countdowns and buttons. Both
        // "pito" and "voz" default to true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the shrinking value drains from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 * 1000 = 40000 ms, computed in int and widened to long.
        long millisInFuture = duration * 1000;

        // Ticks every 100 ms and starts immediately, so the count begins as soon as the screen is
        // created.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {


            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 400, turning the remainder into a percentage of
                    // the full run: 40000 / 400 = 100, 20000 / 400 = 50, 399 / 400 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick leaves timeRemaining at the last unpaused
                    // value, which is what continue resumes from.
                    cancel();
                }
            }

            public void onFinish() {
                // Each cue is skipped only when its setting is explicitly false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P3.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String string = P3.this.ejercicioName;
                    ttsManager.initQueue(string);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from M3 does not return here.
                finishAffinity();
            }

        }.start();

        //Dialog Cerrar Rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the confirm-exit dialog and pauses. Dismissing that dialog does not resume the
        // count.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new P3.DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Dialog compartir
        ImageView buttonshare = findViewById(R.id.buttonShare);
        // Pauses, then lets the user pick an app to send a plain-text store link.
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                final String appPackageName = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, appPackageName);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        // Also called from onStart through performClick, so a resume after the screen was hidden
        // speaks the continue cue too.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
                // Clears both flags before building the new timer; otherwise its first tick would
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and starts a new one from the saved remainder.
                long millisInFuture = timeRemaining;

                // Cancelling the old timer stops a count that is still ticking, so a second press
                // of continue never runs two timers in parallel.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic and progress formula as the first countdown, still
                        // scaled by the full duration, so resuming at 20000 ms continues the bar
                        // from 50.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first countdown's finish, this one gives the whistle and the voice
                    // cue as "pito" and "voz" allow.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P3.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = P3.this.ejercicioName;
                            ttsManager.initQueue(string);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF; the timer stops itself on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }

            }
        });

        // Goes back to M2 and announces ejercicio0Name. Unlike the countdown's end, finish()
        // closes only this activity.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any tick that still arrives cancels the timer instead of
                // writing to views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = P3.this.ejercicio0Name;
                    ttsManager.initQueue(string);
                }

                Intent i = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        // Skips the rest of the count and opens M3, announcing ejercicioName, the same screen and
        // cue as a natural finish but without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = P3.this.ejercicioName;
                    ttsManager.initQueue(string);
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
        // Restarts the GIF on every start, including after a user pause; the countdown itself
        // stays stopped unless resumeOnStart is set.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is halted and marked for resume. A user pause or
        // an exit keeps its state, so returning does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for a tick, because ticks may not reach views
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the confirm-exit dialog and pauses instead of leaving the screen.
        new P3.DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Constructing an instance builds and shows the dialog. The object is not kept; its listeners
     * reach the activity's fields through the enclosing instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons, leaving the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            // Exit marks the screen as cancelled, finishes it and opens the workout's overview
            // screen Clase6Nivel2Entreno19.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno19.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }


    }


    //Instancias para anuncios Admob
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    private void setUpBottomBanner() {
        // The builder registers DEVICE_ID as a test device on the request before loading it into
        // the banner.
        AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBanner);

        // Both callbacks are empty; the listener adds no behaviour.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //resume, pause and destroy for Adview
    @Override
    public void onResume() {
        super.onResume();
        // The banner field is set in onCreate, so the null checks in these lifecycle methods guard
        // against a missing view. For subscribers, the hidden banner still receives resume, pause
        // and destroy.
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
