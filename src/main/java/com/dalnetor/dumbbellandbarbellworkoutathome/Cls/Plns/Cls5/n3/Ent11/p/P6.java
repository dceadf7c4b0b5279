/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title and an animated
 * GIF read from assets, counts down 35 seconds on a progress bar and a seconds label, then moves
 * on to M6. The countdown is steered by isPaused and isCanceled: the pause, info, share, close and
 * navigation handlers set them, and each tick reads them and cancels the timer when either is
 * true. The continue button builds a fresh timer from timeRemaining, and onStop/onStart use
 * resumeOnStart to halt a running countdown while the screen is hidden and resume it on return.
 * Ads are skipped when any of three subscription flags in a private preferences file is true, and
 * the whistle and spoken cues follow the "pito" and "voz" default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
     * a progress percentage.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;

    /**
     * Set by every handler that interrupts or leaves the countdown; a tick that sees it cancels
     * the timer instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set by back, forward and the exit dialog, and cleared only by the continue button.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a countdown that was running, so onStart resumes only
     * in that case.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens the "MyPrfDB" file in private mode (0), which is separate from the default preferences
     * that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * A key that was never saved reads as false, so a user with no stored purchase is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String inappKeyName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(inappKeyName, false);
    }

    public void saveSubscribeItemValueToPref(String inappKeyName, boolean itemValue) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is on disk before this method returns.
        prefEditor.putBoolean(inappKeyName, itemValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //informacion de las clases
        ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        // The info dialog only stops the GIF and sets isPaused; the countdown halts at its next
        // tick and restarts only through the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno11 mDialog = new DialogInfoClases5Nivel3Entreno11(P6.this); //dialog informacion de las clases
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif ="z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen shows no
        // animation while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejer = findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView btnImage = findViewById(R.id.image);
        btnImage.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous listener below capture the current exercise data for the
        // detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linear = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown the same way, so the user must press
        // continue after returning.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banners
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Desactiva la publicidad si el usuario ha comprado uno o varios elementos de suscripción mensual o anual
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is parsed from a fixed string, so this step is always 35 seconds.
        String Temp = "35";
        int aTemp = Integer.parseInt(Temp);
        duration = aTemp;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35000 ms, ticking every 100 ms.
        long timer = duration * 1000 ;
        countDownTimer = new CountDownTimer(timer, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction: 34900 ms left shows "34".
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining milliseconds onto 0 to 100: with
                    // 35 s the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                    int percentage = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never cancels the timer directly; the first tick after a flag is set
                    // stops it, leaving timeRemaining at the last value shown.
                    cancel();
                }
            }

            // When their preferences are on (both default to on), plays the whistle and speaks the
            // exercise name, then empties the bar and opens M6; finishAffinity closes this
            // activity and those below it in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    final String sn_text = ejercicioName;
                    ttsManager.initQueue(sn_text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //cerrar clase
        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses; closing the dialog does not resume, only the
                // continue button does.
                DialogCerrarRutina mDialog = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir app
        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser and pauses the
                // countdown first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            } });

        //boton Continuar
        ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Resuming speaks the resume cue when voice is on and restarts the GIF.
                if (sharedPref.getBoolean("voz", true)){
                    final String sn_text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_text);
                }
                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would see them and cancel it.
                isPaused = false;
                isCanceled = false;

                // Picks up where the last unpaused tick left off: paused at 20300 ms, the new
                // timer runs 20300 ms and the bar resumes at 58 (20300/350), because the
                // percentage still uses the full duration.
                long timer = timeRemaining;

                // resumes the countdown from the remaining time, ticking every 100 ms
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two countdowns from running at once and
                    // both calling onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timer, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));
                            int percentage = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    // Like the first countdown's finish, this one checks the "pito" and "voz"
                    // preferences before moving to M6.
                    public void onFinish() {

                        // Same end steps as the first countdown: cues, empty bar, then M6 with
                        // finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            final String sn_text = ejercicioName;
                            ttsManager.initQueue(sn_text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        //boton Pause
        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The timer is left running here; its next tick sees isPaused and cancels it,
                // keeping timeRemaining for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    final String sn_text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_text);
                }
            }
        });

        //boton back
        ImageView backExercise =  findViewById(R.id.left);
        backExercise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Setting both flags makes the running countdown cancel at its next tick, so it
                // cannot reach onFinish and open M6 after this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    // Back speaks the previous exercise's name, opens M5 and finishes only this
                    // activity.
                    final String sn_text = ejercicio0Name;
                    ttsManager.initQueue(sn_text);
                }

                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        //boton forward
        ImageView forwardExercise =  findViewById(R.id.right);
        forwardExercise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Forward skips the rest of the countdown, speaks this exercise's name and opens
                // M6 directly.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    final String sn_text = ejercicioName;
                    ttsManager.initQueue(sn_text);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        //banner intersticial carga
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Set the AdListener.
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
        // onStart also runs after onCreate on first launch, where resumeOnStart is still false and
        // only the GIF restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so returning to the screen also speaks the
            // resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resumption; one
        // the user paused stays paused after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key shows the exit dialog and pauses instead of leaving the screen.
        DialogCerrarRutina mDialog = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(P6.DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //class private DialogCerrarRutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a touch outside or the back key dismisses it, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar =  (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  (Button) dialog.findViewById(R.id.buttonContinuar);

            //salir o cerrar la rutina

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog only dismisses it; the countdown stays paused until
                    // continue is pressed.
                    dialog.dismiss(); } });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit clears the task and reopens C5N3E11; the interstitial is shown only
                    // when none of the three subscription flags is set.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));
                    // Logica de anuncios
                    // Desactiva la publicidad si el usuario ha comprado uno o varios elementos de suscripción mensual o anual
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mInterstitialAd.show();
                    }

                    // Marking the countdown canceled keeps onStop from treating it as running and
                    // scheduling a resume.
                    isCanceled = true;
                } });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses the dialog and does not restart the
                    // timer.
                    dialog.dismiss(); } });

            dialog.show();

        }

    }

    // Loads the bottom banner.
    private void setUpBottomBanner() {
        // Loads the banner only for users without a subscription; onCreate hides it otherwise.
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

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // The banner field is assigned in onCreate, and the null check guards the lifecycle calls
        // if that has not happened.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
