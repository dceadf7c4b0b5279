/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, a background,
 * an animated GIF from assets and a tool icon, then counts down 35 seconds on a text label and a
 * progress bar. The pause, resume, back, next, close and share controls all work through two
 * shared flags, isPaused and isCanceled. The timer's tick checks these flags and cancels itself,
 * while timeRemaining keeps the last ticked value so that resuming starts a new timer from there.
 * When the countdown ends or the user skips, optional whistle and spoken cues play and the
 * activity replaces itself with P6 or P5. Lifecycle callbacks pause the countdown while the screen
 * is hidden and resume it on return, and banner and interstitial ads load unless the monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.Clase6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.DialogInfoClases6Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent14.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    /**
     * Created near the end of onCreate, after every listener is attached; the speaking handlers
     * rely on it being set before any click can arrive.
     */
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length in seconds. It sets both the first timer's length (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    private GifImageView gifImageView;

    private boolean isPaused = false; // "boolean" (minuscula) -> valor por defecto debe siempre ser falso sin importar nada
    /**
     * Set by navigation and the exit dialog. Like isPaused, it makes the next tick cancel the
     * timer, and onStop does not arrange an automatic resume while it is true.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a non-paused tick. It stays 0 until the first such tick,
     * and each resumed timer starts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) toggles; both count
     * as on when absent.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;
    private AdView mBottomBanner;

// Banner
    public static final String PREF_FILE = "MyPrfDB";
    // Numberos de pruebas de admob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // SHARE Pref objects to store Subscription Details and Ad Remove Ad Details

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an ID that was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ID) {
        return getPreferenceObject().getBoolean(ID, false);
    }

    public void saveSubscribeItemValueToPref(String ID, boolean value) {
        // commit writes synchronously; its success result is dropped.
        getPreferenceEditObject().putBoolean(ID, value).commit();
    }
// TERMINA BANNER
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases6n1 = findViewById(R.id.buttonInfoClases);
        buttonInfoClases6n1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Stops the GIF and raises isPaused, so a running countdown cancels itself on its
                // next tick; only the continuar button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno14 dialogInfo = new DialogInfoClases6Nivel1Entreno14(M5.this);
            }
        });

        //Se definen las variables.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        // Spoken when leaving for P6, by the right button or by the countdown finishing.
        ejercicioNext = getResources().getString(R.string.z73);

        // ocultar botones herramientas
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        //Se especifica cual es el fondo para el ejercicio.
        ImageView image = findViewById(R.id.image);
        int mDrawableName = R.drawable.clases_06;
        image.setImageResource(mDrawableName);

        //Se especifica cual es el titulo para el ejercicio.
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Se especifica cual es el GIF para el ejercicio.
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory. On an IOException the view stays without an image and
        // the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Se especifican las herramientas que se requieren para el ejercicio.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView el5 = findViewById(R.id.ejer5);
        int image5 = R.drawable.ic_tool_8;
        el5.setImageResource(image5);

        //Se especifica que va a hacer el botón (INFO).
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives four string extras under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo",titulo1);
                intent.putExtra("desc",desc1);
                intent.putExtra("gif",gif1);
                intent.putExtra("video",video1);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "35";

        // 35 seconds; every timer, label and progress calculation derives from this value.
        duration = Integer.parseInt(time);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Verificar se o item da assinatura já foi salvo para os anúncios
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // no need to display banner if item is subscribed
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // no need to display banner if item is subscribed
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // no need to display banner if item is subscribed
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();  ///show ads to User
        }
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer resumes from the last value a tick stored, so up to one 100 ms tick
                // is repeated. Pausing never stops the old timer directly; it is cancelled here
                // first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a fresh timer for the stored remainder, with the same tick and finish
                // logic as the first timer created in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The flags take effect only at the next tick, so a pause or cancel lands
                        // up to one interval after the flag changes.
                        if (isPaused||isCanceled) {
                            cancel();
                        } else {
                            // Se obtiene los segundos del timpo con
                            // cada conteo
                            textView.setText("" + millisUntilFinished / 1000);

                            //progress bar
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                    }
                    //termina timer
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Spoken cues are on unless "voz" is stored as false.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The timer is not cancelled here; raising isPaused below makes its next tick
                // cancel it.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both flags are raised before leaving, so a tick that still arrives cancels the
                // timer instead of updating this screen.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(text+ejer);
                }
                // Starts P5 with no animation and finishes, so the exercise screen is replaced
                // rather than stacked.
                Intent intent = new Intent(M5.this,P5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Announces the next exercise, the same as a natural finish does.
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(text+ejer);
                }
                Intent intent = new Intent(M5.this,P6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Constructing the dialog shows it; the countdown is paused while it is open.
                DialogCerrarRutina dialogExit = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first means the countdown does not run on while the chooser covers the
                // screen.
                Intent sendIntent3 = new Intent();
                sendIntent3.setAction(Intent.ACTION_SEND);
                sendIntent3.setType("text/plain");
                String shareText3 = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent3.putExtra(Intent.EXTRA_TEXT, shareText3);
                startActivity(Intent.createChooser(sendIntent3,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so that the falling progress value drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms.
        long millisInFuture = duration * 1000;
        // The first countdown starts as soon as onCreate reaches this point; it keeps no reference
        // to timers created later by continuar.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled) {
                    cancel();
                } else {
                    // Se obtiene los segundos del timpo con
                    // cada conteo
                    textView.setText("" + millisUntilFinished / 1000);

                    //progress bar
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    // Only non-paused ticks store the remainder, so a resume restarts from the
                    // last value shown.
                    timeRemaining = millisUntilFinished;

                }
            }
            //termina timer
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //codigo para interstitial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // First load; the exit dialog shows it only for users without the monthly flag.
        requestNewInterstitial();
    }

    //metodos onStart y onStop para proceso de pausa/ reanudar gif
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate, when resumeOnStart is
        // still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler: it restarts the GIF, clears both flags, starts a new
            // timer from timeRemaining and speaks the resume cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. If the user had already paused, onStart will
        // not resume it automatically.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Non-null because onCreate always assigns a timer before the activity can stop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never closes the screen directly; leaving goes through the
        // dialog's exit button.
        DialogCerrarRutina dialogExit = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from onFinish of whichever timer ran out. The bar is zeroed because the last tick can
     * leave a small value showing.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays unless "pito" is stored as false.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }
        if(sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(text+ejer);
        }
        // Same destination and transition as the right button.
        Intent intent = new Intent(M5.this,P6.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Exit confirmation dialog. All of its work happens in the constructor, which ends by showing
     * the dialog, and callers discard the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it like the close button does, leaving the
            // countdown paused.
            dialog.setCancelable(true);

            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonDialogCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonDialogSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog; the countdown stays paused until
            // continuar is pressed.
            buttonDialogCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonDialogSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped below, then the dialog is dismissed and this
                    // activity finished.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno14.class));
                    // Se verifica si existe una subscripción, sino se muestra
                    // un anuncio en el ctivity.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // no need to display Ads to user he has subscribed the item
                        // Existe la subscripcion
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Existe la subscrucion
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {              ///show ads to User
                        mInterstitialAd.show();
                    }
                    // Ensures any tick still pending cancels the timer while this activity
                    // finishes.
                    isCanceled=true;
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


    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID registered as a test device; the listener below leaves
        // both callbacks empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwarded even when the banner is hidden for subscribers, since the view is always
        // looked up in onCreate.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    /**
     * Solicitação de anúncio intersticial
     */
    private void requestNewInterstitial() {
        // A new request is built for each load, both at the end of onCreate and after each close
        // of the ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
