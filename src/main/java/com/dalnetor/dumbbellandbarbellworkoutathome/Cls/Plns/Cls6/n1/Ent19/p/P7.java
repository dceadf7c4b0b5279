/*
 * Runs one timed exercise step in a portrait screen: it shows the exercise title and a looping GIF
 * from the app assets, and counts down 40 seconds with a number and a progress bar. When the count
 * ends it can whistle and speak, then opens M7 and closes the task's activities. The flags
 * isPaused and isCanceled link the buttons, the lifecycle callbacks and the timer: handlers set
 * them, the running timer cancels itself on its next tick, and "continue" builds a new timer from
 * timeRemaining. Left and right jump to M6 or M7, and the close dialog can leave to
 * Clase6Nivel1Entreno19. A bottom banner ad loads unless one of three subscription flags is stored
 * as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags, read through
     * getPreferenceObject with mode 0.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioDesc, ejercicioName, ejercicioVideo, ejercicioGif, ejercicio0Name;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action; a running timer sees it on its next tick and cancels itself,
     * so the countdown stops one tick late rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog, so a still-running timer cancels
     * instead of reaching onFinish and opening M7 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds written by a running tick, and the starting length for the timer
     * built by "continue"; it stays 0 until the first running tick writes it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the screen is hidden while counting, so onStart knows to resume; a
     * countdown the user had paused stays paused on return.
     */
    private boolean resumeOnStart = false;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, so a device with no stored purchase counts as having
     * no subscription.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon freezes the GIF and pauses the countdown before showing the class info
        // dialog; nothing here resumes it, so the user must press continue.
        ImageView button = findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoClases6Nivel1Entreno19(P7.this);

            }
        });

        // Name of the exercise that the left button opens; it is spoken when moving back.
        ejercicio0Name = String.valueOf(getResources().getString(R.string.z49));

        ejercicioName = String.valueOf(getResources().getString(R.string.z52));
        ejercicioDesc = String.valueOf(getResources().getString(R.string.Desc_z52));
        // Asset file name read into bytes below to feed the GIF view.
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // On IOException the GIF view gets no bytes and setup goes on, so the rest of the screen
        // still works without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageViewEjer = findViewById(R.id.ejer7);
        imageViewEjer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in the red colour, marking this
        // exercise's place in the row of step icons.
        imageViewEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Tapping the info area pauses the step and opens the detail screen with the title,
        // description, GIF name and video id captured in the final locals above.
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly, biyearly and yearly flags are checked in that order; the first true one
        // hides the banner, and only when all three are false is an ad requested.
        boolean monthlyPlan = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthlyPlan) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean biyearlyMonthPlan = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearlyMonthPlan) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean yearlyPlan = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearlyPlan) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it also sets the progress scale, because onTick divides by
        // duration*10.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored, so it drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);

        // Get the TextView in the layout
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create a new CountDownTimer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if the timer is paused and cancel the countdown timer if needed
                if (isPaused==false && isCanceled==false) {
                    // Update the TextView with the remaining time in seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate the progress percentage based on the remaining time
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Update the ProgressBar with the calculated progress
                    progressBar.setProgress(progress);
                    // Update the timeRemaining variable with the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if the timer is paused
                    cancel();
                }
            }

            public void onFinish() {
                // Both sound settings default to true, so whistle and voice play until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the earlier ones in its task, so back from
                // M7 does not return into the finished step.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the exit dialog pauses the step; if the dialog is dismissed, the
                // countdown stays paused until continue is pressed.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        // Share pauses the step and opens a system chooser with a plain-text store link for the
        // app.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Continue is also triggered by onStart after the screen was hidden, so this
                // phrase is spoken on those returns as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String text  = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
// Set isPaused to false and reset isCanceled
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from the remaining time
                long timeRemainingCopy = timeRemaining;

                // A fresh timer is built from the saved remaining time. Each press starts a new
                // timer, so the old one is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused==false && isCanceled==false) {
                            // Update the TextView with the remaining time in seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calculate the progress percentage based on the remaining time
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Update the ProgressBar with the calculated progress
                            progressBar.setProgress(progress);
                            // Update the timeRemaining variable with the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer if the timer is paused
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one checks "voz" before speaking the name
                    // and "pito" before the whistle.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text  = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Both arrows set isCanceled before leaving, so the old timer cancels on its next tick
        // instead of finishing and opening M7 on top of the new screen.
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text  = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish removes only this screen, unlike the finishAffinity used when the count
                // runs out.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The right arrow speaks this exercise's name and opens M7, the same spoken
                    // text and target as a finished countdown.
                    String text  = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first launch and after each return, so the GIF restarts whenever the screen
        // becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which speaks the continue phrase, restarts the
            // GIF and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled directly instead of waiting for a tick, so the saved remaining
        // time is the one from the last tick before the screen was hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the step and asks through the exit dialog.
        new P7.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built only for its effect: the constructor creates, wires and shows the dialog, and the
     * object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside also dismisses it, which leaves the step
            // paused like the close and continue buttons do.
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
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marking the step cancelled stops the pending timer from reaching onFinish
                    // after this screen is closed.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This dismisses only the dialog; the countdown resumes only through the
                    // screen's own continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // The request marks the device with the DEVICE_ID constant as a test device for the ad
        // library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    @Override
    public void onResume() {
        super.onResume();
        // The banner gets the activity's resume, pause and destroy calls so it can resume, pause
        // and release its loading; the null checks skip this if the view was never found.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
