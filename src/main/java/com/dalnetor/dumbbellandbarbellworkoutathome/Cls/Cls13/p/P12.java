/*
 * Runs one timed exercise screen: shows an animated GIF from assets, counts down 40 seconds on a
 * text view and progress bar, and on finish opens M12 and clears the task. Pause, info, share,
 * close and back all set isPaused, and the running timer cancels itself on its next tick, keeping
 * the last remaining time in timeRemaining. The continue button builds a fresh timer from that
 * value, and onStop/onStart use resumeOnStart to pause and later resume the same way. Banner and
 * interstitial ads load only when the monthly subscription flag in the private preference file is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.DialogInfoClases13NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds subscription flags; both helpers below open
     * it with mode 0 (MODE_PRIVATE).
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A key that was never saved reads as false, so a user with no stored flag is treated as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String name) {
        return getPreferenceObject().getBoolean(name, false);
    }
    /**
     * Uses commit, so the write completes before the method returns rather than in the background.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Total countdown length in seconds; the progress math divides by duration * 10, so it must
     * stay above zero.
     */
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * from this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes it once and not
     * after a user pause.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z101);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView t = findViewById(R.id.titulo);
        t.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed over as bytes; if opening or reading
        // fails the exception is swallowed and the view simply shows nothing.
        try {
            byte[] bytes1 = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes1);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView img = findViewById(R.id.ejer12);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView img0 = findViewById(R.id.image);
        img0.setImageResource(R.drawable.clases_13);

        // Final copies are needed so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout btninfo = findViewById(R.id.info);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the screen while the detail
                // activity is open; the timer only resumes through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailActRut = new Intent(P12.this, DetailActCls.class);
                detailActRut.putExtra("titulo", titulo);
                detailActRut.putExtra("desc", desc);
                detailActRut.putExtra("gif", gif);
                detailActRut.putExtra("video", video);
                startActivity(detailActRut);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the other
        // flags hold, and when it is false the banner is loaded.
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

        TextView descansar = findViewById(R.id.textPausa);
        descansar.setText(R.string.preparate);


        // The default preference store holds the "pito" and "voz" switches read later; it is
        // separate from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P12.this);

        String tDescanso = "40";

        // The fixed "40" parses to 40, so tiempo below is 40000 ms.
        duration = Integer.parseInt(tDescanso);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long tiempo = 1000 * duration;

        ImageView imageView = findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the GIF and the timer before showing the class info dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases13NoEquip(P12.this);
            }
        });

        // Created with the total time and a 100 ms interval; pausing works by letting the next
        // tick see isPaused or isCanceled and cancel the timer.
        countDownTimer = new CountDownTimer(tiempo, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows as 39 and 40000 ms as 40.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to a 0–100 value: with duration 40 the divisor is 400,
                    // giving 100 at 40000 ms and 50 at 20000 ms.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it holds the last shown time
                    // rather than the time the timer would have reached.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both sound cues default to on when the user has never changed the preference.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                int progress = 0;
                progressBar.setProgress(progress);
                Intent ml = new Intent(P12.this, M12.class);
                startActivity(ml);
                overridePendingTransition(0, 0);
                // finishAffinity ends this activity together with those below it in the task that
                // share its affinity, so M12 starts the stack afresh.
                finishAffinity();
            }
        }.start();

        ImageView closeLoaderImageView = findViewById(R.id.buttonClose);
        closeLoaderImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only dismisses itself on close or continue, so the timer stays paused
                // until the continue button is pressed.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView shareClaseImageView = findViewById(R.id.buttonShare);
        shareClaseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the workout before the chooser covers the screen.
                isPaused = true;
                String value = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareEntrenamientoIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareEntrenamientoIntent.setType("text/plain");
                shareEntrenamientoIntent.putExtra(android.content.Intent.EXTRA_TEXT, value);
                startActivity(Intent.createChooser(shareEntrenamientoIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Clearing both flags first is required, since a timer started while either is set
                // would cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long tiempoReanudar = timeRemaining;

                // Cancelling the old timer stops two timers from ticking at once when continue is
                // pressed while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from timeRemaining;
                // if no tick has run yet, this starts from 0.
                countDownTimer = new CountDownTimer(tiempoReanudar, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still the full 40 seconds, so the bar keeps its scale
                            // after resuming.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        int progress = 0;
                        progressBar.setProgress(progress);
                        Intent mlContinuar = new Intent(P12.this, M12.class);
                        startActivity(mlContinuar);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView detenerImageView = findViewById(R.id.pausa);
        detenerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer notices it at its next tick, up to
                // one interval later.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView leftImageView = findViewById(R.id.left);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set as well as isPaused so the old timer stops even though this
                // activity ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes back to the previous exercise screen; finish rather than finishAffinity
                // keeps the rest of the task.
                Intent mlLeft = new Intent(P12.this, M11.class);
                startActivity(mlLeft);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightImageView = findViewById(R.id.right);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead stops this timer and opens M12 without waiting for the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent mlright = new Intent(P12.this, M12.class);
                startActivity(mlright);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // The interstitial is loaded up front so it can be shown when the user leaves through the
        // close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so a later show call has a fresh ad ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even if the timer itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the continue button, which also restarts the GIF and may speak
            // the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; a screen the user already paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the close
        // dialog.
        new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows a confirmation dialog as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView imageCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            imageCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts Cl13Act before finishing this screen, so the user lands there after
                    // leaving.
                    startActivity(new Intent(getApplicationContext(), Cl13Act.class));
                    // The interstitial is shown only when the monthly flag is false, matching the
                    // rule used for the banner.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the timer canceled before finish stops its next tick from updating
                    // the UI or starting M12.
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
     * Each request registers DEVICE_ID as a test device before loading.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }

    /**
     * Loads the bottom banner; the listener callbacks are empty, so loading has no effect on the
     * rest of the screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The null checks guard the banner's lifecycle calls; onCreate normally sets it from the
        // layout.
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
