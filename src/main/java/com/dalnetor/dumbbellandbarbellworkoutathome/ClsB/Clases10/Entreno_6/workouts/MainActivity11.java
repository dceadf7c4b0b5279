/*
 * Runs one timed exercise screen. It shows the exercise title and a GIF read from assets, then
 * counts down 35 seconds with a 100 ms tick that updates a seconds label and a rotated progress
 * bar. Pause, info, share, close and back only set isPaused, and the running timer cancels itself
 * on its next tick. Play builds a new timer from timeRemaining. When the timer finishes, or an
 * arrow is pressed, the screen may speak a cue, then opens a pause screen and finishes.
 * Subscription flags in a private preference file decide whether ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription booleans. The voice and whistle
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        // A key that was never saved reads as false, so an absent subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in whole seconds. The tick handlers also use it as the divisor for
     * the progress value.
     */
    private int duration;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * isPaused makes the current timer cancel on its next tick. isCanceled also marks the screen
     * as leaving, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was shown. Play restarts the countdown from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed by onStart.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioVideo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";
        ejercicioNext = getResources().getString(R.string.barra_m2_17);

        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_09);

        TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before being handed to the view. An IOException
        // leaves the view without animation, and the rest of onCreate continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageView = (ImageView) findViewById(R.id.ejer11);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // The countdown stops while the detail screen is open. It does not resume by
                // itself on return, because onStop sees isPaused already true and leaves
                // resumeOnStart false.
                isPaused = true;

                Intent detailActv = new Intent(MainActivity11.this, DetailActCls.class);
                detailActv.putExtra("titulo", title);
                detailActv.putExtra("desc", description);
                detailActv.putExtra("gif", gifName);
                detailActv.putExtra("video", videoId);
                startActivity(detailActv);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String getDuration = "35";

        // Gives duration = 35, so the first timer below runs 35 × 1000 = 35000 ms.
        duration = Integer.parseInt(getDuration);

        //Info clases

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClase9Entreno2(MainActivity11.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false. When that flag is true the
        // banner stays hidden, whatever the biyearly and yearly flags hold, because the inner
        // checks also only hide it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }}}else {
            setUpBottomBanner();
        }

        ImageView play = (ImageView) findViewById(R.id.continuar);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick's remaining time. A fresh timer is made after the
                // earlier one is cancelled.
                long duration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The local duration shadows the field, so the progress formula uses
                // MainActivity11.this.duration to reach the seconds value.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag. This timer cancels itself on its next tick,
                        // within 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34950 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration × 10 = 350. So 35000 ms gives 100, 17500 ms
                            // gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (MainActivity11.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        MainActivity11.this.onCountdownFinish();
                    }
                }.start();

                // The "voz" setting comes from the default preferences and counts as true when
                // absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set as well, so the onStop that follows finish() does not schedule
                // a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioName;
                    // The cue joins the pause string and the exercise name with no separator. The
                    // left arrow names this exercise and opens Pause_11. The right arrow names
                    // ejercicioNext and opens Pause_12.
                    ttsManager.initQueue(pausa + nombreEjer);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation between the two screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombreEjer = ejercicioNext;
                    ttsManager.initQueue(pausa + nombreEjer);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Constructing DialogCerrarRutina shows the dialog at once. Pausing alongside it
                // stops the countdown while the dialog is up.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Shares a plain-text store listing through the system chooser. The countdown
                // stays paused afterwards until play is tapped.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is set up here, before the first timer starts. The play, pause, arrow and finish
        // paths all speak through it when voice is on.
        ttsManager.init(this);

        long duration = this.duration * 1000;
        // This first timer covers the full 35000 ms. Play replaces it later with one built from
        // timeRemaining.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Any path that should stop the timer must set isPaused or isCanceled before
                // leaving this screen.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity11.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                MainActivity11.this.onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new interstitial is requested after each close, so a later exit has one loading or
        // ready.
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
        // Clicking play programmatically resumes from timeRemaining and speaks the resume cue if
        // voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped and marked for resume. It is
        // cancelled directly rather than waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the confirm dialog instead of leaving. The activity stays until the dialog's
        // exit button is used.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    private void onCountdownFinish() {
        // Clears the bar, because the last tick leaves the value at what it showed just before
        // reaching zero.
        progressBar.setProgress(0);
        // The "pito" whistle setting also counts as true when absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombreEjer = ejercicioNext;
            ttsManager.initQueue(pausa + nombreEjer);
        }

        // Finishing always leads to Pause_12, the same screen the right arrow opens.
        Intent intent = new Intent(this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a confirm dialog from its constructor. Close and continue only dismiss it,
     * leaving the timer paused until play is tapped. Exit opens Clase10ActivityEntreno6 and shows
     * the interstitial for users whose monthly flag is false. It then marks the screen cancelled
     * and finishes.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable means back or a tap outside dismisses the dialog, the same as
            // continue.
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno6.class));

                    // Same gating as the banner: the interstitial is shown only when the monthly
                    // flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }}}else {
                        mInterstitialAd.show();
                    }

                    // Set before finish() so onStop does not mark the countdown for resume.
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

    /**
     * Registers DEVICE_ID as a test device on the request. Both listener callbacks are empty.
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
        // The banner is paused and resumed with the activity, so it stops work while the screen is
        // not in the foreground.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again from each onAdClosed, so a fresh interstitial is
     * requested after every display.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

        mInterstitialAd.loadAd(adRequest);
    }

}
