/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from the assets,
 * then counts down 45 seconds with a text readout and a progress bar. When the countdown ends it
 * plays a whistle and a spoken name, depending on preferences, then opens M8 and closes the task.
 * The pause, info, share and close actions only set isPaused, and the running timer cancels itself
 * on its next tick; resuming builds a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause while the screen is hidden and to resume by clicking the resume button.
 * Subscription flags in PREF_FILE decide whether the banner is loaded and whether the interstitial
 * is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"unused"})
public class P8 extends AppCompatActivity {

    // Default preferences hold the "pito" (whistle) and "voz" (voice) toggles, and both count as
    // on when absent. The subscription flags live in the separate PREF_FILE store.
    private SharedPreferences sharedPref;

    private TextView textView;

    // Length of the countdown in seconds. It sets the timer's total milliseconds and is also the
    // divisor that scales progress.
    private  int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    // isPaused is set by the pause, info, share, close and back actions; isCanceled is set by the
    // arrows and the exit button. Either one makes the running timer cancel itself, and only the
    // resume button clears both.
    private boolean isPaused = false;
    private boolean isCanceled = false;

    // Holds the last millisecond value a tick saw while running, and the resume button starts its
    // new timer from this value.
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    // Set in onStop only when the timer was running when the screen was hidden, and consumed once
    // in onStart.
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo, ejercicio0Name;


