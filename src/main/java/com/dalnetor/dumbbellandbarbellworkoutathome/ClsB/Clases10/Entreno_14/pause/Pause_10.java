/*
 * Runs the rest countdown between two exercises: it shows the upcoming exercise's name and GIF,
 * counts 90 seconds down on a label and a progress bar, and on finish whistles, speaks the next
 * exercise name and opens MainActivity10. Pausing works through the isPaused and isCanceled flags.
 * Each interrupting handler sets them, the running timer's onTick sees them and cancels itself,
 * and timeRemaining keeps the last ticked value so the resume control can start a fresh timer from
 * there. onStop and onStart reuse that same resume path when the screen is left while running. The
 * banner and the interstitial on exit are shown only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Rest length in seconds, set once in onCreate. It is also the base of the progress divisor,
     * so changing it rescales both the timer and the bar.
     */
    private int duration;

    /**
     * Default shared preferences holding the whistle (pito) and voice (voz) switches; this is
     * separate from the PREF_FILE store read for subscriptions.
     */
    private android.content.SharedPreferences sharedPref;

    private TextView textView;

    private GifImageView gifImageView;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * Upcoming exercise: its name is the screen title, the spoken cue on finish and the text
     * spoken by the forward arrow.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    /**
     * Name of the exercise before the rest, spoken when the back arrow returns to MainActivity9.
     */
    String ejercicio0Name;

    /**
     * isPaused stops ticking but allows a resume; isCanceled marks the countdown as abandoned. The
     * running timer checks both on each tick and cancels itself on its next tick after either is
     * set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    // Define a variable to contain a long value identifying the remaining time of the countdown.

    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Reads the private PREF_FILE store, where subscription flags are kept by key.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user with no stored purchase is treated as unsubscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the value is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m3_22);
        ejercicioName = getResources().getString(R.string.barra_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_5);
        ejercicioGif = "barra_m3_5.gif";
        ejercicioVideo = "_aokq5sk1fw";

        TextView tituloBarra = (TextView)findViewById(R.id.titulo);
        tituloBarra.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory. A failed read is swallowed, which leaves the image
        // empty while the countdown still runs.
        try {
            // Load GIF from binary data
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Do nothing
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Final copies snapshot the strings for the listener, which passes them to DetailActCls
        // under the keys titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info =(LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the rest. Because isPaused is already true,
                // onStop leaves resumeOnStart false, so on return the countdown stays paused until
                // the resume control is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // INICIO CODIGO PARA LOS DIFERENTES SUBS: ANUNCIOS - ACTIVITY HOME ENTRENO

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner is hidden whatever the other
        // two flags hold; when it is false the banner is loaded without checking biyearly or
        // yearly.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref((SubsActivity.biyearlyId))){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref((SubsActivity.yearlyId))){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Lanzamos el BANNER
            setUpBottomBanner();
        }

        // FIN DEL CODIGO PARA LOS DIFERENTES SUBS: ANUNCIOS - ACTIVITY HOME ENTRENO/MUSCULAR

        TextView descanso =(TextView)findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String myString = "90";

        duration = Integer.parseInt(myString);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's fill runs in the opposite direction as its value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();

        ttsManager.init(this);

        // 90 * 1000 gives 90000 ms for the first timer.
        long millisTotal = duration * 1000;
        // Tick interval of 100 ms; the resume timer uses the same value, so progress updates at
        // the same rate after a pause.
        final long countMillis = 100;

        ImageView imageView02 = (ImageView) findViewById(R.id.buttonInfoClases);

        imageView02.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Showing the giant-set dialog pauses the rest, and closing that dialog does not
                // resume it.
                new DialogInfoGiantSet(Pause_10.this);
            }
        });

        countDownTimer = new CountDownTimer(millisTotal, countMillis) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Comprobamos en cada cuenta atrás si se ha presionado el botón de pausa y si hemos cancelado la cuenta atrás

                if (isPaused || isCanceled) {

                    // Pausing happens here rather than in the buttons: the timer stops itself on
                    // the first tick after a flag is set, which leaves timeRemaining at the last
                    // displayed value.
                    cancel();

                } else {

                    // Integer division truncates, so 45900 ms shows 45.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is 900 for 90 s, which maps milliseconds onto 0 to 100: 90000
                    // / 900 = 100 at the start and 45000 / 900 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    // Saved on every running tick; the resume control restarts from this value.
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {

                // Both cues default to on when the setting was never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from the next exercise does not return to this rest screen.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView imageView = (ImageView) findViewById(R.id.buttonClose);

        imageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

                // The exit dialog is shown and the rest is paused while it is open.
                new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageView01 = (ImageView) findViewById(R.id.buttonShare);

        imageView01.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the rest because the chooser covers the screen. Like the other
                // pausing actions, it does not resume on return.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Reanudar la cuenta atrás
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

                // The resume cue is spoken only when voz is on, and it is queued before the timer
                // restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reiniciar el contador con el tiempo restante 100 es el time onTick respecto al método new CountDownTimer(l, 100)

                long millisUntilFinished = timeRemaining;
                long countMillis = 100;

                // The old timer is cancelled before being replaced, so it does not keep ticking
                // the same views. This also covers the performClick from onStart, where onStop has
                // already cancelled it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because it must start from timeRemaining rather than the
                // full duration. Progress still divides by duration * 10, so the bar continues
                // where it stopped; for example, resuming at 30000 ms gives 30000 / 900 = 33.
                countDownTimer = new CountDownTimer(millisUntilFinished, countMillis) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Comprobamos en cada cuenta atrás si se ha presionado el botón de pausa y si hemos cancelado la cuenta atrás

                        if (isPaused || isCanceled) {

                            cancel();

                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer cancels itself on its next tick and keeps
                // timeRemaining for the resume control.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the timer cancel on its next tick and stops onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // The back arrow returns to the previous exercise screen. It uses finish() rather
                // than finishAffinity, so the screens below stay in the back stack.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // The forward arrow skips the rest and opens the same screen the countdown opens
                // on finish, but without the whistle.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        // INICIO ANUNCIOS EN MAIN //

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Loaded now so an interstitial is ready when the user chooses to exit through the dialog.
        String ad_id = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(ad_id);
        mInterstitialAd.isLoaded();

        // A new ad is requested after each close, so one is loading for the next exit; the first
        // request is made just below.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        // FIN ANUNCIOS EN MAIN //

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume is not repeated. performClick goes
        // through the same path as the user pressing resume, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. If the user had already
        // paused or left, the screen stays paused when they return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses the rest and asks through the exit dialog.
        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class so its buttons can reach the activity's preferences, interstitial, isCanceled
     * and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit opens Clase10ActivityEntreno14 and shows the interstitial only when the
                    // monthly flag is false, since the nested reads do not change the outcome. It
                    // then sets isCanceled so the paused timer is never resumed before finish().
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno14.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref((SubsActivity.biyearlyId))) {
                            getSubscribeItemValueFromPref((SubsActivity.yearlyId));
                        }
                    } else {
                        // Lanzamos el INTERSTIAL
                        mInterstitialAd.show();

                    }

                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the countdown stays paused until the resume control
            // is pressed.
            buttonCont.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request marked for the DEVICE_ID test device and loads it into the interstitial. It
     * is called from onCreate and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner; it is called only from onCreate, and only when the monthly flag is
     * false.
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

        // The banner follows the activity's lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy. The null checks skip this when the banner view was not found.
        if (mBottomBanner!=null) mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!=null) mBottomBanner.destroy();
    }

}
