/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise GIF from assets, hides
 * the unused progress-strip icons, highlights one icon, and counts down 40 seconds with a reversed
 * progress bar. When the countdown ends it plays a whistle and speaks the exercise name (each only
 * if its preference allows), then opens M3 and clears the task with finishAffinity. Pause,
 * continue, stop and start share isPaused, isCanceled and timeRemaining: a pause is only acted on
 * at the next tick, and continuing rebuilds the timer from the saved remainder. A bottom banner ad
 * is loaded unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.DialogInfoClases6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by pause, dialogs, the info screen and stopping; the running timer reads it on each tick
     * and cancels itself, so the countdown stops within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by left, right or the exit dialog, so any tick still pending cancels the
     * timer instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continue restarts the timer
     * from this value. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart resumes it through the
     * continue button.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    //for ads
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE, so only this app reads the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // A flag that was never stored reads as false, so a user with no stored purchase is
        // treated as not subscribed and sees ads.
        return pref.getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously and returns only once the value is stored, so a read right
        // after sees the new value.
        editor.commit();
    }

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps a rotation from recreating the activity, which would run
        // onCreate again and restart the 40-second timer from the start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoRutina = findViewById(R.id.buttonInfoClases);
        buttonInfoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown and GIF are paused first; the timer does not resume when this
                // dialog closes, so the user must press continue.
                new DialogInfoClases6Nivel1Entreno20(P3.this);
            }
        });

        // ejercicio0Name is spoken when going back to M2, and ejercicioName when moving forward or
        // when the timer ends.
        ejercicio0Name = getResources().getString(R.string.z79);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        //ocultar items en barra de progreso
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);

        // This sequence uses fewer steps than the shared layout provides, so icons 11 to 15 are
        // removed from the progress strip with GONE, which also frees their space.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        //asignar nombre
        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // The whole asset is read into memory because GifImageView takes a byte array. If the
            // asset is missing, the IOException is ignored: the GIF stays blank but the timer
            // still runs.
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer3);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's shape red, marking ejer3 as the current step in the progress
        // strip.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView icono = (ImageView) findViewById(R.id.image);
        icono.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener capture the values as they are now.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P3.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                // Opening the detail screen pauses the countdown, and returning does not resume it
                // on its own. onStop sees isPaused already true, so resumeOnStart is not set
                // either.
                startActivity(i);
            }
        });

        // ads ----
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is set the banner is hidden (the nested checks
        // only hide it again), and otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        final TextView txtPausa = (TextView) findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The step length is 40 seconds; duration keeps it for the progress formula and mySecond
        // gives 40000 ms for the timer.
        int mySecond = Integer.parseInt("40");
        duration = mySecond;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS engine is started here so that later initQueue calls for pause, continue and
        // navigation have an engine to speak with.
        ttsManager.init(this);

        long timerInMilliseconds = mySecond * 1000;

        // timer
        countDownTimer = new CountDownTimer(timerInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds shown: 39999 ms displays as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10 = 400, so 40000 ms gives 100, 20000 ms gives 50
                    // and 399 ms gives 0: the percentage of the full 40 seconds still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never cancels the timer directly; it is cancelled here on the first
                    // tick after isPaused or isCanceled becomes true, and timeRemaining keeps its
                    // last value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound preferences default to true, so the whistle and voice play until the
                // user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    final String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task, so M3
                // becomes the only screen in the stack.
                finishAffinity();
            }

        }.start();

        // init click
        // cerrar
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog pauses the countdown; choosing continue in that dialog only
                // closes it, so the timer stays paused until the continue button is pressed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // compartir
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String mShareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, mShareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // continuar
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)){
                    final String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see a flag still set and cancel it straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume the countdown from where it was paused
                long timerInMilliseconds1 = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never run together,
                    // write timeRemaining and each open M3.
                    countDownTimer.cancel();
                }
                // The new timer runs only for the saved remainder, but progress still divides by
                // the full duration. For example, resuming at 15000 ms shows 37 and carries on
                // falling from there.
                countDownTimer = new CountDownTimer(timerInMilliseconds1, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){
                            final String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // pausa
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops at its next tick, and continue rebuilds it
                // from timeRemaining.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    final String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        // left
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the pending timer cancels itself rather than firing
                // onFinish after this screen has left.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    final String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }
                Intent i = new Intent(P3.this, M2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish, unlike onFinish's finishAffinity, removes only this screen, and the
                // previous step M2 is started in its place.
                finish();
            }
        });

        // right/skip
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    final String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                Intent i = new Intent(P3.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Skipping goes to the same next step M3 as the timer's end, but without the
                // whistle, and it keeps the rest of the stack.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, so the countdown resumes from timeRemaining
            // and, if voice is on, the continue phrase is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked to resume, so a user's own pause survives a
        // trip away from the app.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling at once, instead of waiting for a tick, stops the timer from finishing
            // and opening M3 while the app is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog and does not leave directly.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the exit dialog at once; it reads and writes the
     * activity's fields, including isCanceled.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, the same as the close icon or
            // continue, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so that no tick still pending can update
                    // views or start M3.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // ads ----
    private void setUpBottomBanner(){
        // The request is marked for the DEVICE_ID test device and loaded straight into the banner
        // from the layout.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {}
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is always assigned in onCreate, so these null checks only matter if onCreate
        // stopped before reaching it.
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
}