    // Mode 0 is the private mode, so the file belongs to this app only.
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // An id that was never saved reads as false, so the user counts as not subscribed by default.
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    // commit writes synchronously; its success result is ignored.
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the animation and the timer, then opens the info dialog. Nothing here restarts
        // the countdown.
        imageInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno15(P8.this);
            }
        });

        ejercicio0Name= this.getResources().getString(R.string.z15);
        ejercicioName= this.getResources().getString(R.string.z78);
        ejercicioDesc= this.getResources().getString(R.string.Desc_z78);
        ejercicioGif= "z78.gif";
        ejercicioVideo="P4JLDGwpY1w";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = this.findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before display. If the asset cannot be opened, the
        // exception is swallowed and the countdown still runs with an empty view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageEjercicios = (ImageView) findViewById(R.id.ejer8);
        imageEjercicios.setImageResource(R.drawable.ic_ejercicios);
        imageEjercicios.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageClases = (ImageView) findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them.
        final String titu =ejercicioName;
        final String des =ejercicioDesc;
        final String g =ejercicioGif;
        final String v =ejercicioVideo;

        LinearLayout btnInfo = findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives name, description, GIF asset name and video id under
                // the keys "titulo", "desc", "gif" and "video".
                Intent startNewActivityOpen = new Intent(P8.this, DetailActCls.class);

                startNewActivityOpen.putExtra("titulo",titu);
                startNewActivityOpen.putExtra("desc",des);
                startNewActivityOpen.putExtra("gif",g);
                startNewActivityOpen.putExtra("video", v);

                startActivity(startNewActivityOpen);

            }
        });

        mBottomBanner= findViewById(R.id.av_bottom_banner);

        // Banner visibility depends on the monthlyId flag alone: true hides the banner, false
        // loads an ad into it.
        boolean isbiyearly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isbiyearly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isethically = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isethically) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("45");
                progressBar = findViewById(R.id.progressBar);
                // Rotated by 180 degrees, so the bar drains toward the opposite end from its
                // default direction.
                progressBar.setRotation(180f);
                textView = (TextView) findViewById(R.id.timer);
                ttsManager = new TTSManager();
                ttsManager.init(this);

        // 45 s × 1000 gives 45000 ms, with a tick every 100 ms.
        long miliseconds = duration * 1000;

        countDownTimer = new CountDownTimer(miliseconds, 100) {

                    @Override
                    public void onTick(long miliseconds) {
                        // The pause button never stops the timer from outside. It cancels itself on
                        // its next tick once isPaused or isCanceled is set, so the display freezes
                        // within about 100 ms.
                        if(!isPaused && !isCanceled) {
                        // Integer division truncates, so 44900 ms displays as 44.
                        textView.setText(String.valueOf(miliseconds / 1000));
                        // The divisor is duration × 10 = 450, so the value is the percent of the
                        // full 45 s still left: 45000 ms gives 100 and 22500 ms gives 50.
                        int num = (int) (miliseconds / (duration * 10));
                        progressBar.setProgress(num);

                        timeRemaining = miliseconds;
                    } else cancel();
                        }

                    @Override
                    public void onFinish() {
                        // onFinish runs only if the timer was never cancelled. The whistle and the
                        // spoken name are each skipped when their preference is false.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voiceover = ejercicioName;
                            ttsManager.initQueue(voiceover);
                        }
                        progressBar.setProgress(0);
                        Intent startNewActivityOpen = new Intent(P8.this, M8.class);
                        startActivity(startNewActivityOpen);
                        overridePendingTransition(0,0);
                        // finishAffinity closes this activity and the ones below it in the task,
                        // so going back from M8 does not return to this screen.
                        finishAffinity();
                    }
                };

        countDownTimer.start();

        ImageView imageClose = findViewById(R.id.buttonClose);
        imageClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the confirmation dialog and pauses. The dialog's own buttons decide
                // whether to leave or stay paused.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageShare = findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then offers a plain-text share through the system chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        ImageView imageContinuar = findViewById(R.id.continuar);
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume announces the resume phrase when voice is on, restarts the GIF and clears
                // both flags before building the new timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceover = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voiceover);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: pausing at 30200 ms makes the new timer run 30.2 s. duration stays 45,
                // so the progress bar continues from 67.
                long miliseconds = timeRemaining;
                // Cancelling any earlier timer keeps two timers from ticking at once, for example
                // when resume is pressed twice in a row.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the tick and finish logic of the first one, so a change to
                // one must be made to both.
                countDownTimer = new CountDownTimer(miliseconds, 100) {

                    @Override
                    public void onTick(long miliseconds) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(miliseconds / 1000));
                            int num = (int) (miliseconds / (duration * 10));
                            progressBar.setProgress(num);

                            timeRemaining = miliseconds;
                        } else cancel();
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voiceover = ejercicioName;
                            ttsManager.initQueue(voiceover);
                        }
                        progressBar.setProgress(0);
                        Intent startNewActivityOpen = new Intent(P8.this, M8.class);
                        startActivity(startNewActivityOpen);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();

            }
        });

        ImageView imagePausa = findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is not cancelled here; it stops itself on its next tick because
                // isPaused is now true.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceover = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voiceover);
                }

            }
        });

        ImageView imageleft = (ImageView) findViewById(R.id.left);
        imageleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags stop the timer before the screen changes. finish() closes only this
                // activity, unlike the finishAffinity call used when the countdown completes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceover = ejercicio0Name;
                    ttsManager.initQueue(voiceover);
                }

                Intent startNewActivityOpen = new Intent(P8.this, M7.class);
                startActivity(startNewActivityOpen);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView imageright = (ImageView) findViewById(R.id.right);
        imageright.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same as the left arrow, but it goes forward to M8 and speaks ejercicioName.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceover = ejercicioName;
                    ttsManager.initQueue(voiceover);
                }

                Intent startNewActivityOpen = new Intent(P8.this, M8.class);
                startActivity(startNewActivityOpen);
                overridePendingTransition(0,0);
                finish();
            }
        });


        // The ad is requested up front and again after each close, so one is ready whenever the
        // exit button in the close dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override

            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, balancing the stopAnimation call in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the resume button runs its handler, so the restart uses timeRemaining
            // exactly as a user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A pause the user made before leaving stays in effect on return, because resumeOnStart is
        // set only when the timer was running.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly matters here because ticks may not arrive to check isPaused
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Every request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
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
        // The banner follows the activity lifecycle. The null check covers a banner view missing
        // from the layout.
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

    // Creating an instance builds and shows the dialog; the object keeps no state of its own.
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets only the layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog leaves the timer paused until the user presses resume.
                    dialog.dismiss();

                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit closes the task, opens Clase6Nivel3Entreno15, and shows the
                    // interstitial only when the monthlyId flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel3Entreno15.class));
                    boolean isbiyearly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isbiyearly) {
                        boolean isyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isyearly) {
                            boolean isethically = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isethically) {

                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer as cancelled, so a countdown still in progress cannot reach
                    // onFinish and open M8.
                    isCanceled =true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Staying only dismisses the dialog; the countdown stays paused until resume
                    // is pressed.
                    dialog.dismiss();

                }
            });

        dialog.show();

    }
    }
}
