/*
 * Runs one timed exercise screen. It shows the exercise's title and an animated GIF loaded from
 * assets, counts down 35 seconds with a text timer and a progress bar, and then replaces itself
 * with P4. Pausing, resuming, lifecycle stop and start, and the info, share and exit actions all
 * work through the isPaused and isCanceled flags and timeRemaining, which the running
 * CountDownTimer reads on every tick to decide whether to cancel itself. Voice prompts and a
 * whistle depend on the "voz" and "pito" default preferences. A subscription flag kept in a
 * separate preference file decides whether banner and interstitial ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.DialogInfoClases6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {


    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * Name of the preference file that holds the subscription flags, keyed by item SKU; this is
     * not the default preference file that holds the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. Both timers and the progress formula depend on it.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is private mode, so the file is read only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the SKU has never been stored, so a user counts as unsubscribed until a
     * true value is written.
     */
    public boolean getSubscribeItemValueFromPref(String itemSKU) {
        return getPreferenceObject().getBoolean(itemSKU, false);
    }

    /**
     * commit() writes synchronously on the calling thread, so the flag is on disk before this
     * returns.
     */
    public void saveSubscribeItemValueToPref(String itemSKU, boolean value) {
        getPreferenceEditObject().putBoolean(itemSKU, value).commit();
    }

    /**
     * Pause and cancel state is polled by the timer's onTick. Setting either flag makes the next
     * tick, at most about 100 ms later, cancel the timer. isCanceled marks that the screen is
     * leaving and the timer must not be restarted by onStop and onStart.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, which is where the timer resumes after a pause.
     * It stays 0 until the first tick.
     */
    private long timeRemaining =0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can restart the
     * countdown automatically.
     */
    private boolean resumeOnStart = false;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and sets isPaused, so the countdown halts until
        // the user presses continuar.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno9(M3.this);
            }
        });

        // Exercise content for this screen. ejercicioNext is the title spoken when moving on to
        // P4.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        // Slots ejer11 to ejer15 are hidden on this screen; the other slots keep their layout
        // defaults, apart from ejer3, which gets an icon below.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the screen continues without
        // animation.
        try
        {
            byte[] embeddedImageBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(embeddedImageBytes);
            gifImageView.startAnimation();
        }
        catch (IOException e)
        {

        }

        // These final copies let the anonymous click listener below capture the values.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                // The video id travels under the "video" key.
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Voice and whistle settings come from the default preference file, not from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        final String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
        // The banner is hidden whenever the monthly flag is true, and the inner checks only hide
        // it again. When the monthly flag is false, the banner is loaded even if another plan's
        // flag is true.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by cancelling any old timer and building a new one from timeRemaining. For
        // example, a pause at 17,500 ms restarts a 17,500 ms countdown. The flags must be cleared
        // before start(), or the first tick would cancel the new timer at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Duplicates the first timer's tick logic, but its length is the remaining time
                // instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so voice prompts play unless the user has
                // turned them off.
                Boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String parteuno = M3.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(parteuno);
                }
            }
        });

        // Pausing only sets the flag; the timer cancels itself on its next tick, and timeRemaining
        // keeps the value from that tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                Boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String parteuno = M3.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(parteuno);
                }
                isPaused = true;
            }
        });

        // isCanceled is set before leaving, so the old timer cancels itself on its next tick and
        // onStop does not arrange a resume.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String parteuno = M3.this.getResources().getString(R.string.pausa);
                    String parte = ejercicioName;
                    ttsManager.initQueue(parteuno + parte);
                }

                Intent i = new Intent(M3.this, P3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Goes to P4 the same way the countdown does on finishing, but it speaks the prompt first
        // and plays no whistle.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String parteuno = M3.this.getResources().getString(R.string.pausa);
                    String parte = ejercicioNext;
                    ttsManager.initQueue(parteuno + parte);
                }

                Intent i = new Intent(M3.this, P4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Opening the exit dialog pauses the countdown. If the dialog is dismissed, it stays
        // paused until continuar is pressed.
        ImageView imageButtonSalir = (ImageView) findViewById(R.id.buttonClose);
        imageButtonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // The share chooser pauses the countdown, and it is not resumed automatically on return.
        // onStop does not set resumeOnStart, because isPaused is already true.
        ImageView imageButtonshare = (ImageView) findViewById(R.id.buttonShare);
        imageButtonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // The views the timer writes to are looked up here, before the first timer starts, so
        // onTick never sees them null.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotate the progress bar
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTSManager is created before the timer starts, because onCountdownFinish and the click
        // handlers call ttsManager.initQueue.
        ttsManager  = new TTSManager();
        ttsManager.init(M3.this);

        // Runs for duration*1000 ms with 100 ms ticks. With duration 35 the divisor duration*10 is
        // 350, so progress goes from 100 at 35,000 ms to 50 at 17,500 ms (text shows 17) and
        // toward 0.
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining =  millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is shown only from the exit dialog's confirm button, so one is
        // requested here in advance.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests a new ad after each one is closed, so that a later show() has content to
        // display.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();
    }

    /**
     * On the first start resumeOnStart is false, so only the GIF starts. After an interrupted run,
     * a programmatic click on continuar restarts the countdown from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown is interrupted here only if it was actually running. A paused or cancelled
     * screen stays as it is after coming back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back is intercepted, so the screen closes only through the exit dialog's confirm button, the
     * arrows or the end of the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer. It zeroes the bar, plays the optional whistle, speaks
     * the optional next-exercise prompt, then starts P4 and finishes this activity with no
     * transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        Boolean pito = sharedPref.getBoolean("pito", true);
        if(pito) { SoundPool.playWhistle(getApplicationContext()); }

        Boolean voz = sharedPref.getBoolean("voz", true);
        if(voz) {
            String parteuno = M3.this.getResources().getString(R.string.pausa);
            String parte = ejercicioNext;
            ttsManager.initQueue(parteuno + parte);
        }

        Intent i = new Intent(this, P4.class);
        startActivity(i);
        // override transition animation
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The test device ID is added to every banner request. The listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
     * The banner's own pause and resume follow the activity's, and mBottomBanner is null-checked
     * in these callbacks.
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

    /**
     * Frees the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance shows the exit confirmation dialog at once. The constructor wires the
     * buttons, and the object itself is never kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context Pronation) {
            // Create custom dialog object
            final Dialog dialog = new Dialog(Pronation);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView imageButtonSalir = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonYes = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonNo = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Confirming opens Clase6Nivel1Entreno9, shows the interstitial only when the monthly
            // flag is false, marks the screen cancelled so the timer stops, then closes the dialog
            // and the activity.
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent dash = new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class);
                    startActivity(dash);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //Usuario subscrito mensual o yearly no veras banner
                            }
                        }
                    } else {
                        //Si el usuario no subscribo no veras banners

                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // The close icon and the No button only dismiss the dialog. The countdown stays paused
            // by whoever opened it.
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request that includes the test device ID and loads it into the shared interstitial.
     * It is called at creation and after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
