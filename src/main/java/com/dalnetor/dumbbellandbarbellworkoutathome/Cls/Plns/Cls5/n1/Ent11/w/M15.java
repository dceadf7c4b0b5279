/*
 * Runs one timed exercise step of a workout. It shows the exercise title, a picture and a looping
 * GIF, counts down 35 seconds with a number and a progress bar, and speaks or whistles state
 * changes according to user settings. Two flags, isPaused and isCanceled, are shared by every
 * button handler and the running timer. The timer checks them on each tick and cancels itself, and
 * resuming builds a fresh timer from timeRemaining. Subscription flags in a private preference
 * file decide whether the bottom banner and the exit interstitial appear, and both close and back
 * go through an inner confirmation dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate and forwarded as extras to the detail screen;
     * ejercicioVideo travels as the "video" extra.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also the base of the divisor that turns milliseconds left into
     * a progress value.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Set by pause, info, share, close and back; while it is true the next timer tick cancels the
     * timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused, it makes the next tick cancel the timer, and
     * only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Preference file holding the subscription flags, separate from the default preferences that
     * hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Added to every ad request so that requests from that device are marked as test requests.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the flag was never stored, so a user without a saved flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously on the calling thread, so the flag is stored by the time the
     * method returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The header info icon stops the GIF and pauses the timer before building the info dialog;
        // the dialog reference is not kept.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Pop up infoClases
                DialogInfoClases5Nivel1Entreno11 d = new DialogInfoClases5Nivel1Entreno11(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        ImageView ivImage = (ImageView) findViewById(R.id.image);
        ivImage.setImageResource(R.drawable.clases_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before being handed to the view; if
        // opening or reading fails, the view stays without animation and the rest of the screen is
        // still built.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoBtn = (LinearLayout) findViewById(R.id.info);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                // Opening the detail screen pauses the timer, and coming back does not resume it;
                // the user must press the resume button, although onStart restarts the GIF.
                Intent detailIntent = new Intent(M15.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);

                startActivity(detailIntent);
            }
        });

        //BackGround Contador
        ImageView ejercicio1 = (ImageView) findViewById(R.id.ejer15);
        ejercicio1.setImageResource(R.drawable.ic_tool_8);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Countdown timer Contador
        String counterString = "35";
        // Parsed from a literal, so the first timer runs 35 × 1000 = 35000 ms.
        duration = Integer.parseInt(counterString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Si esta suscrito a mensual, no verá el banner del final.
        if(this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true)
        {
            // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
            // yearly checks only hide it again; when the monthly flag is false, the banner is
            // loaded whatever the other two flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if(this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true)
            {
                mBottomBanner.setVisibility(View.GONE);
                if(this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true)
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else
        {
            //Si no esta suscrito, le saldrán los anuncios.
            this.setUpBottomBanner();
        }

        //Reanudar contador
        ImageView buttonGo = (ImageView) findViewById(R.id.continuar);
        // Resume restarts the GIF, clears both flags and cancels any earlier timer so that two
        // timers never write to the views at once, then starts a new timer from timeRemaining.
        buttonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reinicia el contador
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, a pause at 20400 ms left gives a new timer of 20400 ms that ticks
                // every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division by duration × 10, which is 350 for 35 seconds:
                            // 35000 ms gives 100, 17500 gives 50 and 349 gives 0, so the bar runs
                            // from 100 down to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself from inside its tick once a pause or exit was
                            // requested; timeRemaining keeps the last unpaused value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //Sonido reanudar
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sn_next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_next);
                }
            }
        });

        //Pausar contador
        ImageView buttonStop = (ImageView) findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag, so the timer stops at its next tick, within one 100 ms
                // interval.
                gifImageView.stopAnimation();
                //Sonido Pausa
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sn_puase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_puase);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so that the timer cancels on its next tick.
                isPaused = true;
                isCanceled = true;
                //Anuncia la pausa con el nombre del ejercicio
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                // Goes back to P15 with no transition animation and finishes this screen so it
                // does not stay on the back stack.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // This screen has no forward button.
        buttonRight.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close shows the confirmation dialog and pauses; choosing to continue there does
                // not resume the timer.
                DialogCerrarRutina d = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the store listing address as plain text through the system chooser.
                String AppStore = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, AppStore);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side to its default fill
        // direction.
        progressBar.setRotation(180);

        // progressBar and textView must be assigned before the timer starts, because every tick
        // writes to both.
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long interval = 100;
        // First run of 35000 ms, with the same tick logic as the resume timer.
        countDownTimer = new CountDownTimer(duration * 1000, interval) {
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
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is loaded once here and reloaded each time one is closed, so a new ad
        // can be ready for the next exit.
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
        // Restarts the GIF whenever the screen becomes visible again, even while the timer is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: super is not called, so back only opens the dialog
        // and pauses, and the screen stays open.
        DialogCerrarRutina d = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * End step shared by both timers: it sets the bar to zero, shows the end text, stops the GIF,
     * then plays the whistle if "pito" is on and speaks the end text if "voz" is on, both
     * defaulting to on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String sn_endCount = getResources().getString(R.string.end);
            ttsManager.initQueue(sn_endCount);
        }
    }

    /**
     * Builds a request marked with the test device and loads it into the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.

            }
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check covers a layout without
        // the banner view.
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
        // Cancels the timer so that no tick or finish callback writes to the views after
        // destruction.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation dialog that builds and shows itself in its constructor, so creating an instance
     * is enough, as close and back do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like buttonCerrar and leaves the
            // timer paused.
            dialog.setCancelable(true);
            ColorDrawable cd = new ColorDrawable(android.graphics.Color.TRANSPARENT);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens C5N1E11 and shows the interstitial only when the monthly flag is
                    // false; the biyearly and yearly reads do not change that outcome.
                    Intent intent = new Intent(getApplicationContext(), C5N1E11.class);
                    startActivity(intent);

                    //Si esta suscrito a mensual, no verá el anuncio.
                    if(M15.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true)
                    {
                        if(M15.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true)
                        {
                            M15.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else
                    {
                        //Si no esta suscrito, le saldrán los anuncios.
                        mInterstitialAd.show();
                    }

                    // Marks the run as canceled so that a timer still running cancels on its next
                    // tick after the screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only dismisses the dialog; the timer stays paused until the resume
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
