/*
 * Runs a ten-second "get ready" countdown before one exercise of a giant-set routine, showing that
 * exercise's title and animated GIF, then hands over to MainActivity27. Everything is wired up in
 * onCreate, and the listeners and lifecycle methods share state through isPaused, isCanceled and
 * timeRemaining. Pausing only sets a flag; the running timer's onTick sees it and cancels itself.
 * Resuming, whether by the continue button or by onStart after onStop, builds a fresh timer from
 * timeRemaining. Subscription flags in the private preferences file decide whether the bottom ad
 * banner is hidden or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_27 extends AppCompatActivity {
    /**
     * Name of the preferences file that holds the subscription flags; both helpers open it with
     * mode 0, the private mode.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    String ejercicio0Name;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Length of the countdown in seconds, set to 10 in onCreate; it also scales the progress value
     * in every onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Set by pause, info, share, close and back actions, and cleared only by the continue button;
     * any onTick that sees it true cancels its own timer.
     */
    private boolean isPaused;
    /**
     * Set when the screen is left for good (previous, next, exit), so onStop does not arrange a
     * resume on the next onStart.
     */
    private boolean isCanceled;
    /**
     * Milliseconds left at the last handled tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Becomes true only when onStop interrupts a running countdown, so that onStart resumes it
     * once.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;

    private final SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private final SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId){
        SharedPreferences prefs = getPreferenceObject();
        return prefs.getBoolean(subscribeId, false);
    }
    /**
     * Uses commit, which writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String subscribeId, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeId,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        isPaused = false;
        isCanceled = false;
        timeRemaining = 0;

        // Name of the exercise before this one; the previous button speaks it.
        ejercicio0Name = getResources().getString(R.string.man_m7_21);
        ejercicioName = getResources().getString(R.string.man_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_5);
        ejercicioGif = "man_m7_5.gif";
        ejercicioVideo = "KkApch9gRe4";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the GIF view stays
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer27 = findViewById(R.id.ejer27);
        ejer27.setImageResource(R.drawable.ic_ejercicios);
        ejer27.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);

        imageView.setImageResource(R.drawable.clases_b_04);
        // The anonymous listener below can only capture effectively final locals, so the fields
        // are copied into final variables first.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here stops the countdown on its next tick, so time does not run while
                // the detail screen is open.
                isPaused = true;
                Intent intent = new Intent(Pause_27.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }});

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The three subscription flags are checked in turn; if any one is true the banner is
        // hidden, and only when all three are false is an ad loaded.
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthly){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly){
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly){
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // obtain preferences: sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed "10", so the countdown always lasts ten seconds.
        duration = Integer.parseInt("10");

        // rotate progress bar so it runs down
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes the falling progress value read as a bar emptying
        // the other way.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Starte Zähler: Start counter
        final long milisegundo = (duration * 1000);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_27.this);
            }
        });

        // Starts with milisegundo = 10 × 1000 = 10000 ms, passing 100 as the second argument.
        countDownTimer = new CountDownTimer(milisegundo, 100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // A pause or cancel takes effect here, at the next tick, rather than when the
                // button is pressed.
                if (isPaused||isCanceled){
                    cancel();
                } else {
                    // Integer division truncates: 9950 ms shows "9", and 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // The divisor is duration × 10 = 100, so 10000 ms gives progress 100, 6400 ms
                    // gives 64 and 50 ms gives 0.
                    int progressw = (int) ((millisUntilFinished) / (duration*10));
                    progressBar.setProgress(progressw);
                    // Saved on every tick so that a later resume restarts from where the count
                    // stopped.
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // "pito" and "voz" come from the default preferences and count as on when they
                // were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String cs = ejercicioName;
                    ttsManager.initQueue(cs);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so Back from MainActivity27 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the confirmation dialog and pauses; leaving happens only if the
                // dialog's exit button is pressed.
                new DialogCerrarRutina(Pause_27.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }});

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs both for a user tap and for onStart's performClick after onStop, so the
                // "continue" phrase is spoken in both cases when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so that only one timer is left
                // updating the view and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder: paused at 6400 ms, the new timer begins at 6400
                // and the bar resumes at 64.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        // Same pause rule as the first timer, so this replacement timer can also
                        // be stopped and replaced later.
                        if (isPaused||isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progressw = (int) ((millisUntilFinished) / (duration*10));
                            progressBar.setProgress(progressw);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Like the first timer's onFinish, this one plays the whistle and speaks
                        // the name as "pito" and "voz" say.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String cs = ejercicioName;
                            ttsManager.initQueue(cs);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }});

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is not cancelled here; the flag makes it cancel itself on its next
                // tick, and timeRemaining keeps the last value it saved.
                if (sharedPref.getBoolean("voz", true)){
                    final String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);}
            }});

        ImageView prevejercicio = findViewById(R.id.left);
        prevejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer cancels on its next tick and onStop
                // does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String cs = ejercicio0Name;
                    ttsManager.initQueue(cs);
                }
                Intent intent = new Intent(Pause_27.this, MainActivity26.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timers' onFinish, this uses finish, which closes only this activity.
                finish();
            }});

        ImageView nextejercicio = findViewById(R.id.right);
        nextejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown and opens MainActivity27 straight away, speaking
                // the same exercise name that onFinish would.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String cs = ejercicioName;
                    ttsManager.initQueue(cs);
                }
                Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});
    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the resume happens once for each interruption
        // by onStop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is still running is marked for resume; one the user paused stays
        // paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks for confirmation through the same dialog
        // as the close button.
        new DialogCerrarRutina(Pause_27.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog as soon as it is constructed; the instance itself is
     * not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back closes the dialog like the close and
            // continue buttons; none of these restarts the countdown, which needs the continue
            // button on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so that onStop does not arrange a resume
                    // for this activity.
                    isCanceled = true;
                    // finish is called before the routine screen is started; finish does not end
                    // the method, so the startActivity call still runs.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));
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

    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device with that ID as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has been called, and both of its callbacks do
        // nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //Lifecycle banner resume with the app
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is paused, resumed and destroyed together with the activity, including
        // when it was hidden for a subscriber.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //Lifecycle banner pause with the app
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Lifecycle banner destroy with the app
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
