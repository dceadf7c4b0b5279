/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from the assets,
 * counts down a fixed 20 seconds with a progress bar and spoken cues, then opens P6. Pause,
 * continue, rewind (to P5), skip (to P6), close and back all share the flags isPaused and
 * isCanceled. The running CountDownTimer reads these on every tick and cancels itself, and
 * continuing builds a new timer from the saved timeRemaining. onStop and onStart use resumeOnStart
 * to pause a running countdown while the screen is hidden and restart it afterwards. Banner and
 * interstitial ads are loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.C5N2E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.DialogInfoClases5Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "voz" key (spoken cues through ttsManager) and the
     * "pito" key (the whistle at the end); both default to true. Subscription flags live in the
     * separate PREF_FILE store instead.
     */
    private SharedPreferences sharedPref;
    /**
     * Set once in onCreate; ejercicioName is appended to the rewind announcement and ejercicioNext
     * to the skip and finish announcements.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Countdown length in seconds; it sets the timer's total and scales the progress bar.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Checked by every onTick; setting either flag stops the running timer at its next tick rather
     * than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled; the continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart knows to press continue again.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";

    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is only shared within this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that has never been saved, so ads show until a flag is written as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously and blocks until the value is on disk.
        editor.putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView btnInfoClase = findViewById(R.id.buttonInfoClases);
        btnInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing works only through the flag; the timer cancels itself on its next 100 ms
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno10(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioGif = "z38.gif";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into a byte array for the GIF view; if the asset cannot be opened,
        // the view is left without an animation and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them; they become the extras
        // "titulo", "desc", "gif" and "video" passed to DetailActCls.
        final String titulo = ejercicioName;
        final String descr = ejercicioDesc;
        final String gif = ejercicioGif;
        final String mVideo = ejercicioVideo;

        ImageView img = findViewById(R.id.ejer5);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btnInfo = findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent_detail = new Intent(M5.this, DetailActCls.class);
                intent_detail.putExtra("titulo", titulo);
                intent_detail.putExtra("desc", descr);
                intent_detail.putExtra("gif", gif);
                intent_detail.putExtra("video", mVideo);
                startActivity(intent_detail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationText = "20";
        // Parsed to 20, which makes the countdown 20,000 ms.
        this.duration = Integer.parseInt(durationText);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here; when it is false the banner is loaded, and the
        // nested biyearly and yearly checks only hide the banner again.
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

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before the new timer exists, so its first onTick does not
                // cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer so that two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining with 100 ms ticks; for example, pausing at 12,340 ms
                // makes a fresh 12,340 ms timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20,000 ms gives 100 and
                            // 10,000 ms gives 50; the bar goes from 100 down to 0 over the
                            // countdown.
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

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The flag is set after the announcement is queued; the timer stops at its next
                // tick, and timeRemaining keeps the last value it showed.
                isPaused = true;
            }
        });

        ImageView btnRewind = findViewById(R.id.left);
        btnRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer before this screen is replaced by P5; the announcement
                // is the pause string followed by this exercise's name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Zero animation resources make the switch to the next screen with no transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnFastForward = findViewById(R.id.right);
        btnFastForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as rewind, except that it announces ejercicioNext and opens P6, which is
                // the same target onCountdownFinish uses.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text += ejercicioNext;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the helper is enough, because its constructor shows the dialog; the
                // countdown pauses while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnCompartir  = findViewById(R.id.buttonShare);
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation draws the bar mirrored, so it empties from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialised before any button can be pressed, since every spoken cue calls initQueue on
        // this object.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int TIME_LIMIT = this.duration * 1000;

        // First countdown, started as soon as the screen is created; it uses the same tick logic
        // as the continue button.
        countDownTimer = new CountDownTimer(TIME_LIMIT, 100) {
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

        // The interstitial is loaded now and loaded again after each close, so one should be ready
        // when the user leaves through the exit dialog.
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
        gifImageView.startAnimation();
        // Flag is cleared first, then continue is pressed, which restarts the countdown from
        // timeRemaining and repeats the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the screen stopped gets resumed later; a paused
        // or cancelled one stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled here directly, because with the screen hidden no tick may
            // come soon to check the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it pauses and asks for confirmation through the
        // exit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs from onFinish of whichever timer reaches zero; it sets the bar to 0, gives the enabled
     * sound cues, then opens P6 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text += ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor; its buttons close the
     * dialog, leave the routine, or continue.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context _context) {

            final Dialog dialog_exit = new Dialog(_context);
            dialog_exit.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also closes it, leaving the
            // countdown paused.
            dialog_exit.setCancelable(true);
            dialog_exit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_exit.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView btnClose = dialog_exit.findViewById(R.id.buttonCerrar);
            Button btnSalirRutina = dialog_exit.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog_exit.findViewById(R.id.buttonContinuar);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_exit.dismiss();

                }
            });

            btnSalirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the C5N2E10 screen; when the monthly flag is not set, the
                    // interstitial is shown as well.
                    startActivity(new Intent(getApplicationContext(),C5N2E10.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // The flag makes this activity's countdown cancel itself on the next tick, and
                    // the activity is finished below.
                    isCanceled = true;
                    dialog_exit.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the continue button
                    // on the screen is pressed.
                    dialog_exit.dismiss();
                }
            });

            dialog_exit.show();
        }
    }

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device; the
     * listener's callbacks do nothing.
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
        // mBottomBanner comes from findViewById in onCreate, so this check only matters if the
        // layout has no such view; it is loaded only for users without a subscription flag.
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
     * Each call builds a new request tagged with the same test device and starts loading the next
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(request);
    }

}
