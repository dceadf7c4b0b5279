/*
 * Runs one timed exercise step of a guided workout: it shows the exercise's title and animated
 * GIF, counts down 50 seconds with a text timer and progress bar, and then opens the next step. A
 * single CountDownTimer drives the screen, while the isPaused, isCanceled and timeRemaining fields
 * are shared by the pause, resume, navigation and lifecycle code. Pausing only sets a flag, and
 * the running timer cancels itself on its next tick; resuming builds a new timer from
 * timeRemaining. The previous and next buttons open P7 or P8 and finish this screen, as the end of
 * the countdown does with P8. Subscription flags stored in preferences decide whether the banner
 * and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One screen of a fixed sequence of exercise screens, with P7 before it and P8 after it.
 */
public class M7 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the exercise; the timer checks it on each tick and cancels
     * itself when it is set.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen, so a timer still ticking stops for good.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags are kept in this named file, separate
     * from the default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item that was never saved reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        return getPreferenceObject().getBoolean(itemID, false);
    }

    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the method returns.
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z56);
        ejercicioDesc = getResources().getString(R.string.Desc_z56);
        ejercicioGif = "z56.gif";
        ejercicioVideo = "PefclAK8zFk";
        ejercicioNext = getResources().getString(R.string.z59);

        ImageView imageEju = (ImageView) findViewById(R.id.image);
        imageEju.setImageResource(R.drawable.clases_24);

        TextView textEju = (TextView) findViewById(R.id.titulo);
        textEju.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and passed as bytes; if it cannot be opened,
            // the catch does nothing and the view stays without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //####################EQUIPO
        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).
                setOnClickListener(new View.OnClickListener() {
                    // Pauses the exercise and opens the detail screen with title, description, GIF
                    // file name and video id as extras under the keys that screen reads.
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(M7.this, DetailActCls.class);
                        intent.putExtra("titulo", titu);
                        intent.putExtra("desc", des);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M7.this);
        // Exercise length in seconds; 50 here gives a 50 000 ms countdown below.
        duration = Integer.parseInt("50");

        ((ImageView) findViewById(R.id.buttonInfoClases)).
                setOnClickListener(new View.OnClickListener() {
                    // Pauses the exercise; building the dialog object is enough to show it.
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        DialogInfoClases24NoEquip dialog = new DialogInfoClases24NoEquip(M7.this);

                    }
                });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: if it is true the banner is hidden, and the nested
        // biyearly and yearly checks hide it again without changing the result. If it is false,
        // the banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //####################################################################REANUDAR

        ((ImageView) findViewById(R.id.continuar)).
                setOnClickListener(new View.OnClickListener() {
                    // Resumes by discarding any old timer and starting a new one for timeRemaining
                    // ms; both flags are cleared first, otherwise the new timer would cancel
                    // itself on its first tick.
                    public void onClick(View view) {
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        long remaining = timeRemaining;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(remaining, 100) {
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                                    // Maps remaining ms to progress: the divisor is duration*10 =
                                    // 500, so 50 000 ms gives 100 and 25 000 ms gives 50.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    // Saved on each unpaused tick so that a later pause resumes
                                    // from here, to within one 100 ms tick.
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    // Pausing takes effect here, on the next tick after the flag
                                    // is set, rather than in the pause button's handler.
                                    cancel();
                                }
                            }

                            public void onFinish() {
                                onCountdownFinish();
                            }
                        }.start();

                        // Voice prompts default to on when the "voz" preference has never been
                        // set.
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(texto);
                        }
                    }
                });


        //####################################################################PAUSA

        ((ImageView) findViewById(R.id.pausa)).
                setOnClickListener(new View.OnClickListener() {
                    // Only sets the flag; the countdown keeps its remaining time and stops on its
                    // next tick.
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(texto);
                        }
                        isPaused = true;
                    }
                });

        //##############################################################ANTERIOR
        ((ImageView) findViewById(R.id.left)).
                setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Both flags are set before leaving so that the timer, which is still
                        // running, cancels on its next tick and cannot fire onFinish and open P8
                        // as well.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = getResources().getString(R.string.pausa);
                            String nombre = ejercicioName;
                            // Announces this exercise's own name, since the previous screen P7
                            // leads back to it.
                            ttsManager.initQueue(texto + nombre);
                        }
                        Intent siguiente = new Intent(M7.this, P7.class);
                        startActivity(siguiente);
                        // A zero animation makes the jump between exercise screens look like one
                        // screen.
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });


        //#########################################################################SIGUIENTE
        ((ImageView) findViewById(R.id.right)).
                setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = getResources().getString(R.string.pausa);
                            String nombre = ejercicioNext;
                            // Announces the upcoming exercise, the same prompt that the natural
                            // end of the countdown gives.
                            ttsManager.initQueue(texto + nombre);
                        }

                        Intent siguiente = new Intent(M7.this, P8.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });


        //----------------------------------------------------------------------------- SALIR
        ((ImageView) findViewById(R.id.buttonClose)).
                setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        // The dialog shows itself from its constructor; the timer is paused until
                        // the user chooses.
                        DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
                        gifImageView.stopAnimation();
                        isPaused = true;

                    }
                });


        ((ImageView) findViewById(R.id.buttonShare)).
                setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Shares the app's store page as plain text through the system chooser.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        M7.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so that the shrinking progress value drains the bar from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Created before the first countdown starts; the voice prompts in the button handlers and
        // onCountdownFinish use this instance.
        ttsManager.init(this);

        // 50 seconds times 1000 gives 50 000 ms; the timer ticks every 100 ms.
        long duration1 = duration * 1000;
        countDownTimer = new CountDownTimer(duration1, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The interstitial is prepared now so it can be shown when the user exits through the
        // close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so a later show has fresh content.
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
        // Resumes a countdown that onStop interrupted by clicking the resume button in code, which
        // rebuilds the timer from timeRemaining.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared first so that only one restart happens for each stop.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused or left stays stopped
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick, so no tick or finish runs
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a countdown reaches zero: it empties the bar, plays the whistle and speaks the
     * next name when those preferences allow (both default on), then replaces this screen with P8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(texto + nombre);
        }

        Intent siguiente = new Intent(M7.this, P8.class);
        startActivity(siguiente);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; it uses the outer
     * activity's preferences, ads and flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon
            // does. In that case isPaused stays true and the countdown waits for the resume
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView botonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            botonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens the routine overview Cl24Act before this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Cl24Act.class));

                    // As with the banner, only the monthly flag decides: when it is false the
                    // interstitial is shown, and when it is true the nested checks change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the timer from firing onFinish and opening P8 after the user has
                    // exited.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            botonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads a banner request with the DEVICE_ID test device; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // The banner field is set in onCreate, so the null checks only guard lifecycle calls made
        // before that.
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

    /**
     * Also called from onAdClosed, so every closed interstitial is followed by a new load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
