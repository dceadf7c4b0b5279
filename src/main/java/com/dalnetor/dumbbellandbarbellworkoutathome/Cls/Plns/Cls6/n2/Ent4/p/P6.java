/*
 * Runs a 10-second get-ready countdown before one exercise in a workout sequence. It shows the
 * exercise title and GIF, counts down in a text view and a progress bar, and when the count ends
 * it can whistle and speak the name, then opens M6. The pause, continue, left, right, close, info
 * and share controls all work through the shared isPaused and isCanceled flags, which the timer
 * reads on each tick. The continue button builds a new timer from timeRemaining, and onStop and
 * onStart use that same path to pause and resume a running count. A banner ad shows unless the
 * monthly subscription flag is set, and an interstitial is loaded for the exit dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.Clase6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.DialogInfoClases6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Passed to every AdRequest built here as a test device, in both requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the previous exercise (string z43). It is spoken only when the left button goes back
     * to M5.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioVideo;
    /**
     * Asset file name read into bytes for the GIF view. It is also sent to DetailActCls as the
     * "gif" extra.
     */
    String ejercicioGif;
    String ejercicioDesc;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds. It also serves as the divisor in the progress formula, so
     * changing it rescales the bar as well.
     */
    private int duration;

    /**
     * Default preferences that hold the "pito" (whistle) and "voz" (voice) switches. Both count as
     * on when missing. Subscription flags live in the separate PREF_FILE instead.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Timers check these flags on each tick, so setting either one stops the running timer within
     * one tick (about 100 ms).
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The last millisUntilFinished seen by a live tick. The continue button restarts from it, so a
     * resume can replay up to one 100 ms interval.
     */
    private long timeRemaining = 0;
    /**
     * Holds whichever timer is current. The continue button swaps in a new instance, and onStop
     * cancels it by this reference.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the count was running, so onStart resumes just that case and not a
     * pause the user chose.
     */
    private boolean resumeOnStart = false;

    //Id do seu Prefereance file name------
    public static final String PREF_FILE = "MyPrfDB";

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Looked up in onCreate, so the lifecycle methods below find it set even when it is hidden.
     */
    private AdView mBottomBanner;

    //Função para obter SharedPreferences------

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode. Subscription flags are kept in this file, apart from the default
        // preferences used for sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Função para obter SharedPreferences editor------

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //obter valor verdadeiro / falso com base no ID do produto
    // Se algum recurso não for comprado, o valor será falso por padrão
    public boolean getSubscribeItemValueFromPref(String itemName) {
        boolean defValue = false;
        // A product id that was never saved reads as false, so an unknown purchase counts as not
        // bought.
        boolean value = getPreferenceObject().getBoolean(itemName, defValue);
        return value;
    }

    //definir o valor de verdade / falso com base no ID do produto ---- /
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, and its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and sets isPaused so the running timer cancels on its next tick
                // while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno4(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView textViewNombreEj = (TextView) findViewById(R.id.titulo);
        textViewNombreEj.setText(ejercicioName);

        //Imagen de ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view. If the asset can't be
        // read, the view stays empty, no animation starts and the rest of setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // TODO error handling
        }


        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        // Final copies for the anonymous listener below, which passes them as the title, desc, gif
        // and video extras to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses like the other controls. onStop skips the auto-resume because isPaused is
                // already true, so after coming back from the detail screen the count waits for
                // continue.
                isPaused = true;

                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Instancie o banner com ID av_bottom_banner------

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //se o usuário possui a assinatura mensal o banner fica invisível, senão o banner será configurado
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Only the monthly flag decides here: when it is true the banner is GONE whatever the
            // other two flags hold. Otherwise the banner is loaded.
            setUpBottomBanner();
        }

        TextView pausaHeader = (TextView) findViewById(R.id.textPausa);
        pausaHeader.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //define o tempo em segundos
        duration = Integer.parseInt("10");

        //define a barra de progresso e vira para o lado
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 s × 1000 = 10,000 ms, computed in int and widened to long.
        long timeToRun = duration * 1000; //dando conversão de variavel para milisegundos---obtendo valor em segundos

        // timer
        //(tempo para executar, intervalo de 100 milisegundos entre as chamadas de onTick)

        countDownTimer = new CountDownTimer(timeToRun, 100) {

            public void onTick(long millisUntilFinished) { //Será chamado a cada 100 milisegundos, obtem o tempo restante.

                // A paused or canceled timer stops itself here instead of updating the UI. Its
                // onFinish is therefore never reached, so it can't open M6.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates the seconds. For example, 7,350 ms shows "7", and
                    // the last second of the count shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100. For example, 7,350 ms / 100 = 73, and
                    // the first tick near 10,000 ms gives about 100.
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            //assim que acabar a contagem regressiva, irá executar a próxima activity
            public void onFinish() {
                // Both cues default to on when the setting has never been saved. The spoken text
                // is the name of the exercise now starting.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                // overridePendingTransition(0, 0) below removes the switch animation.
                // finishAffinity then closes this activity and the ones beneath it in the task
                // with the same affinity, so Back does not return here.
                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        };
        // Started at the end of onCreate, so every field used in onTick and onFinish is already
        // assigned.
        countDownTimer.start();

        //------------------------------------------------------------------
        //------------------------------------------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the unused local is enough. The
                // count is paused right after it opens.
                com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P6.DialogCerrarRutina dialogCerrarRutina = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P6.DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the share chooser opens. It sends a plain-text store link through
                // ACTION_SEND.
                gifImageView.stopAnimation();
                isPaused = true;

                //Function para compartilhar link do nosso aplicativo
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //------------------------------------------------------------------------------------
        // Reanudar timer
        //------------------------------------------------------------------------------------
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Solo si esta habilitada la voz.
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume cue is spoken only when voice is on. onStart also reaches this
                    // through performClick, so an automatic resume speaks it too.
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it.
                isPaused = false;
                isCanceled = false;

                // Reanudar timer con el timeRemaining
                long timeToRun = timeRemaining;

                // The old timer is canceled first so two timers never run at once. Otherwise both
                // could reach onFinish and open M6 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This is a copy of the first timer, but it runs from timeRemaining. Because
                // duration is unchanged, the progress scale lines up with the original count.
                countDownTimer = new CountDownTimer(timeToRun, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        // Like the first timer, this finish follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                // If timeRemaining is still 0, because no tick had run yet, this timer starts with
                // nothing left to count.
                countDownTimer.start();
            }
        });

        //------------------------------------------------------------------------------------
        // Pausar timer
        //------------------------------------------------------------------------------------
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set here. The timer cancels itself on its next tick, and
                // timeRemaining keeps the value the continue button needs.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        //------------------------------------------------------------------------------------
        // Volver anterior ejercicio
        //------------------------------------------------------------------------------------
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the old timer cancels itself and onStop does not arrange a
                // resume while M5 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Here finish closes only this activity, whereas the timer's onFinish uses
                // finishAffinity.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping forward speaks the current exercise name, the same cue onFinish
                    // gives before opening M6.
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        // Para Ad Inersticial++

        // Creando objeto interstitial
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        // Configurando o Id do intersttial
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // ao fechar o Ad Inersticial, solicita o próximo anúncio
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { //Executado quando o Ad Inersticial é fechado.
                requestNewInterstitial();
            }
        });
        // The first ad is requested now, and the listener above asks for another after each one is
        // closed, so a fresh ad is loading for the next show.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, including after returning from DetailActCls. A
        // timer paused by onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart cannot resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is paused and marked for resume. User pauses,
        // cancellations and the info, share and close paths are left as they are.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is canceled directly because no tick may run after the activity is stopped
            // to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //para fechar com a tecla atras
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the count and the animation.
        com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P6.DialogCerrarRutina dialogCerrarRutina = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P6.DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P6.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    //Métodos para Ad Inersticial
    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    private void requestNewInterstitial() { // Solicitando um novo anúncio.
        // Each call builds a new request and loads it into the one InterstitialAd created in
        // onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); //configurando dispositivo de teste.
        mInterstitialAd.loadAd(adRequest);
    }

    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    //Método adbanner inferior reutilizável e ciclo de vida completo do adview
    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    private void setUpBottomBanner() {

        //build e pegar request da instancia de adView
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        //carregar ad banner em adview----
        mBottomBanner.loadAd(adRequest);

        // Both overrides are empty, so banner load and close events have no effect here.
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
        //verificando se mBottomBanner não é nulo antes de retomar
        if (mBottomBanner != null) {
            // The banner's own pause and resume follow this activity's pause and resume, and the
            // banner is destroyed together with the activity.
            mBottomBanner.resume();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //verificando se mBottomBanner não é nulo antes de pausar
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //verificando se mBottomBanner não é nulo antes de destruir
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context ctx) {
            // The dialog is built and shown from this constructor. The only reason to create the
            // object is that side effect.
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside, by the close icon or by continue only closes the
            // dialog. isPaused stays true, so the count waits for the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The workout screen starts after the task is cleared. The interstitial is
                    // shown over it only when the monthly flag is false.
                    finishAffinity();
                    Intent intent0 = new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class);
                    startActivity(intent0);

                    // exibe o Ad Inersticial apenas se o usuário não tiver a assinatura mensal
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the timer canceled as well, so neither a leftover tick nor the
                    // onStop/onStart pair can bring the count back.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // show comes last, after all three buttons have their listeners.
            dialog.show();
        }
    }
}
