/*
 * Runs a 60-second rest countdown before the exercise shown by MainActivity8, and shows the next
 * exercise's title, animated gif and logos during the rest. A CountDownTimer ticking every 100 ms
 * updates a number and a progress bar and copies the time left into timeRemaining. The pause,
 * info, share and close actions only raise isPaused, so the next tick cancels the timer. The
 * continue button builds a fresh timer from timeRemaining, and onStop and onStart use the same
 * path to suspend and resume. Ads are set up unless the subscription flag saved in the preferences
 * file is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen before the eighth exercise. isPaused, isCanceled and timeRemaining are shared by
 * every timer, button and lifecycle callback below.
 */
public class Pause_8 extends AppCompatActivity {
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Reads the PREF_FILE store that holds the subscription flag, which is separate from the
     * default preferences used for the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key counts as not subscribed, so ads are shown until the flag has been saved as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key,false);  // Retrieve the saved item
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit(); // Save your preference
    }
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names come from the same resource, so the previous-exercise button and the
        // next-exercise paths speak the same text.
        ejercicio0Name = getResources().getString(R.string.man_m8_9);
        ejercicioName = getResources().getString(R.string.man_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_9);
        ejercicioGif = "man_m8_9.gif";
        ejercicioVideo = "UdscXvRghac";

        // txt titulo
        TextView txtNombre = findViewById(R.id.titulo);
        txtNombre.setText(ejercicioName);

        // GIF IMAGES
        gifImageView = findViewById(R.id.gifImageView);

        // The gif is read from assets as raw bytes; if the asset cannot be opened, the view stays
        // empty and the countdown still runs.
        try {
            gifImageView.setBytes(IOUtils.toByteArray(getAssets().open(ejercicioGif)));
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // LOGO
        ImageView logo_clase = findViewById(R.id.ejer8);
        logo_clase.setImageResource(R.drawable.ic_ejercicios);
        logo_clase.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView id_logo = findViewById(R.id.image);
        id_logo.setImageResource(R.drawable.clases_b_05);

        // INFO // COMENTARIOS
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the extras "titulo", "desc", "gif" and "video", and pauses
        // the countdown first so the rest time is not used up while reading.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner View
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Subscribers get the banner hidden and no ad request; everyone else gets a banner load.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){ mBottomBanner.setVisibility(View.GONE); } else {  setUpBottomBanner(); }


        //*****PAUSE/CLASE******

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);
        // Set up Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Set up Duration
        final String prefSecondsDefault = "60";
        duration = Integer.parseInt(prefSecondsDefault);

        // ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar half a turn, so it drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        // TimerTextView
        textView = findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // Total duration in milliseconds, e.g. 60 × 1000 = 60000.
        long newDur = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shows the routine info dialog and pauses the countdown; only the continue button
                // restarts it.
                new DialogInfoWeider(Pause_8.this);
            }
        });

        // The first countdown starts as soon as the screen is created. A tick that sees isPaused
        // or isCanceled cancels this timer and leaves timeRemaining at the last value it stored.
        countDownTimer = new CountDownTimer(newDur, 100) {
            public void onTick(long millisUntilFinished){
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 59950 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Scales the time left to a value that falls from 100 to 0: with a duration of
                    // 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish(){
                // Both the whistle and the voice settings default to on when they have never been
                // saved.
                if (sharedPref.getBoolean("pito" , true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz" , true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity also finishes the activities below this one in the task, so going
                // back from the exercise screen does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // paused until the continue button on the screen is pressed.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the share chooser is open.
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            // Resumes from the last tick's timeRemaining, not from the full duration. Clearing
            // both flags first keeps the new timer from cancelling itself on its first tick.
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz" , true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer still held, so two timers never drive the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, but uses the saved remaining
                // time as its length.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished){
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish(){
                        if (sharedPref.getBoolean("pito" , true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer stops on its next tick, within about 100 ms, and keeps
                // timeRemaining for the continue button.
                isPaused = true;

                if (sharedPref.getBoolean("voz" , true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are raised so that any tick still pending cancels the timer instead
                // of updating a screen that is closing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz" , true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise's screen. Unlike onFinish, plain finish()
                // leaves the activities below this one in place.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz" , true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the pause and opens the next exercise at once.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        //full_screen_ad
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a new ad after each one is closed, so a later show() has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //El anuncio se completo mostrar otro
                requestNewInterstitial();
            }
        });

        // Starts the first load now, so an ad can be ready before the exit button is pressed.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts whenever the screen becomes visible, even when the countdown is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic: a new timer from timeRemaining, plus the spoken
            // resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is interrupted and marked for resuming; one the user
        // had paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key asks for confirmation through the close dialog instead of leaving, and
        // pauses the countdown while the dialog is open.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request. The listener's callbacks are left
     * empty.
     */
    private void setUpBottomBanner(){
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
        // The null check covers cases where onCreate did not reach the banner lookup; subscribers
        // still get the call on their hidden banner.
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



    // *******
    // Dialog var´s
    // *******
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, just as the close and
            // continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView salida = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            salida.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Returns to the routine's activity, and shows the interstitial over it for
                    // users without the subscription flag.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno16.class);
                    startActivity(intent);

                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //full_screen_ad
                        mInterstitialAd.show();
                    }

                    // isCanceled makes any tick still pending cancel the timer before the screen
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
