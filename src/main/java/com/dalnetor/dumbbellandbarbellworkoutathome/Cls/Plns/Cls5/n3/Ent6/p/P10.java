/*
 * Runs one timed exercise step: it shows the exercise title and GIF, counts down 35 seconds on a
 * text view and a progress bar, and then moves on to M10. onCreate loads the data, hides or loads
 * the bottom ad banner depending on a stored subscription flag, and starts a CountDownTimer whose
 * ticks record timeRemaining. Pausing is cooperative: the pause, info, detail, share and close
 * actions only set isPaused, and the running timer cancels itself on its next tick. The continue
 * button builds a fresh timer from timeRemaining. onStop and onStart use resumeOnStart to pause
 * and resume a countdown that was running when the screen was left, and the back and skip arrows
 * leave for M9 or M10.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"VisibleForTests", "deprecation"})
public class P10 extends AppCompatActivity {

    // Name of the private preferences file that holds the subscription booleans. It is separate
    // from the default preferences in sharedPref, which hold the pito and voz switches.
    public static final String PREF_FILE = "MyPrfDB";
    // Passed to addTestDevice in both ad requests below.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Opens PREF_FILE on every call in mode 0, which is private to the app.
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Returns false for a key that was never stored, so a user with no saved subscription sees
    // ads.
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    // commit() writes synchronously on the calling thread, and its boolean result is discarded.
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // Started and stopped by every control and by onStart and onStop, independently of the
    // countdown.
    private GifImageView gifImageView;

    // Set once in onCreate. ejercicio0Name is spoken by the back arrow, and ejercicioName is
    // spoken when the step finishes or is skipped.
    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioVideo;

    // cuenta atras
    private boolean isPaused = false;
    // Set by the back arrow, the skip arrow and the exit dialog. While it is true, ticks cancel
    // the timer and onStop will not arm a resume, and only the continue button clears it.
    private boolean isCanceled = false;
    // Milliseconds left at the last tick that ran while not paused; the continue button starts its
    // new timer from this value.
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    // Set only by onStop when a countdown was live, and consumed once by onStart.
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    // Countdown length in seconds (35), also used to scale the progress bar on every tick.
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    //admob
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //informacion ejercicio
        ImageView buttonInfo =  findViewById(R.id.buttonInfoClases);
        // Pausing here makes the timer cancel on its next tick, so the user must press continue
        // after closing the info dialog.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // The instance is only kept in a local, because its constructor shows the dialog
                // itself.
                @SuppressWarnings("unused")
                DialogInfoClases5Nivel3Entreno6 showDialogInfoClases5Nivel3Entreno6 = new DialogInfoClases5Nivel3Entreno6(P10.this);
            }
        });

        //DATOS
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "8XToAM3I8YE";

        //titulo
        TextView tv0 = findViewById(R.id.titulo);
        tv0.setText(ejercicioName);

        //gif ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the GIF view stays empty, but
        // the countdown still runs.
        try {
            byte[] ejercicioGifbyte = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(ejercicioGifbyte);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // color iconos

        ImageView ejercicioIcon = findViewById(R.id.ejer10);
        ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen rutina
        ImageView clasesImagen = findViewById(R.id.image);
        clasesImagen.setImageResource(R.drawable.clases_05);

        // clase demonstracion
        final String titu;
        final String desc;
        final String gif;
        final String video;
        // These final locals are what the detail listener below captures and sends as extras.
        titu = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        //detalle del ejercicio
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused before DetailActCls opens, and onStop will not arm a
                // resume because isPaused is already true.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored; the inner checks only hide it
        // again. If the monthly flag is false, the banner loads whatever the biyearly or yearly
        // flags say, so a user with only the yearly flag stored still gets a banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView t = findViewById(R.id.textPausa);
        t.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer runs for 35 × 1000 = 35000 ms and ticks every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // This check is the only place the pause takes effect. On a paused tick the timer
                // cancels itself and leaves timeRemaining at the last unpaused value.
                if (!isPaused && !isCanceled) {
                    String prog;
                    // Integer division floors the seconds, so 34950 ms shows "34".
                    prog = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(prog);
                    // Dividing by duration × 10 (350) maps the remaining time onto 0 to 100: 35000
                    // gives 100 and 17500 gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and the voice default to on when the preference was never
                // saved.
                if (sharedPref.getBoolean("pito", true))
                {SoundPool.playWhistle(getApplicationContext());}
                //tts
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);}

                    progressBar.setProgress(0);

                    Intent intent = new Intent(P10.this, M10.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, so pressing back in M10 does not return here.
                    finishAffinity();

            }
        }.start();

        // PARA AMBOS CASOS (todos los ejercicios)--------------------------------------------------------------------------------------------------------
        // botones comunes
        // Buttonclose
        ImageView buttonclose =  findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // The exit dialog opens first, and the countdown then pauses on its next tick.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        // Buttonshare
        ImageView buttonshare =  findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends fixed plain text through the system chooser after pausing the countdown
                // and the GIF.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        // Buttoncontinuar
        ImageView buttoncontinuar =  findViewById(R.id.continuar);
        // Serves both user resumes and the automatic resume from onStart. It speaks the resume
        // prompt whenever voz is on.
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //tts
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);}

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer is cancelled first, because with the flags just cleared it
                    // would otherwise keep ticking next to the new one.
                    countDownTimer.cancel();
                }
                // The new timer lasts only timeRemaining, but progress is still divided by the
                // full 35-second scale, so the bar continues from the same level: 20000 ms left
                // gives 20000 / 350 = 57.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            String prog;
                            prog = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(prog);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // When this resumed timer finishes, it reads the pito and voz settings like the
                    // first timer.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                        {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Buttonpause
        ImageView buttonpause =  findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer stops at its next tick, within about 100 ms.
        buttonpause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){

                gifImageView.stopAnimation();
                isPaused = true;

                //tts
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);}
            }
        });
        // Buttonatras
        ImageView buttonatras =  findViewById(R.id.left);
        buttonatras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){

                isPaused = true;
                // isCanceled is also set so that onStop, which runs as M9 takes over, does not arm
                // a resume.
                isCanceled = true;

                //tts
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);}

                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity used when the step
                // completes.
                finish();

            }
        });
        // buttonskip
        ImageView buttonskip =  findViewById(R.id.right);
        buttonskip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){

                isPaused = true;
                // Skipping moves to M10 just as the finished countdown does, but it uses finish()
                // rather than finishAffinity().
                isCanceled = true;

                //tts
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);}

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // admob

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is prepared here but shown only from the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested so that the next exit has
        // an ad ready.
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
        // Restarts the gif on every start, even when paused. A countdown paused by onStop resumes;
        // one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, so an automatic resume takes exactly the
            // same path as a user's, including its voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown arms resumeOnStart. Here the timer is cancelled directly instead
        // of waiting for a tick, because the activity is stopping.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the step directly. It opens the exit dialog
        // and pauses the countdown instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Builds a fresh request on each load, tagged with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner(){
        // Called only when the monthly flag is absent; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity's resume to the banner; mBottomBanner comes from findViewById in
        // onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the banner together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // dialogo cerrar rutina: salir de la rutina o continuar
    private class DialogCerrarRutina {
        /**
         * As an inner class, the dialog can call the activity's finishAffinity, startActivity and
         * preference helpers and set isCanceled.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The exit ends this activity's affinity group, starts C5N3E6 and shows the
            // interstitial unless the monthly flag is stored. It then sets isCanceled so that
            // neither a tick nor onStop resumes the countdown. finishAffinity only requests the
            // finish, which is why the steps after it still run.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // cerrar activity
                    finishAffinity();

                    // volver a la rutina
                   Intent intent = new Intent(getApplicationContext(), C5N3E6.class);
                   startActivity(intent);


                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }

                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;


                }
            });

            // Only dismisses the dialog; isPaused stays true, so the countdown resumes only when
            // the user presses the continue button.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // The dialog is shown at the end of the constructor, after all its listeners are
            // attached.
            dialog.show();
        }
    }
}
