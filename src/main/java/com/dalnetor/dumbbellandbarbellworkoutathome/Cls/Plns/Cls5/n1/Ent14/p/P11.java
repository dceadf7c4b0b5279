/*
 * Runs one timed exercise step: it shows the exercise name and a looping GIF from the app's
 * assets, counts down 40 seconds with a progress bar and a seconds label, then moves on to M11.
 * Pausing never stops a timer directly; the listeners set isPaused or isCanceled, and the running
 * timer cancels itself on its next tick, leaving the last remainder in timeRemaining. The play
 * button starts a fresh timer from that remainder, and onStop and onStart use the same flags plus
 * resumeOnStart to pause and resume around the activity being hidden. A bottom banner ad is loaded
 * unless a subscription flag stored in a private preference file is set, and a close dialog lets
 * the user leave for C5N1E14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.C5N1E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.DialogInfoClases5Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P11 extends AppCompatActivity {

    /**
     * Fixed in onCreate and then read by the click listeners and the timer callbacks;
     * ejercicio0Name is spoken when going back, ejercicioName when going forward or finishing.
     */
    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioVideo;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Checked by every tick; setting it makes the current timer cancel itself on its next tick
     * rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set on leaving the screen so a timer still alive stops ticking and never reaches the finish
     * path after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick, in milliseconds; the play button starts its new timer
     * from it, and before the first tick it is still 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes only a timer that the
     * stop interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    //Admob
    private AdView mBottomBanner;

    //save our preferences
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is the private mode, so the subscription flags live in a file only this app reads.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }


    /**
     * commit() writes to disk synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }
    //End save our preferences

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so a rotation does not recreate the activity and restart
        // the 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pauses the countdown before the info dialog opens; nothing here resumes
                        // it, so the user must press play afterwards.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClases5Nivel1Entreno14(P11.this);
                    }
                });

        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z22);

        ejercicioDesc = getResources().getString(R.string.Desc_z22);

        ejercicioGif = "z22.gif";

        ejercicioVideo = "8DfxDglAL5Y";

        TextView teName = findViewById(R.id.titulo);
        teName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view as bytes; if the asset cannot
        // be opened, the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Change color dumbbell icon
        ImageView change_color = findViewById(R.id.ejer11);
        change_color.setImageResource(R.drawable.ic_ejercicios);
        change_color.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //End change color dumbbell icon

        ImageView imFoto = findViewById(R.id.image);
        imFoto.setImageResource(R.drawable.clases_05);

        //Ver descripcion
        final String titu = ejercicioName;
        // Final local copies so the click listener below can capture them.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        LinearLayout mInfo = findViewById(R.id.info);
        mInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Opens the detail screen with the title, description, GIF asset name and
                        // video id as extras, after pausing the countdown so it does not run while
                        // the detail screen is shown.
                        Intent i = new Intent(P11.this, DetailActCls.class);
                        i.putExtra("titulo", titu);
                        i.putExtra("desc", des);
                        i.putExtra("gif", g);
                        i.putExtra("video", v);
                        startActivity(i);
                    }
                });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is kept and loaded only when the monthly flag is false; the inner checks run
        // only when it is true and hide the banner again.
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

        //layour botones
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Timer Activity
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Sacar tiempo
        String time = "40";
        // Duration in whole seconds; the timer takes milliseconds and the progress math divides by
        // duration * 10.
        duration = Integer.parseInt(time);
        //End sacar tiempo

        //ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        //End ProgressBar

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts down duration * 1000 = 40000 ms and ticks every 100 ms, so the label and bar
        // update ten times a second.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // millisUntilFinished / (duration * 10) is 40000 / 400 = 100 at the start,
                    // 20000 / 400 = 50 halfway and 0 at the end; integer division drops the
                    // fraction.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing leaves this timer running until here, so timeRemaining keeps the
                    // value from the last tick before the pause.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and spoken name each default to on when the "pito" and "voz" settings
                // have never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P11.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the same
                // task, so back from M11 does not return into the finished routine.
                finishAffinity();
            }
        }.start();

        //Cerrar entrenamiento
        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening the dialog pauses the countdown; dismissing it later does not
                        // resume, only the play button does.
                        new DialogCerrarRutina(P11.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        //Compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(shareIntent, "Share with"));
                    }
                });

        //Actions
        ImageView btnPlay = findViewById(R.id.continuar);
        btnPlay.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pressing play while already running also cancels and restarts the timer
                        // from timeRemaining, which can be up to one tick old.
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(text);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // A new timer is started from the saved remainder after the earlier one is
                        // cancelled. The progress divisor still uses the full duration, so the bar
                        // continues from where it stopped.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // The new timer counts only the saved remainder, e.g. 18300 ms left gives
                        // 18 on the label and 45 on the bar at its first tick.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished/1000));
                                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }
                            @Override
                            public void onFinish() {
                                // Like the first timer, this finish path follows the "pito" and
                                // "voz" settings.
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String text = ejercicioName;
                                    ttsManager.initQueue(text);
                                }
                                progressBar.setProgress(0);
                                Intent intent = new Intent(P11.this, M11.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                });

        ImageView btnPausa = findViewById(R.id.pausa);
        // Only raises the flag and stops the GIF; the running timer cancels itself within one 100
        // ms tick.
        btnPausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(text);
                        }
                    }
                });

        //Back & Next
        ImageView left = findViewById(R.id.left);
        // Both flags are set before leaving so the timer cancels itself and cannot fire onFinish
        // and open M11 on top of M10.
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicio0Name;
                            ttsManager.initQueue(text);
                        }
                        Intent intent = new Intent(P11.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        ImageView right = findViewById(R.id.right);
        // Skipping forward goes to the same M11 as the natural finish but uses finish() rather
        // than finishAffinity, so the activities below stay in the task.
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        Intent intent = new Intent(P11.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Replays the play button's click, which rebuilds the timer from timeRemaining and also
        // speaks the resume text when "voz" is on; on the first start the flag is false and
        // nothing happens.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is cancelled and marked for resuming, so a
        // user pause stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the close dialog and pauses, and only its exit
        // button leaves the routine.
        new DialogCerrarRutina(P11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Activer banner de botton
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading; the listener callbacks
        // do nothing.
        AdRequest bannerAdRequestThree = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerAdRequestThree);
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
     * The banner follows the activity lifecycle; it is null-checked because these callbacks must
     * not fail if the view was not found.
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

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog at once; it keeps no state, and its buttons act on
         * the enclosing activity's fields.
         */
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar_dialog = dialog.findViewById(R.id.buttonCerrar);

            Button salir_rutina = dialog.findViewById(R.id.buttonSalir);

            Button continue_rutina = dialog.findViewById(R.id.buttonContinuar);

            cerrar_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir_rutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any running timer from reaching onFinish after this
                    // activity finishes and C5N1E14 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E14.class));

                }
            });

            // Continue only closes the dialog, as the top close icon does; the countdown stays
            // paused until play is pressed.
            continue_rutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
