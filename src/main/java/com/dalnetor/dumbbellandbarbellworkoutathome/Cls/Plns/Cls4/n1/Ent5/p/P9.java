/*
 * Runs one timed exercise screen in a workout sequence: it loads the exercise's title, description
 * and animated GIF from resources and assets, then counts down 60 seconds with a text readout and
 * a progress bar. The flags isPaused and isCanceled are shared by every button handler and by both
 * timer callbacks; a handler only sets a flag, the running timer cancels itself on its next tick,
 * and continuar builds a new timer from timeRemaining. When a countdown ends, optional whistle and
 * speech cues play and M9 opens, while the arrow buttons jump straight to M8 or M9. A saved
 * monthly-subscription flag decides whether a banner ad is loaded, and the lifecycle methods
 * pause, resume and destroy that banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.C4N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.DialogInfoClases4Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags read and written by
     * the helpers below; it is separate from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner so that device receives test
     * ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //Teszt készülék id-je
    private AdView mBottomBanner;

    /**
     * Opens PREF_FILE in mode 0 (MODE_PRIVATE) through the application context and returns a fresh
     * editor; writes persist only once the caller commits or applies it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // private mode
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }


    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // private mode
        return pref;
    }


    /**
     * Returns false when the id has never been stored, so a missing subscription record counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }


    /**
     * commit writes synchronously on the calling thread, and its boolean success result is dropped
     * here.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * These two flags are how handlers stop a running timer: onTick checks both and cancels the
     * timer when either is set. isCanceled is set when the screen is being left, and continuar
     * clears both.
     */
    private boolean isPaused =false;
    private boolean isCanceled =false;
    private int duration;
    private GifImageView gifImageView;

    /**
     * Milliseconds left as of the last tick that ran while unpaused; continuar starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart can restart it; a countdown the
     * user paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;

    //DATOS
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO CLASES
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno5(P9.this);
            }
        });

        //OBTENEMOS LOS RECURSOS
        ejercicio0Name=getResources().getString(R.string.z37);
        ejercicioName=getResources().getString(R.string.z32);
        ejercicioDesc=getResources().getString(R.string.Desc_z32);
        // Asset file name that is read below and also passed to DetailActCls as the gif extra.
        ejercicioGif="z32.gif";
        ejercicioVideo="PCZJbQdYpsI";


        //TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        //GIFIMAGEVIEW
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view; if opening or reading fails,
        // the exception is swallowed and the view has no animation, while the rest of the screen
        // still sets up.
        try {
            //Cargar gifs del directorio ASSETS
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ICONO NUMERO
        ImageView iconNumber = (ImageView) findViewById(R.id.ejer9);
        iconNumber.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and replaces its colors with colorRojo.
        iconNumber.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        //INFO
        final String tituloInfo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);

        infoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the details pauses the countdown through the flag. It resumes only when
                // continuar is pressed, because onStart resumes only a timer that onStop itself
                // stopped.
                gifImageView.stopAnimation();
                isPaused =true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", tituloInfo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //Clases abonnált ellenőrzése
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the biyearly and yearly flags hold, and when it is false an ad is requested without
        // reading them.
        boolean isSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribedMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribedBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribedYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Ha a felhasználó nem abonnált
            setUpBottomBanner(); //Akkor megjelenít egy HIRDETÉST
        }


        TextView textPausa=(TextView)findViewById(R.id.textPausa);

        textPausa.setText(R.string.preparate);




        // Default preferences supply the sound settings: "pito" toggles the whistle and "voz" the
        // spoken cues, and each is true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Parsed to 60, so the timer below runs 60 * 1000 = 60000 ms.
        String durationString = "60";
        duration = Integer.parseInt(durationString);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it drains toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. The readout uses integer division, so l = 59950 shows 59, and
        // progress = l / (60 * 10) = l / 600 gives 100 at 60000 ms and 50 at 30000 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {

                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else{
                    // A set flag makes the timer stop itself here. Once cancelled, onFinish does
                    // not run, so no move to M9 happens.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // On normal completion both cues default to on, and the speech repeats
                // ejercicioName, the title shown on this screen.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String first = ejercicioName;

                    ttsManager.initQueue(first);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it with the same affinity,
                // so the back stack holding this exercise is dropped as M9 opens;
                // overridePendingTransition(0, 0) removes the switch animation.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();


        /**
         * CERRAR
         */
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's close and keep-going buttons only dismiss it and leave isPaused
                // set, so the countdown stays stopped until continuar is pressed.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        /**
         * COMPARTIR
         */
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser. The countdown is
                // paused first and is not resumed when sharing returns, since onStop sees it as
                // already paused.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        /**
         * CONTINUAR
         */
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String first = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(first);
                }
                // Both flags are cleared before the new timer starts so its ticks run; otherwise
                // it would cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // The old timer is cancelled so two timers never update the readout or reach
                // onFinish together, for example when continuar is pressed while a countdown is
                // still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded remaining time. Progress still divides by the
                // full duration, so resuming at 30000 ms continues the bar from 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;

                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        String first = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(first);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });


        /**
         * PAUSA
         */
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here: the running timer sees it on its next tick and
                // cancels itself, and timeRemaining keeps the last unpaused value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String first = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(first);
                }
            }
        });


        /**
         * Izquierdo
         *
         */
        ImageView Izquierdo = (ImageView) findViewById(R.id.left);
        Izquierdo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick instead
                // of running on after this screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String first = ejercicio0Name;
                    ttsManager.initQueue(first);
                }

                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike finishAffinity at the end of the countdown, finish closes only this
                // activity.
                finish();
            }
        });


        /**
         * Derecho
         *
         */
        ImageView Derecho = (ImageView) findViewById(R.id.right);
        Derecho.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String first = ejercicioName;

                    ttsManager.initQueue(first);
                }

                // Skipping ahead opens the same next screen as a finished countdown, but without
                // the whistle and without clearing the back stack.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, including the first start, when
        // onCreate has already started it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so an interrupted countdown resumes from timeRemaining
            // with the same speech cue and a fresh timer.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption, and its timer is cancelled at once
        // rather than on its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly: it opens the close dialog and pauses the
        // countdown.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused =true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor; callers create it only for
     * that effect and keep no reference.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina (Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setCancelable(true) lets back or an outside tap dismiss the dialog like the close
            // button, which also leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonKeepGoing = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled makes any remaining timer tick cancel the timer, and the
                    // app returns to C4N1E5 instead of moving on.
                    isCanceled =true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C4N1E5.class));
                }
            });

            buttonKeepGoing.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * SUBSCRIBE
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad is loaded before the listener is attached, and both listener callbacks are empty,
        // so ad events change nothing on this screen.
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
        // mBottomBanner is assigned in onCreate, so a subscriber's hidden banner also receives
        // these pause, resume and destroy calls even though no ad was requested for it.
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
