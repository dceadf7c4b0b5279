/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, counts down a fixed duration with a text readout and a reversed progress bar, then moves
 * on to P2. A single countdown is steered by the isPaused and isCanceled flags: controls and
 * lifecycle callbacks set them, the next tick cancels the timer, and the continue button builds a
 * fresh timer from the remembered timeRemaining. Speech through TTSManager and a whistle are gated
 * by the "voz" and "pito" default preferences. Subscription flags stored in PREF_FILE decide
 * whether the bottom banner loads and whether the interstitial is shown when the user quits
 * through DialogCerrarRutina.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.Clase6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.DialogInfoClases6Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent7.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription flags as booleans keyed by the
     * SubsActivity ids. It is separate from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    /**
     * Opens PREF_FILE in mode 0 (MODE_PRIVATE) on each call; no handle is cached.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * A key that was never written reads as false, so a device with no stored subscription is
     * treated as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String Id) {
        return getPreferenceObject().getBoolean(Id, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String id, boolean offerDetails) {
        getPreferenceEditObject().putBoolean(id, offerDetails).commit();

    }

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It is also the divisor base for the progress bar, so it must be
     * non-zero.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that ran while neither flag was set; the continue
     * button restarts from this value. It stays 0 until such a tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it. onStart
     * clears it before resuming, so one stop causes one resume.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private AdView mBottomBanner;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog only pauses; the user has to press continue to restart the
        // countdown.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno7(M1.this);
            }
        });

        // These five values describe the current exercise: the title, the text and GIF passed to
        // DetailActCls, the asset loaded below, and ejercicioNext, which is spoken after the
        // "pausa" string when this step ends.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        // Only the image slots hidden here change; the others keep the visibility set in the
        // layout.
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);
        ImageView image = (ImageView) findViewById(R.id.image); image.setImageResource(R.drawable.clases_06);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before it is handed to the view. If the asset can't be
        // opened or read, the exception is swallowed and the view is left without frames, while
        // the rest of the screen still works.
        InputStream gifStream = null;
        try {
            gifStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
            } catch (IOException ignored) {
        }

        // Final copies, so the anonymous click listener below can capture them.
        final String title = ejercicioName, desc = ejercicioDesc, gifName = ejercicioGif, videoId = ejercicioVideo;

        ImageView simpleImageView = (ImageView) this.findViewById(R.id.ejer1);
        simpleImageView.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;


                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });




        // Default preferences, distinct from PREF_FILE. They hold the "voz" and "pito" toggles,
        // both read with a default of true, so speech and whistle stay on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the first timer below runs 35,000 ms.
        duration = Integer.parseInt("35");

        // Any one of the three subscription flags hides the banner; setUpBottomBanner runs only
        // when all three are false.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {setUpBottomBanner();
        }

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Continue clears both flags before it builds the new timer, so the new timer's
                // ticks do not cancel it at once. The previous timer is cancelled so that two
                // timers never write the same text view and timeRemaining.
                gifImageView.startAnimation();
                isPaused = false; isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from where the last running tick left off, with the same 100 ms
                // interval. The progress formula still uses the full duration, so the bar carries
                // on from its earlier level rather than refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A timer cancels itself on its first tick after a flag is set.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35,000 ms gives 100, 17,500 ms
                            // gives 50, and 349 ms gives 0, because integer division truncates.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // ttsManager is assigned later in onCreate, but this listener runs only on a click
                // or from onStart, and both come after onCreate completes.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }


            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause stops the GIF and sets isPaused. The running timer is not cancelled here
                // but by its own next tick, which leaves timeRemaining at the last value shown.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                isPaused = true;
            }
        });

        final ImageView cerrar = findViewById(R.id.left);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Because isCanceled is also set, choosing continue in the dialog still leaves the
                // countdown stopped until the continue button is pressed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        final ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping sets both flags, so the current timer stops at its next tick instead of
                // counting on. Unlike onCountdownFinish, this path starts P2 without calling
                // finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pasa = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    String ejercicio = pasa + ejer;
                    ttsManager.initQueue(ejercicio);
                }


        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        // The countdown is created after textView, progressBar and ttsManager are assigned,
        // because its ticks and its finish handler use them.
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // progress goes from 100 down to 0 over the exercise duration
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();
            }
        };
        countDownTimer.start();


        // The interstitial is loaded up front so it can be shown when the user leaves through the
        // close dialog; the listener requests a fresh one after each close.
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
        gifImageView.startAnimation();
        // onStart also runs on first launch, when resumeOnStart is false and only the animation
        // starts. After a stop that interrupted a running countdown, it replays a continue click,
        // which restarts the timer from timeRemaining and speaks the resume phrase when "voz" is
        // on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged for resumption; one the user already paused or
        // cancelled stays stopped when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the quit confirmation as a side effect of construction; callers discard the
     * instance. The close icon and the continue button only dismiss it, and neither one resumes
     * the countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Quitting opens Clase6Nivel1Entreno7, shows the interstitial only when no
            // subscription flag is set, marks the countdown cancelled and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    } else {mInterstitialAd.show();
                    }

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
     * Called from the finish callback of whichever timer is running. It zeroes the bar, plays the
     * whistle if "pito" is on, queues "pausa" plus the next exercise name if "voz" is on, then
     * opens P2 without a transition animation and finishes this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pasa = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext ;
            String ejercicio = pasa + ejer;
            ttsManager.initQueue(ejercicio);
        }
        startActivity(new Intent(M1.this, P2.class));
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // The same DEVICE_ID is registered as a test device for both the banner request and the
        // interstitial requests. Both listener callbacks are empty.
        AdRequest bannerAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerAdRequest);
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
        // Forwards the activity lifecycle to the banner, so it pauses, resumes and is destroyed
        // with the screen. These calls reach it even when it was hidden for subscribers.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }

    /**
     * Each call builds a new request and starts a new load. It is called once from onCreate and
     * again each time an interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }







}
