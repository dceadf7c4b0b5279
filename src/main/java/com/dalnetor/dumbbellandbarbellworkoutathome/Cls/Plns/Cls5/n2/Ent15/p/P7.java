/*
 * Runs one timed step of an exercise routine: it shows an exercise GIF loaded from assets, counts
 * down 40 seconds with a text display and a progress bar, then whistles and speaks before opening
 * M7. Button handlers, lifecycle callbacks and the timers share the isPaused, isCanceled and
 * timeRemaining fields. Pausing only raises a flag, and the timer cancels itself on its next tick.
 * Continuing builds a fresh timer from the last remaining time. The left and right buttons jump to
 * M6 or M7, and the close dialog leaves for C5N2E15. Subscription flags stored in a private
 * preference file decide whether the bottom ad banner is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {
    /**
     * Filled once in onCreate from string resources. ejercicioName is spoken when moving forward
     * and ejercicio0Name when moving back; gif and video are passed to the detail screen.
     */
    String ejercicioGif, ejercicioVideo;
    String ejercicioName, ejercicioDesc, ejercicio0Name;
    /**
     * Length of the countdown in seconds. Both timers also read it in the progress formula, so a
     * resumed timer scales its bar against the full length.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device ID.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * The running timer polls these on each tick. Setting either one to true stops the countdown
     * at the next tick instead of at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick. It is updated only while the timer runs, so
     * it can lag the real time by up to one 100 ms step.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes an automatic pause and
     * not one the user chose.
     */
    private boolean resumeOnStart = false;
    /**
     * Separate from the default preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key that has never been stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and blocks the caller; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown, and nothing here resumes it, so the user
        // must press continue afterwards.
        final ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory and hands the bytes to the GIF view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer7);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Opens the detail screen with the exercise's title, description, GIF and video as extras,
        // pausing the countdown the same way the pause button does.
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Reached only when all three subscription flags are false.
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // "pito" (whistle) and "voz" (voice) are read with a default of true, so both are on until
        // a false value is stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties toward the opposite end as
        // the progress value falls.
        progressBar
                .setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The field starts as null, so this always runs once per activity instance.
        if (ttsManager == null) {
            ttsManager = new TTSManager();
            ttsManager.init(this);
        }

        // This local shadows the field and holds milliseconds: 40 * 1000 = 40000.
        long duration = this.duration * 1000;

        // Built from the total in milliseconds and a 100 ms step.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause does not cancel the timer directly. The next tick sees the flag and
                // cancels, and timeRemaining keeps the value from the last running tick.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows as 39.
                    textView.setText(""
                            + millisUntilFinished / 1000);
                    // Dividing by duration * 10 = 400 maps the remaining time onto 0 to 100. For
                    // example, 30000 / 400 = 75 and 39950 / 400 = 99.
                    int progress = (int) (millisUntilFinished / (P7.this.duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                // finishAffinity finishes this activity and those below it in the task, so M7 is
                // left on its own.
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses the countdown while the exit dialog is open; dismissing the dialog leaves
                // it paused.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareLink);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        final ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each resume announces the continue phrase when voice is enabled, including
                // resumes triggered from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The remaining time becomes the new total. Because progress still divides by 400,
                // the bar resumes from where it stopped, e.g. 20000 ms gives 50.
                long duration = timeRemaining;

                // Cancels the old timer first so that two timers never tick together, for example
                // when continue is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(""
                                    + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (P7.this.duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same completion steps as the first timer: whistle, speech, reset the
                        // bar, then move to M7.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = P7.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the flag stops the timer; the pause is announced when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        final ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also stops onStop from marking the countdown for resume while this
                // activity is leaving.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = P7.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the completion path, finish() removes only this activity from the task.
                finish();
            }
        });

        final ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = P7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    /**
     * Restarts the GIF animation. A countdown paused by onStop resumes; one the user paused stays
     * stopped.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming after onStop also cancels any timer,
            // rebuilds one from timeRemaining and may speak the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. The timer is cancelled right away here
        // instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the exit dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; the created object is not kept by the callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog like the close and continue buttons,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the countdown cancelled before leaving so that no further tick updates
                    // the screen, then returns to C5N2E15.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E15.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd, and both of its callbacks do nothing.
        mBottomBanner.loadAd(mAdRequest);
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

        // mBottomBanner is assigned in onCreate even when it is hidden, so these lifecycle calls
        // also reach a banner that never loaded an ad.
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
