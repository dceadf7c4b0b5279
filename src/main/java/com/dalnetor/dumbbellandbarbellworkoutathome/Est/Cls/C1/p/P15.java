/*
 * Runs a 30-second countdown before an exercise, showing the exercise title, an animated GIF read
 * from assets, a seconds label and a draining progress bar. When the countdown ends it optionally
 * whistles and speaks the exercise name, then opens M15 and closes this activity along with those
 * below it. The timer callbacks, the buttons and the lifecycle methods share the fields isPaused,
 * isCanceled and timeRemaining. Buttons only raise the flags, and the timer cancels itself on its
 * next tick. Continuing builds a fresh timer from timeRemaining. onStop pauses a running countdown
 * and onStart resumes it, and subscription flags in a private preferences file decide whether a
 * banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.C1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C1.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches; both
     * count as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; used for the initial timer and as the divisor of every progress
     * calculation, including resumed timers.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by pause, info, share, close, back and onStop; either flag makes the next tick cancel
     * its timer, and only the continue button clears both.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen (left, right, exit), so a pending tick stops the timer
     * and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display; holds 0 until the first such
     * tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume it
     * once.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    /**
     * Extra exercise icons in the shared layout, all hidden in onCreate for this screen.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;

    /**
     * Name spoken when moving back to M6, while ejercicioName is the title and the name spoken on
     * finishing or skipping forward.
     */
    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Private-mode (0) preferences file holding subscription booleans keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Opened through the application context, so every caller using PREF_FILE reads the same
     * stored values.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key that was never stored, so a missing purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseName) {
        return getPreferenceObject().getBoolean(purchaseName, false);
    }
    public void saveSubscribeItemValueToPref(String purchaseName, boolean value) {
        // commit writes synchronously; its boolean result is not checked here.
        getPreferenceEditObject().putBoolean(purchaseName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_32);
        ejercicioName = getResources().getString(R.string.est_26);
        ejercicioDesc = getResources().getString(R.string.Desc_est_26);
        // Asset file name and video id are forwarded unchanged to DetailActCls by the info button.
        ejercicioGif = "est_26.gif";
        ejercicioVideo = "imkco9_ui6o";

        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory; if the asset cannot be opened the exception is
        // swallowed and the view is left without bytes.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView iconThree = findViewById(R.id.ejer7);
        iconThree.setImageResource(R.drawable.ic_ejercicios);
        iconThree.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img1 = findViewById(R.id.image);
        img1.setImageResource(R.drawable.est_clases_01);

        // Local final copies let the anonymous listener capture the values as they are at this
        // point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen covers this one means onStop sees isPaused and
                // sets no resumeOnStart, so the user must press continue on return.
                isPaused = true;
                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // The banner view stays assigned even when hidden, so onResume, onPause and onDestroy
            // still call into it.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration is fixed at 30 seconds.
        String d = "30";
        duration = Integer.parseInt(d);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int multiplication then widened to long: 30 × 1000 = 30000 ms.
        long milliseconds = duration * 1000;
        // 100 ms ticks bound how long a flag change takes to stop the timer.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(final long millisUntilFinished) {

                // Pausing and leaving only set isPaused or isCanceled, and
                // the next tick (at most 100 ms later) cancels it. timeRemaining keeps the value
                // from the last tick that ran, and the continue button resumes from that value.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 29950 ms shows 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int n2 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(n2);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancels only this timer instance; timeRemaining keeps the value from the
                    // previous tick.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same
                // affinity, so back from M15 cannot return here.
                finishAffinity();
            }
        }.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by the constructor; no reference is kept.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                // Dismissing the dialog does not restart the countdown; only the continue button
                // does.
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing first keeps onStop from scheduling an automatic resume while the chooser
                // is in front.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick's value: paused at 12340 ms gives a 12340 ms timer,
                // showing 12 and bar 41 (12340 / 300).
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer must be cancelled because clearing the flags above would let
                    // it tick again alongside the new one.
                    countDownTimer.cancel();
                }
                // These callbacks duplicate the original timer's, so any change to tick or finish
                // behaviour has to be made in both places.
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(final long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int n2 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(n2);
                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNombre = ejercicioName;
                            ttsManager.initQueue(ejercicioNombre);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags stop the timer on its next tick and keep onStop from scheduling a
                // resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0name = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0name);
                }
                Intent intent = new Intent(P15.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so activities below this one stay in the
                // task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicioName;

                    ttsManager.initQueue(ejercicioNombre);
                }
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Skips the remaining countdown and opens the same M15 screen as the timer's
                // finish, without its whistle or finishAffinity.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener: it speaks the resume phrase if voice is on,
            // clears both flags and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is auto-paused; one the user paused stays paused when the
        // activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving directly.
        new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch just dismisses it and the countdown stays
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so a pending tick stops it and onStop
                    // schedules no resume, then finishes and opens C1Act.
                    isCanceled = true;
                    finish();
                    final Intent intent;
                    intent = new Intent(getApplicationContext(), C1Act.class);
                    startActivity(intent);
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd and both callbacks do nothing.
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
        // mBottomBanner is null only if the layout lacks the view, since onCreate always assigns
        // it.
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
