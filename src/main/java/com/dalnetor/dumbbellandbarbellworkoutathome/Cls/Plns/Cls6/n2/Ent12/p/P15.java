/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and looping
 * GIF, counts down 60 seconds on a text view and progress bar, and then starts M15 with a whistle
 * and a spoken exercise name. The pause, info, share and close controls set isPaused, and the
 * running timer checks that flag on each tick and cancels itself. Continuing builds a fresh timer
 * from timeRemaining, the last value a tick recorded. Left and right buttons set isCanceled and
 * jump to M14 or M15 at once. onStop and onStart use resumeOnStart to pause a running countdown
 * while hidden and resume it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity{

    String ejercicioName;
    private AdView mBottomBanner;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Shared by every timer callback and button: either flag stops the current timer at its next
     * tick, and isCanceled also makes onStop skip scheduling a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value, so up to one tick interval can be counted twice.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts a timer the user had
     * not paused.
     */
    private boolean resumeOnStart = false;

    // Name of the previous exercise, announced when going back
    String ejercicio0Name;

    /**
     * Reads the private MyPrfDB file where the subscription flags are kept, separate from the
     * default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String preFname) {
        return getPreferenceObject().getBoolean(preFname, false);
    }

    public void saveSubscribeItemValueToPref(String preFnam, boolean value) {
        // commit writes synchronously, so the value is on disk before the call returns.
        getPreferenceEditObject().putBoolean(preFnam, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno12(P15.this);

            }
        });

        // Spoken by the left button before moving back to M14.
        ejercicio0Name = this.getResources().getString(R.string.z43);

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try
        {
            // The GIF asset is read whole into memory and handed to the view as bytes; if opening
            // or reading fails the exception is swallowed and the view stays blank while the timer
            // still runs.
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored){
        }

        ImageView ejercicioIcon = (ImageView) findViewById(R.id.ejer15);
        ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(P15.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Visibility depends on the monthly flag alone: when it is false the banner is loaded
        // whatever the biyearly and yearly flags hold, and when it is true the banner is hidden.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // Default preferences hold the user's sound options; "pito" (whistle) and "voz" (speech)
        // both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String min = "60";

        // duration is in seconds; 60 gives 60000 ms below, and it is also the divisor for the
        // progress value.
        duration = Integer.parseInt(min);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite direction as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = (duration * 1000);

        // Created with the full duration and a 100 ms interval argument, and started at once, so
        // the countdown begins as soon as the screen opens.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {

                // When a flag is set this tick neither updates the display nor timeRemaining; it
                // cancels the timer so a later continue can replace it.
                if (!isPaused & !isCanceled){
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // Dividing by duration*10 maps remaining milliseconds onto 0..100: with 60 s,
                    // 60000/600 = 100 at the start and 30000/600 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }else{
                    this.cancel();
                }
            }

            // Reached only if no tick saw a pause or cancel flag; announces the exercise, then
            // moves to M15 without a transition animation.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent myIntent = new Intent(P15.this, M15.class);
                P15.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows at once; the pause flag set next halts the timer on its next
                // tick even if the dialog is dismissed, so the user must press continue to resume.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text ACTION_SEND through a chooser so the user picks the app that receives
                // the store link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the flag is set here; the timer stops itself on its next tick, leaving
                // timeRemaining at the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView contin = findViewById(R.id.continuar);
        contin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Clears both flags before building the new timer, because the new timer's first
                // tick would otherwise cancel it again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer in case it has not yet reached a tick that stops it, so
                // two timers never update the display together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining; if it is still 0 because no unpaused tick ran, the
                // new timer has nothing left to count.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused & !isCanceled){
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            // Still divides by the full duration, so the bar continues from where
                            // it stopped instead of restarting at 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(P15.this, M15.class);
                        P15.this.startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting isCanceled makes the old timer stop at its next tick and keeps onStop
                // from arming a resume while the next screen opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(P15.this, M14.class);
                P15.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    // Announces the current exercise name, the same as a natural finish, before
                    // jumping straight to M15.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent myIntent = new Intent(P15.this, M15.class);
                P15.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, unlike the timer's onFinish, so only this
                // activity is closed.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including after a user pause that was never resumed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button reuses its logic: the voice prompt, clearing the flags
            // and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is saved for resume; a user pause or a cancel is left as it
        // was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no tick may arrive before the activity is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the confirmation dialog and pauses like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog alerta = new Dialog(context);
            alerta.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it with the timer still
            // paused.
            alerta.setCancelable(true);
            alerta.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alerta.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = alerta.findViewById(R.id.buttonCerrar);
            Button no = alerta.findViewById(R.id.buttonSalir);
            Button si = alerta.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new ImageView.OnClickListener() {
                public void onClick(View v) {
                    alerta.dismiss();
                }
            });
            // Button id buttonSalir: marks the session canceled, finishes this screen and opens
            // Clase6Nivel2Entreno12.
            no.setOnClickListener(new ImageView.OnClickListener() {
                public void onClick(View v) {

                    isCanceled = true;

                    P15.this.finish();
                    Intent iMain = new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class);
                    P15.this.startActivity(iMain);
                }
            });
            // Button id buttonContinuar only dismisses; the countdown stays paused until continue
            // is pressed.
            si.setOnClickListener(new ImageView.OnClickListener() {
                public void onClick(View v) {
                    alerta.dismiss();
                }
            });
            alerta.show();
        }

    }

    /**
     * Called only when the monthly subscription flag is false; the request registers DEVICE_ID as
     * a test device.
     */
    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bannerRequest);
        // The listener is attached after loadAd and both callbacks are empty, so loading results
        // change nothing here.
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
        // mBottomBanner is assigned in onCreate; the null checks guard lifecycle calls before that
        // assignment.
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
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
