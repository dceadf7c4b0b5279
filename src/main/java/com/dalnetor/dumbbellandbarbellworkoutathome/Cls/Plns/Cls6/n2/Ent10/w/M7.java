/*
 * Runs one timed exercise step: it shows the exercise title, a looping GIF read from the app
 * assets, and a 20-second countdown with a seconds label and a progress bar, and it can speak cues
 * through TTSManager and play a whistle. The countdown is driven by CountDownTimer ticks that read
 * the shared isPaused and isCanceled flags and store the time left in timeRemaining; the continue
 * button and onStart build a new timer from that value. When the countdown ends or next is
 * pressed, the screen opens P15; back opens P7, and the close dialog returns to
 * Clase6Nivel2Entreno10. Banner and interstitial ads load only when the monthly subscription flag
 * stored in PREF_FILE is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.Clase6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.DialogInfoClases6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Exercise title, description, asset GIF file name, video key and the name of the following
     * exercise, all set once in onCreate; the first four are forwarded to DetailActCls when the
     * info area is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Default shared preferences, separate from PREF_FILE; read for the "voz" and "pito" switches,
     * which count as on when absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Preference file holding subscription flags keyed by SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds, also used as the base of the progress divisor.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Pausing never cancels the timer directly: a running timer checks this flag on its next tick,
     * within 100 ms, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left; unlike isPaused alone, it also keeps onStop from
     * scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts the countdown once when
     * the screen returns.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Both helpers open PREF_FILE in mode 0, which is private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never saved reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View item) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Stops the GIF and flags a pause so the timer halts while the info dialog is up;
                // the returned object is not stored.
                DialogInfoClases6Nivel2Entreno10 dialog = new DialogInfoClases6Nivel2Entreno10(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // GifImageView takes raw bytes, so the whole asset is read into memory before the
        // animation starts.
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ex) {
            // the screen works without the animation
        }

        // Final copies so the anonymous info listener below can capture the values.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView buttonTool7 = findViewById(R.id.ejer7);
        buttonTool7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View item) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 20, so the first countdown runs 20000 ms.
        duration = Integer.parseInt("20");

        // Bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Remover Anuncios
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides: when it is set, the banner is hidden and never
            // loaded; the nested biyearly and yearly checks set the same GONE state again.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else { setUpBottomBanner(); }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the remaining time saved by the last tick that
                // was not paused. The previous timer is cancelled first, so this one takes over the
                // countdown.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 12300 ms left, the new timer counts down from 12300 ms in
                // 100 ms ticks, and its first tick shows 12 and a progress of 12300 / 200 = 61.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divisor is duration * 10 = 200, so 20000 ms gives 100, 10000 ms
                            // gives 50 and values below 200 ms give 0.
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
                // The resume cue is spoken only when the "voz" switch is on.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // The flag is set after the cue is queued; the timer keeps counting until its next
                // tick sees it.
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so any tick that still arrives cancels the
                // timer instead of updating the view.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = getResources().getString(R.string.pausa);
                    // Back speaks the pausa string followed by this exercise's own name, while
                    // next and the finish path append ejercicioNext.
                    texto = texto + ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // Removes the transition animation; finish() then takes this screen off the back
                // stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String texto = getResources().getString(R.string.pausa);
                    texto = texto + ejercicioNext;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View item) {
                // Opening the close dialog also pauses the GIF and the timer, which stay paused if
                // the user chooses to continue.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View item) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String urlAppMarket = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String shareBody = urlAppMarket;
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotates the bar 180 degrees, so it is drawn mirrored.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // ttsManager must be set before any listener speaks; the listeners run on the main thread
        // only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown of 20000 ms with 100 ms ticks; its tick and finish code matches the
        // timer built by continue.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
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

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here and reloaded after each close, so the exit path in the
        // close dialog can show a ready ad.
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

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no handle
     * to the Dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView dialogButton = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the class screen, shows the interstitial unless the monthly flag
                    // is set, and sets isCanceled so that onStop does not schedule a resume before
                    // finish().
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class);
                    startActivity(intent);

                    // As in onCreate, only the monthly flag matters here: without it the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the countdown stays paused until the on-screen
            // continue button is pressed.
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart(); // Always call the superclass method first

        // attaches the animation to image view, starts the animation
        gifImageView.startAnimation();
        // Resumes through the continue button's own handler, so a restart follows the same steps
        // as a manual resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop(); // Always call the superclass method first
        // Only a running timer is stopped here; a countdown the user paused stays paused when the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the close dialog instead of leaving, and pauses the GIF and the
        // timer.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave a value above zero, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle and the spoken cue each follow their own switch, and both are on by default.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String texto = getResources().getString(R.string.pausa);
            texto = texto + ejercicioNext;
            ttsManager.initQueue(texto);
        }

        // The finish path leads to the same next screen as the next button.
        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner with a request that marks DEVICE_ID as a test device; the listener's
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Build an ad request. and load
        AdRequest adRequest = new AdRequest.Builder()
                // Check the LogCat to get your test device ID
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        // Forwards the lifecycle to the banner so it resumes its ad with the screen; the null
        // check guards a banner that was never found.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner's ad while the screen is in the background.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources when the screen is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Test device id added to every ad request built on this screen.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Builds a fresh request for each load, both on creation and after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
