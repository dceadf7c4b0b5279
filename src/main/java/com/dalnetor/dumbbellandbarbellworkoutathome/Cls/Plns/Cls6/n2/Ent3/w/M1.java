/*
 * Runs one timed exercise screen. It shows an animated GIF from assets, counts down 20 seconds in
 * a text view and a progress bar, and when the time runs out it whistles, speaks the next exercise
 * and opens P2. Every timer tick reads the shared flags isPaused and isCanceled. The pause-style
 * buttons only set a flag, the running timer cancels itself on its next tick, and resuming builds
 * a new timer from timeRemaining. onStop and onStart pass resumeOnStart between them. A stored
 * monthly subscription flag decides whether the banner ad is loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.Clase6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.DialogInfoClases6Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent3.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Exercise details set in onCreate. The name is shown as the title, name, description, GIF and
     * video are passed to DetailActCls, and the next exercise name is spoken before moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Loaded in onCreate and reloaded after each close, but shown only from the end-routine dialog
     * when the monthly flag is false.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Default preferences, read for "voz" (spoken cues) and "pito" (whistle), both defaulting to
     * true; subscription flags live in the separate PREF_FILE store instead.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, used both to build the first timer and to scale the progress
     * bar.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;

    private GifImageView gifImageView; // Definir el nuevo ImageView de clase

    /**
     * Name of the preferences file holding subscription booleans, opened with mode 0
     * (MODE_PRIVATE).
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;

    /**
     * When either flag is true, a tick cancels its timer instead of updating, so a pause takes
     * effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick; the resume button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only if the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return pref.edit();

    }

    /**
     * Returns false for an id never stored, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {

        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * commit writes synchronously and blocks until the write finishes.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // Opening the info dialog pauses the timer; nothing here unpauses it, so the user must
        // press resume afterwards.
        final ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador cuando se abre el diálogo
                new DialogInfoClases6Nivel2Entreno3(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView bg = (ImageView) findViewById(R.id.image);
        bg.setImageResource(R.drawable.clases_06);//here you provide resource id of the image

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Must be assigned here, because the listeners and onStart, which restarts the animation,
        // all use it.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView); // Inicializar el ImageView de clase

        byte[] gifBytes;
        // If the asset cannot be opened, the IOException is swallowed: the GIF area stays empty
        // and the countdown still runs.
        try {
            // Leer bytes del gif desde la carpeta assets
            gifBytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView bg1 = (ImageView) findViewById(R.id.ejer1);
        bg1.setImageResource(R.drawable.ic_tool_8);//here you provide resource id of the image

        LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused first, so the following onStop does not arm
        // resumeOnStart, and the timer stays paused on return until resume is pressed.
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent1 = new Intent(M1.this, DetailActCls.class);
                intent1.putExtra("titulo", titulo1);
                intent1.putExtra("desc", desc);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity(intent1);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences ( this );
        // Parses to 20, so the first timer runs for 20000 ms.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden and no ad is
        // requested, otherwise the banner is loaded.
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

        ImageView resume = (ImageView) findViewById(R.id.continuar);
        // Resume clears both flags, restarts the GIF, replaces the timer and, if voice is on,
        // speaks the resume cue.
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and builds a new one from timeRemaining, the value
                // saved on the last tick before the pause.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 19950 ms shows as 19.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration*10 = 200, so 20000 ms gives 100, 10000 ms
                            // gives 50, and the value falls toward 0 as time runs out.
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
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String szText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(szText);
                }
            }});

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag; the timer cancels itself on its next tick, leaving
        // timeRemaining at the last shown value.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String szText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(szText);
                }
                isPaused = true;
            }});

        ImageView left = (ImageView) findViewById(R.id.left);
        // Opens the close-routine dialog and pauses; the dialog's own buttons decide whether to
        // leave.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this );
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador cuando se abre el DialogCerrarRutina
            }});

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips to the next exercise: both flags stop this timer at its next tick, the cue is the
        // pausa string followed by the next name, and P2 opens with no transition animation.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String szText = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(szText + ejercicioNext);
                }
                // Unlike onCountdownFinish, this path does not call finish(), so this screen stays
                // on the back stack.
                Intent intent = new Intent(M1.this, P2.class);
                M1.this.startActivity(intent);
                M1.this.overridePendingTransition(0, 0);
            }});

        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this );
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador cuando se abre el DialogCerrarRutina
            }});

        ImageView compartir= (ImageView)findViewById(R.id.buttonShare);
        // Pauses the timer and GIF, then offers a plain-text store link through the system
        // chooser.
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Assigned after the listeners but before the timer starts, so the first tick finds both
        // views set.
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar reversed, so it shrinks from the opposite side.
        progressBar.setRotation ( 180 );
        textView = findViewById(R.id.timer);

        // Created before the timer starts, since the button handlers and onCountdownFinish queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 * 1000 = 20000 ms, ticking every 100 ms.
        long duractionInMillies = duration * 1000;
        countDownTimer = new CountDownTimer ( duractionInMillies, 100 ) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText ( String.valueOf ( millisUntilFinished / 1000 ) );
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
        };

        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, another one is requested, so one is loading again
        // for the next show.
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
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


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

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M1.this );
        gifImageView.stopAnimation();
        isPaused = true; // Pausar el temporizador cuando se abre el DialogCerrarRutina
    }

    /**
     * Resets the bar, plays the whistle and speaks if those settings are on, then opens P2 and
     * finishes, so back from P2 does not return to this completed exercise.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle( getApplicationContext());

        if (sharedPref.getBoolean("voz", true)) {
            String szText = getResources().getString(R.string.pausa);
            ttsManager.initQueue(szText + ejercicioNext);
        }

        Intent intent = new Intent(M1.this, P2.class);
        M1.this.startActivity(intent);
        M1.this.overridePendingTransition(0, 0);
        M1.this.finish();
    }

    /**
     * Building an instance shows the dialog at once, and no reference is kept. The close and
     * continue buttons only dismiss it without clearing isPaused, so the timer stays stopped until
     * resume is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button endButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button cancelButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
            );
            endButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this task's activities, then the routine's overview
                    // screen starts fresh; the interstitial is shown only when the monthly flag is
                    // false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Keeps any remaining tick cancelling, and keeps onStop from arming
                    // resumeOnStart.
                    isCanceled = true;
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the banner; the
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Initiate a generic request to load it with an ad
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
     * Called once from onCreate and again after every close, each time building a new test-device
     * request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
