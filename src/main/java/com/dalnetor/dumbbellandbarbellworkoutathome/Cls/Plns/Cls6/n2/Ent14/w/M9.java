/*
 * Runs one timed exercise screen in a workout sequence: it shows a looping exercise animation and
 * counts down 35 seconds with a text readout and a progress bar, then moves on to P15. A single
 * CountDownTimer is steered through shared flags. Setting isPaused or isCanceled makes the running
 * timer cancel itself on its next tick, timeRemaining holds where it stopped, and the play button
 * builds a fresh timer from that value. Spoken cues and a whistle depend on the "voz" and "pito"
 * default preferences. Stored subscription flags decide whether a banner and an exit interstitial
 * appear, the arrows jump to P9 or P15, and a close dialog leaves the workout.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.Clase6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.DialogInfoClases6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Names the private preference file that holds subscription flags, separate from the default
     * preferences read for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * An absent key reads as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread, so the value is persisted before this
     * returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    ImageView ejer8, ejer9,ejer10, ejer11,ejer12, ejer13,ejer14, ejer15 ;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * The running timer checks this flag on each tick and cancels itself, so pausing never needs a
     * direct reference to the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog; like isPaused it stops the timer at
     * its next tick, and onStop skips its resume bookkeeping when either flag is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the play button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the timer was still running, so onStart resumes only a countdown
     * that the activity itself interrupted.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping the animation and setting isPaused halt the exercise while the info
                // dialog is open; nothing here resumes it, so the user must press play afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno14 (M9.this);
            }
        });


        ejercicioName = this.getResources().getString(R.string.z32);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        // ejercicioNext is the name spoken when this screen moves on to P15, whether from the
        // right arrow or at the end of the countdown.
        ejercicioNext = this.getResources().getString(R.string.z64);





        // ejer11 through ejer15 are set to GONE, so they take no space in the layout.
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

        ImageView mostrar = (ImageView) findViewById(R.id.image);
        mostrar.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for GifImageView; on IOException the view stays
        // empty and the rest of setup continues.
        try {
            final java.io.InputStream gifStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {

        }

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView icono = (ImageView) findViewById(R.id.ejer9);//actual
        icono.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isPaused is already true when onStop runs for the detail screen, so
                // resumeOnStart stays false and the countdown is still paused on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; duration feeds both the 35 000 ms initial timer and the
        // divisor for the progress value.
        String duracion = "35";
        duration = Integer.parseInt(duracion);

        // AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, otherwise an
        // ad is requested into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // User paid for this item, show paid content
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


        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks run. The old timer is cancelled
                // first, so two timers never write to the views at once.
                isPaused = false;  isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining, the value stored by the last unpaused tick, ticking
                // every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the initial timer: progress falls from 100 toward 0
                            // over the 35 seconds.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                // Speaks only when the "voz" preference is true; a preference that was never set
                // counts as true.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }

            }});

        ImageView stop = (ImageView) findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only raises the flag. The running timer cancels itself on its next tick,
                // at most about 100 ms later, and timeRemaining keeps that tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }isPaused = true;
            }});

        ImageView izq = (ImageView) findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags make the timer's next tick cancel it rather than letting it later
                // reach onCountdownFinish and start P15 after this screen has moved to P9.
                isPaused = true;isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String nexx = ejercicioName;
                    // The phrase is the pausa string followed directly by the exercise name, with
                    // no separator added here.
                    String frase = str + nexx;
                    ttsManager.initQueue(frase);
                }
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                // Zero animation ids make the exercise screens swap with no transition.
                overridePendingTransition( 0, 0);
                // finish removes this screen from the back stack, so back does not return to it.
                finish();

            }});

        ImageView der = (ImageView) findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the timer before jumping ahead, the same way the left arrow does.
                isPaused = true;isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String nexx = ejercicioNext;
                    String frase = str + nexx;
                    ttsManager.initQueue(frase);
                }
                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }});

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            // Opens the exit confirmation and halts the countdown; dismissing it with cerrar or
            // continuar leaves the exercise paused until play is pressed.
            public void onClick(View v) {new DialogCerrarRutina (M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers a fixed plain-text message through the system chooser titled "Share
                // with".
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }});

        // progressBar and textView must be assigned before the timer below starts, because its
        // ticks write to both.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so the fill shrinks from the opposite
        // end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The click listeners above reach ttsManager only when clicked, which is after this
        // assignment, so creating it here is early enough.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 × 1000 = 35 000 ms for the first run.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Example: with 17 500 ms left the text shows 17 and the progress is 17 500 /
                    // 350 = 50. At the start, 35 000 / 350 = 100. Integer division truncates, so
                    // 34 950 ms shows 34.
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
        };
        countDownTimer.start();



        // The listener requests a replacement each time an interstitial is closed, so another can
        // load before the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad may be ready by the time the exit dialog's salir
        // button shows it.
        requestNewInterstitial();
    }




    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate.
        gifImageView.startAnimation();  // Starting/resuming animation here
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the play button, so a resume takes the same path: a fresh timer from
            // timeRemaining plus the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused or that was cancelled
        // stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Stopping/pausing the animation here
    }




    @Override
    public void onBackPressed() {
                // Back shows the same exit dialog as the close button instead of leaving at once.
                new DialogCerrarRutina (M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar because the last tick may have left a value above zero.
        progressBar.setProgress(0);

        // The whistle plays only when "pito" is true or was never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa);
            String nexx = ejercicioNext;
            String frase = str + nexx;
            ttsManager.initQueue(frase);
        }

        // Like the right arrow, the end of the countdown moves to P15 and removes this screen.
        Intent intent = new Intent(this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    // Admobbanner
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest;

        // Check the LogCat to get your test device ID
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // When the monthly flag is false, the banner starts loading before the listener is
        // attached.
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
        // The banner is null-checked here and in onPause and onDestroy before its lifecycle calls
        // are forwarded.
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
     * Request a new interstitial ad to be loaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest;

        // Check the LogCat to get your test device ID
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Each call starts loading a fresh ad into the single InterstitialAd instance.
        mInterstitialAd.loadAd(adRequest);
    }


    //DIALOG CERRAR RUTINA

        private class DialogCerrarRutina {

            /**
             * The constructor builds and shows the dialog. Callers keep no reference, so the
             * dialog's own listeners handle everything afterwards.
             */
            private DialogCerrarRutina(Context context) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Cancelable lets the back key dismiss the dialog too, with the same effect as
                // cerrar and continuar.
                dialog.setCancelable(true);
                // A transparent window background leaves only the layout's own drawing visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cerrar_rutina);

                ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

                Button salir = (Button) dialog.findViewById(R.id.buttonSalir);

                Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                cerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                salir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Returns to Clase6Nivel2Entreno14. The interstitial is shown only when
                        // the monthly flag is false.
                        Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class);
                        startActivity(intent);
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        }else{
                            mInterstitialAd.show();
                        }
                        // isCanceled makes any timer still scheduled cancel itself on its next
                        // tick, and it keeps onStop from marking the screen for resume.
                        isCanceled = true;
                        dialog.dismiss();
                        finish();
                    }
                });

                continuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
}
