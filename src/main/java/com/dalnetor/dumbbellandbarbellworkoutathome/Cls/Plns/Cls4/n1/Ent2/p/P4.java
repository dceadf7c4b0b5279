/*
 * Runs one timed step of a workout sequence. It shows the exercise title and an animated GIF from
 * the app assets, then counts down 55 seconds with a progress bar and a seconds display. At the
 * end it plays a whistle and/or speaks through TTS, following the default preferences, and moves
 * on to M4. Pause, continue, stop and resume all work through the shared flags isPaused and
 * isCanceled. Every timer's onTick reads these flags and cancels itself, while timeRemaining keeps
 * the last tick so a fresh timer can pick up from there. Subscription flags kept in a private
 * preference file decide whether the bottom banner loads and whether the interstitial shows on
 * exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.C4N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.DialogInfoClases4Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Private preference file holding the subscription flags, keyed by the SubsActivity ids. It is
     * separate from the default preferences, which hold the sound settings "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every AdRequest built in this class through addTestDevice.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    /**
     * The exercise's asset file name, video id, name and description are set once in onCreate.
     * They are reused for the detail screen extras and the spoken announcements.
     */
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;

    /**
     * Phrase spoken when the back arrow moves to the previous screen, M3.
     */
    String ejercicio0Name;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the running timer at its next tick. isCanceled marks the step as left through
     * back, next or exit. Every timer created here reads both flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick the timer processed. The continue button starts a new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is Context.MODE_PRIVATE. Because the file is opened through the application context,
     * each call reads the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a flag that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemSubscribe) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemSubscribe, false);
    }

    /**
     * commit writes synchronously, so the flag is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String itemSubscribe, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemSubscribe, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon pauses the GIF and the timer before opening the class info dialog. The
        // timer only restarts through the continue button.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno2(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // The whole asset is read into a byte array and handed to the view. On IOException the
        // view stays without animation and the rest of the screen still works.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView ejer1 = (ImageView) findViewById(R.id.image);
        ejer1.setImageResource(R.drawable.clases_04);


        // Local copies captured by the listener below. They go to the detail screen as the extras
        // "titulo", "desc", "gif" and "video", after pausing the step.
        String titulo1 = ejercicioName;
        String desc1 = ejercicioDesc;
        String gif1 = ejercicioGif;
        String video1 = ejercicioVideo;
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);

            }
        });


        ImageView ejer11 = ((ImageView) findViewById(R.id.ejer11));
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = ((ImageView) findViewById(R.id.ejer12));
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = ((ImageView) findViewById(R.id.ejer13));
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = ((ImageView) findViewById(R.id.ejer14));
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = ((ImageView) findViewById(R.id.ejer15));
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden, whatever the other two flags hold.
        // Otherwise the banner is loaded.
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds. 55 gives a 55000 ms countdown that ticks every 100 ms.
        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink toward the opposite end as its progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The int product is widened to long: 55 * 1000 = 55000 ms.
        long COUNTDOWN = duration*1000;
        countDownTimer = new CountDownTimer(COUNTDOWN, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing never cancels the timer directly. The next tick, at most about 100 ms
                // later, sees the flag and cancels, so timeRemaining keeps the previous tick's
                // value.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 54999 ms shows "54" and the display reads 0
                    // during the final second.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Gives the percentage of the step left, since duration * 10 = 550. For
                    // example, 55000 / 550 = 100, 27500 / 550 = 50 and 549 / 550 = 0.
                    int pro = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pro);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {

                // Both "pito" and "voz" default to true, so the whistle and the voice are on
                // unless turned off in settings.
                boolean pitoS = sharedPref.getBoolean("pito", true);
                if (pitoS) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean vozS = sharedPref.getBoolean("voz", true);
                if (vozS) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }

                progressBar.setProgress(0);


                // finishAffinity finishes this activity and the ones below it with the same
                // affinity, so pressing back from M4 does not return here. The zero transitions
                // remove the animation between steps.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        //Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog by itself; the reference is not used
                // after this. The step is then paused while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina ;
                dialogCerrarRutina = new DialogCerrarRutina(P4.this );
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through the system chooser. The step stays paused until
                // continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces continuing, restarts the GIF and clears both flags before building the
                // new timer, so its ticks are not cancelled at once.
                boolean vozS = sharedPref.getBoolean("voz", true);
                if (vozS) {
                    String back = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(back);
                }
                //Continuar
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long COUNTDOWN = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking together and both
                // calling onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer but starts from
                // timeRemaining. For example, with 27500 ms left the bar resumes at 50.
                countDownTimer = new CountDownTimer(COUNTDOWN, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int pro = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pro);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        boolean pitoS = sharedPref.getBoolean("pito", true);
                        if (pitoS) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausar
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets the flag only. The running timer notices on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean vozS = sharedPref.getBoolean("voz", true);
                if (vozS) {
                    String back = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(back);
                }
            }
        });


        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops this timer, so it cannot reach onFinish and open M4
                // after leaving. Here finish() closes only this screen, unlike the finishAffinity
                // in onFinish.
                isPaused = true;
                isCanceled = true;
                boolean vozS = sharedPref.getBoolean("voz", true);
                if (vozS) {
                    String back = ejercicio0Name;
                    ttsManager.initQueue(back);
                }
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining time and goes straight to M4, speaking the exercise name as
                // onFinish does.
                isPaused = true;
                isCanceled = true;
                boolean vozS = sharedPref.getBoolean("voz", true);
                if (vozS) {
                    String back = ejercicioName;
                    ttsManager.initQueue(back);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded here and again after each close, so one is requested before
        // the exit dialog tries to show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including right after onCreate has already started it.
        gifImageView.startAnimation();

        // Resuming goes through performClick on continue, so the same path runs: the voice cue,
        // clearing the flags and a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running step is marked for resume, so a step the user paused stays paused on
        // return. The timer is cancelled here directly instead of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    //back button
    @Override
    public void onBackPressed() {

        // The back key opens the exit dialog instead of leaving, and pauses the step.
        DialogCerrarRutina dialogCerrarRutina ;
        dialogCerrarRutina = new DialogCerrarRutina(this );
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    /**
     * These lifecycle callbacks are forwarded to the banner so it pauses, resumes and is released
     * along with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //Volver atras
    private class DialogCerrarRutina  {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on the back key or a tap outside it, and
            // the step stays paused.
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

                    // Finishes this activity and the lower ones with the same affinity, then opens
                    // C4N1E2. The interstitial shows only when the monthly flag is false.
                    // isCanceled keeps the paused timer stopped.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E2.class));
                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

                    if (monthly) {
                        boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

                        if (biyearly) {
                            boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the step stays paused until the screen's continue
                    // button is used.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
