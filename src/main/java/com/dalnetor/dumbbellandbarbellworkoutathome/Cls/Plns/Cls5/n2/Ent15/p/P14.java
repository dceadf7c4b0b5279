/*
 * Runs one timed exercise screen inside a workout sequence. It shows the exercise's title and
 * animated GIF and counts 40 seconds down on a text label and a progress bar. When the count ends,
 * or when the user taps forward or back, it moves to the next or previous screen. Pause, continue,
 * info, share and close all share the isPaused and isCanceled flags. Each running CountDownTimer
 * checks those flags on every tick, and timeRemaining carries the count from one timer to the
 * next. Subscription flags stored in MyPrfDB decide whether the banner and interstitial ads are
 * loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Holds the subscription flags. The voice and whistle settings are read from the default
     * shared preferences instead, so the two must not be confused.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A purchase id that was never saved reads as false, so an unknown id counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(purchaseId, false);
    }
    public void saveSubscribeItemValueToPref(String purchaseId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously and blocks until the flag is stored; its boolean result is
        // ignored.
        editor.putBoolean(purchaseId, value).commit();
    }

    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches. Both default to
     * true when they are unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds. The tick handlers also use it to scale remaining
     * milliseconds into progress units.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * While true, the next tick of the current timer cancels that timer. This is how pause, the
     * info and share buttons and the close dialog stop the count.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving through the forward or back arrows or the exit button. Together with
     * isPaused, it tells onStop not to arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a running tick. The continue button starts a new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the count was running. onStart then resumes the count by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * Name announced when moving back; ejercicioName is announced when moving forward or when the
     * count finishes.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttoninfo.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Opening the info dialog stops the animation and pauses the count. Resuming is
               // left to the continue button.
               gifImageView.stopAnimation();
               isPaused = true;
               DialogInfoClases5Nivel2Entreno15 info = new DialogInfoClases5Nivel2Entreno15(P14.this);
           }
        });

        ejercicio0Name = this.getResources().getString(R.string.z83);
        ejercicioName = this.getResources().getString(R.string.z32);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        TextView tv = (TextView) findViewById( R.id.titulo );
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Reads the whole asset into memory because GifImageView takes raw bytes. If the asset
            // cannot be opened, the catch leaves the view without an animation and the screen
            // carries on.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView img = (ImageView) findViewById(R.id.ejer14);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img3 = (ImageView) findViewById(R.id.image);
        img3.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous click listener capture the exercise data passed on to
        // DetailActCls.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttoninfo0 = (LinearLayout) findViewById(R.id.info);
        buttoninfo0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before leaving for the detail screen. Because isPaused is now true,
                // onStop will not arm an automatic resume, and the user has to press continue on
                // return.
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. When it is true, the banner is
        // hidden; the bi-yearly and yearly checks nested under it only hide it again.
        boolean mSubscribedToMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (mSubscribedToMonthly == true) {
            mBottomBanner.setVisibility(AdView.GONE);
            boolean mSubscribedToBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (mSubscribedToBiYearly == true) {
                mBottomBanner.setVisibility(AdView.GONE);
                boolean mSubscribedToYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (mSubscribedToYearly == true){
                    mBottomBanner.setVisibility(AdView.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView tv2 = (TextView) findViewById(R.id.textPausa);
        tv2.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives a 40-second exercise.
        duration = Integer.parseInt("40");
        //Obtenemos la referencia al elemento ProgressBar del layout xml
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        //Hacemos que empiece desde abajo
        progressBar.setRotation(180.0f);
        textView = (TextView) findViewById(R.id.timer);

        //TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(P14.this);

        //TIMER
        long millisInFuture = duration*1000; //length of the timer in milliseconds
        long countDownInterval = 100; //interval to decrement the timers, in milliseconds
        // The first timer starts at once in onCreate, so the count runs as soon as the screen
        // appears.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing does not stop the timer directly. The next tick sees the flag and
                // cancels it, and timeRemaining keeps the last value written before the pause.
                if(isPaused || isCanceled) {

                    cancel();

                } else {

                    // Integer division truncates, so 39999 ms shows as 39 and the label reads 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 (400), giving 100 at 40000 ms, 50 at 20000 ms and 0
                    // at the end. The bar therefore moves from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }

            }

            @Override
            public void onFinish() {

                // The whistle and the spoken name of the next exercise play before the screen
                // switches.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes every activity of this task below this one as well, unlike
                // the arrow buttons, which call finish only on this screen.
                finishAffinity();

            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The pause flag is set so that the
                // next tick stops the count while the dialog is open.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a plain-text store link through the system chooser, after pausing the
                // count.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces that the workout continues when voice prompts are on. It then restarts
                // the animation and clears both flags, so the new timer's ticks are not cancelled
                // straight away.
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick. If no tick has run yet, timeRemaining is
                // still 0.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancels any existing timer before replacing the reference. Otherwise an earlier
                // timer could keep ticking alongside the new one when continue is tapped while the
                // count is running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled) {

                            cancel();

                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Keeps scaling by the full duration rather than by timeRemaining. The
                            // bar therefore carries on from where it stopped, for example 50 at
                            // 20000 ms.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }

                    }

                    @Override
                    public void onFinish() {

                        // Same finishing sequence as the first timer: whistle, spoken name, empty
                        // bar, then M14 with no transition animation.
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer cancels itself on its next tick,
                // within about 100 ms.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String si = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(si);
                }

            }
        });

        ImageView b0 = (ImageView) findViewById(R.id.left);
        b0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer and also keeps onStop from arming a
                // resume once this screen is gone.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                // Goes back to M13 and announces the previous exercise's name.
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView b1 = (ImageView) findViewById(R.id.right);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                // Skips ahead to M14, the same screen the countdown opens when it finishes, and
                // announces this exercise's name.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here but shown only from the exit button of the close dialog.
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a fresh ad each time one is closed, so a later show has content ready.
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
        // Restarts the GIF each time the screen becomes visible. A count that was running when the
        // screen was stopped resumes through the continue button's logic.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is stopped here and marked for resume. An explicit pause stays
        // paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for a tick, because ticks may not be delivered
            // while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. It opens the close dialog and pauses the count.
        DialogCerrarRutina close = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back only closes the dialog. The count
            // stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting returns to C5N2E15, shows the interstitial to users whose monthly
                    // flag is false, and then finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), C5N2E15.class);
                    startActivity(intent);

                    boolean mSubscribedToMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (mSubscribedToMonthly == true) {
                        boolean mSubscribedToBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (mSubscribedToBiYearly == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled before finish keeps onStop from arming a resume during
                    // teardown.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog only; the count restarts through the continue button, not
                    // here.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // DEVICE_ID is passed to addTestDevice so that this device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner. It is called from onCreate only when the monthly subscription flag
     * is false.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener methods simply call the superclass and add no extra behaviour.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner, which pauses, resumes and is destroyed along with
        // the activity.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
