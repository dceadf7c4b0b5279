/*
 * Runs one timed exercise screen: it shows the exercise title, an asset gif and a 45-second
 * countdown with a progress bar, and it shows an ad banner unless a monthly subscription flag is
 * stored. The CountDownTimer built in onCreate updates the text, the bar and timeRemaining each
 * tick. When it finishes, it whistles and speaks as the default preferences allow, then opens M8
 * and clears the task. Pause, info, share, close and back only set isPaused, so the next tick
 * cancels the timer; continuar starts a new timer from timeRemaining. onStop and onStart pause and
 * resume a running countdown through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Name of the preferences file that holds the subscription booleans, keyed by the SubsActivity
     * ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken by the left arrow and ejercicioName by the right arrow and by timer
     * completion; ejercicioGif is an asset file name and not a resource id.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Default shared preferences, read for the "pito" whistle and "voz" speech switches, both of
     * which count as on when unset.
     */
    private SharedPreferences sharedPref;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView clases = findViewById(R.id.buttonInfoClases);
        clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the gif and setting isPaused is enough to halt the countdown: the
                // running timer cancels itself on its next tick, up to 100 ms later.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno6 dialog = new DialogInfoClases6Nivel1Entreno6(P8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes raw bytes; if the open or
        // read fails, the exception is swallowed and the view stays without an animation while the
        // countdown still runs.
        try { InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView iconEjercicio = findViewById(R.id.ejer8);
        iconEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape but replaces all of its colors with colorRojo.
        iconEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        // Copies into effectively final locals so the anonymous click listener below can capture
        // them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout textInfo = findViewById(R.id.info);
        textInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the title, description, gif file name and video id under
                // the keys "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the biyearly and yearly checks
        // only repeat the same GONE. If the monthly flag is false, an ad is loaded whatever the
        // other two flags hold.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; time below becomes 45 * 1000 = 45000 ms.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so it drains toward the opposite end from the
        // default.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P8.this);

        int time = duration*1000;

        // Ticks every 100 ms; progress runs from 100 down to 0 over the duration
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop this timer from outside; the flags are checked here and
                // the timer cancels itself. Because timeRemaining is only set on a running tick,
                // it keeps the last value shown before the pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 scales to 0–100: at 45000 ms it gives 45000 / 450
                    // = 100, and at 22500 ms it gives 50. The text shows whole seconds cut down,
                    // so 44999 ms reads "44".
                    int progress = (int) (millisUntilFinished / (duration * 10));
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
                    String siguiente;
                    siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from M8 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so creating it is all that is
                // needed here.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the target app for the plain-text share.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // A spoken cue is queued before the countdown resumes. onStart's performClick
                    // goes through this path too, so an automatic resume speaks it as well.
                    String preparate = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(preparate);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long time = timeRemaining;
                // The old timer is cancelled so that only one timer writes to the text, the bar
                // and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // This completion repeats the one in onCreate, so a change to the
                        // end-of-exercise behaviour must be made in both.
                        String siguiente;
                        siguiente = ejercicioName;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(siguiente);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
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
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaGuid = getResources().getString(R.string.sn_pause);
                    // Pause only flags and announces; the countdown resumes only through
                    // continuar.
                    ttsManager.initQueue(pausaGuid);
                }
            }
        });

        ImageView flechaI = findViewById(R.id.left);
        flechaI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stays true together with isPaused, so any tick still pending cancels
                // the timer before this activity closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String anterior;
                    anterior = ejercicio0Name;
                    ttsManager.initQueue(anterior);
                }

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike timer completion, the arrows call finish and not finishAffinity, so only
                // this activity is removed from the stack.
                finish();
            }
        });

        ImageView flechaD = findViewById(R.id.right);
        flechaD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente;
                    siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The boolean result is not used, and no ad is loaded at this point yet.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh interstitial after each close, so the next show call has an ad
                // ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * onStart also runs right after onCreate; resumeOnStart is false then, so the countdown
     * created in onCreate is left running.
     */
    @Override protected void onStart() {
        super.onStart();
        // The gif restarts on every start, such as on return from the info screen, while a
        // countdown the user paused stays paused until continuar is tapped; one paused by onStop
        // resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a countdown that is running is marked for resume. One the user already paused stays
        // paused after the activity comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly rather than through the next tick, because ticks may
            // not update views while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Back never leaves the screen directly; it pauses and asks for confirmation through the close
     * dialog.
     */
    @Override public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for leaving the routine; it is built and shown entirely within its
     * constructor and never stored.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonBack = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonOk = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Dismissing with either button leaves the countdown paused; the user must tap
                    // continuar to resume.
                    dialog.dismiss();
                }
            });

            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Clears this task and opens the workout overview. The interstitial is shown
                    // only when the monthly flag is false, the same condition that controls the
                    // banner.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled makes any tick still pending cancel the timer, so the
                    // countdown cannot reach onFinish and open M8 after the user has left.
                    isCanceled = true;
                }
            });

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest;
        // The same request builder is used for both the interstitial and the banner ads.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load results and closes have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner field is set in onCreate before these lifecycle methods run; these calls pass
        // pause, resume and destroy on to the AdView even when it is hidden.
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

    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; each tick checks it and cancels the timer
     * when it is true.
     */
    private boolean isPaused = false;
    /**
     * Marks a countdown that was ended for good by leaving the screen; continuar clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick, used as the starting length for the timer that
     * continuar builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart before it
     * resumes that countdown.
     */
    private boolean resumeOnStart = false;
}
