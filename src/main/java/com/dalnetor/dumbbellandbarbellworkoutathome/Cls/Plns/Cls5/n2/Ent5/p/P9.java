/*
 * Runs a single timed exercise screen: it shows the exercise title and a GIF from assets, counts
 * down 55 seconds on a text view and a progress bar, and at the end plays a whistle and/or speaks
 * the exercise name according to the "pito" and "voz" settings before opening M9 and calling
 * finishAffinity. Pausing works through the shared isPaused and isCanceled flags: a handler that
 * sets either makes the running timer cancel itself on its next tick, and timeRemaining keeps the
 * last value so the continuar button can start a fresh timer from it. The left and right buttons
 * stop the countdown and open M8 or M9 directly, while the close button and the back key open an
 * exit dialog. onStop and onStart pause and resume a running countdown when the screen leaves
 * view, and subscription flags in a private preferences file decide whether the banner ad is
 * loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    /**
     * Default preferences of the app, read for the "pito" and "voz" flags; both count as true when
     * the key is absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 55 in onCreate; the progress formula divides by duration
     * * 10, which turns the remaining milliseconds into a value from 100 down to 0.
     */
    private int duration;

    //sonido
    private TTSManager ttsManager = null;
    /**
     * Every onTick reads isPaused and isCanceled and cancels the timer when either is true.
     * isCanceled is set only when leaving the screen through left, right or salir; isPaused is
     * also set by the pause, info, share and close handlers and by onStop; continuar clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar builds its replacement
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes a countdown the system
     * interrupted but not one the user paused.
     */
    private boolean resumeOnStart = false;

    /*AdMob*/
    private AdView mBottomBanner;

    /**
     * Private preferences file that holds the subscription booleans, kept apart from the default
     * preferences used for the sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Detail
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //info
    String ejercicio0Name;

    //gif
    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so a device with no stored subscription record gets
     * the banner ad.
     */
    public boolean getSubscribeItemValueFromPref(String fileName){
        return getPreferenceObject().getBoolean(fileName, false);
    }
    /**
     * commit() writes synchronously and returns a success flag, which this method does not pass
     * on.
     */
    public void saveSubscribeItemValueToPref(String fileName, boolean value){
        getPreferenceEditObject().putBoolean(fileName,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused, so the countdown halts on its next tick before the info
        // dialog class is constructed with this activity.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno5(P9.this);
            }
        });

        // ejercicio0Name is spoken when moving back with left; ejercicioName is the title, is
        // spoken on right and when the countdown ends, and is passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array because GifImageView takes bytes; if the asset
        // can't be opened the IOException is swallowed, the view shows no GIF and the countdown
        // still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));  // cargar gif
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Barra actionBar
        ImageView ejercicio9 = findViewById(R.id.ejer9);
        ejercicio9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's alpha and fills it with colorRojo.
        ejercicio9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        //Opcion
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the four values under the keys titulo, desc, gif and
                // video; the countdown here stays paused and resumes only through continuar.
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // AdMob remover
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration = 55, so the first timer runs for 55000 ms with a tick every 100 ms.
        duration = Integer.parseInt("55");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it empties from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized with the activity before any initQueue call from the timers or buttons.
        ttsManager.init(this);

        //numero de segundos a cuenta atras multiplicados ^ 1000
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    // Integer division truncates, so 54999 ms shows as 54 and the final second
                    // shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Worked example: millisUntilFinished / 550 gives 100 at 55000 ms, 50 at 27500
                    // ms and 0 below 550 ms, so the cast to int never loses range.
                    int progreso = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progreso);
                    timeRemaining = millisUntilFinished;
                }else{
                    // Once a flag is set, this tick stops the timer instead of updating, and
                    // timeRemaining keeps the value from the previous running tick.
                    cancel();
                }
            }

            public void onFinish() {
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                //ir
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, while left and right call only finish.
                finishAffinity();
            }
        }.start();

        //Cerrar dialog
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The exit dialog is shown, then the GIF and countdown are paused while it is
                // open.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the link in shareSubText as plain text through a chooser; the countdown
                // stays paused until continuar.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareSubText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareSubText);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the sn_weiter string when "voz" is on, then restarts the animation and
                // clears both flags so the new timer's ticks take effect.
                if(sharedPref.getBoolean("voz",true)){
                    String text2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text2);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Canceling first keeps two timers from ticking at once if continuar is pressed
                // while a timer is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining but keeps duration in the progress formula, so at
                // 27500 ms left the bar resumes at 50 instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText("" + millisUntilFinished / 1000);
                            int progreso = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one checks the "pito" and "voz" settings
                    // before speaking.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        //ir
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the running timer cancels itself on its next tick, within about 100
        // ms.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text2);
                }
            }
        });
        //Anterior / siguiente ejercicio
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the old timer on its next tick and stops onStop from
                // marking it for resume after this screen is left.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                //ir
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as left, but it speaks ejercicioName and opens M9, the same screen the
                // countdown opens when it ends.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //ir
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
        // The animation is restarted here, and a countdown paused by onStop resumes. If the user
        // set isPaused, the countdown still waits for continuar.
        gifImageView.startAnimation();
        // Resuming goes through continuar's click handler, so it also cancels any old timer,
        // builds a new one from timeRemaining and speaks the sn_weiter text when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume; countDownTimer is canceled
        // directly here instead of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never closes the screen on its own; the exit
        // dialog's salir button does that.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, so callers only need to create an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // cerrar and the dialog's continuar only dismiss it; isPaused stays true, so the
            // countdown waits for the activity's continuar button.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so that onStop does not mark the countdown
                    // for resume; C5N2E5 is then started from the application context.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        //Bottom
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events trigger nothing here.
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
        // The banner receives the activity's resume, pause and destroy calls even when it is
        // hidden for subscribers; the null checks cover a layout without av_bottom_banner.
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
