/*
 * Runs one timed step of a workout sequence. It shows the exercise title, a looping GIF from
 * assets and a 40-second countdown, then moves on to M4 when the countdown ends, or when the user
 * taps the forward arrow. The back arrow goes to M3. The click handlers, lifecycle callbacks and
 * timer callbacks share the isPaused, isCanceled and timeRemaining fields. Pausing only sets a
 * flag, the running timer cancels itself on its next tick, and resuming starts a new timer from
 * the saved remainder. Ads are shown or hidden from a subscription flag stored in the "MyPrfDB"
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches. Both
     * default to true when unset. This is a different store from the "MyPrfDB" file that holds the
     * subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Spoken when the user steps back to M3.
     */
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it is also the divisor that scales remaining milliseconds into
     * bar progress.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * isPaused stops the current timer on its next tick and can be undone by the resume button.
     * isCanceled marks that the user is leaving this step for another screen.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while the timer was active; the resume button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can restart it; a countdown the
     * user paused by hand stays paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z08);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView txtTitulo = (TextView)findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // If the asset cannot be read, the exception is swallowed and the screen stays usable
            // without an animation.
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) { }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        int color1 = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer4.setColorFilter(color1, PorterDuff.Mode.SRC_IN);

        final ImageView newImage = (ImageView) findViewById(R.id.image);
        newImage.setImageResource(R.drawable.clases_01);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout txtDesc = (LinearLayout) findViewById(R.id.info);
        // Pauses before leaving so the countdown does not finish and navigate away while the
        // detail screen is open; the extras carry the title, description, GIF asset name and video
        // id.
        txtDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;// detener el gif y pausar el cronometro
                Intent i = new Intent(P4.this, DetailActCls.class);
                //Pasar titulo descripcion gif de un activity a otra
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. When it is true, the banner is
        // hidden whatever the other two flags say, because the nested checks only set GONE again.
        boolean doYouWantToHideAds = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (doYouWantToHideAds) {
            mBottomBanner.setVisibility(View.GONE);
            boolean doYouWantToHideAds3 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (doYouWantToHideAds3) {
                mBottomBanner.setVisibility(View.GONE);
                boolean doYouWantToHideAds4 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (doYouWantToHideAds4) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView txtPausa = (TextView) findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, giving 40000 ms below.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180); // mover la barra de 12 a 6
        textView = (TextView)findViewById(R.id.timer);


        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeInMilli = duration * 1000;

        ImageView iClases = findViewById(R.id.buttonInfoClases);
        iClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;// detener el gif y pausar el cronometro
                // Pauses the timer and GIF before constructing DC1ActM6 with this activity.
                new DC1ActM6(P4.this);
            }
        });

        // Temporizador
        countDownTimer = new CountDownTimer(timeInMilli, 100)
        {
            public void onTick(long millis)
            {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millis / 1000));
                    // millis / (duration * 10) maps the remaining time onto 0..100. With 40 s that
                    // is millis / 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives
                    // 0.
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millis;
                }
                else {
                    cancel();
                }
            }
            // Runs only if the timer reaches zero without being cancelled. It plays the cues
            // allowed by the preferences, then opens M4 without animation. finishAffinity closes
            // this activity together with those below it that share its affinity, so back does not
            // return into the finished sequence.
            public void onFinish()
            {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                /*Si voz == verdadero*/
                if (sharedPref.getBoolean("voz", true)) {
                    String spzText = ejercicioName;
                    ttsManager.initQueue(spzText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent); //siguiente
                overridePendingTransition(0,0);
                finishAffinity();
            }

        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog constructor builds and shows the dialog itself. The timer is paused
                // so it cannot finish behind the dialog.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;// detener el gif y pausar el cronometro
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the step, because the chooser covers the screen; the user resumes
                // with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;// detener el gif y pausar el cronometro
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                //Cuerpo del texto
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView re = (ImageView) findViewById(R.id.continuar);
        re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The early return keeps a second press from starting another timer alongside the
                // first.
                if (!isPaused) {
                    return;
                }
                /*Si voz == verdadero*/
                if (sharedPref.getBoolean("voz", true)) {
                    String spzText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(spzText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // reanudar el temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // Cancels any timer object still referenced, so only the new one drives the
                    // views.
                    countDownTimer.cancel();
                }
                // Built from the saved remainder rather than duration. Progress still divides by
                // duration * 10, so the bar continues from where it stopped; for example, 18000 ms
                // left resumes at 45.
                countDownTimer = new CountDownTimer(timeRemaining, 100)
                {
                    public void onTick(long millis)
                    {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millis / 1000));
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millis;
                        }
                        else {
                            cancel();
                        }
                    }
                    public void onFinish()
                    {
                        // Like the first timer, this finish follows the voice and whistle settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String spzText = ejercicioName;
                            ttsManager.initQueue(spzText);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent); //siguiente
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
                isPaused = true;
                /*Si voz == verdadero*/
                if (sharedPref.getBoolean("voz", true)) {
                    String spzText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spzText);
                }
            }
        });

        /*Atrás*/
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer stops on its next tick and onStop will not
                // arrange a resume. finish, not finishAffinity, closes only this screen.
                isPaused = true;
                isCanceled = true;
                /*Si voz == verdadero*/
                if (sharedPref.getBoolean("voz", true)) {
                    String spzText = ejercicio0Name;
                    ttsManager.initQueue(spzText);
                }
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish(); //cerrar terminate
            }
        });

        /*Siguiente*/
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips to M4 the same way the finished timer does, but closes only this activity
                // instead of the whole affinity stack.
                isPaused = true;
                isCanceled = true;
                /*Si voz == verdadero*/
                if (sharedPref.getBoolean("voz", true)) {
                    String spzText = ejercicioName;
                    ttsManager.initQueue(spzText);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent); //siguiente
                overridePendingTransition(0,0);
                finish(); //cerrar terminate
            }
        });

        //Anuncio Pantalla completa
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close, so an ad can be ready the next time the exit dialog asks for
        // one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        // First load; until it completes, show in the exit dialog has no loaded ad.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's handler, which needs isPaused to be true; onStop
            // set it for exactly this case.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped here and flagged for resuming. The
        // timer is cancelled at once rather than left for the next tick, because ticks may still
        // arrive while the activity is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the same dialog as the close
        // button.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation. Everything happens in the constructor, so creating an instance shows the
     * dialog. Closing or continuing only dismisses it, leaving the step paused until the user taps
     * continue.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it and leaves the
            // step paused.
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
                    // Opens the routine screen, then dismisses the dialog and finishes this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), C1ActM6.class));
                    //DETECTAR SUBSCRIPCION
                    boolean doYouWantToHideAds = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only when the monthly flag is false; with it true,
                    // the nested reads change nothing.
                    if (doYouWantToHideAds) {
                        boolean doYouWantToHideAds3 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (doYouWantToHideAds3) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();//PUBLICIDAD
                    }
                    // Marks the step as abandoned so the stopped timer is not resumed while the
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    //Obtener del Activity prdeterminado preferencias
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private to this app; the file name matches PREF_FILE.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    //Lo llamo para cambiar el estado del compuesto prefs objeto para almacenar los valores
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    // SUBSCRIPCION
    //Obtener las preferencias de valor (Booleano) Almacenado en el objeto prefs
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        // Returns false when the item has never been stored, so ads are shown by default.
        return pref.getBoolean(itemId, false);
    }

    // Poner el valor preferencias (Booleano) modificado por el usuario en prefs objeto
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously on the calling thread; its success result is ignored.
        editor.putBoolean(itemId, value).commit();
    }

    // Publicidad
    private void setUpBottomBanner() {
        String deviceId = "899ABEC6DA55F3824DEA401D5FBA9793";
        // Builds a request that registers DEVICE_ID's value as a test device, then loads the
        // banner; the listener callbacks are left empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Same file name that getPreferenceObject and getPreferenceEditObject pass as a literal.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Banner lifecycle calls follow the activity's. The null checks cover a layout without
            // the banner view.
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

    private void requestNewInterstitial() {
        String deviceId = "899ABEC6DA55F3824DEA401D5FBA9793";
        // Same test-device setup as the banner; each call starts a fresh load into the single
        // InterstitialAd instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
