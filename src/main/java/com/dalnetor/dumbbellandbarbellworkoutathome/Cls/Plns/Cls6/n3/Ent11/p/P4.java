/*
 * Runs a timed screen for one exercise. It shows the exercise's GIF, title and a 40-second
 * countdown as a number and a progress bar, then opens M4 when the countdown ends. Click handlers
 * and lifecycle callbacks share the isPaused, isCanceled, timeRemaining and resumeOnStart fields.
 * Pausing only sets flags, and the running timer then cancels itself. Continuing builds a new
 * timer from timeRemaining. Subscription flags stored in PREF_FILE decide whether the bottom
 * banner and the exit interstitial are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Plays the exercise GIF. Every pause path (info, detail, close, share, pause, back) stops it,
     * and continue and onStart restart it.
     */
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It sets the first timer's length and is also the scale for the
     * progress value of every timer, resumed ones included.
     */
    private int duration;

    private TextView textView;

    /**
     * Default shared preferences. The "pito" and "voz" switches are read from here on each use, so
     * the whistle and spoken messages are on unless a false value is stored.
     */
    private SharedPreferences sharedPref;

    //CUENTA REGRESIVA VOZ//
    private TTSManager ttsManager = null;

    /**
     * Set by every pause path. A running timer that sees this flag cancels itself, and onStop only
     * arranges an automatic resume while it is false.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the arrows or the exit dialog, so the running timer
     * stops and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;


    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // Preferences file holding the subscription flags
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to the app. The application context
     * is used, so the same file is reached from any screen.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored subscription flags is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItemKey) {

        return getPreferenceObject().getBoolean(SubscribeItemKey, false);
    }

    /**
     * commit writes synchronously and returns whether it succeeded. That result is discarded here.
     */
    public void saveSubscribeItemValueToPref(String SubscribeItemKey,
                                             boolean SubscribeItemValue) {
        getPreferenceEditObject().putBoolean(SubscribeItemKey, SubscribeItemValue).commit();

    }

    //ANUNCIOS
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    // We put here our device id to test ads on it
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue restarts from this value,
     * so a timer paused between ticks resumes up to one 100 ms period early or late.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can resume it exactly once.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Evitar cambio de posicion
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //RUTINA INFO
        setContentView(R.layout.activity_clase_ejercicio);
        // Opening the info dialog pauses the GIF and the countdown first. Nothing here resumes
        // them, so the user has to press continue.
        ImageView imageButtonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases6Nivel3Entreno11 dialogInfo = new DialogInfoClases6Nivel3Entreno11(P4.this);
            }
        });

        //EJERCICIOS
        ejercicio0Name = getResources().getString(R.string.z38);
        // ejercicioName is shown as the title and spoken when this countdown ends or is skipped.
        // ejercicio0Name is spoken only when going back to M3.
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);



        //gif de ejercicio
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer4Image = (ImageView) findViewById(R.id.ejer4);
        ejer4Image.setImageResource(R.drawable.ic_ejercicios);
        ejer4Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageViewDia = (ImageView) findViewById(R.id.image);
        imageViewDia.setImageResource(R.drawable.clases_06);


        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Tapping the info area pauses the countdown and opens DetailActCls. Its extras carry the
        // title, description, GIF asset name and video id under the keys "titulo", "desc", "gif"
        // and "video".
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        //To listen for a tap on a LinearLayout:
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        //ANUNCIO BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // A true value for any one of the three subscription keys hides the banner. Otherwise the
        // banner gets an ad request.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            // Don't show ads any more
            mBottomBanner.setVisibility(View.GONE);

        } else {
            //SETTING UP BOTTOM BANNER
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "40";
        // Parsing a fixed string always gives 40, so the first timer runs 40 × 1000 = 40000 ms.
        duration = Integer.parseInt(durationStr);


        //Animacion----------------------------
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the side it fills from, since its progress falls
        // as time runs out.
        progressBar.setRotation(180f);
        textView = (TextView)findViewById(R.id.timer);
        //Animacion----------------------------

        //CUENTA REGRESIVA VOZ//
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Animacion----------------------------
        final long period = 100;
        // The timer ticks every 100 ms. On its last tick the progress value is at most 40 × 1000 /
        // 100 / 10 = 4 units above zero, and onFinish then resets it to 0.
        countDownTimer = new CountDownTimer(duration * 1000, period) {

            public void onTick(long millisUntilFinished) {
                // A timer paused or cancelled through the flags cancels itself on its next tick, up
                // to 100 ms later, and keeps the last timeRemaining it stored.
                if (!isPaused && !isCanceled) {

                    // Integer division floors the seconds, so 39999 ms shows 39 and the last
                    // second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 maps milliseconds onto a 0–100 scale. 40000 ms
                    // gives 40000 / 400 = 100, 20000 gives 50, and 399 gives 0.
                    int progress = (int) (((millisUntilFinished)/(duration*10))) ;
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Plays the whistle and speaks the exercise name, each only if its switch is on, then
            // opens M4. overridePendingTransition(0, 0) makes the switch instant. finishAffinity
            // also finishes the activities below this one in the same task.
            public void onFinish() {
                //audio antes de empezar ejercicio
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finishAffinity();
            }
        }.start();
        //Animacion-----------------------------


        //CERRAR EJERCICIO
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The exit dialog pauses the GIF and the countdown. Its close and continue buttons only
        // dismiss it, so the countdown stays paused until the screen's continue button is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //SHARE
        ImageView imageviewShare = (ImageView) findViewById(R.id.buttonShare);
        // Shares a fixed text through the system chooser. The countdown is paused first because
        // the chooser takes the foreground.
        imageviewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        // Resuming starts a fresh timer from timeRemaining instead of restarting the paused one.
        // The flags are cleared first, so the new timer's first tick is not cancelled at once.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //MENSAJE------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                //Animacion----------------------------
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // The old timer must be cancelled here. With both flags cleared it would keep
                // ticking next to the new one, and both would write timeRemaining and each would
                // open M4 when it finished.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale still uses the full 40 seconds, not the resumed length.
                            // Resuming at 15000 ms continues the bar from 15000 / 400 = 37 instead
                            // of refilling it.
                            int progress = (int) (((millisUntilFinished) / (duration * 10)));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        //MENSAJE------------------------------------------
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
                //Animacion-----------------------------

            }
        });

        //PAUSA
        ImageView imageviewPausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag. The timer cancels itself on its next tick, and timeRemaining
        // keeps the last value it stored.
        imageviewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;


                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });

        //IZQUIERDA
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        // Sets both flags before leaving, so the running timer cancels itself on its next tick and
        // onStop does not arrange a resume. It then opens M3. Plain finish() is used, so only this
        // activity closes.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicio0Name;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        //SKIP
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown. The same flags are set, then M4 opens, just as when the
        // timer runs out, but without the whistle.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });



        //ANUNCIO
        // Create the interstitial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The return value is discarded, so this call has no effect on what follows.
        mInterstitialAd.isLoaded();

        // Listener de cerrar anuncion
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A closed interstitial cannot be shown again, so a new one is requested to have
                // an ad ready for the next exit.
                requestNewInterstitial();
            }
        });


        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF that onCreate started is simply
        // started again.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button's whole handler, including its spoken message, so an
            // interrupted countdown picks up from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted and marked for resume. A countdown
        // the user paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the flag to be seen on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen. It opens the same exit dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit dialog from its constructor, so creating an instance is enough to
     * display it. The dialog can be cancelled with back or by touching outside it, which leaves
     * the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and the ones below it in the task before
                    // the routine screen Clase6Nivel3Entreno11 starts. The interstitial is shown
                    // only when no subscription key is true.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        // Don't show ads any more

                    } else {
                        //ANUNCIO
                        //RUTINA INICIO SALIR
                        mInterstitialAd.show();
                    }
                    // Makes sure the countdown cannot finish in the background and open M4 after
                    // the user has chosen to exit.
                    isCanceled=true;//salir en animacion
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


    /**
     * Loads the banner with the same test-device request that the interstitial uses. The
     * listener's callbacks are empty, so loading and closing change nothing on this screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = null;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Do nothing
            }

            @Override
            public void onAdClosed() {
                // Do nothing
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it stops and restarts its work with the
        // screen. A subscribed user's banner is hidden but still receives these calls.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed. No ad calls are made on
        // it after this.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
