/*
 * Runs one timed exercise screen. It shows the exercise's animated GIF from assets and counts down
 * 40 seconds on a text view and a progress bar. When the count ends, or the right arrow is
 * pressed, it moves to M14, and the left arrow moves to M13. The countdown is controlled only
 * through the shared isPaused and isCanceled flags: each tick checks them and cancels its own
 * timer, and resuming builds a fresh timer from timeRemaining. onStop and onStart pause and resume
 * a running count. Banner and interstitial ads are set up unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken only when the left arrow leads back to M13. The other four values
     * describe this screen's exercise and are passed to DetailActCls.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * This file holds only the subscription flags. The sound and voice settings live in the
     * default preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    private SharedPreferences.Editor getPreferenceEditObject() {SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); return pref.edit();}
    public boolean getSubscribeItemValueFromPref(String key) {return getPreferenceObject().getBoolean(key, false);}
    /**
     * commit() writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean  value) {getPreferenceEditObject().putBoolean(key, value).commit();}

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Updated on each running tick and kept when ticks stop. The play button uses it as the length
     * of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the count was running, so onStart restarts the timer only if the
     * screen left while it was counting.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // The button sets isPaused instead of cancelling the timer, so the count stops at its next
        // tick and stays stopped until the play button is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(P14.this);
            }
        });

        // Variable Nombre Ejercicio
        ejercicio0Name = getResources().getString(R.string.z45);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        TextView eName = P14.this.findViewById(R.id.titulo);
        eName.setText(ejercicioName);


        // Assigned here and used by the listeners, onStart, onStop and the dialog. Every path that
        // stops or starts the count also stops or starts the animation.
        gifImageView = P14.this.findViewById(R.id.gifImageView);

        InputStream inputStream;
        try {
            // The whole GIF is read into memory for GifImageView. If the asset can't be opened,
            // the view gets no frames and the rest of the screen is still set up.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}


        ImageView ejercicioIcon = findViewById(R.id.ejer14);
        ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with colorRojo.
        ejercicioIcon.setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageFlip = P14.this.findViewById(R.id.image);
        imageFlip.setImageResource(R.drawable.clases_06);

        // These final locals give the info listener fixed copies of the exercise data to put into
        // the DetailActCls intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The biyearly and yearly flags
        // are read only inside that branch, so when the monthly flag is false, setUpBottomBanner
        // runs whatever those two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        // Texto debajo
        TextView textNombre = findViewById(R.id.textPausa);
        textNombre.setText(R.string.preparate);

        // Variables del temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // This is the countdown length in seconds. It also sets the divisor for the progress: 40
        // gives a 40000 ms timer and a divisor of 400.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Mueve la posicion del progress

        textView = (TextView) findViewById(R.id.timer);

        // The TTSManager is initialised once here and shared by the finish, pause, play and arrow
        // handlers, which queue text only when the "voz" setting is on.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Clase para el temporizador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled){
                // Integer division rounds the seconds down, for example 39950 ms shows 39.
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // 1000 = una check, 100 = 10 checks
                int percent = (int) (millisUntilFinished / (duration * 10));

                // The value is the remaining share of the full duration: 20000 ms / (40 * 10) =
                // 50, and the full 40000 ms gives 100.
                progressBar.setProgress(percent);
                timeRemaining = millisUntilFinished;
                }else{
                    // A tick after a pause or cancel stops this timer for good. timeRemaining
                    // still holds the value from the last running tick.
                    cancel();
                }
            }

            public void onFinish() {

                // Both settings default to true, so the whistle and the speech happen unless the
                // user has turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    // pitido al acabar
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }

                progressBar.setProgress(0);

                // Reaching zero opens M14 with no transition animation. finishAffinity() closes
                // this activity and the ones below it in the task, so back does not return here.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // No animaci√≥n entre aztivities
                finishAffinity(); // cierra todas las acivities
            }

        }.start(); //Starts the timer immediately


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows as soon as it is built. Pausing here means dismissing it with
                // close or continue leaves the count stopped until play is pressed.
                new P14.DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Compartir App
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The chooser lets the user pick the target app. The timer stays paused after
                // returning.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);

                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        // Reanudar Cuenta Atras
        ImageView playbutton = findViewById(R.id.continuar);
        playbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Resuming always clears both flags, including after a left or right arrow set
                // isCanceled. onStart also reaches this code through performClick, so the resume
                // phrase is spoken there too.
                if(sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming cancels the earlier timer and starts a new one from timeRemaining.
                // Progress is still scaled by the full duration, so the bar does not jump back to
                // 100.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, paused with 23400 ms left, the new timer runs 23400 ms, and its
                // first tick shows 23 and a bar near 23400 / 400 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled){

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percent = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;

                        }else{
                            cancel();
                        }
                    }

                    // This repeats the first timer's finish: optional whistle, optional speech of
                    // ejercicioName, then opening M14 and closing the task's activities.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            // pitido al acabar
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String txt = ejercicioName;
                            ttsManager.initQueue(txt);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0); // No animacion entre aztivities
                        finishAffinity(); // cierra todas las acivities
                    }

                }.start(); //Starts the timer immediately


            }
        });


        // Pausar Cuenta Atras
        ImageView pausebutton = findViewById(R.id.pausa);
        pausebutton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // The running timer stops at its next tick, at most 100 ms later, and
                // timeRemaining keeps the last value shown.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView leftbutton = findViewById(R.id.left);
        leftbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Setting isCanceled stops the tick updates, and finish() leaves only this
                // activity. The previous exercise's name is announced as M13 opens.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicio0Name;
                    ttsManager.initQueue(txt);
                }

                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // No animacion entre aztivities
                finish(); // cierra activity
            }
        });

        ImageView rightbutton = findViewById(R.id.right);
        rightbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // This leads to the same screen as a finished count but closes only this activity,
                // not the task's others.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // No animacion entre aztivities
                finish(); // cierra activity
            }
        });


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each close a new ad is requested, so a later show() has a loaded ad.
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
        // This runs after onCreate on first start too. resumeOnStart is false then, so only the
        // animation restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // This pauses the count only if it was running. A count already paused by a button, the
        // dialog or the info screen stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once, not at the next tick, so no finish can fire while
            // the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not close the screen. It opens the same confirmation dialog as the close
        // button and pauses the count.
        new P14.DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * This is called once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * This loads a banner request, and it runs only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad was loaded successfully.
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These forward the activity lifecycle to the banner view. The null checks cover a view
        // that was never found.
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
     * Each instance builds its dialog, wires the three buttons and shows it from the constructor,
     * so callers create it only for that side effect and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets dialog_cerrar_rutina draw its own shape
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Salir de rutina y comienzas de nuevo
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This restarts from the Clase6Nivel1Entreno18 screen before this activity
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));

                    // The interstitial is shown only when the monthly flag is false. The other two
                    // flags are read inside the monthly branch, and their results are not used.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                       // Interstitial Ad
                        mInterstitialAd.show();

                    }

                    // isCanceled keeps any tick that arrives before finish() completes from
                    // updating the views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                        }
                    });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing only closes the dialog. isPaused is still true, so the user must
                    // press play to continue the count.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
