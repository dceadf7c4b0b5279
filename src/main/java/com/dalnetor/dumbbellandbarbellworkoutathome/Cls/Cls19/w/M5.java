/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts down 20 seconds on a text label and a progress bar, and then moves on to the P6 screen. A
 * 100 ms tick checks the shared isPaused and isCanceled flags and stops itself when either is set,
 * saving the time left in timeRemaining. The continue button restarts the count from that value.
 * onStop and onStart use the same flags to halt and resume the count around leaving the screen.
 * Whether banner and interstitial ads appear depends on subscription flags kept in a private
 * preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.Cl19Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.DialogInfoClases19NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Stopped by pause, info, share, close and back, and started by continue and onStart, so the
     * animation follows the timer state.
     */
    private GifImageView gifImageView;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Updated only by the timer ticks and by onCountdownFinish, which zeroes it.
     */
    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;
    /**
     * Holds the subscription flags. The "voz" and "pito" switches come from the default
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that should halt the count. The running timer reads it on its next tick
     * and cancels itself there, so nothing else calls cancel directly.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (arrows, exit). onStop then does not arm
     * resumeOnStart, and any tick still pending stops.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. The continue button uses it to start a fresh
     * timer from where the old one stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the count was running, so onStart restarts it only in that case.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds. It sets both the start time in milliseconds and the
     * divisor that turns remaining time into progress.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used, so the same file is read
     * from the dialog's inner class.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never stored reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(value, false);
    }

    /**
     * commit() writes synchronously, so the value is on disk before the next read.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(id, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicioNext is loaded from the same string resource as the title, so both arrow
        // announcements and the finish announcement speak this exercise's name.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name, read below with getAssets(). The same string is also passed to the
        // detail screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z15);

        // Slots 9 to 15 of the shared layout are hidden for this screen.
        ejer9 = (ImageView)findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_19);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before being handed to the view. If the asset cannot
        // be opened, the exception is swallowed and the screen goes on without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies so the anonymous listener below can capture them.
        String titulo1 = ejercicioName;
        String desc1 = ejercicioDesc;
        String gif1 = ejercicioGif;
        String video1 = ejercicioVideo;

        ImageView ima5 = findViewById(R.id.ejer5);
        ima5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linear = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the next tick cancels the timer. The count
        // resumes only when continue is pressed.
        linear.setOnClickListener(new
                                          View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  gifImageView.stopAnimation();
                                                  isPaused = true;

                                                  Intent intent = new Intent(M5.this, DetailActCls.class);
                                                  intent.putExtra("titulo", titulo1);
                                                  intent.putExtra("desc", desc1);
                                                  intent.putExtra("gif", gif1);
                                                  intent.putExtra("video", video1);
                                                  startActivity(intent);
                                              }
                                          }

        );

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 20-second duration, parsed from a string.
        String string = "20";
        duration = Integer.parseInt(string);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only pauses the timer and GIF. The dialog object is not kept.
                DialogInfoClases19NoEquip infodialog = new DialogInfoClases19NoEquip(M5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is set. In that branch the inner checks only
        // hide it again. Without that flag it is loaded.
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

        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new
                                                View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Continue clears both flags before building a new
                                                        // timer, so the new timer's first tick is not
                                                        // cancelled at once.
                                                        gifImageView.startAnimation();
                                                        isPaused = false;
                                                        isCanceled = false;
                                                        // Cancels any previous timer so that two timers
                                                        // never update the same views.
                                                        if (countDownTimer != null) {
                                                            countDownTimer.cancel();
                                                        }
                                                        // Starts from timeRemaining, not from the full
                                                        // duration. After a pause at 12,300 ms, the count
                                                        // resumes at 12,300.
                                                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                                                            public void onTick(long millisUntilFinished) {
                                                                if (isPaused || isCanceled) {
                                                                    cancel();
                                                                } else {
                                                                    // Integer division truncates, so 15,000 shows 15 and
                                                                    // 14,999 shows 14.
                                                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                                                    // duration * 10 is 200 for 20 seconds, so 15,000 ms
                                                                    // left gives 75 and 20,000 gives 100: the percentage
                                                                    // of the full duration still remaining.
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

                                                        // Voice prompts default to on when the "voz" key was
                                                        // never saved.
                                                        if (sharedPref.getBoolean("voz", true)) {
                                                            String str2 = getResources().getString(R.string.sn_weiter);
                                                            ttsManager.initQueue(str2);
                                                        }
                                                    }
                                                }
        );

        ImageView btnPausar = (ImageView) findViewById(R.id.pausa);
        btnPausar.setOnClickListener(new
                                             View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     gifImageView.stopAnimation();
                                                     if (sharedPref.getBoolean("voz", true)) {
                                                         String str2 = getResources().getString(R.string.sn_pause);
                                                         ttsManager.initQueue(str2);
                                                     }
                                                     isPaused = true;
                                                 }
                                             }
        );

        // The left arrow leaves for P5 and announces this exercise's name. Setting both flags
        // first lets any pending tick cancel the old timer.
        ImageView btnleft = (ImageView) findViewById(R.id.left);
        btnleft.setOnClickListener(new
                                           View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   isPaused = true;
                                                   isCanceled = true;
                                                   if (sharedPref.getBoolean("voz", true)) {
                                                       String str1 = getResources().getString(R.string.pausa);
                                                       String str2 = ejercicioName;
                                                       ttsManager.initQueue(str1 + str2);
                                                   }
                                                   Intent intent = new Intent(M5.this, P5.class);
                                                   startActivity(intent);
                                                   // Passing 0, 0 suppresses the transition animation,
                                                   // so the screens swap directly.
                                                   overridePendingTransition(0, 0);
                                                   // finish() removes this screen, so back from P5 does
                                                   // not return to a half-run timer.
                                                   finish();
                                               }
                                           }
        );

        // The right arrow skips ahead to P6, the same destination the countdown reaches when it
        // ends.
        ImageView btnright = (ImageView) findViewById(R.id.right);
        btnright.setOnClickListener(new
                                            View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    isPaused = true;
                                                    isCanceled = true;
                                                    if (sharedPref.getBoolean("voz", true)) {
                                                        String str1 = getResources().getString(R.string.pausa);
                                                        String str2 = ejercicioNext;
                                                        ttsManager.initQueue(str1 + str2);
                                                    }
                                                    Intent intent = new Intent(M5.this, P6.class);
                                                    startActivity(intent);
                                                    overridePendingTransition(0, 0);
                                                    finish();
                                                }
                                            }
        );

        ImageView closeDiolog = (ImageView) findViewById(R.id.buttonClose);
        closeDiolog.setOnClickListener(new
                                               View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       // Opens the exit confirmation and pauses. The count
                                                       // stays halted until continue is pressed, even if
                                                       // the dialog is dismissed.
                                                       DialogCerrarRutina alert = new DialogCerrarRutina(M5.this);
                                                       gifImageView.stopAnimation();
                                                       isPaused = true;
                                                   }
                                               }
        );

        // Sends a plain-text store link through the system chooser. The timer is paused first,
        // because the chooser covers the screen.
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new
                                         View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 gifImageView.stopAnimation();
                                                 isPaused = true;
                                                 Intent intent = new
                                                         Intent(Intent.ACTION_SEND);
                                                 intent.setType("text/plain");
                                                 String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                                                 intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                 startActivity(Intent.createChooser(intent, "Share with"));
                                             }
                                         }
        );

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it empties from the opposite end as
        // the progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, so onCountdownFinish and the buttons have a
        // manager to queue speech through.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 × 1000 = 20,000 ms for the first run.
        long millis = duration * 1000;

        // The first run uses the full duration. Its tick body matches the one in the continue
        // button, so a change to one should be made in both.
        countDownTimer = new CountDownTimer(millis, 100) {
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Loaded right away so that the exit path can show it later.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close, so a later show has a fresh ad.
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
        // Restarts the GIF on every return to the foreground, including when the count itself
        // stays paused.
        gifImageView.startAnimation();
        // Reset before performClick, so the continue path runs once and is not re-armed.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is stopped and marked for resume. If the user had paused, it stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the count while it is
        // shown.
        DialogCerrarRutina alert = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the timer reaches zero. It zeroes the bar, optionally whistles and speaks, then
     * replaces this screen with P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle defaults to on when the "pito" key was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String str1 = getResources().getString(R.string.pausa);
            String str2 = ejercicioNext;
            ttsManager.initQueue(str1 + str2);
        }
        Intent intent = new Intent(this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests built with addTestDevice mark that device as a test device for the ads library.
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
        // Forwarded to the banner so that it follows the activity's lifecycle. The null checks
        // cover a banner view that was never found.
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

    /**
     * Building an instance shows the confirmation dialog. The constructor creates the dialog,
     * wires its buttons and calls show(), so callers do not keep the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it. The timer then stays paused
            // until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and continue both only dismiss the dialog. The count resumes only through the
            // main continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens Cl19Act and finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), Cl19Act.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is not set.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish(), so onStop does not arm resumeOnStart and the paused
                    // timer is never restarted.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Shared by onCreate and the interstitial's close listener, so each load uses the same
     * test-device request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
