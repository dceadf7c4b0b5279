/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and animated
 * GIF, counts down 30 seconds on a text label and a progress bar, and at zero plays a whistle,
 * speaks the title name and opens M8 while clearing the task's activities. Pausing only sets a
 * flag. The next timer tick sees isPaused or isCanceled and cancels itself, and timeRemaining
 * keeps the last ticked value so the continue button can build a new timer from it. onStop and
 * onStart use the same path to freeze and resume when the screen is left. Banner and interstitial
 * ads load unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.C5N3E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.DialogInfoClases5Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent7.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every view id looked up in onCreate must exist in activity_clase_ejercicio, since each
 * findViewById result is used at once without a null check.
 */
public class P8 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial AdRequest.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //region fields
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Set once in onCreate. ejercicio0Name is only spoken by the left arrow, and the other four
     * feed the title, the DetailActCls extras and the speech at the end of the countdown.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    //endregion
    private InterstitialAd mInterstitialAd;

    //region Timer fields
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the divisor base that turns remaining milliseconds
     * into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    //endregion

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Subscription flags live in this private file (mode 0). The whistle and voice switches are
     * read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a user with no saved flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes to disk synchronously, and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //region Boolean
    private boolean isPaused = false;
    /**
     * Set by the arrows and the exit button to stop ticks for good. Only the continue button
     * clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. The continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    //endregion
    private AdView mBottomBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so a rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView info_ejercicio = findViewById(R.id.buttonInfoClases);
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused before opening the info dialog makes the
                // countdown cancel on its next tick while the dialog is shown.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel3Entreno7(P8.this);
            }
        });
        //region ejercicio
        //mostrar el ejercicio
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        // Only ejer11 to ejer15 are hidden. ejer8 to ejer10 stay visible from the layout.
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
        TextView titulo_ejercicio = findViewById(R.id.titulo);
        titulo_ejercicio.setText(ejercicioName);
        //region GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets by file name. If the read fails, the IOException is
            // swallowed and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //endregion

        ImageView ejercicios = findViewById(R.id.ejer8);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces every opaque pixel of the icon with the red color, so the icon shows as
        // a solid red shape.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);
        //info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();//gif en pausa
                isPaused=true;
                // DetailActCls receives the title, description, GIF file name and video id under
                // the keys titulo, desc, gif and video.
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //endregion
        //region admob
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden and
        // never loaded, and otherwise setUpBottomBanner requests an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        //endregion
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //region Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always parses to 30, so the countdown runs for 30 seconds.
        duration = Integer.parseInt("30");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the filled part is drawn from the opposite end of the bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //region voz
        ttsManager = new TTSManager();
        // Initialized before the timer starts, so speech can be queued from onFinish and the
        // buttons.
        ttsManager.init(this);
        //endregion

        long millis = duration * 1000;//segundos a milisegundos
        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 29,950 ms left shows 29 and the label reads 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is 30 * 10 = 300, so 30,000 ms gives 100, 15,000 ms gives 50 and
                    // anything below 300 ms gives 0. The bar counts down from 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {//pause
                    // Pausing cancels the timer from inside its own tick. timeRemaining keeps the
                    // previous tick's value, at most 100 ms stale.
                    cancel();
                }

            }

            public void onFinish() {
                //Time to play a sound.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //region voz
                if (sharedPref.getBoolean("voz", true)) {
                    String mens = ejercicioName;
                    ttsManager.initQueue(mens);
                }
                //endregion

                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and the ones below it in the task, so back
                // from M8 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();
        //endregion

        //region Cerrar/Share MP
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog also pauses the countdown, so it cannot finish and
                // navigate away while the dialog is up.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//gif en pausa
                isPaused=true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Pauses first, so the countdown is frozen while the share chooser is open.
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });
        //endregion

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //region voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume before the new timer starts, when the voice setting is
                    // on (default true).
                    String mens =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mens);
                }
                //endregion
                gifImageView.startAnimation();//re-start animation GIF
                isPaused = false;
                isCanceled = false;
                // resume the countdown from the remaining time
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that two timers never tick and finish
                    // side by side.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {//pause
                            cancel();
                        }
                    }

                    // Like the first run, the resumed timer plays the whistle and speaks the next
                    // exercise under the "pito" and "voz" settings.
                    public void onFinish() {
                        //region voz
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mens = ejercicioName;
                            ttsManager.initQueue(mens);
                        }
                        //endregion

                        progressBar.setProgress(0);
                        // Same end as the first timer: open M8 and clear this task's activities.
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not stopped here. Its next tick sees isPaused and cancels itself.
                gifImageView.stopAnimation();//gif en pausa
                isPaused=true;
                //region voz
                if (sharedPref.getBoolean("voz", true)) {
                    String mens = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mens);
                }
                //endregion
            }
        });

        //region flechas
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any remaining tick cancel the timer, so it cannot reach
                // onFinish and open M8 after this screen has left.
                isPaused=true;
                isCanceled = true;
                //region voz
                if (sharedPref.getBoolean("voz", true)) {
                    String mens = ejercicio0Name;
                    ttsManager.initQueue(mens);
                }
                //endregion

                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish keeps earlier activities in the stack, unlike the end of the
                // countdown, which calls finishAffinity.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                isCanceled = true;
                //region voz
                if (sharedPref.getBoolean("voz", true)) {
                    String mens = ejercicioName;
                    ttsManager.initQueue(mens);
                }
                //endregion

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //endregion
        //region InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources. The ad is loaded now so it can be shown from the
        // close dialog's exit button.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After each interstitial is closed, another is requested so a loaded ad is ready
                // for the next show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //endregion
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start resumeOnStart is false, so only the animation runs. After onStop
        // froze a running countdown, clicking continuar resumes it from timeRemaining and speaks
        // the resume message.
        gifImageView.startAnimation();//re-start animation GIF
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is frozen and marked for resume. A user pause
        // or cancel stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();//gif en pausa

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the same confirm dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request tagged with DEVICE_ID and starts loading into the shared interstitial.
     * onCreate and onAdClosed call this.
     */
    private void requestNewInterstitial(){
        final AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

    /**
     * Called only when the monthly flag is false. The listener only forwards to the default
     * callbacks.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBanner);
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
        // The banner lifecycle calls follow the activity's. The null checks guard in case the
        // banner view was never found.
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
     * Builds and shows a confirm dialog from its constructor, so creating it is enough. It reads
     * the outer activity's flags and ad.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true); //Optional
            // A transparent window background lets the shape of dialog_cerrar_rutina show instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity runs before the new activity is started, so C5N3E7 opens on
                    // its own after this screen's task activities are closed.
                    finishAffinity();
                    Intent p0 = new Intent(getApplicationContext(), C5N3E7.class);
                    startActivity(p0);
                    // The interstitial is shown only when the monthly flag is false. The nested
                    // reads when it is true change nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops the earlier-paused countdown for good, so it cannot
                    // resume or finish after exit.
                    isCanceled = true;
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


}
