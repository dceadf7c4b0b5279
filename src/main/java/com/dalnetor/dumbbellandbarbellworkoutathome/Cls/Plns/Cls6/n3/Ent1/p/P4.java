/*
 * Runs one timed exercise step of a workout screen: a 40-second countdown drives a progress bar
 * and a seconds label while an animated GIF of the exercise plays. Pausing, closing, sharing or
 * opening exercise details sets isPaused, and the running timer cancels itself on its next tick.
 * The play button then builds a fresh timer from timeRemaining. When a timer finishes, or the user
 * taps next or back, the screen optionally whistles and speaks, then opens M4 or M3. Subscription
 * flags read from the private MyPrfDB store decide whether the bottom banner loads and whether the
 * interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    /**
     * isPaused and isCanceled are read by every timer tick; setting either one makes the next tick
     * cancel that timer. Both are cleared only by the play button.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last remaining time seen by an unpaused tick. It is the starting length for the timer the
     * play button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the countdown was running, so that onStart can restart it. A countdown
     * the user paused stays paused across stop and start.
     */
    private boolean resumeOnStart = false;


    /**
     * ejercicio0Name is spoken when going back to M3, and ejercicioName when moving on to M4.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    /**
     * Holds the subscription flags. Sound and voice settings live in the default preferences
     * instead.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * SharedPreferences, it is private to the app and cannot be shared by other apps.
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The application context gives the same file whichever
        // activity asks for it.
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false for a key that was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(final String key, boolean value) {
        // commit() writes synchronously, and its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixing portrait orientation avoids recreation on rotation, which would rebuild the timer
        // from the full 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here and in the other handlers, stopping the GIF and setting isPaused only halts
                // the countdown on the next tick. Nothing restarts it until play is tapped.
                gifImageView.stopAnimation();

                isPaused = true;

                DialogInfoClases6Nivel3Entreno1 dialogInfoClases = new DialogInfoClases6Nivel3Entreno1((P4.this));
            }

        });


        ejercicio0Name =getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        // Final copies are needed because the anonymous listener below captures them. The fields
        // could change later, but these values cannot.
        final String title1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;


                // DetailActCls reads the extras under the keys titulo, desc, gif and video. The
                // countdown stays paused on return, since onStop saw isPaused already true.
                Intent detail = new Intent(P4.this, DetailActCls.class);
                detail.putExtra("titulo", title1);
                detail.putExtra("desc", desc1);
                detail.putExtra("gif", gif1);
                detail.putExtra("video", video1);
                startActivity(detail);
            }
        });

        // Configure bottom ad.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and
        // otherwise it is loaded. The biyearly and yearly checks only repeat GONE.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { setUpBottomBanner();
        }


        TextView txtPausa = (TextView) findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        // Default preferences supply the pito (whistle) and voz (voice) switches. Both default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String value = "40";
        // duration is in seconds. It is used both for the timer length and for scaling the
        // progress bar.
        duration = Integer.parseInt(value);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms. The int product fits easily before widening to long.
        long milliseconds = duration*1000;

        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 (400 here) maps the remaining time onto 0 to 100.
                    // For example, 40000 ms gives 100, 20000 ms gives 50, and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick is how a pause takes effect. The last
                    // timeRemaining written before the pause is kept for resuming.
                    cancel();
                }
            }

            @Override
            public void onFinish()
            {
                // The whistle and the spoken exercise name happen before navigation. The speech is
                // queued through ttsManager, which was initialised in onCreate.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());

                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from M4 does not return here.
                finishAffinity();
            }
        }.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the object shows the dialog; its constructor does all the work.
                // isPaused is set so the countdown stops while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A sn_weiter phrase is spoken each time play is tapped, including the automatic
                // tap from onStart.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced. If a tick had not yet run, it
                // could otherwise keep counting alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer starts from timeRemaining, not from the full duration, so progress
                // continues from where it stopped. With 25300 ms left, the bar resumes at 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;


                // Pause speaks sn_pause but does not cancel the timer directly. The next tick, at
                // most about 100 ms later, does that.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }

        });



        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;

                // isCanceled, unlike isPaused, is never cleared by this screen except via play. It
                // marks that this activity is being left.
                isCanceled = true;


                if(sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // finish() here, unlike finishAffinity on completion, closes only this activity.
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();


            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;

                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Next opens the same M4 step that timer completion opens, but with no whistle,
                // and it finishes only this activity.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });


        // The interstitial uses the application context. It is shown only from the exit dialog for
        // users without the monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad ready for the next exit. The first load is
        // requested just below.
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
        // onStart also runs right after onCreate, so the GIF is started a second time there, which
        // has no further effect.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not resume twice.
        // performClick runs the play handler, which restarts the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption. One the user paused, or one left via
        // next or back, stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back is replaced by the exit-confirmation dialog. The activity is left only through that
        // dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);

        gifImageView.stopAnimation();

        isPaused = true;


    }



    /**
     * Loads the banner with the test-device id. The listener callbacks are empty, so load and
     * close events change nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Add an AdListener to the AdView.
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
        // The null check covers the case where the banner view was not found in the layout. pause,
        // resume and destroy are forwarded to the banner to match this activity's lifecycle.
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

    /**
     * Exit-confirmation dialog built and shown by its constructor. Tapping outside it, the close
     * icon or continue only dismisses it, and the countdown stays paused until play is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog
                    .findViewById(R.id.buttonSalir);


            Button buttonContinuar = (Button) dialog
                    .findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity runs before the new activity starts, so Clase6Nivel3Entreno1
                    // becomes the screen the user returns to. The interstitial is still shown from
                    // this finishing activity.
                    finishAffinity();

                    Intent salir = new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class);
                    startActivity(salir);

                    // As with the banner, only the monthly flag matters. The interstitial is shown
                    // whenever it is false; if no ad has loaded yet, nothing appears.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else { mInterstitialAd.show();
                    }

                    // Setting this blocks any leftover tick and stops onStop from scheduling a
                    // resume.
                    isCanceled = true;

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


    private void requestNewInterstitial() {
        // Each request is built with the same test-device id as the banner. Calling loadAd again
        // replaces the ad that was shown and then closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
