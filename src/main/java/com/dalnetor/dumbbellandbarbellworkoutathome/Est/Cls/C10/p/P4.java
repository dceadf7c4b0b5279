/*
 * Runs one 30-second timed exercise step in a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, then counts down with a text timer and a progress bar. When the
 * countdown ends it can play a whistle and speak a name, then opens M4. The pause, continue,
 * arrow, close and back handlers coordinate through the shared isPaused, isCanceled and
 * timeRemaining fields, and each resume builds a fresh timer from the time left. The arrows jump
 * straight to M3 or M4, and close or back asks through a dialog before leaving for C10Act. The
 * banner and interstitial ads are used only when the monthly subscription flag in MyPrfDB is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.C10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    /**
     * Subscription flags are read from this named preference file, while the whistle and voice
     * switches come from the default shared preferences, so the two settings live in separate
     * stores.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicio0Name is spoken when stepping back to M3, and ejercicioName is spoken when moving
     * on to M4. The title, description, GIF file name and video id are passed to the detail
     * screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left as of the last running tick, and it is the starting length of
     * the timer that the continue button builds. It stays at 0 until the first tick.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the flag is on disk when this returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixing portrait means a rotation does not recreate the activity, which would otherwise
        // start a second countdown from onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_37);
        ejercicioName = getResources().getString(R.string.est_38);
        ejercicioDesc = getResources().getString(R.string.Desc_est_38);
        ejercicioGif = "est_38.gif";
        ejercicioVideo = "3HSs4HsqyOk";

        // Slots ejer8 through ejer15 of the shared layout are hidden on this screen.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView nameEjercicio = findViewById(R.id.titulo);
        nameEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the exception is swallowed and the screen runs
        // without an animated image.
        try {
            InputStream imgStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(imgStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with colorRojo.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_10);

        final  String titulo = ejercicioName;
        final  String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video =ejercicioVideo;

        LinearLayout layDetail = findViewById(R.id.info);
        layDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the details pauses the countdown, and it stays paused on return until
                // continue is pressed, because onStop sees isPaused already true and does not set
                // resumeOnStart.
                Intent intent2 = new Intent(P4.this, DetailActCls.class);
                intent2.putExtra("titulo", titulo);
                intent2.putExtra("desc", desc);
                intent2.putExtra("gif", gif);
                intent2.putExtra("video", video);
                startActivity(intent2);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch. When it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner loads even if the biyearly or
        // yearly flag is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        final TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        //obtener las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown length in seconds. For example, 30 gives 30000 ms, and the progress
        // divisor duration*10 becomes 300.
        duration = Integer.parseInt("30");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value drain from the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P4.this);

        long longDuration = 1000 * duration;
        // The timer ticks every 100 ms. Each tick either stops the timer, if a pause or navigation
        // flag is set, or updates the display and records timeRemaining.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(longDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 29950 ms shows as 29.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis/(duration*10) scales the remaining time to a 0..100 range. For
                    // example, 15000/300 = 50, and the full 30000/300 = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            // Runs only when the countdown reaches zero without being cancelled. Both settings
            // default to on when never saved.
            public void onFinish() {
                //si el sonido del silbato es true entonces
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                //si la voz es true entonces
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                //cuando la cuenta atrás haya terminado, se cambiara el progressBar
                progressBar.setProgress(0);

                //Se lanzará la siguiente actividad.
                Intent intent3 = new Intent(P4.this, M4.class);
                startActivity(intent3);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the ones below it in the same task,
                // unlike the arrow handlers, which finish only this one.
                finishAffinity();
            }
        }.start();

        //Botones
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog constructor shows itself. The countdown stops on its next tick
                // because isPaused is set.
                DialogCerrarRutina alert = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the workout in the same way as the details button, before the
                // system chooser takes focus.
                Intent intent= new Intent (Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body= "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,body);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });
        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue clears both flags and replaces any running timer with a new one that
                // starts from timeRemaining. Cancelling the old timer first prevents two timers
                // from ticking together. For example, a pause at 12400 ms resumes with a 12400 ms
                // timer.
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale still uses the full duration, not remainingTime, so the
                            // bar resumes at the same level it was paused at.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same completion path as the first timer: an optional whistle and voice, then
                    // M4 with no transition animation.
                    public void onFinish() {
                        //si el sonido del silbato es true entonces
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        //si la voz es true entonces
                        if (sharedPref.getBoolean("voz", true)){
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        //Se lanzará la siguiente actividad.
                        Intent intent3 = new Intent(P4.this, M4.class);
                        startActivity(intent3);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The running timer cancels itself on its next tick,
                // at most about 100 ms later, and timeRemaining keeps the last displayed value.
                gifImageView.stopAnimation();

                isPaused = true;

                //si la voz es true entonces
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });
        ImageView flechaIzq = findViewById(R.id.left);
        flechaIzq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused makes onStop skip the auto-resume logic,
                // since this activity is finishing.
                isPaused = true;
                isCanceled = true;

                //si la voz es true entonces
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                //Se lanzará la actividad anterior.
                Intent intent3 = new Intent(P4.this, M3.class);
                startActivity(intent3);
                overridePendingTransition(0, 0);

                finish();
            }
        });
        // Skipping forward goes to the same M4 screen that the finished countdown opens, but
        // without the whistle.
        ImageView flechaDer = findViewById(R.id.right);
        flechaDer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //si la voz es true entonces
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                //Se lanzará la siguiente actividad.
                Intent intent3 = new Intent(P4.this, M4.class);
                startActivity(intent3);
                overridePendingTransition( 0, 0);

                finish();
            }
        });

        // An interstitial is loaded as soon as the screen opens, so it can be shown immediately
        // when the user confirms leaving the routine.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                // Loads the next interstitial after one is dismissed, so a later show has an ad
                // ready.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a repeated onStart cannot resume twice.
        // performClick goes through the continue handler, which also speaks the continue phrase
        // when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resumption. A user
        // pause or a navigation away is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the exit dialog instead of closing the screen, and it
        // pauses the countdown the way the close button does.
        DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog inside its constructor. Only the exit button leaves.
     * The close and continue buttons just dismiss the dialog, which leaves the countdown paused
     * until continue is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the rounded look of the custom layout show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);

            Button si = dialog.findViewById(R.id.buttonSalir);
            Button no = dialog.findViewById(R.id.buttonContinuar);

            //boton cerrar el diálogo
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //Botón para salir de la rutina
            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens C10Act, shows the interstitial for users without the monthly
                    // flag, and then finishes this screen. isCanceled keeps onStop from scheduling
                    // a resume.
                    startActivity(new Intent(getApplicationContext(), C10Act.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId )) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId )) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId )) {
                            }
                        }
                    } else {
                        // show() is called whether or not a load has completed.
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            //Botón para continuar la rutina
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Every request, for both the interstitial and the banner, is built with the DEVICE_ID
        // test-device entry.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for non-subscribers. It starts the banner load and attaches a listener whose
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner's pause, resume and destroy calls follow this activity's lifecycle, so its ad
        // refresh stops while the screen is not in the foreground.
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
